/*
 * Checks BaseTableModel, the row model behind the list screens: the row list and its alias
 * methods, attaching to a JTable, sorting by column and through a comparator hook, and inserting,
 * replacing and removing rows. WordsModel marks only column 1 as sortable and PriceModel marks
 * column 1 as numeric. These settings decide how sortBy orders the rows. Sorting changes the
 * model's own row list, which is why getRow and getRows come back in the sorted order.
 */
package com.fenvolio.propsui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

import com.fenvolio.propsui.filter.ComboItem;

/** Reglas del modelo de tabla base en que descansan las pantallas de consulta. */
class BaseTableModelTest {

    /** Modelo de prueba: renglones de texto, columna 0 el texto y columna 1 su largo. */
    static class WordsModel extends BaseTableModel {
        private static final long serialVersionUID = 1L;

        WordsModel() {
            // Mixes a TableColumn and a ColumnSpec in one array passed to the constructor.
            super(new TableColumn[] {new TableColumn("word", 120), new ColumnSpec("length", 60)});
        }

        @Override
        public Object getValueAt(int row, int column) {
            String word = getRow(row);
            // Column 1 gives the word's length as an Integer, so sorting on it compares numbers.
            return column == 0 ? word : word.length();
        }

        @Override
        protected List<Integer> getSortColumns() {
            // Only column 1 is listed, so sortBy(0) is ignored for this model.
            return Arrays.asList(1);
        }
    }

