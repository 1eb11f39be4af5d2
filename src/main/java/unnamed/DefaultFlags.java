/*
 * Defines a zero flag value; loading the class also touches the shared empty insets.
 */
package unnamed;

public abstract class DefaultFlags
{
	public static final int NO_FLAGS = 0;
	
	static
	{
		WindowInsetsCompat2.EMPTY.getWindowInsets();
	}
}
