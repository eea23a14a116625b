/*
 * Opens the issuer RFC list from the menu and creates an entry through its edit dialog by typing
 * each form field in turn. It then saves and checks the row stored in the rfcs table. The program
 * is started inside the test, and stop ends it after each test.
 */
package com.fenvolio.bspos.rfc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The issuer RFC catalogue: a new RFC is saved with its fiscal address. */
class RfcTest {

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void aNewIssuerRfcIsSaved() throws Exception {
        Program.start();
        Program.menu("sales->bill->rfc");
        RfcSearch list = Ui.await(RfcSearch.class, d -> true);
        Ui.click(list, "new");
        RfcEditDialog dialog = Ui.await(RfcEditDialog.class, d -> true);
        // Pairs of form field name and the text typed into it, in this order.
        String[][] fields = {{"rfcField", "AAA010101AAA"}, {"businessNameField", "Abarrotes SA"}, {"streetField", "Juarez"},
            {"townField", "Leon"}, {"stateField", "Guanajuato"}, {"countryField", "MEX"}, {"postalCodeField", "37000"}};
        for (String[] f : fields) {
            Program.type(dialog.getForm(), f[0], f[1]);
        }
        Ui.click(dialog, "save");
        Ui.await(RfcSearch.class, d -> !dialog.isShowing());
        // Only four of the seven typed values are read back, joined with "|" in SQL, so the single
        // table row is compared as one string.
        assertEquals("AAA010101AAA|Abarrotes SA|Leon|37000", TestDatabase.value(
                "select rfc || '|' || razon_social || '|' || municipio || '|' || codigo_postal from rfcs"));
    }
}
