/*
 * Previews and prints barcode labels for one product picked in an embedded product search. The
 * search calls back through the ProductEntryListener methods. A product change rebuilds an
 * on-screen preview, while confirming or pressing print builds the job again with the entered
 * quantity and the print dialog on. A label type read from application settings at start-up picks
 * one of two builders on the shared cash drawer object. One builder gets the product, an optional
 * price and the branch; the other gets a small XML document that repeats the code across a row.
 * Any other label type yields no job.
 */
package com.fenvolio.bspos.printing;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.GroupLayout;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BarcodePrintDialog extends FormFrame implements ProductEntryListener {

    /**
     * Loaded once in init. createPrintable matches it by suffix, so a setting with extra leading
     * text still selects the same branch.
     */
    private String labelType;
    /**
     * Protected, so reachable from subclasses and the package. It is created in initComponents and
     * must exist before init registers this dialog as its listener.
     */
    protected ProductSearch selector;
    private JToolBar toolBar;
    private CaptionLabel2 codeLabel;
    private ActionButton printButton;
    /**
     * Holds at most one preview at a time, because onProductChanged clears it before adding a new
     * one.
     */
    private JDesktopPane previewPane;

    public BarcodePrintDialog() {
        init();
    }

    /**
     * Order matters: components are built before the listener is set and before setupComponents
     * walks them. pack runs again afterwards so the window fits the components as set up.
     */
    private void init() {
        initComponents();
        selector.setListener(this);
        Basic.setupComponents(getComponents());
        pack();

        // When the setting is missing, the default below keeps createPrintable on its first
        // branch, so it never sees a null label type.
        labelType = AppContext.settings.getString("label type");

        if (labelType == null) {
            labelType = "brother ql800";
        }
    }

    /**
     * The toolbar button reuses the confirmation callback, so printing from the button and
     * confirming in the search behave the same.
     */
    private void onPrintClicked(ActionEvent e) {
        onProductConfirmed();
    }

    @Override
    public void onProductChanged() {
        // Preview pass only: quantity 1 and no print dialog. With no product or a product without
        // code, createPrintable shows a message and returns null, leaving the pane empty after
        // removeAll.
        try {
            previewPane.removeAll();

            PrintJob printable = createPrintable(null, null, 1, false, selector.getSelectedProduct());

            if (printable == null) {
                return;
            }

            int ow = previewPane.getWidth();
            int oh = previewPane.getHeight();

            // Bounds are set by hand to the pane's size at this moment; a later resize of the pane
            // does not change them here.
            printable.setBounds(0, 0, ow, oh);
            printable.setVisible(true);
            previewPane.add(printable);
        } catch (AppException | ParserConfigurationException | TransformerException ex) {
            // Failures from pricing, XML building or the job builder are shown in a dialog instead
            // of escaping the listener callback.
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onProductConfirmed() {
        // Same build as the preview, but with the quantity typed in the search and the print
        // dialog on. The returned job is not kept and nothing is added to the preview pane.
        try {
            createPrintable(null, null, selector.getQuantity().intValue(), true, selector.getSelectedProduct());
        } catch (AppException | ParserConfigurationException | TransformerException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns null, after telling the user why, when there is no product or no code. Returns null
     * silently when the label type matches neither branch. prueba and parametro are passed
     * unchanged to the first builder only; the second branch uses neither them nor a price.
     */
    public PrintJob createPrintable(String prueba, String parametro, int cantidad, boolean showPrintDialog, Producto producto) throws AppException, ParserConfigurationException, TransformerException {
        if (producto == null) {
            JOptionPane.showMessageDialog(this, Message.instance.get("select product"));
            return null;
        }

        if (producto.getCode() == null) {
            JOptionPane.showMessageDialog(this, Message.instance.get("the code format is not valid"));
            return null;
        }

        if (labelType.endsWith("brother ql800")) {

            // Stays null when the branch does not calculate prices, and the builder then receives
            // null for the price.
            BigDecimal total = null;

            if (AppContext.instance.branch.isPriceCalculated()) {
                PriceCalculator pc = new PriceCalculator(AppContext.instance);
                // Net price of the product on the default price list for the current branch.
                PriceResult r = pc.calculateNet(producto, ListaDePrecio.getDefault(), AppContext.instance.branch);
                total = r.getAmount();
            }

            return MainFrame.cashDrawer.createBarcode(prueba, parametro, showPrintDialog, cantidad, total, producto, AppContext.instance.branch);
        }

        // Second label type: no price is computed, and the code goes into an XML document instead.
        if (labelType.endsWith("cab mach2")) {

            // three labels per row
            int res = cantidad % 3;
            // Ceiling division by three. For cantidad 7, res is 1 and div is 2, so div becomes 3
            // rows. For 6, res is 0 and div stays 2.
            int div = cantidad / 3;
            if (res > 0) {
                div++;
            }
            return MainFrame.cashDrawer.createBarcodeFromXml(showPrintDialog, div, buildBarcodeXml(producto.getCode()));
        }

        return null;
    }

    /**
     * Builds a fresh document with a root element and one report element carrying the code. Under
     * it is one row element holding the same code in three attributes, matching the rows counted
     * in createPrintable. A null code never reaches here, since createPrintable returns first.
     */
    private Document buildBarcodeXml(String product) throws ParserConfigurationException, TransformerConfigurationException, TransformerException {
        DocumentBuilderFactory docFactory;
        DocumentBuilder docBuilder;

        docFactory = DocumentBuilderFactory.newInstance();
        docBuilder = docFactory.newDocumentBuilder();
        Document doc = docBuilder.newDocument();

        Element element = doc.createElement("codigo_de_barras");
        doc.appendChild(element);

        Element el2 = doc.createElement("reporte");
        element.appendChild(el2);
        el2.setAttribute("clave", product);

        Element el3 = doc.createElement("renglon");
        el2.appendChild(el3);
        el3.setAttribute("clave1", product);
        el3.setAttribute("clave2", product);
        el3.setAttribute("clave3", product);

        return doc;
    }

    /**
     * Builds the search, preview pane, toolbar with print button and code caption. The caption,
     * search (437 wide) and toolbar share one top row above the preview pane, which fills the
     * rest.
     */
    private void initComponents() {

        selector = new ProductSearch();
        previewPane = new JDesktopPane();
        toolBar = new JToolBar();
        printButton = new ActionButton();
        codeLabel = new CaptionLabel2();

        // Shows the quantity field, which onProductConfirmed reads as the label count.
        selector.setQuantityVisible(true);

        GroupLayout jPanel2Layout = new GroupLayout(previewPane);
        previewPane.setLayout(jPanel2Layout);
        // The preview pane's own layout is empty with a preferred height of 462, which sets the
        // window's initial preview size. The preview itself is positioned by bounds in
        // onProductChanged.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 462, Short.MAX_VALUE));

        toolBar.setRollover(true);

        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setText("print");
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPrintClicked(evt);
            }
        });
        toolBar.add(printButton);

        codeLabel.setText("code:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(previewPane)
                        .addGroup(layout.createSequentialGroup().addComponent(codeLabel, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle
                                .ComponentPlacement.RELATED).addComponent(selector, GroupLayout.PREFERRED_SIZE,
                                        437, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement
                                        .RELATED, 114, Short.MAX_VALUE).addComponent(toolBar, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addGap(6, 6, 6).addGroup(layout.createParallelGroup(
                        GroupLayout.Alignment.CENTER).addComponent(selector, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(codeLabel,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE).addComponent(toolBar, GroupLayout.PREFERRED_SIZE,
                                        35, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED).addComponent(previewPane).addContainerGap()));

        // Packed here and again in init after setupComponents.
        pack();
    }
}
