/*
 * Imports a supplier invoice from an XML file into an editable table, so that each line can be
 * matched to an existing product or given a category, then creates the products still missing.
 * onLoadXml reads the file through InvoiceXmlReader, optionally looks products up by SKU, fills
 * ProductRowTableModel and shows the quantity, subtotal, tax and total sums. Selecting a row shows
 * its description, and choosing a product in the search assigns it to the selected row and moves
 * the selection down. onSave checks categories, creates one product per unregistered distinct code
 * and disposes the dialog; the caller then reads the matched lines through getItems.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.bspos.pricing.SelectAllCellEditor;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.invoice.InvoiceXmlReader;
import com.fenvolio.propsbs.invoice.model.InvoiceItem;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.UnidadM;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.catalog.ProductType;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.ValueLabel2;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellRenderer;

/**
 * The dialog listens to its own product search, and only onProductChanged does work, tying the
 * chosen product to the selected table row.
 */
public class PurchaseInvoiceImportFrame extends BaseDialog implements ProductEntryListener {

    /**
     * Holds the lines of the last loaded invoice. It stays null until an XML file loads, which
     * makes onSave do nothing and getItems return null.
     */
    private List<InvoiceItem> invoiceItems;
    /**
     * The model is created in init rather than in the form code, and the table uses column 6 of it
     * for the category.
     */
    private ProductRowTableModel itemsModel;
    private ActionButton2 acceptButton;
    private CashCutTable itemsTable;
    private ValueLabel2 ivaValue;
    private JScrollPane itemsScrollPane;
    private JToolBar acceptToolBar;
    private JToolBar xmlToolBar;
    private CaptionLabel2 totalCaption;
    private CaptionLabel2 ivaCaption;
    private CaptionLabel2 subTotalCaption;
    private CaptionLabel2 quantityCaption;
    private AllProductSearch productSearch;
    private ValueLabel2 quantityValue;
    private ValueLabel2 descriptionValue;
    private CheckBox skuAsCodeCheckBox;
    private ValueLabel2 subTotalValue;
    private ValueLabel2 totalValue;
    private ActionButton2 xmlButton;

    /**
     * Creates new form PurchaseInvoiceImportFrame
     */
    public PurchaseInvoiceImportFrame() {
        init();
    }

