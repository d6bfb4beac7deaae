package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A phone whose Bluetooth stack can't start (the emulated stack's server is not there): joining a
 * room in multi mode shows the "no Bluetooth, try single mode" tip and opens no room list.
 */
public class NoBluetoothTest {
    @Test
    public void multiModeWithoutBluetoothSaysToTrySingleMode() throws Exception {
        // Takes a free port and closes it before the start, so the emulated stack's registry port
        // has nothing listening. The properties are set before startProgram so the start reads
        // them.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        MidpDevice.startProgram();
        assertFalse(Battle.bluetoothSupported);
        // The key path from the menu's first item to joining a room in multi mode.
        MidpDevice.key(Canvas.FIRE);
        MidpDevice.key(Canvas.DOWN);
        MidpDevice.key(Canvas.FIRE);
        MidpDevice.key(Canvas.UP);
        MidpDevice.key(Canvas.FIRE);
        assertFalse(MidpDevice.screen() instanceof RoomListScreen);
        assertEquals("抱歉！您的手机虚拟机不支持蓝牙，请试玩单机版", MidpDevice.tip());
        assertNull(Battle.session);
    }
}
