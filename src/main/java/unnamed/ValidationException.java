/*
 * Checked exception carrying a message plus a mutable detail field that the constructor leaves
 * null.
 */
package unnamed;

public final class ValidationException extends Exception
{
  public String detail;

  public ValidationException(String message)
  {
    super(message);
  }
}