    @Test
    void rowApiKeepsTheListAndItsAliases() {
        WordsModel model = new WordsModel();
        // Several names reach the same list: addItem and addElement append, and getItem,
        // getRowObject and getElementAt read by index.
        model.setRows(Arrays.asList("pera", "uva"));
        model.addItem("manzana");
        model.addElement("kiwi");
        assertEquals(4, model.getRowCount());
        assertEquals("manzana", model.getItem(2));
        assertEquals("kiwi", model.getRowObject(3));
        // An index past the end gives null rather than throwing.
        assertNull(model.getRow(10));

        // removeItem matches by value and returns true; removeRow(int) returns the row it removed.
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
        // configureColumns sets the model on the table and copies each column's header text and
        // width.
        model.configureColumns(table);

        assertSame(model, table.getModel());
        assertEquals("word", table.getColumnModel().getColumn(0).getHeaderValue());
        assertEquals(60, table.getColumnModel().getColumn(1).getPreferredWidth());

        model.sortBy(0);                       // no es ordenable
        assertEquals("ciruela", model.getRow(0));
        // The first sortBy on a column sorts ascending: uva (3), higo (4), ciruela (7); a second
        // call on the same column reverses the order.
        model.sortBy(1);                       // por largo, ascendente
        assertEquals(Arrays.asList("uva", "higo", "ciruela"), model.getRows());
        model.sortBy(1);                       // otra vez: descendente
        assertEquals("ciruela", model.getRow(0));
        assertFalse(model.sortAscending);

        // getSelectedItem follows the table's selection: after the descending sort, row 1 is higo.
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
                // The hook reads sortOrder to choose the direction itself.
                return sortOrder ? alphabetical : alphabetical.reversed();
            }
        };
        model.setRows(Arrays.asList("b", "c", "a"));
        // sortBy with false asks for descending directly, and the field named columns then holds
        // 1.
        model.sortBy(1, false);
        assertEquals(1, model.columns);
        assertEquals(Arrays.asList("c", "b", "a"), model.getRows());
        // el orden vigente se vuelve a aplicar al poner renglones nuevos
        model.setRows(Arrays.asList("x", "z", "y"));
        // setRows applies the current order again: x, z, y comes out as z, y, x.
        assertEquals(Arrays.asList("z", "y", "x"), model.getRows());
    }

    /** Modelo de prueba sin gancho de orden: renglones {nombre, precio como texto}; la columna 1 es numerica. */
    static class PriceModel extends BaseTableModel {
        private static final long serialVersionUID = 1L;

        PriceModel() {
            super(new TableColumn("name", 150), new TableColumn("price", 80));
        }

        @Override
        public Object getValueAt(int row, int column) {
            // Each row is a String array whose index is the column.
            return this.<String[]>getRow(row)[column];
        }

        @Override
        protected List<Integer> getNumericColumns() {
            // Marks column 1 as numeric, so its text is compared by value.
            return Arrays.asList(1);
        }
    }

    private static List<String> names(BaseTableModel model) {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            names.add((String) model.getValueAt(row, 0));
        }
        return names;
    }

    @Test
    void defaultOrderReadsNumericTextByValueBlanksFirstAndTextAlphabetically() {
        PriceModel model = new PriceModel();
        model.setRows(Arrays.asList(new String[] {"zapato", "$1,200.00"}, new String[] {"Banana", "$900.00"},
                new String[] {"azúcar", ""}, new String[] {"Árbol", "15.5"}));
        model.sortBy(1);
        // Ascending price: the blank comes first, then 15.5, 900 and 1200, because "$1,200.00" is
        // read as 1200.
        assertEquals(Arrays.asList("azúcar", "Árbol", "Banana", "zapato"), names(model));
        model.sortBy(1);
        // Descending is the exact reverse, so the blank goes last.
        assertEquals(Arrays.asList("zapato", "Banana", "Árbol", "azúcar"), names(model));
        // texto en orden de diccionario: sin distinguir mayusculas, la letra acentuada con su letra
        model.sortBy(0);
        // Column 0 sorts here even though WordsModel refused it, because PriceModel does not
        // narrow the sortable columns. The comparison ignores case and puts Á with A, giving Árbol
        // before azúcar before Banana.
        assertEquals(Arrays.asList("Árbol", "azúcar", "Banana", "zapato"), names(model));
    }

    @Test
    void clickingAHeaderSortsTheModelColumnUnderThePointer() {
        PriceModel model = new PriceModel();
        model.setRows(Arrays.asList(new String[] {"b", "1"}, new String[] {"a", "3"}, new String[] {"c", "2"}));
        JTable table = new JTable();
        // attach installs the model and the click listener on the header that the rest of the test
        // depends on.
        model.attach(table);
        table.moveColumn(1, 0);                 // el usuario arrastro "price" a la izquierda
        JTableHeader header = table.getTableHeader();
        // The header is given the two column widths, 150 + 80, so the click at x = 5 falls on the
        // first view column.
        header.setSize(230, 20);
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                5, 5, 1, false, MouseEvent.BUTTON1));
        // After the drag the first view column is model column 1 (price), so the rows sort by
        // price 1, 2, 3, giving b, c, a, and sortColumn stores the model index.
        assertEquals(Arrays.asList("b", "c", "a"), names(model));
        assertEquals(1, model.sortColumn);
    }

    @Test
    void putReplacesAnEqualRowOrAppendsAndRowsGoWhereAsked() {
        // renglones iguales por su clave (como las entidades por su id), con otro contenido
        BaseTableModel model = new BaseTableModel(new TableColumn("stock", 100)) {
            private static final long serialVersionUID = 1L;

            @Override
            public Object getValueAt(int row, int column) {
                return getRow(row).toString();
            }
        };
        // The cast picks the List overload for null, which leaves the model empty.
        model.setRows((List<?>) null);
        assertTrue(model.isEmpty());
        model.addRows(Arrays.asList(new ComboItem(1, "Centro: 5"), new ComboItem(3, "Sur: 0")));
        // addRow inserts at the given index, so Norte goes between Centro and Sur.
        model.addRow(1, new ComboItem(2, "Norte: 7"));
        // put replaces the row equal to the new one (the ComboItem with key 3) in place, and
        // appends a row that has no equal, such as key 4.
        model.put(new ComboItem(3, "Sur: 4"));
        model.put(new ComboItem(4, "Este: 1"));
        assertEquals(Arrays.asList("Centro: 5", "Norte: 7", "Sur: 4", "Este: 1"), names(model));
        // The cast picks removeRow(Object), which returns false when no equal row exists;
        // removeRow(7) is out of range and returns null.
        assertFalse(model.removeRow((Object) new ComboItem(9, "")));
        assertNull(model.removeRow(7));
        assertEquals(4, model.getRowCount());
    }
}
