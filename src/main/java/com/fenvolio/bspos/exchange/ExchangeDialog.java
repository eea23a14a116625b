/*
 * Dialog for entering one foreign exchange purchase or sale, chosen by the flag given at
 * construction. Picking a currency in the LookupPanel calls back onChanged, which fills the price
 * with that currency's buy or sell rate and moves focus to the quantity. Caret moves in the
 * quantity and price fields recompute the shown total. Saving checks that quantity, price and
 * currency are all present, then records the movement through CajaDetMapper.registerPurchase or
 * registerSale and closes. An AppException is shown to the user and leaves the dialog open.
 */
package com.fenvolio.bspos.exchange;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.currency2.LookupListener;
import com.fenvolio.bspos.currency2.LookupPanel;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.mapper.CajaDetMapper;
import com.fenvolio.propsbs.persist.Moneda;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.DisplayLabel;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Clase para obtener una nueva cantidad de monedas.
 */
public class ExchangeDialog extends BaseDialog implements LookupListener {

    /**
     * Fixed for the dialog's life, this flag decides three things: the title text, which rate
     * onChanged copies into the price field, and which mapper method save calls.
     */
    private final boolean purchase;

    public ExchangeDialog(boolean purchase) {
        this.purchase = purchase;
        // The flag must be assigned before this call, because initialize reads it to pick the
        // title.
        initialize();
    }

    private void initialize() {
        // Every component field is null until createComponents runs, so it has to come before any
        // of the following steps.
        createComponents();
        // Overwrites the "title" text set in createComponents with the translated purchase or sell
        // caption.
        if(purchase){
            titleLabel.setText(Basic.INSTANCE.translate("purchase"));
        }else{
            titleLabel.setText(Basic.INSTANCE.translate("sell"));
        }
        // Clears the "total" text so the total stays blank until both inputs give a number.
        totalField.setText("");
        // Registering this dialog as the LookupListener is the only path by which a currency
        // choice reaches onChanged.
        currencySelector.setListener(this);
        Basic.translateComponents(getComponents());
        pack();
        // pack runs first so the window has its final size, and a null argument then centers it on
        // the screen.
        setLocationRelativeTo(null);
        initDialog();
    }

