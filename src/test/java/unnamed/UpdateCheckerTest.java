package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The update check against the update server's stand-in (stubs/updateserver). */
public class UpdateCheckerTest {
    private static Process newer, same;

    private static Process start(int port, String version) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "stubs/updateserver/UpdateServer.java", "" + port, version)
                .redirectErrorStream(true).start();
        InputStream out = p.getInputStream();
        while (out.read() != '\n') {
            // waits for the server's start line
        }
        return p;
    }

    @BeforeClass
    public static void startServers() throws Exception {
        newer = start(18765, "1.0.1");
        same = start(18766, UpdateConfig.version);
    }

    @AfterClass
    public static void stopServers() {
        newer.destroy();
        same.destroy();
        System.clearProperty("update.url");
    }

    @Test
    public void aNewerVersionOffersItsDownloadLink() {
        System.setProperty("update.url", "http://127.0.0.1:18765/update");
        assertEquals(1, UpdateChecker.check(true));
        assertEquals("http://127.0.0.1:18765/game.jad", UpdateConfig.url);
    }

    @Test
    public void theSameVersionIsNotNewer() {
        System.setProperty("update.url", "http://127.0.0.1:18766/update");
        assertEquals(2, UpdateChecker.check(true));
    }

    @Test
    public void noServerIsAConnectionFailure() {
        System.setProperty("update.url", "http://127.0.0.1:18767/update");
        assertEquals(3, UpdateChecker.check(true));
    }
}
