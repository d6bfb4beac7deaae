package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** A start with nothing saved keeps the defaults (what is saved comes back: MenuJobsTest, settings and character info). */
public class SaveManagerTest {
    @Before
    public void freshRecordStores() throws Exception {
        // The record stores need the device running.
        MidpDevice.display();
        String[] names = {"role", "settings", "count"};
        for (int i = 0; i < names.length; i++) {
            try {
                // Deletes what an earlier test saved; a store that doesn't exist is fine.
                RecordStore.deleteRecordStore(names[i]);
            } catch (RecordStoreNotFoundException e) {
                // not written yet
            }
        }
        // Fresh objects, so the asserted values come from their defaults, not from earlier tests.
        Battle.settings = new GameOptions();
        Battle.timerConfig = new TimerConfig();
    }

    @Test
    public void nothingSavedLeavesTheDefaults() {
        // Preset to 0 so the check sees whether load left it untouched.
        Battle.saveCount = 0;
        SaveManager.load();
        assertTrue(Battle.settings.vibrationHint);
        assertEquals(2, Battle.timerConfig.mode);
        assertEquals(0, Battle.saveCount);
    }
}
