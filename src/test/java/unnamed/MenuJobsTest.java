/*
 * Runs the main menu's jobs on one program, started once, through tests sorted by name, each
 * beginning where the last left off. start puts a proxy in place of the emulator host. The proxy
 * answers platformRequest with answer, throwing it if it is a Throwable, and records the link in
 * requested. Destroy calls only set ended and are not passed on, so the program keeps running for
 * later tests, while every other call goes to the real host. The saved stores are deleted first,
 * so saves begin empty. Helpers open menu items by key presses, fire a listener's commands
 * directly, and poll the phone display.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidpDevice.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The main menu's own jobs in the program GameMidlet starts on a headless device, driven by key
 * presses and commands: settings, character info, create character, recommend to a friend, update
 * check, recommended apps. The host's platformRequest answers with `answer` (a value or a
 * failure) and notes the link; notifyDestroyed notes that the program ended.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    static GameCanvas canvas;
    /**
     * Static so the proxy's handler and the tests share them: answer is what platformRequest
     * returns or throws, requested is its last link, and ended is set by any destroy call.
     */
    static Object answer;
    static String requested;
    static boolean ended;

    @BeforeClass
    public static void start() throws Exception {
        startProgram();
        canvas = GameCanvas.getInstance();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requested = (String) args[0];
                            if (answer instanceof Throwable) {
                                throw (Throwable) answer;
                            }
                            return answer;
                        }
                        // Names ending in "estroyed" and destroyMIDletContext only set ended and
                        // return null; the host never receives them.
                        if (m.getName().endsWith("estroyed") || m.getName().equals("destroyMIDletContext")) {
                            ended = true;
                            return null;
                        }
                        return m.invoke(host, args);
                    }
                }));
        // Deleting a store that was never saved throws, which is ignored here.
        for (String name : new String[] { "role", "settings", "count" }) {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(name);
            } catch (Exception notSaved) {
            }
        }
    }

    /** Moves the menu's cursor down to the item and fires it. */
    static void open(int item) throws Exception {
        // Steps DOWN from the current selection, wrapping over seven items. With selected 5 and
        // item 1 the cursor goes 5, 6, 0, 1: three presses, then FIRE. The item must be within 0
        // to 6.
        for (int i = ((Integer) get(screen(), "selected")).intValue(); i != item; i = (i + 1) % 7) {
            key(Canvas.DOWN);
        }
        key(Canvas.FIRE);
    }

    /**
     * Fires the listener's named Command field through its own commandAction, with the listener as
     * the displayable, just as the device would.
     */
    static void command(Object listener, String name) throws Exception {
        ((CommandListener) listener).commandAction((Command) get(listener, name), (Displayable) listener);
    }

    /** Waits up to 10 s for the phone's display to show a displayable of the class. */
    static Displayable shown(Class c) throws Exception {
        // Polls up to 200 times at 50 ms and returns whatever is current even if it is the wrong
        // class, so a cast in the caller fails at once.
        for (int i = 0; i < 200 && !c.isInstance(Battle.lcdDisplay.getCurrent()); i++) {
            Thread.sleep(50);
        }
        return Battle.lcdDisplay.getCurrent();
    }

    static String alert() throws Exception {
        return ((Alert) shown(Alert.class)).getString();
    }

    static String label(String name) throws Exception {
        return ((TextLabel) get(screen(), name)).text;
    }

    @Test
    public void aSettingsHoldAfterARestartAndTheSpeedSetsTheComputerSeatsThinkTime() throws Exception {
        open(1);
        key(Canvas.FIRE); // 震动提示 off
        key(Canvas.UP);
        key(Canvas.FIRE); // 速度 快 -> 慢
        // items[3] is the speed line, which now reads slow.
        assertEquals("速度: 慢", ((TextLabel[]) get(screen(), "items"))[3].text);
        key(-1);
        assertTrue(screen() instanceof MainMenuScreen);
        // Fresh settings and timer objects are filled only by SaveManager.load, so these values
        // prove the settings were stored.
        Battle.settings = new GameOptions();
        Battle.timerConfig = new TimerConfig();
        SaveManager.load();
        assertFalse(Battle.settings.vibrationHint);
        assertTrue(Battle.settings.cardHint);
        assertEquals(0, Battle.timerConfig.mode);

        RequestSlot seat = new RequestSlot(null, new CharacterData(false), (byte) 1);
        // At mode 0 an armed computer seat is still working after 500 ms; at mode 2 it has
        // answered within that time.
        seat.arm(0, null);
        Thread.sleep(500);
        assertTrue("慢: still thinking after 500 ms", seat.isRunning());
        Battle.timerConfig.mode = 2;
        seat.arm(0, null);
        Thread.sleep(500);
        assertFalse("快: answered within 500 ms", seat.isRunning());
    }

    @Test
    public void bCharacterInfoShowsTheSavedRecordAndBlanksOnAFreshStart() throws Exception {
        // The stores were deleted in start, so a fresh load shows a blank name and a score of 0.
        Battle.localPlayer = null;
        SaveManager.load();
        open(2);
        assertEquals("", label("roleNameValue"));
        assertEquals("0", label("totalScoreValue"));
        key(-1);
        CharacterData c = Battle.localPlayer.host;
        c.name = "Zhao";
        c.releasedCount = 3;
        c.pendingCount = 2;
        c.points = 40;
        SaveManager.save(c);
        // Clearing the local player before loading makes the labels show the stored record.
        Battle.localPlayer = null;
        SaveManager.load();
        open(2);
        assertEquals("Zhao", label("roleNameValue"));
        assertEquals("3", label("winCountValue"));
        assertEquals("2", label("loseCountValue"));
        assertEquals("40", label("totalScoreValue"));
        key(-1);
    }

    @Test
    public void cCreateCharacterWarnsRefusesEmptyAndLongNamesSavesAndReturns() throws Exception {
        open(3);
        assertEquals("原角色信息将丢失，是否继续？", ((ConfirmDialog) screen()).messageLabel.text);
        key(0);
        CreateCharacterBox box = (CreateCharacterBox) shown(CreateCharacterBox.class);
        // Nothing typed gives the empty-name alert, and five characters give the too-long alert.
        // Three characters are accepted, saved and reloaded below.
        command(box, "okCommand");
        assertEquals("角色名不能为空", alert());
        box.setString("abcde");
        // After each alert the test waits for the box to return before firing its command again.
        command(shown(CreateCharacterBox.class), "okCommand");
        assertEquals("名字太长,必须小于等于4个字符", alert());
        box.setString("Liu");
        shown(CreateCharacterBox.class);
        command(box, "okCommand");
        assertEquals("创建角色 Liu 成功", alert());
        assertSame(canvas, shown(GameCanvas.class));
        assertTrue(screen() instanceof MainMenuScreen);
        Battle.localPlayer = null;
        SaveManager.load();
        assertEquals("Liu", Battle.localPlayer.host.name);
    }

    @Test
    public void dRecommendToAFriendWantsBothFieldsSendsTheTextToTheNumberAndGoesBack() throws Exception {
        File log = new File("target/sms.log"); // the SMS stand-in's message centre (stubs/sms)
        // The log is deleted first so it holds only this send: number, a tab, the text, then a
        // newline.
        log.delete();
        open(6);
        RecommendForm form = (RecommendForm) shown(RecommendForm.class);
        command(form, "sendCommand");
        assertEquals("电话号码或者消息不能为空", alert());
        // After the empty-field alert the form is made current again by the test.
        Battle.lcdDisplay.setCurrent(form);
        shown(RecommendForm.class);
        ((TextField) get(form, "phoneField")).setString("13800138000");
        command(form, "sendCommand");
        assertEquals("短信发送成功", alert());
        String text = ((TextField) get(form, "messageField")).getString();
        assertEquals("13800138000\t" + text + "\n", new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8"));
        assertSame(form, shown(RecommendForm.class));
        command(form, "backCommand");
        assertSame(canvas, shown(GameCanvas.class));
        assertTrue(screen() instanceof MainMenuScreen);
    }

    @Test
    public void eUpdateCheckFailsWithoutServerAndOffersTheNewerVersionsDownload() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The server is started on port 0, and the first line it prints carries its port. The
        // regex keeps the first run of digits before a comma, so a line like "port 40123, ..."
        // gives 40123.
        Process server = new ProcessBuilder(java, "stubs/updateserver/UpdateServer.java", "0", "1.0.1")
                .redirectErrorStream(true).start();
        try {
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            String url = "http://127.0.0.1:" + line.replaceAll("\\D*(\\d+),.*", "$1");
            // Port 1 has no server, so the first check ends on the tip screen.
            System.setProperty("update.url", "http://127.0.0.1:1/update");
            open(5);
            for (int i = 0; i < 100 && !(screen() instanceof LoadingTipScreen); i++) {
                Thread.sleep(50);
            }
            assertTrue(((TextLabel) get(screen(), "tipLabel")).text.startsWith("暂未连接到升级服务器"));
            LoadingTipScreen.getInstance().hide();

            // The offer is awaited until both the confirm dialog shows and saveCount has risen by
            // one.
            int count = Battle.saveCount;
            System.setProperty("update.url", url + "/update");
            answer = Boolean.FALSE;
            open(5);
            for (int i = 0; i < 100 && (!(screen() instanceof ConfirmDialog) || Battle.saveCount == count); i++) {
                Thread.sleep(50);
            }
            assertEquals("存在新版本，是否下载？", ((ConfirmDialog) screen()).messageLabel.text);
            assertEquals(count + 1, Battle.saveCount);
            // Confirming asks the host for the game.jad link beside the update URL, and the false
            // answer from platformRequest still ends the program.
            key(0);
            assertEquals(url + "/game.jad", requested);
            assertTrue(ended);
        } finally {
            // Stops the server and clears the URL property so later tests do not reach them.
            server.destroy();
            System.clearProperty("update.url");
        }
    }

    @Test
    public void fRecommendedAppsOpensTheLinkAndEndsWhenTheHostTakesItOrShowsTheError() throws Exception {
        ((Dialog) screen()).hide();
        ended = false;
        // A thrown ConnectionNotFoundException gives the error tip and no end. Answering true ends
        // the program.
        answer = new ConnectionNotFoundException();
        open(4);
        assertEquals("http://s.vendor.example", requested);
        assertEquals("打开推荐页面出错", ((TextLabel) get(screen(), "tipLabel")).text);
        assertFalse(ended);
        LoadingTipScreen.getInstance().hide();
        answer = Boolean.TRUE;
        open(4);
        assertTrue(ended);
    }
}
