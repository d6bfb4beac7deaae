package unnamed;

/**
 * Battle.loader: opens the room this phone hosts (single mode, or a Bluetooth room it creates)
 * before the local seat joins it; a room left earlier is emptied and used again.
 */
final class RoomLoader
{
	final void load()
	{
		// The first load makes the room; later ones reset the same GameRoom.
		if (Battle.network == null)
			Battle.network = new GameRoom(8);
		else
			Battle.network.reset();
	}
}
