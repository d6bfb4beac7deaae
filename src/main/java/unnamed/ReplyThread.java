/*
 * Base thread whose subclasses implement execute and report a reply string through handleReply. A
 * reply of "<Ok>" sends the local host's serialized data to every session peer as a type-1
 * Packet2. Any other reply shows a fixed tip on the loading screen. Nothing happens without a
 * session or listener.
 */
package unnamed;

public abstract class ReplyThread extends Thread
{
	final String name;
    final BluetoothSession owner;

	public ReplyThread(String threadName, String name, BluetoothSession session)
	{
		this.name = name;
        this.owner = session;
	}

	public abstract void execute();

	protected final void handleReply(String message)
	{
        if (owner == null || owner.listener == null) return;
        GameRoom battleContext = owner.listener;
		String msg = message;
		GameRoom status = battleContext;
		if (msg.equals("<Ok>"))
		{
			// A failed send is printed and swallowed, and no tip is shown.
			try
			{
				byte[] data = Game.localPlayer.host.toBytes();
				Packet2 packet = new Packet2((byte) 1, data);
				Game.session.sendToAll(packet);
				return;
			}
			catch (Exception e)
			{
				Exception ex = e;
				e.printStackTrace();
				return;
			}
		}
		LoadingTipScreen messageBox;
		(messageBox = LoadingTipScreen.getInstance()).showTip("\u8fde\u63a5\u5931\u8d25\uff01", null);
	}
}
