package com.fenvolio.propsui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Reglas del modelo de tabla base en que descansan las pantallas de consulta. */
class BaseTableModelTest {

    /** Modelo de prueba: renglones de texto, columna 0 el texto y columna 1 su largo. */
    static class WordsModel extends BaseTableModel {
        private static final long serialVersionUID = 1L;

        WordsModel() {
            super(new TableColumn[] {new TableColumn("word", 120), new ColumnSpec("length", 60)});
        }

        @Override
        public Object getValueAt(int row, int column) {
            String word = getRow(row);
            return column == 0 ? word : word.length();
        }

        @Override
        protected List<Integer> getSortColumns() {
            return Arrays.asList(1);
        }
    }

    @Test
    void rowApiKeepsTheListAndItsAliases() {
        WordsModel model = new WordsModel();
        model.setRows(Arrays.asList("pera", "uva"));
        model.addItem("manzana");
        model.addElement("kiwi");
        assertEquals(4, model.getRowCount());
        assertEquals("manzana", model.getItem(2));
        assertEquals("kiwi", model.getRowObject(3));
        assertNull(model.getRow(10));

        assertTrue(model.removeItem("uva"));
        String removed = model.removeRow(0);
        assertEquals("pera", removed);
        assertEquals(Arrays.asList("manzana", "kiwi"), model.getItems());

        model.updateRow(0, "mango");
        assertEquals("mango", model.getElementAt(0));
        model.clear();
        assertEquals(0, model.getItemCount());
    }

    @Test
    void attachSetsModelHeadersWidthsAndSortsOnlySortableColumns() {
        WordsModel model = new WordsModel();
        model.setItems(new Object[] {"ciruela", "higo", "uva"});
        JTable table = new JTable();
        model.configureColumns(table);

        assertSame(model, table.getModel());
        assertEquals("word", table.getColumnModel().getColumn(0).getHeaderValue());
        assertEquals(60, table.getColumnModel().getColumn(1).getPreferredWidth());

        model.sortBy(0);                       // no es ordenable
        assertEquals("ciruela", model.getRow(0));
        model.sortBy(1);                       // por largo, ascendente
        assertEquals(Arrays.asList("uva", "higo", "ciruela"), model.getRows());
        model.sortBy(1);                       // otra vez: descendente
        assertEquals("ciruela", model.getRow(0));
        assertFalse(model.sortAscending);

        table.setRowSelectionInterval(1, 1);
        assertEquals("higo", model.getSelectedItem());
    }

    @Test
    void comparatorHookReceivesSortColumnAndDirection() {
        BaseTableModel model = new WordsModel() {
            private static final long serialVersionUID = 1L;

            @Override
            @SuppressWarnings("rawtypes")
            protected Comparator createRowComparator() {
                Comparator<Object> alphabetical = (a, b) -> a.toString().compareTo(b.toString());
                return sortOrder ? alphabetical : alphabetical.reversed();
            }
        };
        model.setRows(Arrays.asList("b", "c", "a"));
        model.sortBy(1, false);
        assertEquals(1, model.columns);
        assertEquals(Arrays.asList("c", "b", "a"), model.getRows());
        // el orden vigente se vuelve a aplicar al poner renglones nuevos
        model.setRows(Arrays.asList("x", "z", "y"));
        assertEquals(Arrays.asList("z", "y", "x"), model.getRows());
    }
}