    private void createComponents() {
        currencySelector = new LookupPanel();
        priceField = new NumericField();
        quantityField = new NumericField();
        toolBar = new JToolBar();
        saveButton = new ActionButton();
        noteField = new TextField();
        totalField = new DisplayLabel();
        totalLabel = new CaptionLabel2();
        quantityLabel = new CaptionLabel2();
        currencyLabel = new CaptionLabel2();
        priceLabel = new CaptionLabel2();
        noteLabel = new CaptionLabel2();
        titleLabel = new ValueLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        priceField.setText("numericFieldT1");
        // A CaretListener fires on every caret move, including each typed or deleted character, so
        // the total follows the input as it is typed.
        priceField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                ExchangeDialog.this.onPriceChanged(evt);
            }
        });
        quantityField.setText("numericFieldT2");
        quantityField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                ExchangeDialog.this.onQuantityChanged(evt);
            }
        });
        toolBar.setRollover(true);
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The button only forwards to save, which also serves as the dialog's save hook.
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSaveClicked(evt);
            }
        });
        toolBar.add(saveButton);
        totalField.setText("total");
        totalLabel.setText("total:");
        quantityLabel.setText("quantity:");
        currencyLabel.setText("currency:");
        priceLabel.setText("price:");
        noteLabel.setText("note:");
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setName("*");
        titleLabel.setText("title");
        //Definir el layout
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
            // The quantity and price fields are fixed at 80 wide, and the note field stretches to
            // fill the width.
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 12, Short.MAX_VALUE)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(currencyLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(noteField, GroupLayout.Alignment.TRAILING,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(currencySelector,
                                            GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                            GroupLayout.PREFERRED_SIZE)
                                    .addGap(0, 0, Short.MAX_VALUE)
                                )
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(quantityField, GroupLayout.PREFERRED_SIZE,
                                    80, GroupLayout.PREFERRED_SIZE)
                                    .addGap(24, 24, 24)
                                    .addComponent(priceLabel, GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(priceField, GroupLayout.PREFERRED_SIZE,
                                    80, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                    .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(totalField, GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                            )
                        )
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(titleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        )
                    )
                    .addContainerGap()
                )
            );
            // The toolbar is fixed at 35 high. The quantity, price and total row aligns its labels
            // and fields on their text baseline.
            layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    )
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(currencyLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(currencySelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                    )
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(quantityField, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(priceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(totalField, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(priceLabel, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    )
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(noteField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                    )
                    .addContainerGap(33, Short.MAX_VALUE)
                )
            );
        pack();
    }

    /**
     * Both caret handlers ignore the event itself; any caret change triggers a full recompute from
     * the current field contents.
     */
    private void onQuantityChanged(CaretEvent event) {
        updateTotal();
    }

    private void onPriceChanged(CaretEvent event) {
        updateTotal();
    }

    private void onSaveClicked(ActionEvent event) {
        save();
    }

    /**
     * The steps run in this order: validate, record, close. dispose is reached only after the
     * mapper call returns without an AppException. A missing value shows a message and returns
     * early, with the dialog still open and nothing recorded.
     */
    protected void save() {
        try {
            BigDecimal quantity = quantityField.getDecimal();
            BigDecimal price = priceField.getDecimal();
            Moneda moneda = currencySelector.getCurrency();
            // Quantity or price is null when its field's getDecimal yields null, and the currency
            // is null while nothing has been picked.
            if (quantity == null || price == null || moneda == null) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("need fill required fields"));
                return;
            }
            // The note text is passed exactly as typed and may be empty. A new mapper is built on
            // AppContext.INSTANCE for each save.
            if (purchase) {
                (new CajaDetMapper(AppContext.INSTANCE)).registerPurchase(quantity, price, noteField.getText(), moneda);
            } else {
                (new CajaDetMapper(AppContext.INSTANCE)).registerSale(quantity, price, noteField.getText(), moneda);
            }
            dispose();
        } catch (AppException exception) {
            // The message is shown over this dialog, which stays open so the user can correct the
            // input and retry.
            ExMessage.show(rootPane, exception);
        }
    }

    private void updateTotal() {
        // The total is shown for display only. save never reads it and passes the quantity and
        // price to the mapper instead.
        BigDecimal quantity = quantityField.getDecimal();
        BigDecimal price = priceField.getDecimal();
        // While either input is null, the previous total text stays on screen rather than being
        // cleared.
        if (quantity == null || price == null) return;
        // Example: a quantity of 3 and a price of 17.255 multiply to 51.765, which HALF_UP at
        // scale 2 shows as 51.77.
        totalField.setText(quantity.multiply(price).setScale(2, RoundingMode.HALF_UP).toString());
    }

    @Override
    public void onChanged() {
        // Called by the LookupPanel when its selection changes. A null currency leaves both the
        // price and the focus as they were.
        Moneda moneda = currencySelector.getCurrency();
        if (moneda != null) {
            // A purchase uses the buy rate and a sale uses the sell rate. The user can still
            // overwrite the price before saving.
            if (purchase) priceField.setDecimal(moneda.getBuyRate());
            else priceField.setDecimal(moneda.getSellRate());
            // Focus moves to the quantity because the price has just been filled in, leaving the
            // quantity as the next required input.
            quantityField.requestFocusInWindow();
        }
    }

    /**
     * This is the window title, which is separate from the purchase or sell text shown in
     * titleLabel.
     */
    protected String getDialogTitle() {
        return Basic.INSTANCE.translate("foreign exchange");
    }
    //Emelemntos graficos
    private LookupPanel currencySelector;
    private JToolBar toolBar;
    private CaptionLabel2 totalLabel;
    private CaptionLabel2 quantityLabel;
    private CaptionLabel2 currencyLabel;
    private CaptionLabel2 priceLabel;
    private CaptionLabel2 noteLabel;
    private TextField noteField;
    private NumericField quantityField;
    private NumericField priceField;
    private ActionButton saveButton;
    private ValueLabel titleLabel;
    private DisplayLabel totalField;
}
