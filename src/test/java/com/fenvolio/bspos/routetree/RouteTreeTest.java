/*
 * Seeds route Norte with Ana, whose only sale is 30 days old, and Beto, who bought today, plus
 * Ciro with no route. The test opens the clients-by-route tree and checks its grouping and how the
 * renderer draws each client. It then prints a label for one client and then for a whole route.
 * Prints go to a temporary folder, and labels polls it until the expected count of client-label
 * files appears.
 */
package com.fenvolio.bspos.routetree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Clients by route with their last sale (overdue ones in red), and their labels printed one or a route at a time. */
class RouteTreeTest {

    @TempDir
    Path printed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        AppContext.settings.put("print folder", printed.toString());
        // Ana last bought 30 days ago (overdue after the default 7 days), Beto today; Ciro has no route
        TestDatabase.execute("INSERT INTO ruta(nombre, activo) VALUES ('Norte', true);"
                + " INSERT INTO cliente(nombre, activo, ruta_id, telefono) VALUES ('Ana', true, 1, '555'), ('Beto', true, 1, null), ('Ciro', true, null, null);"
                + " INSERT INTO venta(fecha, estatus, cliente_id, sucursal_id) VALUES (now() - interval '30 days', 'active', 1, 1), (now(), 'active', 2, 1)");
    }

    @AfterEach
    void stop() {
        AppContext.settings.put("print folder", null);
        Program.stop();
    }

    /**
     * Checks every 100 ms, up to 100 times, and returns what it found even when that is short of
     * expected, so the caller's count check shows the shortfall; files from earlier prints in the
     * same test are counted too.
     */
    private File[] labels(int expected) {
        File[] files = {};
        for (int i = 0; i < 100 && files.length < expected; i++) {
            Ui.sleep(100);
            files = printed.toFile().listFiles((dir, name) -> name.startsWith("client-label"));
        }
        return files;
    }

    @Test
    void clientsAreShownByRouteAndTheirLabelsPrinted() throws Exception {
        Program.menu("sales->delivery route->clients");
        JInternalFrame[] frame = new JInternalFrame[1];
        // Sleeps before each look, for up to 200 tries, until a RouteTreeFrame is on the desktop.
        for (int i = 0; i < 200 && frame[0] == null; i++) {
            Ui.sleep(100);
            Ui.onEdt(() -> frame[0] = Arrays.stream(MainFrame.desktop.getAllFrames()).filter(f -> f instanceof RouteTreeFrame).findFirst().orElse(null));
        }
        JTree tree = Program.field(frame[0], "tree");
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        DefaultMutableTreeNode route = (DefaultMutableTreeNode) root.getChildAt(0);
        // The root's first child is Norte with two clients and its second is "Sin ruta" with Ciro;
        // each node's text comes from its toString.
        assertEquals("Norte 2, Sin ruta 1", route + " " + route.getChildCount() + ", " + root.getChildAt(1) + " " + root.getChildAt(1).getChildCount());
        JLabel[] shown = new JLabel[2];
        Ui.onEdt(() -> {
            for (int i = 0; i < 2; i++) {
                // Each client node is rendered as an unselected, unfocused leaf in row 0, to read
                // its text and colour.
                shown[i] = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, route.getChildAt(i), false, false, true, 0, false);
            }
        });
        // Ana's text starts with her name and then her phone between ** marks; she is red because
        // her last sale is 30 days old, while Beto is not.
        assertEquals(true, shown[0].getText().startsWith("Ana **555**  <"));
        assertEquals(Color.RED, shown[0].getForeground());
        assertEquals(false, Color.RED.equals(shown[1].getForeground()));

        Ui.onEdt(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) route.getChildAt(0)).getPath())));
        Ui.click(frame[0], "print barcode");
        assertEquals(1, labels(1).length);
        Ui.onEdt(() -> tree.setSelectionPath(new TreePath(route.getPath())));
        Ui.click(frame[0], "print barcode");
        // Printing a whole route asks for confirmation first, answered with OK.
        assertEquals("sure print all barcode in route", Ui.answer(JOptionPane.OK_OPTION));
        // Three files: the single label printed before, plus one for each of Norte's two clients.
        assertEquals(3, labels(3).length);
    }
}
