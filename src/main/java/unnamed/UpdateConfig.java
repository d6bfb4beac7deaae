package unnamed;

/**
 * The program's own version and what the last update check learned: the download link of a newer
 * version, or null while none is known.
 */
final class UpdateConfig
{
	/** This build's version, compared part by part with the server's. */
	static final String version = "1.0.0";

	/** Download link of the newer version the server named. */
	static String url;

	/**
	 * This class has only static members, and the private constructor keeps it from being
	 * instantiated.
	 */
	private UpdateConfig()
	{
	}
}
