/*
 * Lets a cashier count a drawer by denomination and keeps a running cash total. There are fourteen
 * count fields, six for bills and eight for coins, each wired to a caret listener and a focus
 * listener. Any edit to any field recomputes the whole sum in updateTotal, which writes it as
 * two-decimal text into the total field. The constructor builds the widgets, translates their
 * captions, applies the BaseDialog settings and packs. Callers read the sum through getTotal and
 * call reset before the next use so old counts and the accepted flag are cleared.
 */
package com.fenvolio.bspos.payment2;

import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Cash-counting dialog on top of BaseDialog; the base class supplies accept, applyDialogSettings
 * and the accepted flag used here.
 */
public class CashDetailDialog extends BaseDialog {

    /**
     * Sole toolbar action; it routes to the inherited accept() and takes no part in the sum.
     */
    private ActionButton acceptButton;
    /**
     * Shows the formatted sum written by updateTotal and is the value getTotal parses, so its text
     * is the single source of the dialog's result.
     */
    private NumericField totalField;
    /**
     * Count fields hold only how many pieces were counted; the face value for each one is applied
     * in updateTotal, not stored in the field.
     */
    private IntegerField thousandField;
    private IntegerField hundredField;
    private IntegerField twoHundredField;
    private IntegerField twentyBillField;
    private IntegerField fiveHundredField;
    private IntegerField fiftyField;
    private IntegerField tenthCoinField;
    private IntegerField fifthCoinField;
    private IntegerField halfCoinField;
    private IntegerField tenCoinField;
    private IntegerField oneCoinField;
    private IntegerField twentyCoinField;
    private IntegerField twoCoinField;
    private IntegerField fiveCoinField;
    /**
     * Holds the label/field grid for all denominations; it sits between the toolbar and the total
     * row in the content pane.
     */
    private JPanel fieldsPanel;
    private JToolBar toolBar;
    /**
     * Captions are created with English keys and then passed through Basic.translateComponents in
     * initialize.
     */
    private CaptionLabel2 label1000Bill;
    private CaptionLabel2 label2Coin;
    private CaptionLabel2 label1Coin;
    private CaptionLabel2 label05Coin;
    private CaptionLabel2 label02Coin;
    private CaptionLabel2 label01Coin;
    private CaptionLabel2 totalLabel;
    private CaptionLabel2 label500Bill;
    private CaptionLabel2 label200Bill;
    private CaptionLabel2 label100Bill;
    private CaptionLabel2 label50Bill;
    private CaptionLabel2 label20Bill;
    private CaptionLabel2 label20Coin;
    private CaptionLabel2 label10Coin;
    private CaptionLabel2 label5Coin;

    /**
     * Everything is built eagerly here, so the dialog is fully wired and shows a 0.00 total before
     * it is first made visible.
     */
    public CashDetailDialog() {
        initialize();
    }

    /**
     * Order matters: components must exist before they can be translated, and translation can
     * change caption widths, so pack runs again at the end to fit the translated text.
     */
    private void initialize() {
        buildComponents();
        Basic.translateComponents(getComponents());
        setLocationRelativeTo(null);
        applyDialogSettings();
        pack();
    }

