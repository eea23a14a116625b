/*
 * Drives three credit-sale catalogues through the running program's menus and checks the rows they
 * write. Each test opens a catalogue from the menu, presses "new" in its list, fills the editor's
 * fields by name, saves, and waits until the list is back with the editor closed. It then reads
 * the saved row from the database as one string joined with '|'. Program.start and Program.stop
 * bracket every test.
 */
package com.fenvolio.bspos.plazos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.advertising.AdvertisingDialog;
import com.fenvolio.bspos.advertising.AdvertisingListDialog;
import com.fenvolio.bspos.financing.FinancingPlanBrowser;
import com.fenvolio.bspos.financing.FinancingPlanDialog;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The client catalogues of credit sales: advertising media, financing plans and pawn terms. */
class ClientTermCataloguesTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** A new advertising medium is saved from its catalogue. */
    @Test
    void anAdvertisingMediumIsAdded() throws Exception {
        // The name is typed with spaces around it; the expected "Radio" shows it is trimmed, and
        // activo comes back true without being set.
        Program.menu("sales->client->catalogs->advertising");
        Ui.click(Ui.await(AdvertisingListDialog.class, d -> true), "new");
        AdvertisingDialog dialog = Ui.await(AdvertisingDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", " Radio ");
        Ui.click(dialog, "save");
        // The list must be back with the editor no longer showing, so the save has finished before
        // the database is read.
        Ui.await(AdvertisingListDialog.class, d -> !dialog.isShowing());
        assertEquals("Radio|true", TestDatabase.value("select nombre || '|' || activo from publicidad"));
    }

    /** A new financing plan (term days, price list) is saved from its catalogue. */
    @Test
    void aFinancingPlanIsAdded() throws Exception {
        Program.menu("sales->client->catalogs->financing plan");
        Ui.click(Ui.await(FinancingPlanBrowser.class, d -> true), "new");
        FinancingPlanDialog dialog = Ui.await(FinancingPlanDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Seis meses");
        JSpinner days = Program.field(dialog.getForm(), "termDaysSpinner");
        JComboBox<?> lists = Program.field(dialog.getForm(), "priceListCombo");
        // Spinner and combo are changed on the event thread as Swing requires; price list index 1
        // is the entry the assertion expects as MENUDEO.
        Ui.onEdt(() -> {
            days.setValue(180);
            lists.setSelectedIndex(1);
        });
        Ui.click(dialog, "save");
        Ui.await(FinancingPlanBrowser.class, d -> !dialog.isShowing());
        // The join on lista_de_precio checks that the plan points to the chosen list by its name,
        // not just to some id.
        assertEquals("180|MENUDEO|true", TestDatabase.value("select c.plazo_dias || '|' || l.nombre || '|' || c.activo"
                + " from cat_plan_financiamiento c join lista_de_precio l on l.id = c.lista_de_precio_id"
                + " where c.nombre = 'Seis meses'"));
    }

    /** A new pawn term (interest, IVA, term and commercialization days, a commission) is saved from its catalogue. */
    @Test
    void aTermIsAdded() throws Exception {
        Program.menu("sales->client->catalogs->term");
        Ui.click(Ui.await(TermList.class, d -> true), "new");
        TermEditor dialog = Ui.await(TermEditor.class, d -> true);
        // a number field opens empty, not with its designer text ("numericFieldT4")
        assertEquals("", ((JTextField) Program.field(dialog.getForm(), "expensesField")).getText());
        // Each field is found by name on the editor's form, so a renamed field fails here rather
        // than in the assertion.
        Program.type(dialog.getForm(), "nameField", "Oro 30");
        Program.type(dialog.getForm(), "interestField", "12.5");
        Program.type(dialog.getForm(), "ivaField", "16");
        Program.type(dialog.getForm(), "termDaysField", "30");
        Program.type(dialog.getForm(), "commercializationDaysField", "15");
        Program.type(dialog.getForm(), "appraisalField", "1.5");
        Ui.click(dialog, "save");
        Ui.await(TermList.class, d -> !dialog.isShowing());
        // The decimal columns come back with four places, so "12.5" is read as 12.5000 and "16" as
        // 16.0000, while the two day counts stay integers.
        assertEquals("12.5000|16.0000|30|15|1.5000|true", TestDatabase.value("select interes || '|' || iva || '|' || dias_plazo"
                + " || '|' || dias_comercializacion || '|' || avaluo || '|' || activo from plazo where nombre = 'Oro 30'"));
    }
}
