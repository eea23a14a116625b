/*
 * Exercises the job-post catalogue through its search list and editor. openEditor opens the
 * catalogue and, for "edit", selects the first row before pressing the button. addBonus picks a
 * weekday and an amount on the panel and adds them. save presses save and waits until the editor
 * has closed, and the tests then read puesto and puesto_bono_dia directly to see what the editor
 * wrote.
 */
package com.fenvolio.bspos.post;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalTime;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.github.lgooddatepicker.components.TimePicker;

/** The job-post catalogue: a post with its salary, schedule and day bonuses. */
class PostCatalogTest {

    /**
     * Set by openEditor to the search list it last opened.
     */
    private PostSearch search;

    @BeforeEach
    void open() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    private PostDialog openEditor(String button) {
        Program.menu("employee->catalogs->post");
        search = Ui.await(PostSearch.class, d -> true);
        // Only "edit" needs a selected row; row 0 is the first post in the table.
        if (button.equals("edit")) {
            JTable table = Ui.find(search, JTable.class);
            Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        }
        Ui.click(search, button);
        return Ui.await(PostDialog.class, d -> true);
    }

    /** Chooses the day (0 Monday .. 6 Sunday), enters the bonus and adds it to the list. */
    private static void addBonus(PostPanel panel, int day, String amount) {
        Ui.onEdt(() -> {
            // The combo index runs from 0 for Monday and the stored day is one more, so index 2 is
            // saved as day 3.
            Program.<JComboBox<?>>field(panel, "dayCombo").setSelectedIndex(day);
            Program.<JFormattedTextField>field(panel, "bonusField").setValue(new BigDecimal(amount));
        });
        Ui.click(panel, "add day");
    }

    private static void save(PostDialog dialog) {
        Ui.click(dialog, "save");
        // Waits for the list with the editor no longer showing, so the rows are written before
        // they are read.
        Ui.await(PostSearch.class, d -> !dialog.isShowing());
    }

    @Test
    void aNewPostIsSavedWithItsDayBonus() throws Exception {
        PostDialog dialog = openEditor("new");
        PostPanel panel = (PostPanel) dialog.getForm();
        Program.type(panel, "nameField", "Cajero");
        Program.type(panel, "salaryField", "350");
        Ui.onEdt(() -> {
            // Unit index 1 is saved as salary type "day"; all three controls are set on the event
            // thread as Swing requires.
            Program.<JComboBox<?>>field(panel, "unitCombo").setSelectedIndex(1);
            Program.<TimePicker>field(panel, "inHourPicker").setTime(LocalTime.of(9, 0));
            Program.<TimePicker>field(panel, "outHourPicker").setTime(LocalTime.of(17, 0));
        });
        addBonus(panel, 2, "50");
        save(dialog);

        assertEquals("day 350.0000 09:00:00 true", TestDatabase.value(
                "select tipo_salario || ' ' || salario || ' ' || hora_entrada || ' ' || activo from puesto where nombre = 'Cajero'"));
        // Day index 2 comes back as day 3 with a bonus of 50.
        assertEquals("3 50", TestDatabase.value("select dia || ' ' || bono from puesto_bono_dia where puesto_id = 1"));
        // Exactly one bonus row, so nothing besides the added day was written.
        assertEquals(1L, TestDatabase.value("select count(*) from puesto_bono_dia"));
    }

    @Test
    void editingAPostKeepsItsBonusesAndReplacesTheChangedOne() throws Exception {
        // The post is saved weekly, with bonuses of 20 on day 1 and 35.5 on day 5.
        TestDatabase.execute("INSERT INTO puesto(nombre, tipo_salario, activo, salario, horas_laborales, dias_laborales, tolerancia,"
                + " hora_entrada, hora_salida) VALUES ('Gerente', 'week', true, 3000, 8, 6, 0, '08:00', '16:00');"
                + " INSERT INTO puesto_bono_dia(puesto_id, dia, bono) VALUES (1, 1, '20'), (1, 5, '35.5')");
        PostDialog dialog = openEditor("edit");
        // Index 0 is day 1, the day that already has a bonus of 20.
        addBonus((PostPanel) dialog.getForm(), 0, "25");
        save(dialog);

        // The 20 on day 1 is replaced by 25 and day 5 keeps 35.5; the cast through numeric to
        // float8 drops trailing zeros so the text is stable.
        assertEquals("1=25 5=35.5", TestDatabase.value(
                "select string_agg(dia || '=' || (bono::numeric)::float8, ' ' order by dia) from puesto_bono_dia where puesto_id = 1"));
        // Saving an edit leaves the weekly salary type as it was.
        assertEquals("week", TestDatabase.value("select tipo_salario from puesto"));
    }
}