    private void init() {
        try {
            // initComponents must come first, because the model, renderers and editors below all
            // depend on the table it creates.
            initComponents();
            productSearch.setListener(this);
            itemsModel = new ProductRowTableModel();
            itemsTable.setModel(itemsModel);
            // The column tweaks below index columns 6 and 1, so they run only after the model is
            // attached and its columns configured.
            itemsModel.configureColumns(itemsTable);
            ComboBox c = new ComboBox();
            List<Categoria> list = Categoria.findAll();
            // The editor combo starts with a null entry so a category can be cleared. The renderer
            // is built from the list alone and has no null entry.
            c.addItem(null);
            for (Categoria cat : list) {
                c.addItem(cat);
            }

            // Column 6 is drawn with a combo that shows the row's category, and it is edited with
            // the combo built above.
            this.itemsTable.getColumnModel().getColumn(6).setCellRenderer(new CategoryCellRenderer(list.toArray(new Categoria[0])));
            this.itemsTable.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(c));
            this.itemsTable.getColumnModel().getColumn(1).setCellEditor(new SelectAllCellEditor());
            this.itemsTable.getSelectionModel().addListSelectionListener(new RowSelectionListener());
            // Rows are made 3 pixels taller than the table's default height.
            this.itemsTable.setRowHeight(this.itemsTable.getRowHeight() + 3);
            Basic.translateComponents(getComponents());
            pack();
            setLocationRelativeTo(null);
            finishSetup();
        } catch (AppException ex) {
            // An AppException anywhere in setup skips the rest of it, including packing, centering
            // and finishSetup, and only shows the error.
            ExMessage.show(this.rootPane, ex);
        }

    }

    /**
     * One combo instance paints every category cell. Each call selects the cell's value and
     * returns the same component, which the table uses to stamp the cell.
     */
    public class CategoryCellRenderer extends JComboBox<Categoria> implements TableCellRenderer {

        public CategoryCellRenderer(Categoria[] objects) {
            super(objects);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setSelectedItem(value);
            return this;
        }
    }

    private class RowSelectionListener implements ListSelectionListener {

        public RowSelectionListener() {
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            int row = itemsTable.getSelectedRow();
            // Ignoring adjusting events and the no-selection index -1 means the description label
            // updates once per settled selection.
            if (!e.getValueIsAdjusting() && row >= 0) {
                InvoiceItem i = (InvoiceItem) itemsModel.getRow(row);
                String description = i.getDescription();
                descriptionValue.setText(description);
                // The tooltip repeats the text, so descriptions too long for the label can still
                // be read.
                descriptionValue.setToolTipText(description);
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        itemsScrollPane = new JScrollPane();
        itemsTable = new CashCutTable();
        acceptToolBar = new JToolBar();
        acceptButton = new ActionButton2();
        xmlToolBar = new JToolBar();
        xmlButton = new ActionButton2();
        totalCaption = new CaptionLabel2();
        totalValue = new ValueLabel2();
        ivaValue = new ValueLabel2();
        ivaCaption = new CaptionLabel2();
        subTotalValue = new ValueLabel2();
        subTotalCaption = new CaptionLabel2();
        quantityCaption = new CaptionLabel2();
        quantityValue = new ValueLabel2();
        descriptionValue = new ValueLabel2();
        productSearch = new AllProductSearch();
        skuAsCodeCheckBox = new CheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        itemsScrollPane.setViewportView(itemsTable);

        acceptToolBar.setRollover(true);

        acceptButton.setText("accept");
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        acceptToolBar.add(acceptButton);

        xmlToolBar.setRollover(true);

        xmlButton.setText("xml");
        xmlButton.setFocusable(false);
        xmlButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        xmlButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        xmlButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onLoadXml(evt);
            }
        });
        xmlToolBar.add(xmlButton);

        totalCaption.setText("total:");

        totalValue.setText("total");

        ivaValue.setText("iva");

        ivaCaption.setText("iva:");

        subTotalValue.setText("sub total");

        subTotalCaption.setText("sub total:");

        quantityCaption.setText("quantity:");

        quantityValue.setText("quantity");

        descriptionValue.setHorizontalAlignment(SwingConstants.CENTER);
        descriptionValue.setText("...");

        skuAsCodeCheckBox.setText("sku as code");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally there are three parts. A top strip holds the XML button, the product
        // search, the SKU checkbox and the accept button; below it is the table; then come the
        // description, 800 pixels wide, and the quantity and totals captions with their values
        // right-aligned.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(itemsScrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(xmlToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(productSearch, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(skuAsCodeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(acceptToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(quantityCaption, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(quantityValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                .addComponent(totalCaption, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(ivaCaption, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(descriptionValue, GroupLayout.PREFERRED_SIZE, 800, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 95, Short.MAX_VALUE)
                                .addComponent(subTotalCaption, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(totalValue, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(ivaValue, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(subTotalValue, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // Vertically the table takes all spare height. The accept toolbar sits in a separate
        // parallel group, 6 pixels from the top, with a fixed 475-pixel gap below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(xmlToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(productSearch, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(skuAsCodeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(itemsScrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(subTotalValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(subTotalCaption, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ivaValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ivaCaption, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(totalCaption, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(quantityCaption, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(quantityValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(acceptToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addGap(475, 475, 475))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void onAccept(ActionEvent evt) {//GEN-FIRST:event_onAccept
        // Accept delegates to onSave, which disposes the dialog only when every check passes.
        onSave();
    }//GEN-LAST:event_onAccept

    private void onLoadXml(ActionEvent evt) {//GEN-FIRST:event_onLoadXml
        // Only files with the xml extension are offered in the chooser.
        FileNameExtensionFilter xmlfilter = new FileNameExtensionFilter("Factura", "xml");
        JFileChooser CrearCert = new JFileChooser();
        CrearCert.setFileFilter(xmlfilter);
        CrearCert.setDialogTitle("Eliga un Certificado");
        CrearCert.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Cancelling or closing the chooser leaves the current items and table untouched.
        int result1 = CrearCert.showOpenDialog(null);
        if (result1 == JFileChooser.APPROVE_OPTION) {
            String PathCert = CrearCert.getSelectedFile().toString();
            try (FileInputStream fis = new FileInputStream(PathCert)) {
                ByteArrayOutputStream xmlByte = new ByteArrayOutputStream();
                // The whole file is copied into memory first, and the reader parses the buffered
                // bytes.
                DateUtil.copy(fis, xmlByte);
                InvoiceXmlReader reader = new InvoiceXmlReader(xmlByte);
                invoiceItems = reader.getItems();
                // The sums restart from zero for each loaded file.
                BigDecimal total = BigDecimal.ZERO;
                BigDecimal subTotal = BigDecimal.ZERO;
                BigDecimal iva = BigDecimal.ZERO;

                boolean sku = skuAsCodeCheckBox.isSelected();
                for (InvoiceItem i : invoiceItems) {
                    // The value later shown as quantity is the sum of item quantities: lines of 2
                    // and 3.5 give 5.5. The variable named total holds that sum, not the money
                    // total.
                    total = total.add(i.getQuantity());
                    subTotal = subTotal.add(i.getSubtotal());
                    // A missing tax counts as zero in the tax sum.
                    if (i.getTax() != null) {
                        iva = iva.add(i.getTax());
                    }
                    // the SKU becomes the item code and the product is looked up by it
                    if (sku) {
                        i.setCode(i.getSku());
                        Producto p = Producto.findByCode(i.getCode());
                        // A matched product also supplies the row's category. No match clears
                        // both, leaving the row to be matched through the search or given a
                        // category in the table.
                        if (p != null) {
                            i.setProduct(p);
                            i.setCategory(p.getCategory());
                        } else {
                            i.setProduct(null);
                            i.setCategory((Categoria) null);
                        }
                    }
                }
                itemsModel.setRows(invoiceItems);
                // The table is told its whole data changed, so it redraws for the new rows.
                itemsTable.tableChanged(new TableModelEvent(itemsModel));
                quantityValue.setText(total.toString());
                subTotalValue.setText(subTotal.toString());
                ivaValue.setText(iva.toString());
                // The displayed total is subtotal plus tax: 100.00 and 16.00 give 116.00.
                totalValue.setText(subTotal.add(iva).toString());
                JOptionPane.showMessageDialog(rootPane, Message.texts.translate("document has been loaded"));

            } catch (FileNotFoundException ex) {
                // A missing file and read errors are only logged, with no message to the user. Any
                // other failure, such as a parse error, is logged and also reported as not loaded.
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            } catch (IOException ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            } catch (Exception ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                JOptionPane.showMessageDialog(rootPane, Message.texts.translate("the document could not be loaded"));
            }
        }
    }//GEN-LAST:event_onLoadXml

    protected void onSave() {
        try {
            // With no invoice loaded, saving does nothing and the dialog stays open.
            if (invoiceItems == null) {
                return;
            }
            // items with a code that are not registered yet need a category
            for (InvoiceItem b : invoiceItems) {
                // Items whose code is null or empty are skipped here and in the creation loop. The
                // first coded, unregistered item without a category aborts the save before any
                // product is created, leaving the dialog open.
                if (b.getCode() != null && !(b.getCode() == null || b.getCode().isEmpty()) && !b.isRegistered() && b.getCategory() == null) {
                    JOptionPane.showMessageDialog(rootPane, Message.texts.translate("all products must have category"));
                    return;
                }
            }
            // Codes already handled are kept here, so each distinct code creates at most one
            // product even when several invoice lines share it.
            Set<String> set = new HashSet<>();
            for (InvoiceItem b : invoiceItems) {
                if (b.getCode() != null && !(b.getCode() == null || b.getCode().isEmpty())) {
                    // the product of a code shared with an earlier item was already created
                    if (!b.isRegistered()) b.setProduct(Producto.findByCode(b.getCode()));
                    // set.add is true only the first time a code is seen. With codes A, B, A, the
                    // third item skips creation and relies on the findByCode call above to pick up
                    // the product made for the first A.
                    if (set.add(b.getCode())) {
                        if (!b.isRegistered()) {
                            // The category chosen in the table is read again by its id before it
                            // is given to the new product.
                            Categoria c = Categoria.findById(b.getCategory().getId());
                            DataService ds = new DataService(AppContext.current);
                            UnidadM um = UnidadM.findByKey(b.getUnit());
                            // A unit key that is not found falls back to the unit with id 1.
                            if (um == null) {
                                um = UnidadM.findById(1);
                            }
                            // The new product takes the invoice description, code, unit cost and
                            // price, the chosen category and unit, and the STANDARD type. The
                            // remaining flags and optional fields are passed as fixed values.
                            ds.createProduct(b.getDescription(), "product", false, c, true, false, false, null, um, b.getCode(), null, null, b.getUnitCost(), b.getPrice(), false, false, null, null, null, null, null, false, null, null, null, null, ProductType.STANDARD);
                            Producto pp = ds.getProduct();
                            // Attaching the created product lets the caller of getItems see it on
                            // the line.
                            b.setProduct(pp);
                        }
                    }
                }
            }
            // Disposal comes only after the loop. An AppException raised during creation shows the
            // error and leaves the dialog open.
            dispose();
        } catch (AppException ex) {
            ExMessage.show(this.rootPane, ex);
        }
    }

    protected String getActionTitle() {
        return Basic.texts.translate("load from bill");
    }

    /**
     * Returns the loaded lines with the products onSave attached, or null when no file was loaded.
     */
    public List<InvoiceItem> getItems() {
        return invoiceItems;
    }

    @Override
    public void onProductChanged() {
        int row = itemsTable.getSelectedRow();
        // Nothing happens without a selected row.
        if (row < 0 ) return;
        InvoiceItem item = (InvoiceItem) itemsModel.getRow(row);
                
        Producto p = productSearch.getSelectedProduct();
        // The row takes the chosen product's code, product and category, replacing any match made
        // by SKU.
        item.setCode(p.getCode());
        
        item.setProduct(p);
        item.setCategory(p.getCategory());
        // Selection then moves to the next row and scrolls it into view, so products can be
        // assigned row after row. On the last row the selection stays where it is.
        row++;
        if (row < itemsTable.getRowCount()) {
            itemsTable.setRowSelectionInterval(row, row);
            itemsTable.scrollRectToVisible(itemsTable.getCellRect(row, 0, true));
        }
    }

    @Override
    public void onProductConfirmed() {
        
    }

    @Override
    public void onIdEntered(Integer value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