    /**
     * Creates every widget, sets caption keys, attaches one caret and one focus listener per count
     * field, and lays out the grid and the content pane.
     */
    private void buildComponents() {

        fieldsPanel = new JPanel();
        label1000Bill = new CaptionLabel2();
        label500Bill = new CaptionLabel2();
        label200Bill = new CaptionLabel2();
        label100Bill = new CaptionLabel2();
        label50Bill = new CaptionLabel2();
        label20Bill = new CaptionLabel2();
        label20Coin = new CaptionLabel2();
        label10Coin = new CaptionLabel2();
        label5Coin = new CaptionLabel2();
        label2Coin = new CaptionLabel2();
        label1Coin = new CaptionLabel2();
        label05Coin = new CaptionLabel2();
        label02Coin = new CaptionLabel2();
        label01Coin = new CaptionLabel2();
        fiveHundredField = new IntegerField();
        tenCoinField = new IntegerField();
        thousandField = new IntegerField();
        twentyCoinField = new IntegerField();
        twoHundredField = new IntegerField();
        hundredField = new IntegerField();
        fiveCoinField = new IntegerField();
        twoCoinField = new IntegerField();
        fiftyField = new IntegerField();
        twentyBillField = new IntegerField();
        oneCoinField = new IntegerField();
        halfCoinField = new IntegerField();
        fifthCoinField = new IntegerField();
        tenthCoinField = new IntegerField();
        totalField = new NumericField();
        totalLabel = new CaptionLabel2();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();

        // Closing with the window button disposes the dialog, the same outcome as closeDialog.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Each caption text is a key that initialize translates; changing it changes what
        // Basic.translateComponents looks up.
        label1000Bill.setText("1000 bill");

        label500Bill.setText("500 bill");

        label200Bill.setText("200 bill");

        label100Bill.setText("100 bill");

        label50Bill.setText("50 bill");

        label20Bill.setText("20 bill");

        label20Coin.setText("20 coin");

        label10Coin.setText("10 coin");

        label5Coin.setText("5 coin");

        label2Coin.setText("2 coin");

        label1Coin.setText("1 coin");

        label05Coin.setText("0.5 coin");

        label02Coin.setText("0.2 coin");

        label01Coin.setText("0.1 coin");

        // A caret update fires whenever the caret moves, which includes every inserted or deleted
        // character, so the total tracks typing without waiting for Enter or focus loss.
        fiveHundredField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onFiveHundredCaret(evt);
            }
        });
        // Selecting all text on focus means typing a new count replaces the old one instead of
        // appending digits to it.
        fiveHundredField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onFiveHundredFocus(evt);
            }
        });

        // The same caret/focus pair is repeated for every count field below; a new denomination
        // needs this pair, a field in the layout and a term in updateTotal.
        tenCoinField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onTenCoinCaret(evt);
            }
        });
        tenCoinField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onTenCoinFocus(evt);
            }
        });

        thousandField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onThousandCaret(evt);
            }
        });
        thousandField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onThousandFocus(evt);
            }
        });

        twentyCoinField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onTwentyCoinCaret(evt);
            }
        });
        twentyCoinField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onTwentyCoinFocus(evt);
            }
        });

        twoHundredField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onTwoHundredCaret(evt);
            }
        });
        twoHundredField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onTwoHundredFocus(evt);
            }
        });

        hundredField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onHundredCaret(evt);
            }
        });
        hundredField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onHundredFocus(evt);
            }
        });

        fiveCoinField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onFiveCoinCaret(evt);
            }
        });
        fiveCoinField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onFiveCoinFocus(evt);
            }
        });

        twoCoinField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onTwoCoinCaret(evt);
            }
        });
        twoCoinField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onTwoCoinFocus(evt);
            }
        });

        fiftyField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onFiftyCaret(evt);
            }
        });
        fiftyField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onFiftyFocus(evt);
            }
        });

        twentyBillField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onTwentyBillCaret(evt);
            }
        });
        twentyBillField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onTwentyBillFocus(evt);
            }
        });

        oneCoinField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onOneCoinCaret(evt);
            }
        });
        oneCoinField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onOneCoinFocus(evt);
            }
        });

        halfCoinField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onHalfCoinCaret(evt);
            }
        });
        halfCoinField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onHalfCoinFocus(evt);
            }
        });

        fifthCoinField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onFifthCoinCaret(evt);
            }
        });
        fifthCoinField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onFifthCoinFocus(evt);
            }
        });

        tenthCoinField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                onTenthCoinCaret(evt);
            }
        });
        tenthCoinField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                onTenthCoinFocus(evt);
            }
        });

        // The grid has three label/field column pairs: labels are trailing-aligned, fields are
        // fixed at 60 pixels, and the 18-pixel gaps between pairs may stretch up to
        // Short.MAX_VALUE (32767); -2 and -1 are GroupLayout.PREFERRED_SIZE and DEFAULT_SIZE.
        GroupLayout fieldsPanelLayout = new GroupLayout(fieldsPanel);
        fieldsPanel.setLayout(fieldsPanelLayout);
        fieldsPanelLayout.setHorizontalGroup(
                fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                fieldsPanelLayout.createSequentialGroup().addContainerGap().addGroup(fieldsPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(label20Coin, GroupLayout.Alignment.TRAILING, -2, -1, -2)
                .addComponent(label2Coin, GroupLayout.Alignment.TRAILING, -2, -1, -2).addComponent(label02Coin,
                GroupLayout.Alignment.TRAILING, -2, -1, -2).addComponent(label1000Bill, GroupLayout.Alignment.TRAILING, -2, -1, -2)
                .addComponent(label100Bill, GroupLayout.Alignment.TRAILING, -2, -1, -2)).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addGroup(fieldsPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(hundredField, -2, 60, -2).addComponent(twoCoinField, -2,
                60, -2).addComponent(fifthCoinField, -2, 60, -2).addComponent(thousandField, -2, 60, -2).addComponent(
                twentyCoinField, -2, 60, -2)).addGap(18, 18, 32767).addGroup(fieldsPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(label10Coin, GroupLayout.Alignment.TRAILING, -2, -1, -2)
                .addComponent(label1Coin, GroupLayout.Alignment.TRAILING, -2, -1, -2).addComponent(label01Coin,
                GroupLayout.Alignment.TRAILING, -2, -1, -2).addComponent(label500Bill, GroupLayout.Alignment.TRAILING, -2, -1, -2)
                .addComponent(label50Bill, GroupLayout.Alignment.TRAILING, -2, -1, -2)).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addGroup(fieldsPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(fiftyField, -2, 60, -2).addComponent(oneCoinField, -2,
                60, -2).addComponent(tenthCoinField, -2, 60, -2).addComponent(fiveHundredField, -2, 60, -2).addComponent(
                tenCoinField, -2, 60, -2)).addGap(18, 18, 32767).addGroup(fieldsPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(label5Coin, GroupLayout.Alignment.TRAILING, -2, -1, -2)
                .addComponent(label05Coin, GroupLayout.Alignment.TRAILING, -2, -1, -2).addComponent(label200Bill,
                GroupLayout.Alignment.TRAILING, -2, -1, -2).addComponent(label20Bill, GroupLayout.Alignment.TRAILING, -2, -1, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(fieldsPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(twoHundredField, -2, 60, -2).addComponent(fiveCoinField, -2,
                60, -2).addComponent(twentyBillField, -2, 60, -2).addComponent(halfCoinField, -2, 60, -2)).addContainerGap(
                -1, 32767)));
        // Five baseline-aligned rows read left to right: 1000/500/200 bills, 100/50/20 bills,
        // 20/10/5 coins, 2/1/0.5 coins, then 0.2/0.1 coins; each component must also appear in the
        // matching horizontal column or GroupLayout rejects the layout.
        fieldsPanelLayout.setVerticalGroup(
                fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                fieldsPanelLayout.createSequentialGroup().addContainerGap().addGroup(fieldsPanelLayout.createParallelGroup(
                GroupLayout.Alignment.BASELINE).addComponent(label1000Bill, -2, -1, -2).addComponent(thousandField, -2,
                -1, -2).addComponent(label500Bill, -2, -1, -2).addComponent(fiveHundredField, -2, -1, -2).addComponent(
                label200Bill, -2, -1, -2).addComponent(twoHundredField, -2, -1, -2)).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(label100Bill, -2, -1, -2).addComponent(hundredField, -2, -1, -2).addComponent(label50Bill,
                -2, -1, -2).addComponent(fiftyField, -2, -1, -2).addComponent(label20Bill, -2, -1, -2).addComponent(
                twentyBillField, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(label20Coin, -2, -1, -2).
                addComponent(twentyCoinField, -2, -1, -2).addComponent(tenCoinField, -2, -1, -2).addComponent(label10Coin, -2, -1, -2).addComponent(fiveCoinField, -2, -1, -2).addComponent(label5Coin, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(label2Coin, -2, -1, -2).addComponent(twoCoinField, -2, -1, -2).addComponent(label1Coin, -2, -1, -2).addComponent(oneCoinField, -2, -1, -2).addComponent(halfCoinField, -2, -1, -2).addComponent(label05Coin, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(fifthCoinField, -2, -1, -2).addComponent(label02Coin, -2, -1, -2).addComponent(tenthCoinField, -2, -1, -2).addComponent(label01Coin, -2, -1, -2)).addContainerGap(-1, 32767)));


        // Starts in the same two-decimal form that updateTotal produces for an all-empty count, so
        // the display matches before any edit.
        totalField.setText("0.00");

        totalLabel.setText("total");

        // Rollover shows toolbar button borders only under the mouse.
        toolBar.setRollover(true);

        // Not focusable, so clicking accept leaves keyboard focus in the count field being edited.
        acceptButton.setFocusable(false);
        // 0 and 3 are SwingConstants.CENTER and BOTTOM, placing the caption centered under any
        // icon.
        acceptButton.setHorizontalTextPosition(0);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(3);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAcceptClicked(evt);
            }
        });

        toolBar.add(acceptButton);

        // The content pane stacks a 35-pixel toolbar, the field grid, then the total caption and a
        // 120-pixel total field aligned to the trailing edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap(-1, 32767).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(toolBar, GroupLayout.Alignment.TRAILING, -2, -1, -2).addComponent(
                fieldsPanel, GroupLayout.Alignment.TRAILING, -2, -1, -2).addGroup(GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup().addComponent(totalLabel, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                addComponent(totalField, -2, 120, -2))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addGroup(GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup().addContainerGap().addComponent(toolBar, -2, 35, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(fieldsPanel, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(totalField, -2, -1, -2).addComponent(totalLabel, -2, -1, -2)).addContainerGap(-1, 32767)));

        // Sizes the dialog to the untranslated layout; initialize packs again after translation.
        pack();
    }

    /**
     * Every caret handler ignores its event and recomputes the full sum from all fields, so the
     * result never depends on which field changed or in what order.
     */
    private void onFiveHundredCaret(CaretEvent evt) {
        updateTotal();
    }

    /**
     * The cast relies on the focused component being a JTextField; selectAll also moves the caret,
     * which triggers one more harmless recompute.
     */
    private void onFiveHundredFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    /**
     * Same recompute as the other caret handlers; only the field that triggers it differs.
     */
    private void onTenCoinCaret(CaretEvent evt) {
        updateTotal();
    }

    /**
     * Same select-all behaviour as the other focus handlers.
     */
    private void onTenCoinFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onThousandCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onThousandFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onTwentyCoinCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onTwentyCoinFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onTwoHundredCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onTwoHundredFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onHundredCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onHundredFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onFiveCoinCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onFiveCoinFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onTwoCoinCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onTwoCoinFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onFiftyCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onFiftyFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onTwentyBillCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onTwentyBillFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onOneCoinCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onOneCoinFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onHalfCoinCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onHalfCoinFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onFifthCoinCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onFifthCoinFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    private void onTenthCoinCaret(CaretEvent evt) {
        updateTotal();
    }

    private void onTenthCoinFocus(FocusEvent evt) {
        ((JTextField) evt.getComponent()).selectAll();
    }

    /**
     * Hands the button click to the inherited accept(); this dialog adds nothing before or after
     * it.
     */
    private void onAcceptClicked(ActionEvent evt) {
        accept();
    }

    // Sums each non-empty count multiplied by its face value.
    private void updateTotal() {
        // BigDecimal accumulates the sum so the whole-unit terms add exactly; only the fractional
        // coin terms start as doubles.
        BigDecimal total = BigDecimal.ZERO;

        // Empty fields are skipped rather than read, so a blank field counts as zero and
        // getIntegerValue is only called on fields with text.
        if (!thousandField.isEmpty()) {
            // Count times face value is computed as an int before wrapping, e.g. 2 thousand bills
            // give 2000.
            total = total.add(new BigDecimal(1000 * thousandField.getIntegerValue().intValue()));
        }
        if (!fiveHundredField.isEmpty()) {
            total = total.add(new BigDecimal(500 * fiveHundredField.getIntegerValue().intValue()));
        }
        if (!twoHundredField.isEmpty()) {
            total = total.add(new BigDecimal(200 * twoHundredField.getIntegerValue().intValue()));
        }
        if (!hundredField.isEmpty()) {
            total = total.add(new BigDecimal(100 * hundredField.getIntegerValue().intValue()));
        }
        if (!fiftyField.isEmpty()) {
            total = total.add(new BigDecimal(50 * fiftyField.getIntegerValue().intValue()));
        }
        if (!twentyBillField.isEmpty()) {
            // Twenty bills and twenty coins are separate fields with the same face value; with 1
            // of each the sum gains 20 + 20 = 40.
            total = total.add(new BigDecimal(20 * twentyBillField.getIntegerValue().intValue()));
        }
        if (!twentyCoinField.isEmpty()) {
            total = total.add(new BigDecimal(20 * twentyCoinField.getIntegerValue().intValue()));
        }
        if (!tenCoinField.isEmpty()) {
            total = total.add(new BigDecimal(10 * tenCoinField.getIntegerValue().intValue()));
        }
        if (!fiveCoinField.isEmpty()) {
            total = total.add(new BigDecimal(5 * fiveCoinField.getIntegerValue().intValue()));
        }
        if (!twoCoinField.isEmpty()) {
            total = total.add(new BigDecimal(2 * twoCoinField.getIntegerValue().intValue()));
        }
        if (!oneCoinField.isEmpty()) {
            total = total.add(new BigDecimal(1 * oneCoinField.getIntegerValue().intValue()));
        }
        if (!halfCoinField.isEmpty()) {
            // 0.5 times a count is exact in binary, so 3 half coins add exactly 1.5.
            total = total.add(new BigDecimal(0.5 * halfCoinField.getIntegerValue().intValue()));
        }
        if (!fifthCoinField.isEmpty()) {
            // 0.2 and 0.1 are not exact in binary, so these terms carry long tails, e.g. 0.1 * 3
            // as a double is 0.30000000000000004; the final rounding below brings such a sum back
            // to 0.30.
            total = total.add(new BigDecimal(0.2 * fifthCoinField.getIntegerValue().intValue()));
        }
        if (!tenthCoinField.isEmpty()) {
            total = total.add(new BigDecimal(0.1 * tenthCoinField.getIntegerValue().intValue()));
        }

        // Scale 2 with HALF_UP both removes the double tails from the fractional coins and forces
        // two decimals on whole totals, e.g. 2 thousand bills plus 3 half coins give 2001.5, shown
        // as 2001.50.
        totalField.setText(total.setScale(2, RoundingMode.HALF_UP).toString());
    }

    /**
     * Only disposes; it neither clears the counts nor touches the accepted flag, which is left to
     * reset.
     */
    @Override
    protected void closeDialog() {
        dispose();
    }

    /**
     * The title key is translated through the same dictionary the captions use.
     */
    @Override
    protected String getDialogTitle() {
        return Basic.dictionary.translate("cash detail");
    }

    /**
     * Parses the displayed text, so the result is the rounded two-decimal value last written by
     * updateTotal, not a fresh sum of the fields.
     */
    public BigDecimal getTotal() {
        return totalField.getDecimalValue();
    }

    /** Deja el conteo en blanco para la siguiente vez que se abra. */
    public void reset() {
        // This array must list the same fourteen fields that updateTotal sums, or a field would
        // keep its old count between uses.
        for (IntegerField field : new IntegerField[] {thousandField, fiveHundredField, twoHundredField, hundredField,
                fiftyField, twentyBillField, twentyCoinField, tenCoinField, fiveCoinField, twoCoinField, oneCoinField,
                halfCoinField, fifthCoinField, tenthCoinField}) {
            field.setText("");
        }
        // Called explicitly so the total field shows 0.00 after clearing, whether or not setText
        // moved any caret.
        updateTotal();
        // Clears the inherited flag so an acceptance from the previous use is not seen again when
        // the dialog is reused.
        accepted = false;
    }

}
