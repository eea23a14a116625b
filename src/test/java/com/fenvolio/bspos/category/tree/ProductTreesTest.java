/*
 * Drives the category, department and location tree screens of the running program against a
 * database seeded with product A100 and one SAT code. Each drop test opens a screen from the menu,
 * waits for its internal frame, adds a node under the root, searches A100 and drags the first
 * table row onto the new node. It then reads the database to check the product's link. The helpers
 * post Swing work with SwingUtilities.invokeLater or hand it to Ui.onEdt, and an empty Ui.onEdt
 * call follows each posted step before the test reads results.
 */
package com.fenvolio.bspos.category.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.department.tree.DepartmentProductsFrame;
import com.fenvolio.bspos.dragdrop.ProductLocationPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product.ProductPanel2;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The product trees (categories, departments, locations): a node added with the tree's button and named in
 * the tree takes the product dragged onto it from the product table; the category tree also assigns SAT codes.
 */
class ProductTreesTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // Every test relies on this one product A100 and this one SAT code, so later queries can
        // leave out a filter on the key.
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('A100', 'Refresco', 'product', true);"
                + " INSERT INTO cat_sat_producto(clave, descripcion) VALUES ('50202306', 'Refrescos')");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void aProductDroppedOnANewCategoryTakesItAndItsSatCode() throws Exception {
        Program.menu("inventory->catalogs->category");
        ProductCategoryFrame frame = awaitFrame(ProductCategoryFrame.class);
        JTree tree = Program.field(frame, "categoryTree");
        addNode(tree, Program.field(frame, "addCategoryButton"), "Bebidas");
        search(tree, Program.field(frame, "productSearchField"), "a100");
        // Row 1 is the first row under the root, where addNode put the node it made with the root
        // selected.
        drop(Program.field(frame, "productTable"), tree, 1);
        // The name is expected upper-cased and the category active; both are read as one
        // "nombre|activo" string, so one assertion checks the pair.
        assertEquals("BEBIDAS|true", TestDatabase.value("select c.nombre || '|' || c.activo"
                + " from producto p join categoria c on c.id = p.categoria_id where p.clave = 'A100'"));

        enter(Program.field(frame, "satCodeField"), "50202306");
        Ui.click(frame, "assign");
        // Ui.answer returns the text of the pane it answered, so this checks that the confirmation
        // asked about the SAT code and then accepts it.
        assertEquals("sure assign sat code", Ui.answer(JOptionPane.YES_OPTION));
        Ui.onEdt(() -> { });
        // No product filter is needed because only A100 exists.
        assertEquals("50202306", TestDatabase.value(
                "select s.clave from producto p join cat_sat_producto s on s.id = p.cat_sat_producto_id"));
    }

    /** A double click on the code deletes nothing; one on the description edits the product in its own row. */
    @Test
    void aDoubleClickOnTheCategoryTableEditsTheProductRowAndOnTheCodeDeletesNothing() throws Exception {
        Program.menu("inventory->catalogs->category");
        ProductCategoryFrame frame = awaitFrame(ProductCategoryFrame.class);
        JTable table = Program.field(frame, "productTable");
        search(Program.field(frame, "categoryTree"), Program.field(frame, "productSearchField"), "a100");
        // Column 0 holds the code; no dialog may be showing after the click.
        doubleClick(table, 0);
        Ui.onEdt(() -> { });
        assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof JDialog));

        doubleClick(table, 1);
        // A double click on column 1, the description, opens the product editor instead.
        ProductPanel2 editor = Ui.await(ProductPanel2.class, d -> true);
        Program.type(editor.getForm(), "descriptionField", "Refresco de cola");
        Ui.click(editor, "save");
        // Waits until the editor has closed after saving.
        Ui.await(MainFrame.class, f -> !editor.isShowing());
        Ui.onEdt(() -> {
            // The edit must update the existing row in place, not add a second row.
            assertEquals(1, table.getRowCount());
            assertEquals("Refresco de cola", table.getValueAt(0, 1));
        });
        assertEquals("Refresco de cola", TestDatabase.value("select descripcion from producto"));
    }

    @Test
    void aProductDroppedOnANewDepartmentTakesIt() throws Exception {
        Program.menu("inventory->catalogs->department");
        DepartmentProductsFrame frame = awaitFrame(DepartmentProductsFrame.class);
        JTree tree = Program.field(frame, "departmentTree");
        addNode(tree, Program.field(frame, "addButton"), "Abarrotes");
        search(tree, Program.field(frame, "searchField"), "a100");
        drop(Program.field(frame, "productTable"), tree, 1);
        // The department name is expected upper-cased like the category's, with no active flag
        // checked.
        assertEquals("ABARROTES", TestDatabase.value(
                "select d.nombre from producto p join departamento d on d.id = p.departamento_id"));
    }

    @Test
    void aProductDroppedOnANewLocationIsPlacedThere() throws Exception {
        Program.menu("inventory->catalogs->location tree");
        ProductLocationPanel frame = awaitFrame(ProductLocationPanel.class);
        JTree tree = Program.field(frame, "locationTree");
        addNode(tree, Program.field(frame, "btnAddLoc"), "Pasillo 1");
        search(tree, Program.field(frame, "txtSearch"), "a100");
        drop(Program.field(frame, "productTable"), tree, 1);
        // The location must be stored upper-cased, for branch 1, and linked to A100.
        assertEquals("PASILLO 1|1|A100", TestDatabase.value("select u.nombre || '|' || u.sucursal_id || '|' || p.clave"
                + " from producto_ubicacion pu join ubicacion u on u.id = pu.ubicacion_id join producto p on p.id = pu.producto_id"));
    }

    /** Waits for the internal frame of that class on the main window's desktop. */
    @SuppressWarnings("unchecked")
    private static <T extends JInternalFrame> T awaitFrame(Class<T> type) {
        // Polls up to 200 times, 100 ms apart, so it waits about 20 seconds before failing.
        for (int i = 0; i < 200; i++) {
            // A one-element array lets the lambda hand its result back, since it cannot assign a
            // local variable.
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                // The unchecked cast holds because only frames passing type.isInstance reach here.
                return (T) found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /** Presses the tree's add button with the root selected and types the new node's name in its editor. */
    private static void addNode(JTree tree, JButton add, String name) {
        Ui.onEdt(() -> {
            // With the root selected, the add button makes its node under the root.
            tree.setSelectionRow(0);
            add.doClick();
            // The typed name goes into the JTextField that Ui.find locates inside the tree, which
            // is the open cell editor.
            Ui.find(tree, JTextField.class).setText(name);
            // stopEditing commits the typed text as the node's value; without it the node would
            // keep the editor's default text.
            tree.stopEditing();
        });
    }

    /** Selects the root (all products) and searches the text in the screen's product field. */
    private static void search(JTree tree, JTextField field, String text) {
        // The root is selected first so the search is not limited to one node's products.
        Ui.onEdt(() -> tree.setSelectionRow(0));
        enter(field, text);
    }

    /** Types the text in the field and presses Enter. */
    private static void enter(JTextField field, String text) {
        Ui.onEdt(() -> field.setText(text));
        // The Enter press is built by hand and passed straight to each KeyListener of the field on
        // the event thread. Only listeners added with addKeyListener see it, not the field's
        // ActionListeners.
        SwingUtilities.invokeLater(() -> {
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        Ui.onEdt(() -> { });
    }

    /** Double-clicks the first row's cell in that column. */
    private static void doubleClick(JTable table, int column) {
        SwingUtilities.invokeLater(() -> {
            // The cell is selected before the click, as a real click would do, so the handler sees
            // row 0 as selected.
            table.changeSelection(0, column, false, false);
            Rectangle cell = table.getCellRect(0, column, true);
            // A MOUSE_CLICKED event with a click count of 2, 2 px inside the cell, is dispatched
            // directly to the table. This method only posts it, so callers wait afterwards.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cell.x + 2, cell.y + 2, 2, false));
        });
    }

    /**
     * Drags the table's first row onto the tree's row, as the mouse does: the table's transfer handler exports
     * the row, the tree's drop target receives it over that row and drops it.
     */
    private static void drop(JTable table, JTree tree, int row) {
        SwingUtilities.invokeLater(() -> {
            table.setRowSelectionInterval(0, 0);
            // A private Clipboard holds the exported data, so the system clipboard is never
            // touched.
            Clipboard drag = new Clipboard("drag");
            table.getTransferHandler().exportToClipboard(table, drag, TransferHandler.MOVE);
            Transferable data = drag.getContents(null);
            // getRowBounds returns null for a row that is not shown, so the target node must be
            // visible.
            Rectangle bounds = tree.getRowBounds(row);
            // The point is 5 px in from the row's left edge and halfway down its height, inside
            // the node's row.
            Point over = new Point(bounds.x + 5, bounds.y + bounds.height / 2);
            DropTarget target = tree.getDropTarget();
            int move = DnDConstants.ACTION_MOVE;
            // The events are subclassed so the flavor checks and getTransferable read the exported
            // data. The accept and complete calls do nothing, because by default these calls go
            // through the drop target context and no native drag is behind it. dragEnter runs
            // before drop so the tree sees the location first, as with a mouse.
            target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), over, move, move) {
                @Override
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return data.isDataFlavorSupported(flavor);
                }

                @Override
                public Transferable getTransferable() {
                    return data;
                }

                @Override
                public void acceptDrag(int action) {
                }
            });
            target.drop(new DropTargetDropEvent(target.getDropTargetContext(), over, move, move) {
                @Override
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return data.isDataFlavorSupported(flavor);
                }

                @Override
                public Transferable getTransferable() {
                    return data;
                }

                @Override
                public void acceptDrop(int action) {
                }

                @Override
                public void dropComplete(boolean success) {
                }
            });
        });
        Ui.onEdt(() -> { });
    }
}
