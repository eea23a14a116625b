/*
 * Records stock received without a prior order. The user picks a product and quantity in the
 * embedded search, and each confirmation appends a line to a ReceptionService document; the
 * document is opened by the first line and closed when the dialog closes. Serial-tracked products
 * first open a serial capture for the integer part of the quantity, and the line is aborted if
 * nothing is captured. After the line is added, the labels show what was received. If the checkbox
 * is ticked, barcodes are printed either as one batch for the quantity or one label per serial
 * recorded for that line. Errors from any step are shown in a message box rather than propagated.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.printing.BarcodePrintDialog;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.persist.KardexSerial;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.catalog.ProductType;
import com.fenvolio.propsbs.purchasing.ReceptionLine;
import com.fenvolio.propsbs.purchasing.ReceptionService;
import com.fenvolio.propsbs.validation.ValidationException;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Acts as its own product-entry listener, so the embedded search calls back into
 * onProductConfirmed when the user adds a product.
 */
public class ManualReceptionFrame extends BaseDialog implements ProductEntryListener {

    /**
     * A single reception document is shared by every confirmation during the dialog's life. Its
     * order stays null until the first confirmed line opens it, and onClose uses that null test to
     * decide whether to close it.
     */
    private ReceptionService receptionDocument = new ReceptionService(AppContext.current);
    private ValueLabel descriptionLabel;
    private CaptionLabel2 codeCaption;
    private CheckBox printBarcodeCheckBox;
    private AllProductSearch productSearch;
    private ValueLabel quantityLabel;
    private CaptionLabel titleLabel;

    /**
     * Creates new form ManualReceptionFrame
     */
    public ManualReceptionFrame() {
        init();
    }

    private void init() {
        // initComponents must run first because the following lines use the fields it creates.
        // Registering the dialog as listener is what routes confirmations from the search into
        // onProductConfirmed.
        initComponents();
        this.descriptionLabel.setText("...");
        this.quantityLabel.setText("...");
        productSearch.setListener(this);
        // Component texts are translated before pack, so the size reflects the translated texts;
        // the dialog is then centered on the screen.
        Basic.translateComponents(this.getComponents());
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        productSearch = new AllProductSearch();
        codeCaption = new CaptionLabel2();
        titleLabel = new CaptionLabel();
        descriptionLabel = new ValueLabel();
        quantityLabel = new ValueLabel();
        printBarcodeCheckBox = new CheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The search shows its own add button and quantity field, which supply the product and
        // quantity read in onProductConfirmed.
        productSearch.setAddButtonVisible(true);
        productSearch.setQuantityVisible(true);

        codeCaption.setText("code:");

        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("manual purchase reception");

        descriptionLabel.setText("description");

        quantityLabel.setText("quantity");

        printBarcodeCheckBox.setText("print barcode");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, every component sits in one column with 24-pixel margins. The title has a
        // fixed width of 498, and the description label stretches.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 498, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(printBarcodeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(codeCaption, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(productSearch, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addComponent(descriptionLabel, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
                .addGap(24, 24, 24))
        );
        // Vertically the order is title, print checkbox, code caption beside the search
        // (center-aligned), description, then quantity, mostly separated by 18-pixel gaps.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(printBarcodeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(codeCaption, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(productSearch, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(24, 24, 24))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    protected void onSave() {

    }

    @Override
    protected void onClose() {
        try {
            // Only an opened document is closed. If closing throws, the error is shown and
            // super.onClose is skipped, so the dialog stays open.
            if (this.receptionDocument.getOrder() != null) {
                this.receptionDocument.close();
            }
            super.onClose();
        } catch (AppException ex) {
            ExMessage.show(this.rootPane, ex);
        }

    }

    @Override
    public void onProductChanged() {
    }

    @Override
    public void onProductConfirmed() {
        try {
            Producto producto = productSearch.getSelectedProduct();
            BigDecimal quantity = productSearch.getQuantity();

            // Nothing happens until both a product and a quantity are available.
            if (producto == null || quantity == null) return;
            // The document is opened lazily with description and type both set to manual. The
            // first accepted line therefore creates the order, and later lines append to it.
            if (this.receptionDocument.getOrder() == null) {
                HashMap params = new HashMap<>();
                params.put("description", "manual");
                params.put("type", "manual");
                this.receptionDocument.open(params);
            }

            List serials = null;
            if (producto.getType().equals(ProductType.SERIAL)) {
                // The capture count is the quantity's integer part, so 3.7 asks for 3 serials. A
                // cancelled or empty capture throws a ValidationException, caught below, before
                // anything is added.
                serials = SerialCaptureDialog.capture("Capture Serials", new SerialCaptureCallback(), quantity.intValue());
                if (serials == null || serials.isEmpty()) {
                    throw new ValidationException("there are not serial captured");
                }
            }

            // Supplier and the two arguments after it are null for a manual reception, and serials
            // stays null for non-serial products.
            ReceptionLine item = new ReceptionLine(
                    serials,
                    (Proveedor) null,
                    null,
                    null,
                    quantity,
                    producto);

            // The id of the returned OrderItem is what later locates the serials stored for this
            // line.
            OrderItem orderItem = this.receptionDocument.addLine(item);
            descriptionLabel.setText(producto.getDescription());
            // The quantity is shown rounded half-up to two decimals: 2.345 becomes 2.35, and 4
            // becomes 4.00.
            quantityLabel.setText(quantity.setScale(2, RoundingMode.HALF_UP).toString());

            if (printBarcodeCheckBox.isSelected()) {
                if (!producto.getType().equals(ProductType.SERIAL)) {
                    // Non-serial products print one batch whose label count is the integer part of
                    // the quantity.
                    new BarcodePrintDialog().createPrintable(null, null, quantity.intValue(), true, producto);
                } else {
                    // one label per serial received with this order line
                    List<KardexSerial> kss = (List<KardexSerial>) (List) KardexSerial.findByDocument(KardexDocumentType.PURCHASE_ORDER, "order purchase", orderItem.getId());
                    // Each label sends the serial's number together with the product to the cash
                    // drawer printer.
                    for (KardexSerial ks : kss) {
                        MainFrame.cashDrawer.printLabel(true, 1, BigDecimal.ZERO, ks.getSerial().getNumber(), producto);
                    }
                }
            }
        } catch (AppException | ParserConfigurationException | TransformerException | ValidationException ex) {
            // Validation, application and XML printing errors all end the current confirmation
            // here. A line that addLine already accepted stays in the document even if printing
            // fails.
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * The title comes from the main frame's menu path for manual purchase orders.
     */
    protected String getActionTitle() {
        return MainFrame.menuTitle("purchase->order->manual");
    }

    @Override
    public void onIdEntered(Integer value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
