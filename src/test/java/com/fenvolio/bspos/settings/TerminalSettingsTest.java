/*
 * Checks that the terminal settings screen stores its values and ends the current session for a
 * new one. The user preferences node is snapshotted before each test and restored after, because
 * the save writes keys into that shared store, which outlives the run. Two processes are seeded,
 * picked in the combo boxes with a division size and the favorite flag, and saved. The test then
 * checks AppContext.settings and the sesion rows, and reopens the screen to see the stored values
 * loaded back.
 */
package com.fenvolio.bspos.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The terminal settings: administration->settings->terminal saves this terminal's settings and logs in again. */
class TerminalSettingsTest {

    /** The settings store, as it was before the test (the save writes every key of the screen). */
    private final Preferences store = Preferences.userRoot().node("com/fenvolio/bspos");
    /**
     * Key-to-value copy of the store, filled in start and written back in stop.
     */
    private final Map<String, String> before = new HashMap<>();

    @BeforeEach
    void start() throws Exception {
        // Taken before Program.start, so the snapshot holds what the store had before this test's
        // run of the program.
        for (String key : store.keys()) {
            before.put(key, store.get(key, null));
        }
        Program.start();
        TestDatabase.execute("insert into proceso(nombre) values ('Corte'), ('Empaque')");
    }

    @AfterEach
    void stop() throws Exception {
        Program.stop();
        // Clearing before re-putting drops keys that the save added and that were absent before;
        // flush then persists the restored node.
        store.clear();
        before.forEach(store::put);
        store.flush();
    }

    private SettingsFrame open() {
        Program.menu("administration->settings->terminal");
        // The predicate accepts the first SettingsFrame that shows up.
        return Ui.await(SettingsFrame.class, d -> true);
    }

    @Test
    void theSettingsAreSavedAndTheUserLogsInAgain() throws Exception {
        // The highest session id before the save is the current login; any active row with a
        // larger id afterwards is the new login.
        Object session = TestDatabase.value("select max(id) from sesion");
        Object cut = TestDatabase.value("select id from proceso where nombre = 'Corte'");
        Object packing = TestDatabase.value("select id from proceso where nombre = 'Empaque'");
        SettingsFrame frame = open();
        JComboBox<?> start = Program.field(frame, "processStartBox");
        JComboBox<?> end = Program.field(frame, "processEndBox");
        JSpinner division = Program.field(frame, "divisionSizeSpinner");
        JCheckBox favorite = Program.field(frame, "showFavoriteBox");
        Ui.onEdt(() -> {
            // Indices 1 and 2 must match the ids read from proceso above, so the expected values
            // are the Corte and Empaque ids.
            start.setSelectedIndex(1); // by name: Corte, Empaque
            end.setSelectedIndex(2);
            division.setValue(450);
            favorite.setSelected(true);
        });
        Ui.click(frame, "save");
        Ui.onEdt(() -> { }); // the save has run
        assertFalse(frame.isShowing());
        assertEquals(cut, AppContext.settings.getInteger("process start"));
        assertEquals(packing, AppContext.settings.getInteger("process end"));
        assertEquals(450, AppContext.settings.getInteger("touch panel division size"));
        assertTrue(AppContext.settings.getBoolean("touch panel favorite"));
        // Logging in again is seen as two rows: the old session is finished and exactly one newer
        // session is active.
        assertEquals("finish", TestDatabase.value("select estatus from sesion where id = " + session));
        assertEquals(1L, TestDatabase.value("select count(*) from sesion where id > " + session + " and estatus = 'active'"));

        // A fresh frame must load the stored values back into the same components.
        SettingsFrame again = open();
        assertEquals("Corte", String.valueOf(Program.<JComboBox<?>>field(again, "processStartBox").getSelectedItem()));
        assertEquals("Empaque", String.valueOf(Program.<JComboBox<?>>field(again, "processEndBox").getSelectedItem()));
        assertEquals(450, Program.<JSpinner>field(again, "divisionSizeSpinner").getValue());
        assertTrue(Program.<JCheckBox>field(again, "showFavoriteBox").isSelected());
    }
}
