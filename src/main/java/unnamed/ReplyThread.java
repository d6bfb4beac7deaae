package unnamed;

public abstract class ReplyThread extends Thread
{
	final String name;
    final BluetoothSession session;

	public ReplyThread(String threadName, String name, BluetoothSession session)
	{
		this.name = name;
        this.session = session;
	}

	public abstract void execute();

	protected final void handleReply(String message)
	{
        if (session == null || session.listener == null) return;
        BattleContext battleContext = session.listener;
		String msg = message;
		BattleContext status = battleContext;
		if (msg.equals("<Ok>"))
		{
			try
			{
				byte[] data = Game.gameContext.packet.toBytes();
				Packet2 packet = new Packet2((byte) 1, data);
				Game.connection.sendToAll(packet);
				return;
			}
			catch (Exception e)
			{
				Exception ex = e;
				e.printStackTrace();
				return;
			}
		}
		MessageBox messageBox;
		(messageBox = MessageBox.getInstance()).showTip("\u8fde\u63a5\u5931\u8d25\uff01", null);
	}
}
