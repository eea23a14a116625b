/*
 * Drives the invoice import window end to end: a CFDI XML is written to a temporary folder, picked
 * through the file chooser and its totals shown, and on accept the missing products are created
 * and every item is linked to a product. The fixture has three concepts, one for the code C3,
 * which open seeds as an existing product, and two for N9, which does not exist yet. Besides C3,
 * open seeds only a category and the unit H87. The test checks that the missing category is
 * refused first, then that N9 is created a single time and shared by both its items.
 */
package com.fenvolio.bspos.purchase2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * A supplier's CFDI loaded from its XML file: items matched by their SKU, the missing products created in the
 * chosen category, once per code even when several items share it.
 */
class InvoiceImportTest {

    /**
     * The subtotal 900 is 100 + 200 + 600, and the taxes 16 + 32 + 96 make 144, so Total is 1044;
     * the frame's labels are checked against these.
     */
    private static final String CFDI = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<cfdi:Comprobante xmlns:cfdi=\"http://www.sat.gob.mx/cfd/4\" Version=\"4.0\" SubTotal=\"900\" Total=\"1044\">"
            + "<cfdi:Emisor Rfc=\"PRO010101AAA\" Nombre=\"PROVEEDOR\" RegimenFiscal=\"601\"/><cfdi:Conceptos>"
            + concept("C3", "Cafe 500 g", "2", "50", "100", "16")
            + concept("N9", "Nuez 1 kg", "1", "200", "200", "32")
            + concept("N9", "Nuez 1 kg", "3", "200", "600", "96")
            + "</cfdi:Conceptos></cfdi:Comprobante>";

    @TempDir
    Path folder;

    /**
     * Builds one concept with a single transferred tax whose base equals the concept's amount.
     */
    private static String concept(String sku, String name, String quantity, String price, String amount, String tax) {
        return "<cfdi:Concepto ClaveProdServ=\"50101716\" NoIdentificacion=\"" + sku + "\" Cantidad=\"" + quantity
                + "\" ClaveUnidad=\"H87\" Descripcion=\"" + name + "\" ValorUnitario=\"" + price + "\" Importe=\"" + amount
                + "\" ObjetoImp=\"02\"><cfdi:Impuestos><cfdi:Traslados><cfdi:Traslado Base=\"" + amount
                + "\" Impuesto=\"002\" TipoFactor=\"Tasa\" TasaOCuota=\"0.160000\" Importe=\"" + tax
                + "\"/></cfdi:Traslados></cfdi:Impuestos></cfdi:Concepto>";
    }

    @BeforeEach
    void open() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO categoria(codigo, nombre, activo) VALUES ('SEM', 'Semillas', true);"
                + " INSERT INTO unidad_m(codigo, nombre, activo) VALUES ('H87', 'Pieza', true);"
                + " INSERT INTO producto(clave, nombre, tipo, estatus) VALUES ('C3', 'Cafe', 'product', true)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void theMissingProductIsCreatedOnceAndEveryItemGetsItsProduct() throws Exception {
        File xml = folder.resolve("factura.xml").toFile();
        Files.writeString(xml.toPath(), CFDI);
        Program.menu("purchase->order->import invoice");
        PurchaseInvoiceImportFrame frame = Ui.await(PurchaseInvoiceImportFrame.class, d -> true);
        // Checked so that items are matched by their NoIdentificacion value as product code; C3
        // then finds the product seeded in open.
        JCheckBox sku = Program.field(frame, "skuAsCodeCheckBox");
        Ui.onEdt(() -> sku.setSelected(true));
        Ui.click(frame, "xml");
        // Waits for whichever dialog holds the file chooser, then selects and approves the file on
        // the EDT as a user would.
        JFileChooser chooser = Ui.find(Ui.await(JDialog.class, d -> Ui.find(d, JFileChooser.class) != null), JFileChooser.class);
        Ui.onEdt(() -> {
            chooser.setSelectedFile(xml);
            chooser.approveSelection();
        });
        // The load is confirmed in a message before the total labels are read.
        assertEquals("document has been loaded", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("1044", ((JLabel) Program.field(frame, "totalValue")).getText());
        assertEquals("144", ((JLabel) Program.field(frame, "ivaValue")).getText());
        // the new product needs its category
        Ui.click(frame, "accept");
        // Both N9 rows still lack a category, so accept is refused.
        assertEquals("all products must have category", Ui.answer(JOptionPane.OK_OPTION));
        JTable table = Program.field(frame, "itemsTable");
        Categoria seeds = Categoria.findById(1);
        Ui.onEdt(() -> {
            // Rows 1 and 2 are the two N9 items, and column 6 holds the category.
            table.setValueAt(seeds, 1, 6);
            table.setValueAt(seeds, 2, 6);
        });
        Ui.click(frame, "accept");
        // Polls up to 100 × 100 ms for the frame to close after the import is saved.
        for (int i = 0; i < 100 && frame.isShowing(); i++) {
            Ui.sleep(100);
        }
        // count(*) over () must be 1: a single N9 product with a single price row, its cost and
        // base price both 200, the unit price in the XML.
        assertEquals("1 Nuez 1 kg Semillas H87 product 200 200", TestDatabase.value("select count(*) over () || ' ' || p.nombre"
                + " || ' ' || c.nombre || ' ' || u.codigo || ' ' || p.tipo || ' ' || r.precio_costo::int || ' ' || r.precio_base::int"
                + " from producto p join categoria c on c.id = p.categoria_id join unidad_m u on u.id = p.unidad_m_id"
                + " join producto_precio r on r.producto_id = p.id where p.clave = 'N9'"));
        // Item 0 is C3 and keeps the seeded product, id 1.
        assertEquals(1, frame.getItems().get(0).getProduct().getId());
        assertEquals(frame.getItems().get(1).getProduct().getId(), frame.getItems().get(2).getProduct().getId());
    }
}
