/*
 * Shows one existing offer read-only at the top and its detail lines in a table. While the offer's
 * status is "active", it also lets the user add products or whole categories and remove lines. One
 * OfferService built from the offer is shared with OfferDetailTableModel, so every change goes
 * through the service, and the table is then reloaded from getDetails. Products arrive through the
 * ProductSearch panel, which calls back onProductChanged; categories come from the combo and its
 * button; a double-click on a code cell removes a line. Closing the window passes the service's
 * offer back to OffersFrame and shows that frame again.
 */
package com.fenvolio.bspos.offers;

import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Ofertas;
import com.fenvolio.propsbs.persist.OfertasDet;
import com.fenvolio.propsbs.service.OfferService;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.forms.FormFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

/**
 * A FormFrame, not a dialog, that also acts as the listener for its product search panel.
 */
public class OfferPeriodEditDialog extends FormFrame
        implements ProductEntryListener {

    //<editor-fold defaultstate="collapsed" desc="Atributos. (Attributes)">
    private ResourceBundle messages =
            ResourceBundle.getBundle("com.fenvolio.propsui.text.NewOffertPeriodUI");
    /**
     * Built from the offer passed in and shared with detailModel.
     */
    private final OfferService offerService;
    /**
     * Created in initForm after buildLayout; every refresh path replaces its rows with
     * offerService.getDetails.
     */
    private OfferDetailTableModel detailModel;
    /**
     * The frame to return to on close; it receives the offer through setOffer before it is shown
     * again.
     */
    private final OffersFrame offersFrame;
    private ActionButton2 addCategoryButton;
    private ValueLabel priceListValue;
    private ComboBox categoryCombo;
    private CaptionLabel2 codeLabel;
    private CashCutTable detailTable;
    private ValueLabel discountValue;
    private ValueLabel endValue;
    private CaptionLabel2 endLabel;
    /**
     * Product search panel. Its selection is read in onProductChanged, and it is cleared or
     * refreshed after each change to the detail list.
     */
    private ProductSearch detailsPanel;
    private ValueLabel infiniteValue;
    private JMenuBar menuBar;
    private JScrollPane scrollPane;
    private CaptionLabel2 infiniteLabel;
    private CaptionLabel2 nameLabel;
    private CaptionLabel2 startLabel;
    private CaptionLabel2 priceListLabel;
    private CaptionLabel2 branchLabel;
    private CaptionLabel2 discountLabel;
    private CaptionLabel2 discountTwoLabel;
    private ValueLabel nameValue;
    private ValueLabel branchValue;
    private ValueLabel discountTwoValue;
    private ValueLabel startValue;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructor(es)">
    public OfferPeriodEditDialog(Ofertas offer,
                                 OffersFrame offersFrame) throws AppException {
        // The service must exist before initForm, which builds the table model around it.
        offerService = new OfferService(offer);
        this.offersFrame = offersFrame;
        initForm();
    }
    //</editor-fold>

    private void initForm() throws AppException {
        // Components first, then the model, so detailTable exists before the model is attached and
        // its columns are configured.
        buildLayout();
        detailModel = new OfferDetailTableModel(offerService);
        detailTable.setModel(detailModel);
        detailModel.configureColumns(detailTable);
        // Adds three pixels to the table's default row height.
        detailTable.setRowHeight(detailTable.getRowHeight() + 3);
        // Registers this frame so the search panel can call onProductChanged.
        detailsPanel.setListener(this);
        // The double cast through the raw List is needed to view the result as List<Categoria>. It
        // compiles with an unchecked warning, and each element is cast to Categoria as the loop
        // reads it.
        List<Categoria> clist = (List<Categoria>) (List) Categoria.findAll();
        for(Categoria c : clist) categoryCombo.addItem(c);
        // For any status other than "active", the add controls are hidden. The category combo
        // stays visible, but without its button it cannot add anything.
        if (!offerService.getOffer().getStatus().equals("active")) {
            codeLabel.setVisible(false);
            detailsPanel.setVisible(false);
            addCategoryButton.setVisible(false);
        }
        // Editing support only for an active offer: columns 2 and 3 get BigDecimalCellEditor,
        // column 4 keeps the table's default editor, and the double-click removal listener is
        // attached.
        if (offerService.getOffer().getStatus().equals("active")) {
            detailTable.getColumnModel().getColumn(2).setCellEditor(new com.fenvolio.bspos.pricing.BigDecimalCellEditor());
            detailTable.getColumnModel().getColumn(3).setCellEditor(new com.fenvolio.bspos.pricing.BigDecimalCellEditor());
            detailTable.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(final MouseEvent e) {
                            onTableClicked(e);
                        }
                    });
        }
        pack();
        // Fills the summary labels and loads the detail rows for the first time.
        refreshSummary();
    }

    /**
     * Creates the components, sets captions from the messages bundle (initialised before the
     * constructor body, so available here) and arranges the form. The summary uses label/value
     * columns, the category combo and button sit on the right, the search panel sits under the
     * captions, and the detail table fills the rest.
     */
    private void buildLayout() {
        detailsPanel = new ProductSearch();
        codeLabel = new CaptionLabel2();
        categoryCombo = new ComboBox();
        addCategoryButton = new ActionButton2();
        scrollPane = new JScrollPane();
        detailTable = new CashCutTable();
        endLabel = new CaptionLabel2();
        branchLabel = new CaptionLabel2();
        discountLabel = new CaptionLabel2();
        nameLabel = new CaptionLabel2();
        discountTwoLabel = new CaptionLabel2();
        startLabel = new CaptionLabel2();
        priceListLabel = new CaptionLabel2();
        nameValue = new ValueLabel();
        endValue = new ValueLabel();
        priceListValue = new ValueLabel();
        discountTwoValue = new ValueLabel();
        startValue = new ValueLabel();
        branchValue = new ValueLabel();
        infiniteValue = new ValueLabel();
        discountValue = new ValueLabel();
        infiniteLabel = new CaptionLabel2();
        menuBar = new JMenuBar();
        codeLabel.setText(messages.getString("CODE:"));
        addCategoryButton.setText(messages.getString("ADD CATEGORY"));
        addCategoryButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        onAddCategory(evt);
                    }
                });
        // The table lives inside the scroll pane, and the layout places the scroll pane.
        scrollPane.setViewportView(detailTable);
        endLabel.setText(messages.getString("END:"));
        branchLabel.setText(messages.getString("BRANCH:"));
        discountLabel.setText(messages.getString("DISCOUNT %:"));
        nameLabel.setText(messages.getString("* NAME:"));
        discountTwoLabel.setText(messages.getString("DISCOUNT TWO %:"));
        startLabel.setText(messages.getString("START:"));
        priceListLabel.setText(messages.getString("PRICE LIST:"));
        // Placeholder texts until refreshSummary fills them in; branch and price list keep theirs
        // when the offer has none.
        nameValue.setText("null");
        endValue.setText("null");
        priceListValue.setText("null");
        discountTwoValue.setText("null");
        startValue.setText("null");
        branchValue.setText("null");
        infiniteValue.setText("null");
        discountValue.setText("null");
        infiniteLabel.setText(messages.getString("INFINETE:"));
        setJMenuBar(menuBar);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The search panel is fixed at 398 pixels wide, the value labels ask for 140, and the
        // category combo and button for 160; the scroll pane spans the full width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(codeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addComponent(startLabel, GroupLayout.Alignment.TRAILING,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(priceListLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(nameLabel, GroupLayout.Alignment.TRAILING,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(detailsPanel,
                        GroupLayout.PREFERRED_SIZE, 398, GroupLayout.PREFERRED_SIZE)
                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING,
                        false).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(branchValue, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE).addComponent(branchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)).addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING,
                        false).addComponent(nameValue, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(startValue, GroupLayout.Alignment.LEADING,
                        GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(endLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addComponent(infiniteLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING,
                        false).addComponent(endValue, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                        .addComponent(priceListValue, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                        .addComponent(infiniteValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addComponent(discountTwoLabel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(discountTwoValue, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                        .addComponent(discountValue, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)))
                        .addComponent(categoryCombo, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                        .addComponent(addCategoryButton, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(scrollPane)).addContainerGap()));
        // The scroll pane asks for 413 pixels of height and grows with the window, while the rows
        // above keep their preferred height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(nameLabel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(nameValue, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(discountLabel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(discountValue, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(infiniteValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(infiniteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(startLabel,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(endLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(endValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(startValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(discountTwoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(discountTwoValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(priceListLabel,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(branchValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(branchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(priceListValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addComponent(categoryCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(codeLabel,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(detailsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                        .addComponent(addCategoryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPane, GroupLayout.DEFAULT_SIZE,
                        413, Short.MAX_VALUE).addContainerGap()));
        pack();
    }

    private void onAddCategory(ActionEvent evt) {
        // Adds the combo's selected category through the service, then reloads the rows and
        // refreshes the search panel. If addCategory throws, the reload is skipped and the table
        // stays as it was.
        try {
            Categoria c = (Categoria) categoryCombo.getSelectedItem();
            offerService.addCategory(c);
            detailModel.setRows(offerService.getDetails());
            // An event whose only argument is the model tells the table that every row's data
            // changed, so it redraws them all; calling tableChanged directly informs this table
            // alone.
            detailTable.tableChanged(new TableModelEvent(detailModel));
            detailsPanel.refresh();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void refreshSummary() {
        // Copies the offer into the summary labels and reloads the details; it returns without
        // changing anything when the service holds no offer.
        Ofertas w = offerService.getOffer();
        if (w == null) return;
        nameValue.setText(w.getName());
        startValue.setText(new SimpleDateFormat(
                "dd/MM/yyyy HH:mm").format(w.getStart()));
        // For an infinite offer the end label is hidden instead of formatted, so getEnd is read
        // only for finite offers.
        if (!w.isInfinite())
            endValue.setText(new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm").format(w.getEnd()));
        else
            endValue.setVisible(false);
        infiniteValue.setText(w.isInfinite() ? Basic.bundle.translate("yes") :
                              Basic.bundle.translate("not"));
        if (w.getBranch() != null) branchValue.setText(w.getBranch().toString());
        if (w.getPriceList() != null) priceListValue.setText(w.getPriceList().toString());
        // Two decimals with HALF_UP: a discount of 12.345 shows as 12.35, and 15 shows as 15.00.
        discountValue.setText(w.getDiscount().setScale(2,
                                              RoundingMode.HALF_UP).toString());
        discountTwoValue.setText(w.getDiscountTwo().setScale(2,
                                                 RoundingMode.HALF_UP).toString());
        // Same reload sequence as the change handlers: rows from the service, a full table
        // refresh, then the search panel.
        detailModel.setRows(offerService.getDetails());
        detailTable.tableChanged(new TableModelEvent(detailModel));
        detailsPanel.refresh();
    }

    @Override
    protected void onClosed() {
        // Runs when the frame closes and returns control to the offers frame.
        showOffersFrame();
    }

    private void onTableClicked(MouseEvent e) {
        // Single clicks only select; an action needs a double-click.
        if (e.getClickCount() <= 1) return;
        // Row and column come from the table's current selection, not from the point that was
        // clicked.
        int fila = detailTable.getSelectedRow();
        int columna = detailTable.getSelectedColumn();
        try {
            OfertasDet od;
            // Only the code column acts; double-clicks in other columns do nothing here.
            switch (columna) {
                case 0:
                    od = (OfertasDet) detailModel.getRow(fila);
                    // A line whose with-discount amount is above zero is kept. For example, 3
                    // blocks the removal and shows a message, while 0 lets it go ahead.
                    if (od.getWithDiscount().compareTo(BigDecimal.ZERO) > 0) {
                        JOptionPane.showMessageDialog(rootPane,
                                Message.bundle.translate(
                                "can't remove cause there are sales with this discount"));
                        break;
                    }
                    // After the removal, rows are reloaded from the service so the table matches
                    // its list.
                    offerService.removeDetail(od);
                    detailModel.setRows(offerService.getDetails());
                    detailTable.tableChanged(new TableModelEvent(detailModel));
                    detailsPanel.refresh();
                    break;
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Implementación de la interfaces..">
    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onProductChanged() {
        try {
            // Adds whatever the panel has selected, reloads the table, clears the panel for the
            // next search, and selects the discount column of the last row. With both flags false,
            // changeSelection replaces the previous selection, and with autoscroll on by default
            // it scrolls to that cell.
            offerService.addProduct(detailsPanel.getSelected());
            detailModel.setRows(offerService.getDetails());
            detailTable.tableChanged(new TableModelEvent(detailModel));
            detailsPanel.clear();
            detailTable.changeSelection(detailTable.getRowCount() - 1, 2,
                                        false, false);
        } catch (AppException ex) {
            // An AppException from the service stops the sequence before the reload, so the panel
            // keeps its selection.
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onProductConfirmed() {
        
    }
    // </editor-fold>

    private void showOffersFrame() {
        // The offers frame receives the service's offer before it is made visible again.
        offersFrame.setOffer(offerService.getOffer());
        offersFrame.setVisible(true);
    }
}
