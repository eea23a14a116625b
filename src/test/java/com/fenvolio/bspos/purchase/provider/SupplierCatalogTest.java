/*
 * Tests creating suppliers from the catalogue browser and from the "+" of a supplier field hosted
 * on its own in a JDialog. Each test fills the ProviderDialog form, saves, waits with closed for
 * the editor to go away and checks the stored row.
 */
package com.fenvolio.bspos.purchase.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The supplier catalogue (purchase, provider, catalogs, provider) and the "+" of the supplier field. */
class SupplierCatalogTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), until the window stops showing, then
     * asserts that it is closed.
     */
    private static void closed(Window window) {
        for (int i = 0; i < 200 && window.isShowing(); i++) {
            Ui.sleep(50);
        }
        assertEquals(false, window.isShowing(), "the window is still open");
    }

    @Test
    void aNewSupplierIsSavedFromTheCatalogue() throws Exception {
        Program.menu("purchase->provider->catalogs->provider");
        Ui.click(Ui.await(ProviderBrowser.class, d -> true), "new");
        ProviderDialog editor = Ui.await(ProviderDialog.class, d -> true);
        Object panel = editor.getForm();
        Program.type(panel, "nameField", "Lacteos Norte");
        Program.type(panel, "businessNameField", "Lacteos del Norte SA");
        Program.type(panel, "addressField", "Av. Juarez 5");
        Ui.click(editor, "save");
        closed(editor);
        // The supplier is stored as active although the form sets no active flag.
        assertEquals("Lacteos del Norte SA|Av. Juarez 5|true",
                TestDatabase.value("select razon_social || '|' || direccion || '|' || activo from proveedor where nombre = 'Lacteos Norte'"));
    }

    @Test
    void theFieldsPlusButtonCreatesTheSupplierItShowsAndANameIsRequired() throws Exception {
        AtomicReference<ProviderField> field = new AtomicReference<>();
        // The field is created and shown on the EDT, and the AtomicReference carries it out of the
        // lambda.
        Ui.onEdt(() -> {
            JDialog host = new JDialog();
            field.set(new ProviderField());
            host.add(field.get());
            host.pack();
            host.setVisible(true);
        });
        Ui.click(field.get(), "+");
        ProviderDialog editor = Ui.await(ProviderDialog.class, d -> true);
        Ui.click(editor, "save");
        // Saving without a name is refused and writes no supplier row.
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0L, TestDatabase.value("select count(*) from proveedor"));
        Program.type(editor.getForm(), "nameField", "Abarrotes Sur");
        Ui.click(editor, "save");
        closed(editor);
        Object id = TestDatabase.value("select id from proveedor where nombre = 'Abarrotes Sur'");
        Ui.onEdt(() -> { }); // the field takes the supplier once the editor returns, on the EDT
        // The field ends up holding the new supplier and shows its id as its code.
        assertEquals(id, field.get().getProvider().getId());
        assertEquals(String.valueOf(id), field.get().getCodeField().getText());
    }
}
