package com.fenvolio.propsui.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.persist.Puesto;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * A browse of a real entity searches with its named query X.findByNombreLike: the table shows exactly the
 * rows whose name contains the text, ignoring case and the spaces around it, and accepting returns the entity.
 */
class EntityListBaseTest {

    /** The shape of the first-commit bspos/post/PostSearch (its package is not in the build yet). */
    static class PostBrowse extends EntityListBase {
        private static final long serialVersionUID = 1L;

        @Override
        protected String getQueryName() {
            return "Puesto.findByNombreLike";
        }

        @Override
        protected String getSearchField() {
            return "nombre";
        }

        @Override
        protected EntityForm createTableModel() {
            return new EntityForm(new TableColumn("name", 250), new TableColumn("status", 50)) {
                private static final long serialVersionUID = 1L;

                @Override
                public Object getValueAt(int row, int column) {
                    Puesto post = getItem(row);
                    // Column 0 must be the name as a String, because shownNames casts it.
                    return column == 0 ? post.getName() : post.isActive();
                }
            };
        }
    }

    @AfterEach
    void close() {
        // Closing every window after each test keeps a dialog left open by a failed assertion from
        // blocking the next test.
        Ui.closeAll();
    }

    @Test
    void searchShowsExactlyTheRowsContainingTheTextAndAcceptReturnsTheEntity() throws Exception {
        TestDatabase.create();
        TestDatabase.execute("INSERT INTO puesto (nombre, activo) VALUES ('Cajero', true), ('Gerente', true),"
                + " ('Encargado de CAJA', true), ('Ayudante de caja', false), ('Almacenista', true)");

        // setVisible returns only once the dialog closes, so the browse runs in a task and this
        // thread drives the dialog.
        FutureTask<Object> browse = Ui.start(() -> {
            PostBrowse dialog = new PostBrowse();
            dialog.setVisible(true);
            return dialog.getSelection();
        });
        PostBrowse dialog = Ui.await(PostBrowse.class, d -> true);
        JTable table = Ui.find(dialog, JTable.class);
        // al abrirse busca con el texto vacio: todos, en el orden de la consulta
        assertEquals(Arrays.asList("Almacenista", "Ayudante de caja", "Cajero", "Encargado de CAJA", "Gerente"),
                shownNames(table, 5));

        // Mixed case with surrounding spaces still matches three names, including the inactive
        // Ayudante.
        Ui.type(dialog, 0, "  cAj ");
        Ui.click(dialog, Basic.bundle.translate("search"));
        assertEquals(Arrays.asList("Ayudante de caja", "Cajero", "Encargado de CAJA"), shownNames(table, 3));

        Ui.type(dialog, 0, "cajon");
        Ui.click(dialog, Basic.bundle.translate("search"));
        assertEquals(List.of(), shownNames(table, 0));

        Ui.type(dialog, 0, "gEr");
        Ui.click(dialog, Basic.bundle.translate("search"));
        assertEquals(List.of("Gerente"), shownNames(table, 1));
        Ui.click(dialog, Basic.bundle.translate("accept"));
        Puesto chosen = (Puesto) Ui.result(browse);
        // The chosen entity is checked by its database id, not only by its name.
        assertEquals(TestDatabase.value("SELECT id FROM puesto WHERE nombre = 'Gerente'"), chosen.getId());
    }

    /** The names in the table's first column, once it shows the expected number of rows. */
    private static List<String> shownNames(JTable table, int expectedRows) {
        // Polls for up to ten seconds because the table may not show the search's rows yet when
        // the click returns. On timeout, the names seen are returned so the assertion shows them.
        long end = System.currentTimeMillis() + 10_000;
        List<String> names = new ArrayList<>();
        while (true) {
            // The table is read on the event thread, where Swing components are meant to be
            // accessed.
            Ui.onEdt(() -> {
                names.clear();
                for (int row = 0; row < table.getRowCount(); row++) {
                    names.add((String) table.getValueAt(row, 0));
                }
            });
            if (names.size() == expectedRows || System.currentTimeMillis() > end) {
                return names;
            }
            Ui.sleep(50);
        }
    }
}
