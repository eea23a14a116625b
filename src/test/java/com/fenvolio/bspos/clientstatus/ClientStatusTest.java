/*
 * Drives the client status catalogue from its menu. A new status saved without a name brings up
 * the required-fields message and leaves the table empty. The same dialog, given a name and a
 * click on the credit box, then saves one row that also shows in the search list.
 */
package com.fenvolio.bspos.clientstatus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The client status catalogue: a status is refused without a name, saved with one and listed. */
class ClientStatusTest {

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void aNewClientStatusNeedsANameAndIsSaved() throws Exception {
        Program.start();
        Program.menu("sales->client->catalogs->client status");
        // The predicate d -> true accepts the first ClientStatusSearch that appears.
        ClientStatusSearch list = Ui.await(ClientStatusSearch.class, d -> true);
        Ui.click(list, "new");
        ClientStatusDialog dialog = Ui.await(ClientStatusDialog.class, d -> true);
        Ui.click(dialog, "save");
        // The message is dismissed with OK, and its text must be the required-fields one; the
        // count then shows that nothing was inserted.
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0L, TestDatabase.value("select count(*) from cliente_estatus"));

        Program.type(dialog.getForm(), "nameField", "Moroso");
        // After this click the saved row is expected with credito false, while activo and contado
        // read true.
        Ui.click(dialog, "credit");
        Ui.click(dialog, "save");
        // Waits until the dialog stops showing, which means the save has closed it, before the
        // database is read.
        Ui.await(ClientStatusSearch.class, d -> !dialog.isShowing());
        assertEquals("Moroso|true|true|false", TestDatabase.value(
                "select nombre || '|' || activo || '|' || contado || '|' || credito from cliente_estatus"));
        JTable table = Ui.find(list, JTable.class);
        // The table is read on the event thread, where Swing models are accessed.
        Ui.onEdt(() -> {
            assertEquals(1, table.getRowCount());
            assertEquals("Moroso", table.getValueAt(0, 0));
        });
    }
}
