package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Save places (map menu and search result menu), list, rename, delete, load at start. */
public class SavedPlacesJobTest {

    /** LOCATION_STORE as the app wrote it, newest record first: "name|address|lat|lon|tag" each. */
    private static String store() throws Exception {
        // false: the store must already exist, and opening fails if the app never saved anything.
        RecordStore rs = RecordStore.openRecordStore("LOCATION_STORE", false);
        StringBuffer sb = new StringBuffer();
        // Record ids start at 1. Reading from the highest id lists the newest record first.
        for (int id = rs.getNumRecords(); id >= 1; id--) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
            // Each record is five UTF strings in this order. A record with fewer fields throws
            // EOFException.
            sb.append(in.readUTF()).append('|').append(in.readUTF()).append('|').append(in.readUTF()).append('|')
                    .append(in.readUTF()).append('|').append(in.readUTF()).append(';');
        }
        rs.closeRecordStore();
        return sb.toString();
    }

    /** The names in the saved places list on screen. */
    private static String listed() throws Exception {
        // resultList and elements are read by reflection; renaming either field breaks this
        // helper.
        MenuEntry[] entries = (MenuEntry[]) AppHarness.field(AppHarness.field(AppHarness.screen(), "resultList"), "elements");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < entries.length; i++) {
            sb.append(entries[i].name).append(';');
        }
        return sb.toString();
    }

    /** From the address search results (state 103), saves the selected one under a name. */
    private static void saveSearchResult(String name) throws Exception {
        AppHarness.choose(104, 2); // s154 save
        AppHarness.waitFor(82);
        AppHarness.enterText(name);
        AppHarness.key(-6);
    }

    @Test
    public void savesListsRenamesDeletesAndLoadsPlaces() throws Exception {
        AppHarness.start();
        AppHarness.waitFor(1);
        AppHarness.waitForAddress();
        // Map of my location, select: menu 66, s154 save place.
        AppHarness.key(-5);
        AppHarness.waitFor(13);
        AppHarness.choose(66, 3);
        AppHarness.waitFor(82);
        AppHarness.enterText("Home");
        AppHarness.key(-6);
        AppHarness.waitFor(162);
        // The whole store is compared, so this must be its only record here.
        assertEquals("Home|5 Parliament Street, New Delhi 110001|28.6139|77.209|-16;", store());
        AppHarness.keys(-5, -7);
        AppHarness.waitFor(1);

        // Search an address, save two of the results; a name already used is refused (s180).
        AppHarness.keys(-4, -5);
        AppHarness.waitFor(102);
        AppHarness.key(-5);
        AppHarness.waitFor(20);
        AppHarness.enterText("Connaught");
        AppHarness.key(-6);
        AppHarness.waitFor(103);
        saveSearchResult("Home");
        // A name already used keeps the app on the name entry (82), with s180 as the popup title.
        assertEquals(82, AppHarness.state());
        assertEquals(AppResources.getString(180), AppHarness.field(AppHarness.field(AppHarness.screen(), "busyPopup"), "title"));
        // The popup is dismissed, then a different name is entered on the same screen.
        AppHarness.key(-5);
        AppHarness.enterText("Office");
        AppHarness.key(-6);
        AppHarness.waitFor(162);
        AppHarness.key(-5);
        AppHarness.waitFor(103);
        // Down to the second result, which is saved as Gym.
        AppHarness.key(-2);
        saveSearchResult("Gym");
        AppHarness.waitFor(162);
        AppHarness.key(-5);
        AppHarness.waitFor(103);
        // Saving it again shows its details (187) in the shared panel, sized to them.
        AppHarness.choose(104, 2);
        AppHarness.waitFor(187);
        AppHarness.key(-5);
        AppHarness.waitFor(103);
        AppHarness.keys(-7, -7, -7);
        AppHarness.waitFor(1);

        // Search menu, s139 saved places: newest first.
        AppHarness.key(-5);
        AppHarness.waitFor(102);
        AppHarness.keys(-2, -2, -2, -5);
        AppHarness.waitFor(112);
        assertEquals("Gym;Office;Home;", listed());

        // Rename Office (menu 113, s171) to Work: 181 -> 183 -> back to the list.
        AppHarness.key(-2);
        AppHarness.choose(113, 3);
        AppHarness.waitFor(181);
        AppHarness.enterText("Work");
        AppHarness.key(-6);
        AppHarness.waitFor(183);
        AppHarness.key(-5);
        AppHarness.waitFor(112);
        assertEquals("Gym;Work;Home;", listed());

        // Delete Gym (s173): 182 -> 184 -> back to the list.
        AppHarness.key(-1);
        AppHarness.choose(113, 4);
        AppHarness.waitFor(182);
        AppHarness.key(-5);
        AppHarness.waitFor(184);
        // The confirmation's panel has its own size again, not that of the details (187).
        Bounds panel = ((TextItem) AppHarness.field(AppHarness.screen(), "messagePanel2")).getBounds();
        // The same panel just showed 187, so it must not keep the size it had for the details.
        assertEquals("15,45,210,150", panel.posX + "," + panel.posY + "," + panel.width + "," + panel.height);
        AppHarness.key(-5);
        AppHarness.waitFor(112);
        assertEquals("Work;Home;", listed());
        String kept = store(); // newest record first, as the app reads it back
        // Deleting Gym must leave the other two records in the store, newest first.
        assertTrue(kept, kept.matches("Work\\|[^;]*;Home\\|5 Parliament Street[^;]*;"));

        // At start (state 149) the places are read back from LOCATION_STORE, newest first.
        AppContext.locationData.markers = null;
        AppContext.getInstance().setNextState(149);
        AppHarness.waitFor(1);
        SavedLocation[] loaded = AppContext.locationData.markers;
        assertEquals(2, loaded.length);
        assertEquals("Work", loaded[0].getName());
        assertEquals("Home", loaded[1].getName());
        assertEquals("5 Parliament Street, New Delhi 110001", loaded[1].getAddress());
        assertEquals("28.6139", loaded[1].getLat());
        assertEquals("77.209", loaded[1].getLongi());
    }
}
