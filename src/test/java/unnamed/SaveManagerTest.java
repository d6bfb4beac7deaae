package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** What SaveManager stores in the RecordStore comes back on the next start (load). */
public class SaveManagerTest {
    @Before
    public void freshRecordStores() throws Exception {
        MidpDevice.display();
        String[] names = {"role", "settings", "count"};
        for (int i = 0; i < names.length; i++) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (RecordStoreNotFoundException e) {
                // not written yet
            }
        }
        Battle.settings = new GameOptions();
        Battle.timerConfig = new TimerConfig();
    }

    @Test
    public void changedSettingsHoldAfterARestart() {
        Battle.settings.vibrationHint = false;
        Battle.settings.cardHint = false;
        Battle.timerConfig.mode = 0;
        SaveManager.save(Battle.settings);

        Battle.settings = new GameOptions();
        Battle.timerConfig = new TimerConfig();
        SaveManager.load();
        assertFalse(Battle.settings.vibrationHint);
        assertFalse(Battle.settings.cardHint);
        assertTrue(Battle.settings.skillHint);
        assertEquals(0, Battle.timerConfig.mode);
    }

    @Test
    public void theCharacterComesBackToTheLocalPlayer() {
        CharacterData character = new CharacterData(true);
        character.name = "张飞";
        character.points = 30;
        SaveManager.save(character);

        Battle.localPlayer = null;
        SaveManager.load();
        assertEquals("张飞", Battle.localPlayer.host.name);
        assertEquals(30, Battle.localPlayer.host.points);
    }

    @Test
    public void nothingSavedLeavesTheDefaults() {
        Battle.saveCount = 0;
        SaveManager.load();
        assertTrue(Battle.settings.vibrationHint);
        assertEquals(2, Battle.timerConfig.mode);
        assertEquals(0, Battle.saveCount);
    }
}
