/*
 * Runs the update server script twice as child processes, one reporting a newer version and one
 * the app's own version. It then points UpdateChecker at each server, and at a closed port,
 * through the update.url property. check's result codes are 1 for newer, 2 for same and 3 for a
 * failed connection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The update check against the update server's stand-in (stubs/updateserver). */
public class UpdateCheckerTest {
    private static Process newer, same;
    private static String newerUrl, sameUrl;

    /** Starts the stand-in on a free port. */
    private static Process start(String version) throws Exception {
        // The child uses the same JRE's java launcher, which runs the single-file source directly.
        // Port 0 lets the system choose a free port.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        return new ProcessBuilder(java, "stubs/updateserver/UpdateServer.java", "0", version)
                .redirectErrorStream(true).start();
    }

    /** The update address, from the start line "update server on port N, version V". */
    private static String urlOf(Process server) throws Exception {
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // The regex keeps the digits before the first comma; "update server on port 5123, version
        // 1.0.1" gives 5123.
        return "http://127.0.0.1:" + line.replaceAll("\\D*(\\d+),.*", "$1") + "/update";
    }

    @BeforeClass
    public static void startServers() throws Exception {
        newer = start("1.0.1");
        // This server reports exactly the app's version, so it must not count as newer.
        same = start(UpdateConfig.version);
        newerUrl = urlOf(newer);
        sameUrl = urlOf(same);
    }

    @AfterClass
    public static void stopServers() {
        newer.destroy();
        same.destroy();
        // Clearing the property keeps these addresses from reaching later tests in the same JVM.
        System.clearProperty("update.url");
    }

    @Test
    public void aNewerVersionOffersItsDownloadLink() {
        System.setProperty("update.url", newerUrl);
        assertEquals(1, UpdateChecker.check(true));
        // A newer version makes check store the download link, which is the update address with
        // /update replaced by /game.jad.
        assertEquals(newerUrl.replace("/update", "/game.jad"), UpdateConfig.url);
    }

    @Test
    public void theSameVersionIsNotNewer() {
        System.setProperty("update.url", sameUrl);
        assertEquals(2, UpdateChecker.check(true));
    }

    @Test
    public void noServerIsAConnectionFailure() {
        // Nothing listens on port 1.
        System.setProperty("update.url", "http://127.0.0.1:1/update");
        assertEquals(3, UpdateChecker.check(true));
    }
}
