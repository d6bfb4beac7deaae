/*
 * Exits the application when asked, and reports whether a key code matches the theme's right soft
 * key.
 */
package unnamed;

public final class ExitHandler {

	public final void exitIfRequested(boolean req)
	{
		if (req)
			Battle.app.exitApp();
	}

	public final boolean isTargetCode(int key)
	{
		if (key == ThemeConfig.rightSoftKeyCode)
			return true;

		return false;
	}
}
