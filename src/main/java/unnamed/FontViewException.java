/*
 * Checked exception that falls back to a fixed message when none is given.
 */
package unnamed;

public final class FontViewException extends Exception
{
	public FontViewException()
	{
		this("Font View Exception");
	}

	public FontViewException(String message)
	{
		super(message);
	}
}
