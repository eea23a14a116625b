/*
 * Tests the windows that give a user group its programs and authorisations, by ticking the
 * "active" column of a program's row and counting the matching grupo_de_usuario_programa rows in
 * the database. Before each test a second group is inserted, so the administrators' group is not
 * the one changed. open chooses a menu item and waits for its window on the desktop, row finds a
 * program's model row by name, and active and tick read and write column 2 of that row.
 */
package com.fenvolio.bspos.password;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.persist.GrupoDeUsuario;
import com.fenvolio.propsbs.persist.Programa;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** A group's rights: programs and authorisations given and taken away, and the permissions panel. */
class GroupRightsTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        TestDatabase.execute("insert into grupo_de_usuario(nombre) values ('Cajeros')");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Chooses the menu item and waits for its window on the desktop. */
    private static JInternalFrame open(String path, Class<?> type) {
        Program.menu(path);
        // Checks the desktop up to 200 times, 100 ms apart; the array carries the found frame out
        // of the lambda run on the EDT.
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no window " + type.getSimpleName());
    }

    /** The model row of the program (or authorisation) in the panel's table. */
    private static int row(JTable table, String program) {
        // Searches the model, not the view, matching each row's Programa by name; authorisations
        // are listed as programs in the same table.
        BaseTableModel model = (BaseTableModel) table.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            if (program.equals(model.<Programa>getItem(row).getName())) {
                return row;
            }
        }
        throw new AssertionError("no program " + program);
    }

    /** The "active" box of the program's row. */
    private static Object active(JTable table, String program) {
        return table.getModel().getValueAt(row(table, program), 2);
    }

    /** Ticks or unticks the "active" box of the program's row, as the user does. */
    private static void tick(JTable table, String program, boolean active) {
        // setValueAt takes a view row, so the model row is converted first; if the table is sorted
        // the two indices differ.
        Ui.onEdt(() -> table.setValueAt(active, table.convertRowIndexToView(row(table, program)), 2));
    }

    private static long rights(String program) throws Exception {
        // For the test group this counts 1 when it has the program and 0 when it does not.
        return (Long) TestDatabase.value("select count(*) from grupo_de_usuario_programa gp join programa p on p.id = gp.programa_id"
                + " join grupo_de_usuario g on g.id = gp.grupo_de_usuario_id where g.nombre = 'Cajeros' and p.nombre = '" + program + "'");
    }

    @Test
    void aGroupIsGivenAndDeniedProgramsAndAuthorizations() throws Exception {
        JInternalFrame programs = open("administration->user->programs", GroupProgramPanel.class);
        JComboBox<?> groups = Program.field(programs, "groupCombo");
        // the administrators' group keeps every program: only the others are offered
        assertEquals(1, groups.getItemCount());
        JTable table = Ui.find(programs, JTable.class);
        // Each tick is written at once with no save step, so the count can be checked right after
        // it.
        tick(table, "administration->maintenance->backup", true);
        assertEquals(1L, rights("administration->maintenance->backup"));
        // The ticked box reads back true from the model.
        assertEquals(true, active(table, "administration->maintenance->backup"));
        tick(table, "administration->maintenance->backup", false);
        assertEquals(0L, rights("administration->maintenance->backup"));
        // An authorisation is given the same way as a program.
        tick(table, "on sale, cancel sale", true);
        assertEquals(1L, rights("on sale, cancel sale"));

        JInternalFrame permissions = open("administration->user->permissions", ProgramPermissionPanel.class);
        JComboBox<GrupoDeUsuario> group = Program.field(permissions, "groupCombo");
        JTable permissionTable = Ui.find(permissions, JTable.class);
        assertEquals(true, active(permissionTable, "administration->user->programs")); // the administrators'
        // In this window the administrators are at index 0, so index 1 is the inserted group.
        Ui.onEdt(() -> group.setSelectedIndex(1));
        assertEquals("Cajeros", group.getSelectedItem().toString());
        // The inserted group does not have the programs window before the tick.
        assertEquals(false, active(permissionTable, "administration->user->programs"));
        tick(permissionTable, "administration->user->programs", true);
        assertEquals(1L, rights("administration->user->programs"));
    }
}
