/*
 * WindowInsetsCompatImpl30 subclass that only adds constructors passing through to its superclass.
 */
package unnamed;

public class WindowInsetsCompatImpl31 extends WindowInsetsCompatImpl30
{

  public WindowInsetsCompatImpl31()
  {
  }

  public WindowInsetsCompatImpl31(WindowInsetsCompat2 windowInsetsCompat)
  {
    super(windowInsetsCompat);
  }
}
