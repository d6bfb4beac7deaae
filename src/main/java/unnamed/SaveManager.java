package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the character, the settings (GameOptions: the hint switches, and TimerConfig) and the
 * save count across starts, each in record 1 of its own RecordStore. load fills Battle from them
 * (the character goes to the local player); a store not yet written leaves its values as they are.
 */
public final class SaveManager
{
	private SaveManager()
	{
	}

	static void save(CharacterData character)
	{
		try {
			// Failures are only logged; the earlier save stays.
			write("role", character.toBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void save(GameOptions options)
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// This order is the record format, and load reads the same six values in the same
			// order. New fields go at the end on both sides. An older, shorter record then throws
			// at its end, after the fields before it were read.
			out.writeBoolean(options.skillHint);
			out.writeBoolean(options.cardHint);
			out.writeBoolean(options.vibrationHint);
			out.writeInt(options.initialLevel);
			out.writeBoolean(Battle.timerConfig.enabled);
			out.writeInt(Battle.timerConfig.mode);
			write("settings", bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void store(int saveCount)
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeInt(saveCount);
			write("count", bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void load()
	{
		// Made here, at start, so the saved character has its player to go to.
		if (Battle.localPlayer == null)
		{
			Battle.localPlayer = new Player(true);
			// All these names point to the one local player.
			Battle.currentPlayer = Battle.currentActor = Battle.gameContext = Battle.room = Battle.stage = Battle.activePlayer = Battle.localPlayer;
		}
		try {
			byte[] data = read("role");
			if (data != null) {
				CharacterData character = new CharacterData(true);
				character.load(data, 0);
				Battle.localPlayer.host = character;
			}
			data = read("settings");
			if (data != null) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				// options is Battle.settings itself, so each value goes straight into the live
				// settings.
				GameOptions options = Battle.settings;
				options.skillHint = in.readBoolean();
				options.cardHint = in.readBoolean();
				options.vibrationHint = in.readBoolean();
				options.initialLevel = in.readInt();
				Battle.timerConfig.enabled = in.readBoolean();
				Battle.timerConfig.mode = in.readInt();
			}
			data = read("count");
			if (data != null)
				Battle.saveCount = new DataInputStream(new ByteArrayInputStream(data)).readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void write(String name, byte[] data) throws Exception
	{
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			// One record per store: added the first time, overwritten after.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		} finally {
			store.closeRecordStore();
		}
	}

	/** Returns record 1 of the store, or null when the store was never written. */
	private static byte[] read(String name) throws Exception
	{
		// Looked up first because openRecordStore(name, false) throws for a store that doesn't
		// exist, and opening with true would create it.
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(name)) {
				RecordStore store = RecordStore.openRecordStore(name, false);
				try {
					return store.getNumRecords() > 0 ? store.getRecord(1) : null;
				} finally {
					store.closeRecordStore();
				}
			}
		}
		return null;
	}
}
