/*
 * A Swing lookup dialog that searches stock entries for one price list and the current branch,
 * previews the selected entry, and hands a Producto back to its caller. The constructor stores the
 * initial name filter and price list, then initComponents builds the grid layout, creates two
 * table models that share one PriceCalculator, wires the listeners and finally runs
 * searchIfPreset. search fills the upper stock table. Selecting a row there makes
 * StockSelectionListener load the product's image, description and price rows into the lower
 * table. Accepting a row from either table stores selectedProduct, sets the accepted flag and
 * disposes the dialog, so the caller reads getSelectedProduct afterwards.
 */
package com.fenvolio.bspos.m.productsearch;

import com.fenvolio.bspos.sale.catalog.image.ImageDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.transfer.TransferDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.images.ImageLoader;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.stock.StockEntry;
import com.fenvolio.propsui.border.ImageBorder;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.lookup.LookupDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * As a LookupDialog it exposes the chosen product through getSelectedProduct, which stays null
 * unless a row was accepted.
 */
public class InventorySearchDialog extends BaseDialog 
        implements LookupDialog {

    /**
     * Set only by the two accept methods; an accept attempt with no selected row resets it to
     * null.
     */
    private Producto selectedProduct;
    /**
     * Holds the constructor's filter until the first search, which overwrites it with the wildcard
     * name pattern.
     */
    private String searchText;
    /**
     * Holds the search results, and its rows are StockEntry objects; priceModel holds the price
     * rows of the product selected in the stock table.
     */
    private ExistenceTableModel stockModel;
    private ExistenceTableModel priceModel;
    private PriceCalculator pricer;
    /**
     * Used for the caption, findStock and findPrices; it must not be null because initComponents
     * calls getName on it.
     */
    private final ListaDePrecio priceList;

    private ActionButton2 searchButton;
    private ActionButton2 transferButton;
    private ActionButton cancelButton;
    private ActionButton acceptButton;

    /**
     * Index order follows the labels array: 0 is the code field, 1 the name field and 2 the
     * location field, and search reads them by these indexes.
     */
    private TextField[] searchFields;

    private InfoLabel productDescription;

    private CheckBox stockCheckBox;

    private JLabel imageLabel;

    private CashCutTable stockTable;

    private CashCutTable priceTable;

    private InfoLabel productNameLabel;

    /**
     * filter must not be null, since searchIfPreset calls isEmpty on it.
     */
    public InventorySearchDialog(String filter, ListaDePrecio listaDePrecio) {
        super();
        this.searchText = filter;
        this.priceList = listaDePrecio;
        initComponents();
    }

    private void initComponents() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // Barra de herramientas de busqueda
        JToolBar searchToolBar = new JToolBar();
        searchButton = new ActionButton2("search");
        transferButton = new ActionButton2("transfer");
        searchToolBar.add(searchButton);
        searchToolBar.addSeparator();
        searchToolBar.add(transferButton);
        // Both toolbars share row 0: the search toolbar spans columns 0 to 2 and the accept/cancel
        // toolbar sits at column 3.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.insets = new Insets(0, 0, 10, 0);
        c.anchor = GridBagConstraints.WEST;
        panel.add(searchToolBar, c);
        // Barra de herramientas de control
        JToolBar panelControlToolBar = new JToolBar();
        acceptButton = new ActionButton("accept");
        cancelButton = new ActionButton("cancel");
        panelControlToolBar.add(acceptButton);
        panelControlToolBar.addSeparator();
        panelControlToolBar.add(cancelButton);
        c.gridx = 3;
        c.anchor = GridBagConstraints.EAST;
        panel.add(panelControlToolBar, c);
        // Controles de busqueda
        c.insets = new Insets(0, 0, 0, 0);
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        String[] labels = new String[]{
            "code:", "name:", "location:"
        };
        int i;
        searchFields = new TextField[labels.length];
        // Each pass puts a caption in column 0 and its field in column 1 on row i + 1, so the
        // three fields fill rows 1 to 3.
        for (i = 0; i < labels.length; i++) {
            c.gridx = 0;
            c.gridy = i + 1;
            c.anchor = GridBagConstraints.EAST;
            if (i == labels.length - 1) {
                c.insets = new Insets(5, 0, 0, 0);
                c.anchor = GridBagConstraints.NORTHEAST;
            }
            c.ipadx = 0;
            panel.add(new CaptionLabel2(labels[i]), c);
            c.gridx = 1;
            c.anchor = GridBagConstraints.WEST;
            if (i == labels.length - 1) {
                c.insets = new Insets(0, 0, 0, 0);
                c.anchor = GridBagConstraints.NORTHWEST;
            }
            c.ipadx = 200;
            searchFields[i] = new TextField();
            panel.add(searchFields[i], c);
        }
        // Imagen del producto
        c.gridx = 2;
        c.gridy = 1;
        c.gridheight = labels.length;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.ipadx = 240;
        c.ipady = 140;
        imageLabel = new JLabel("...");
        panel.add(imageLabel, c);
        c.gridheight = 1;
        c.ipadx = 0;
        c.ipady = 0;
        // Label de la lista de precio
        c.gridx = 3;
        c.gridy = 1;
        c.ipadx = 160;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHEAST;
        panel.add(new javax.swing.JLabel(" Lista de precio: "
                + priceList.getName()), c);
        c.ipadx = 0;
        // Descripcion del producto
        productDescription = new InfoLabel();
        c.gridx = 3;
        c.gridy = 2;
        // labels.length - 1 gives 2 rows, so the description fills rows 2 and 3 under the price
        // list caption on row 1.
        c.gridheight = labels.length - 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHEAST;
        panel.add(productDescription, c);
        // Checkbox
        JPanel checkboxContainer = new JPanel(new GridLayout(1, 1));
        stockCheckBox = new CheckBox("with stock", true);
        checkboxContainer.add(stockCheckBox);
        c.gridx = 4;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = labels.length;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHEAST;
        panel.add(checkboxContainer, c);
        c.gridheight = 1;
        // Tabla de productos
        stockTable = new CashCutTable();
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 6;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1;
        c.weighty = 1;
        panel.add(new JScrollPane(stockTable), c);
        // Tabla de precios
        priceTable = new CashCutTable();
        priceTable.setBackground(new Color(200, 255, 200));
        c.gridy = 6;
        c.weighty = .3;
        c.fill = GridBagConstraints.BOTH;
        panel.add(new JScrollPane(priceTable), c);
        // Etiqueta de nombre de producto seleccionado
        productNameLabel = new InfoLabel("product");
        productNameLabel.setForeground(Color.BLUE);
        c.gridy = 7;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        panel.add(productNameLabel, c);
        // Opciones generales de ventana
        setContentPane(panel);
        // Pre-fills the name field, because search reads the name from this field rather than from
        // the constructor argument.
        searchFields[1].setText(searchText);
        pricer = new PriceCalculator(AppContext.instance);
        // Establecemos modelos de datos
        stockModel = new ExistenceTableModel(pricer);
        stockTable.setModel(stockModel);
        stockModel.attach(stockTable);
        // This listener keeps the price table, image and description in step with the stock table
        // selection.
        stockTable.getSelectionModel()
                .addListSelectionListener(
                        new StockSelectionListener());
        priceModel = new ExistenceTableModel(pricer);
        priceTable.setModel(priceModel);
        priceModel.attach(priceTable);
        // Seleccionamos el checkbox
        stockCheckBox.setSelected(
                !AppContext.instance.branch.sellsWithoutStock()
                && !AppContext.instance.branch.ignoresStock());
        // Enlace de eventos
        searchButton.addActionListener(e -> {
            search();
        });
        transferButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openTransferWindow();
            }
        });
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                acceptStockSelection();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        // Enter in any of the three search fields runs the same search as the button.
        for (TextField t : searchFields) {
            t.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        search();
                    }
                }
            });
        }
        // A double click or Enter in the stock table accepts by product id; a double click in the
        // price table accepts by product code.
        stockTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    acceptStockSelection();
                }
            }
        });
        stockTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    acceptStockSelection();
                }
            }
        });
        priceTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    acceptPriceSelection();
                }
            }
        });
        // Any click on the image opens the enlarged view of the selected row's image.
        imageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 1) {
                    showProductImage();
                }
            }
        });
        Basic.applyDefaults(getComponents());
        setSize(1000, 680);
        setLocationRelativeTo(null);
        // Runs last because search needs the models and the selection listener to be in place
        // already.
        searchIfPreset();
    }

    @Override
    protected String getWindowTitle() {
        return Basic.messages.translate("inventory search");
    }

    @Override
    public Object getSelectedProduct() {
        return selectedProduct;
    }

    /**
     * The code and location texts become % wildcard patterns, with spaces also turned into %, or
     * null when empty; for example "red cup" becomes "%red%cup%". The name is always wrapped, so
     * an empty name becomes "%%" with length 2, and "a" becomes "%a%" with length 3.
     */
    private void search() {
        try {
            String descripcion = searchFields[0].getText();
            if (!descripcion.isEmpty()) {
                descripcion = "%" + descripcion.replace(' ', '%') + "%";
            } else {
                descripcion = null;
            }
            searchText = searchFields[1].getText();
            searchText = "%" + searchText.replace(' ', '%') + "%";
            String ubicacion = searchFields[2].getText();
            ubicacion = ubicacion.isEmpty() ? null : "%" + ubicacion.replace(' ', '%') + "%";
            // The table is cleared only when code and location are empty and the name pattern is
            // at most 2 characters, which means the name field was empty as well.
            if (descripcion == null && ubicacion == null && (searchText.isEmpty() || searchText.length() <= 2)) {
                stockModel.clear();
            } else {
                stockModel.setRows(
                        ListaDePrecioDet.findStock(
                        stockCheckBox.isSelected(),
                        descripcion,
                        searchText, ubicacion, priceList, AppContext.instance.branch));
            }
            stockTable.tableChanged(new TableModelEvent(stockModel));
            // Checamos si hay datos en la tabla
            if (stockTable.getModel().getRowCount() > 0) {
                stockTable.changeSelection(0, 0, false, false);
                SwingUtilities.invokeLater(() -> {
                    stockTable.requestFocusInWindow();
                });
                
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void openTransferWindow() {
        try {
            // The TransferDialog is opened through MainFrame with this key string; any
            // AppException it raises is shown in a message dialog.
            MainFrame.openFrame(new TransferDialog(true), "purchase->transfer->receiv");
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Called once, at the end of initComponents. With no preset filter, focus goes to the name
     * field; invokeLater defers the request until the current event processing finishes.
     */
    private void searchIfPreset() {
        if (!searchText.isEmpty()) {
            search();
        } else {
            SwingUtilities.invokeLater(() -> {
            searchFields[1].requestFocusInWindow();
            });
        }
    }

    // Mostramos la imagen del producto
    private void showProductImage() {
        // Uses the selected row, not the clicked position, so the image shown always matches the
        // highlighted entry.
        int clickedRowAt = stockTable.getSelectedRow();
        if (clickedRowAt < 0) {
            return;
        }
        StockEntry prod = (StockEntry) stockModel.getRow(clickedRowAt);
        if(prod.getImage() != null){
            ImageDialog imageDialog = new ImageDialog(
                ImageLoader.load(prod.getImage()));
            imageDialog.setVisible(true);
        }
        else{
            // Without an image there is nothing to enlarge, and the label's image border is
            // cleared.
            imageLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
    }

    /**
     * The product is fetched again by the entry's product id. With no row selected, the dialog
     * stays open and the selection is cleared.
     */
    protected void acceptStockSelection() {
        try {
            int rowIndex = stockTable.getSelectedRow();
            if(rowIndex < 0) {
                selectedProduct = null;
                return;
            }
            StockEntry existencia = (StockEntry) stockModel.getRow(rowIndex);
            selectedProduct = Producto.findById(existencia.getProductId());
            accepted = true;
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Unlike acceptStockSelection, this resolves the product by the row's code instead of its id.
     */
    private void acceptPriceSelection() {
        try {
            int rowIndex = priceTable.getSelectedRow();
            if(rowIndex < 0) {
                selectedProduct = null;
                return;
            }
            StockEntry tarifaDeProducto = (StockEntry) priceModel.getRow(rowIndex);
            selectedProduct = Producto.findByCode(tarifaDeProducto.getCode());
            accepted = true;
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    // Evento de tabla de existencias al seleccionar una linea
    private class StockSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            try {
                // Skipping events that are still adjusting avoids reloading data for every
                // intermediate row during a drag.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                if (stockTable.getSelectedRow() < 0) {
                    return;
                }
                StockEntry existencia = (StockEntry) stockModel.getRow(stockTable.getSelectedRow());
                // Wrapping the text in html lets the label wrap long names across lines.
                productNameLabel.setText("<html>"
                        + existencia.getName()
                        + "</html>");
                // Imagen del producto
                if(existencia.getImage() != null){
                    imageLabel.setBorder(new ImageBorder(
                        ImageLoader.load(existencia.getImage())));
                }else{
                    imageLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
                }
                // Descripcion del producto
                Producto producto = Producto.findById(existencia.getProductId());
                productDescription.setText("<html>"
                        + producto.getDescription()
                        + "</html>");
                priceModel.setRows(
                        ListaDePrecioDet.findPrices(producto, priceList, AppContext.instance.branch));
                priceTable.tableChanged(new TableModelEvent(priceModel));
            } catch (AppException ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

}
