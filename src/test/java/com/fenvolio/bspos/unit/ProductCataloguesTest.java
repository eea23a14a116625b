/*
 * Adds entries to the product catalogues through their list and dialog screens: a tag, a variety
 * and units of measure, whose SAT unit is chosen in a search opened with F3, and checks the saved
 * rows. A unit code already taken is refused even typed as " kg", and a read-only unit opens for
 * edit with name and code disabled. Each test starts the program and clears the cached SAT unit
 * catalogue before use, so it is read from this session's database.
 */
package com.fenvolio.bspos.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.tag.TagDialog;
import com.fenvolio.bspos.tag.TagList;
import com.fenvolio.bspos.variety.VarietyDialog;
import com.fenvolio.bspos.variety.VarietyManager;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The product catalogues: tags, varieties and units of measure with their SAT unit. */
class ProductCataloguesTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // the SAT units are read once a session: this session's database has its own
        AppContext.satUnitCatalog = null;
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** A new tag is saved with the colour of its colour button. */
    @Test
    void aTagIsAdded() throws Exception {
        Program.menu("inventory->catalogs->tag");
        // The list's new button opens the dialog the test fills in.
        Ui.click(Ui.await(TagList.class, d -> true), "new");
        TagDialog dialog = Ui.await(TagDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Oferta");
        Ui.click(dialog, "save");
        // Waits for the list once the dialog is closed, so the save is done before the query.
        Ui.await(TagList.class, d -> !dialog.isShowing());
        // No colour is picked, so #00FF00 is the colour the button starts with; the tag is saved
        // active.
        assertEquals("#00FF00|true", TestDatabase.value("select color || '|' || activo from etiqueta where nombre = 'Oferta'"));
    }

    /** A new variety is saved from its catalogue. */
    @Test
    void aVarietyIsAdded() throws Exception {
        Program.menu("inventory->catalogs->variety");
        Ui.click(Ui.await(VarietyManager.class, d -> true), "new");
        VarietyDialog dialog = Ui.await(VarietyDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Grande");
        Ui.click(dialog, "save");
        Ui.await(VarietyManager.class, d -> !dialog.isShowing());
        // The variety is saved active without the test setting it.
        assertEquals(true, TestDatabase.value("select activo from talla where nombre = 'Grande'"));
    }

    /** A new unit is saved with the SAT unit chosen in the search that F3 opens in its SAT code field. */
    @Test
    void aUnitIsAddedWithItsSatUnit() throws Exception {
        // Two SAT units, so the search has to pick the right one.
        TestDatabase.execute("insert into cat_sat_um(clave, descripcion) values ('H87', 'Pieza'), ('KGM', 'Kilogramo')");
        Program.menu("inventory->catalogs->unit");
        Ui.click(Ui.await(UnitList.class, d -> true), "new");
        UnitDialog dialog = Ui.await(UnitDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Kilo");
        Program.type(dialog.getForm(), "codeField", "KG");
        JTextField satCode = Program.field(dialog.getForm(), "satCodeField");
        // Runs the action bound to F3 in the field's focused input map, queued on the event
        // thread, so the test thread is free to wait for the search window.
        Action f3 = satCode.getActionMap().get(satCode.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke("F3")));
        SwingUtilities.invokeLater(() -> f3.actionPerformed(new ActionEvent(satCode, ActionEvent.ACTION_PERFORMED, "F3")));
        UnitSearch search = Ui.await(UnitSearch.class, d -> true);
        // Lower-case kgm still finds KGM.
        Program.type(search, "exactSearchField", "kgm");
        Ui.click(search, "accept");
        Ui.await(UnitDialog.class, d -> !search.isShowing());
        // Accepting the search fills the SAT name field from the chosen unit.
        assertEquals("Kilogramo", Program.<JTextField>field(dialog.getForm(), "satNameField").getText());
        Ui.click(dialog, "save");
        Ui.await(UnitList.class, d -> !dialog.isShowing());
        // The join checks the unit points at KGM's row, not just that a SAT id was set.
        assertEquals("Kilo|KGM|true", TestDatabase.value("select u.nombre || '|' || s.clave || '|' || u.activo"
                + " from unidad_m u join cat_sat_um s on s.id = u.cat_sat_um_id where u.codigo = 'KG'"));
    }

    /** A code already taken is refused (in any case); a read-only unit keeps its name and code locked and saves with its own code. */
    @Test
    void aRepeatedUnitCodeIsRefused() throws Exception {
        // KG already exists, active and read-only.
        TestDatabase.execute("insert into unidad_m(codigo, nombre, activo, solo_lectura) values ('KG', 'Kilo', true, true)");
        Program.menu("inventory->catalogs->unit");
        UnitList list = Ui.await(UnitList.class, d -> true);
        Ui.click(list, "new");
        UnitDialog dialog = Ui.await(UnitDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Kilogramo");
        // A leading space and lower case still clash with KG.
        Program.type(dialog.getForm(), "codeField", " kg");
        Ui.click(dialog, "save");
        assertEquals("unit code already exists", Ui.answer(JOptionPane.OK_OPTION));
        // Cancel closes the dialog without saving the refused unit.
        Ui.click(dialog, "cancel");
        Ui.await(UnitList.class, d -> !dialog.isShowing());

        // With one unit in the list, edit opens the read-only KG.
        Ui.click(list, "edit");
        UnitDialog edit = Ui.await(UnitDialog.class, d -> true);
        assertFalse(Program.<JComponent>field(edit.getForm(), "nameField").isEnabled());
        assertFalse(Program.<JComponent>field(edit.getForm(), "codeField").isEnabled());
        JCheckBox box = Program.field(edit.getForm(), "isBoxCheckBox");
        Ui.onEdt(() -> box.setSelected(true));
        Ui.click(edit, "save");
        Ui.await(UnitList.class, d -> !edit.isShowing());
        // Still one unit, so the refused one was never added, and KG saved its box flag with name
        // and code locked.
        assertEquals("1|true", TestDatabase.value("select count(*) || '|' || bool_and(caja) from unidad_m"));
    }
}
