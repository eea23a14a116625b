/*
 * Shows one Boleta in a dialog and runs the ballot operations the toolbar offers for its current
 * status. The constructor stores the ballot, and then initialize builds the widgets, attaches a
 * BallotDetailTableModel to the table, picks which buttons are visible from the status string and
 * fills every value label through refreshFields. Each button handler creates a fresh
 * BallotOperator over the stored ballot and AppContext.current. Most handlers first collect
 * payments through one or two PaymentDialogs, call the operator, print the resulting Pago records
 * on MainFrame.cashDrawer, and then dispose the dialog. Double-clicking the price column of the
 * detail table lets a user with permission change a row's price, after which the table is reloaded
 * from the ballot.
 */
package com.fenvolio.bspos.ballot;

import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.flow.ballot.BallotOperator;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.payment.PaymentRequest;
import com.fenvolio.propsbs.persist.Boleta;
import com.fenvolio.propsbs.persist.BoletaDet;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsbs.sales.SaleController;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**
 * Dialog for a single ballot. The ballot and detailModel fields are the only state that the
 * handlers share. Every operation that changes the ballot goes through a new BallotOperator, and
 * it closes the dialog once the operator has succeeded, so the caller reopens the dialog to see
 * the new state.
 */
public class BallotDialog extends BaseDialog {
    /**
     * Created in initialize after the table exists. refreshFields and editRowPrice refill it from
     * ballot.getDetails() and then notify the table.
     */
    private BallotDetailTableModel detailModel;
    /**
     * Set once by the constructor and never replaced. initialize reads its status directly, so the
     * dialog needs a non-null ballot with a non-null status.
     */
    private Boleta ballot;
    /**
     * The buttons built on ActionButton go on mainToolBar, and the ones built on ActionButton2
     * (print, cancel and cancel separate) go on printToolBar. Their visibility is set only in
     * initialize.
     */
    private ActionButton alienateButton;
    /**
     * ValueLabel fields start as placeholder text in buildComponents, and refreshFields overwrites
     * them from the ballot. The CaptionLabel2 fields keep the fixed captions.
     */
    private ValueLabel alienatedValue;
    private ValueLabel buyerValue;
    private ActionButton2 cancelButton;
    private ActionButton2 cancelSeparateButton;
    private ActionButton capitalCompostButton;
    private ValueLabel categoryValue;
    private ValueLabel clientValue;
    private ValueLabel commercializationValue;
    private ActionButton countersignButton;
    private ValueLabel dateValue;
    private CashCutTable ballotTable;
    private ValueLabel expenseValue;
    private ValueLabel expirationValue;
    private ValueLabel folioValue;
    private JScrollPane tableScrollPane;
    private JToolBar.Separator printSeparator;
    private JToolBar.Separator cancelSeparator;
    private JToolBar.Separator capitalSeparator;
    private JToolBar.Separator paySeparator;
    private JToolBar.Separator countersignSeparator;
    private JToolBar.Separator alienateSeparator;
    private JToolBar.Separator toSellSeparator;
    private JToolBar.Separator toSeparateSeparator;
    private JToolBar mainToolBar;
    private JToolBar printToolBar;
    private CaptionLabel2 clientLabel;
    private CaptionLabel2 expenseLabel;
    private CaptionLabel2 storageLabel;
    private CaptionLabel2 ivaLabel;
    private CaptionLabel2 totalLabel;
    private CaptionLabel2 folioLabel;
    private CaptionLabel2 originalFolioLabel;
    private CaptionLabel2 dateLabel;
    private CaptionLabel2 expirationLabel;
    private CaptionLabel2 commercializationLabel;
    private CaptionLabel2 alienatedLabel;
    private CaptionLabel2 soldLabel;
    private CaptionLabel2 statusLabel;
    private CaptionLabel2 termLabel;
    private CaptionLabel2 categoryLabel;
    private CaptionLabel2 locationLabel;
    private CaptionLabel2 buyerLabel;
    private CaptionLabel2 userLabel;
    private CaptionLabel2 loanLabel;
    private CaptionLabel2 interestLabel;
    private ValueLabel amountValue;
    private ValueLabel locationValue;
    private ValueLabel originalFolioValue;
    private ActionButton payButton;
    private ActionButton2 printButton;
    private ActionButton recoverButton;
    private ValueLabel soldValue;
    private ValueLabel statusValue;
    private ValueLabel storageValue;
    private ValueLabel termValue;
    private ActionButton toSellButton;
    private ActionButton toSeparateButton;
    private ValueLabel ballotTotalValue;
    /**
     * The layout places it in the row of userLabel, and refreshFields fills it from
     * ballot.getUser().
     */
    private ValueLabel totalValue;
    /**
     * Laid out in the row of interestLabel, and filled from ballot.getInterest() in refreshFields.
     */
    private ValueLabel ivaValue;
    /**
     * Laid out in the row that holds ivaLabel, and filled from ballot.getIva() in refreshFields.
     */
    private ValueLabel userValue;

    /**
     * Creates the dialog for the given ballot.
     * @param boleta
     */
    public BallotDialog(Boleta boleta) {
        // The ballot is stored before initialize because initialize reads the ballot's status and
        // refreshFields reads its data.
        this.ballot = boleta;
        initialize();
    }

    private void initialize() {
        // Every field that the following lines touch (the table and the buttons) is created here,
        // so this call must come first.
        buildComponents();

        // The model is created after the table so it can be set on the table and then attached to
        // that same instance.
        detailModel = new BallotDetailTableModel();
        
        ballotTable.setModel(detailModel);
        
        detailModel.attach(ballotTable);
        
        // All status-dependent buttons start hidden, and each status then reveals its own set. "in
        // force" shows cancel, capital compost, pay, countersign and alienate. "alienated" shows
        // recover, to sell and to separate. "separate" shows to sell, to separate and cancel
        // separate. Any other status leaves only print visible. The comparisons use equals on the
        // exact, case-sensitive strings.
        cancelButton.setVisible(false);
        capitalCompostButton.setVisible(false);
        payButton.setVisible(false);
        countersignButton.setVisible(false);
        alienateButton.setVisible(false);
        toSellButton.setVisible(false);
        cancelSeparateButton.setVisible(false);
        toSeparateButton.setVisible(false);
        // Recover appears only for "alienated". The same line also hides recover again for every
        // other status.
        recoverButton.setVisible(ballot.getStatus().equals("alienated"));
        if(ballot.getStatus().equals("in force")) {
            cancelButton.setVisible(true);
            capitalCompostButton.setVisible(true);
            payButton.setVisible(true);
            countersignButton.setVisible(true);
            alienateButton.setVisible(true);
        }
        // Both the alienated and the separated states can go on to a sale or a separation.
        if(ballot.getStatus().equals("alienated") || ballot.getStatus().equals("separate")) {
            toSellButton.setVisible(true);
            toSeparateButton.setVisible(true);
        }
        // This line overrides the earlier hide, so cancel separate ends up visible exactly when
        // the status is "separate".
        cancelSeparateButton.setVisible(ballot.getStatus().equals("separate"));
        
        // Translation runs before pack, so the packed size is computed from the translated texts
        // rather than from the English captions set in buildComponents.
        Basic.translateAll(this.getComponents());
        this.pack();
        // A null reference component centres the dialog on the screen.
        this.setLocationRelativeTo(null);
        
        // A double-click on the table opens the price editor. A single click returns at once, so
        // plain row selection has no side effect.
        ballotTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if(evt.getClickCount() <= 1) return;
                editRowPrice();
            }
        });
        
        // Runs last because it needs both the labels and detailModel, which now exist.
        refreshFields();
    }
    
    /**
     * Creates every widget and connects each toolbar button to its on-handler through an anonymous
     * listener. It then lays everything out with a GroupLayout on the content pane. Labels receive
     * "..." placeholders here, which refreshFields later replaces. This method packs once for the
     * untranslated layout, and initialize packs again after translation.
     */
    private void buildComponents() {
        mainToolBar = new JToolBar();
        capitalCompostButton = new ActionButton();
        capitalSeparator = new JToolBar.Separator();
        payButton = new ActionButton();
        paySeparator = new JToolBar.Separator();
        countersignButton = new ActionButton();
        countersignSeparator = new JToolBar.Separator();
        alienateButton = new ActionButton();
        alienateSeparator = new JToolBar.Separator();
        toSellButton = new ActionButton();
        toSellSeparator = new JToolBar.Separator();
        toSeparateButton = new ActionButton();
        toSeparateSeparator = new JToolBar.Separator();
        recoverButton = new ActionButton();
        printToolBar = new JToolBar();
        printButton = new ActionButton2();
        printSeparator = new JToolBar.Separator();
        cancelButton = new ActionButton2();
        cancelSeparator = new JToolBar.Separator();
        cancelSeparateButton = new ActionButton2();
        clientLabel = new CaptionLabel2();
        statusLabel = new CaptionLabel2();
        termLabel = new CaptionLabel2();
        categoryLabel = new CaptionLabel2();
        locationLabel = new CaptionLabel2();
        buyerLabel = new CaptionLabel2();
        userLabel = new CaptionLabel2();
        clientValue = new ValueLabel();
        statusValue = new ValueLabel();
        termValue = new ValueLabel();
        categoryValue = new ValueLabel();
        locationValue = new ValueLabel();
        buyerValue = new ValueLabel();
        totalValue = new ValueLabel();
        loanLabel = new CaptionLabel2();
        interestLabel = new CaptionLabel2();
        expenseLabel = new CaptionLabel2();
        storageLabel = new CaptionLabel2();
        ivaLabel = new CaptionLabel2();
        totalLabel = new CaptionLabel2();
        amountValue = new ValueLabel();
        expenseValue = new ValueLabel();
        ivaValue = new ValueLabel();
        storageValue = new ValueLabel();
        userValue = new ValueLabel();
        ballotTotalValue = new ValueLabel();
        folioLabel = new CaptionLabel2();
        originalFolioLabel = new CaptionLabel2();
        dateLabel = new CaptionLabel2();
        expirationLabel = new CaptionLabel2();
        commercializationLabel = new CaptionLabel2();
        alienatedLabel = new CaptionLabel2();
        soldLabel = new CaptionLabel2();
        folioValue = new ValueLabel();
        originalFolioValue = new ValueLabel();
        dateValue = new ValueLabel();
        expirationValue = new ValueLabel();
        commercializationValue = new ValueLabel();
        alienatedValue = new ValueLabel();
        soldValue = new ValueLabel();
        tableScrollPane = new JScrollPane();
        ballotTable = new CashCutTable();

        // Rollover lets toolbar buttons show their hover effect.
        mainToolBar.setRollover(true);

        // Each toolbar button follows the same pattern: it takes no focus, so clicks leave
        // keyboard focus where it was, and its text is centred under the button's icon area. A
        // listener forwards the event to the matching private handler.
        capitalCompostButton.setFocusable(false);
        capitalCompostButton.setHorizontalTextPosition(SwingConstants.CENTER);
        capitalCompostButton.setText("capital compost");
        capitalCompostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        capitalCompostButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onCapitalCompost(evt);
            }
        });
        mainToolBar.add(capitalCompostButton);
        mainToolBar.add(capitalSeparator);

        payButton.setFocusable(false);
        payButton.setHorizontalTextPosition(SwingConstants.CENTER);
        payButton.setText("pay");
        payButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        payButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onPay(evt);
            }
        });
        mainToolBar.add(payButton);
        mainToolBar.add(paySeparator);

        countersignButton.setFocusable(false);
        countersignButton.setHorizontalTextPosition(SwingConstants.CENTER);
        countersignButton.setText("countersign");
        countersignButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        countersignButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onCountersign(evt);
            }
        });
        mainToolBar.add(countersignButton);
        mainToolBar.add(countersignSeparator);

        alienateButton.setFocusable(false);
        alienateButton.setHorizontalTextPosition(SwingConstants.CENTER);
        alienateButton.setText("alienate");
        alienateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        alienateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAlienate(evt);
            }
        });
        mainToolBar.add(alienateButton);
        mainToolBar.add(alienateSeparator);

        toSellButton.setFocusable(false);
        toSellButton.setHorizontalTextPosition(SwingConstants.CENTER);
        toSellButton.setText("to sell");
        toSellButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toSellButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onToSell(evt);
            }
        });
        mainToolBar.add(toSellButton);
        mainToolBar.add(toSellSeparator);

        toSeparateButton.setFocusable(false);
        toSeparateButton.setHorizontalTextPosition(SwingConstants.CENTER);
        toSeparateButton.setText("to separate");
        toSeparateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toSeparateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onToSeparate(evt);
            }
        });
        mainToolBar.add(toSeparateButton);
        mainToolBar.add(toSeparateSeparator);

        recoverButton.setFocusable(false);
        recoverButton.setHorizontalTextPosition(SwingConstants.CENTER);
        recoverButton.setText("recover");
        recoverButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        recoverButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onRecover(evt);
            }
        });
        mainToolBar.add(recoverButton);

        // The second toolbar holds print, which is always visible, and the cancel actions, whose
        // visibility depends on the status.
        printToolBar.setRollover(true);

        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setText("print");
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onPrint(evt);
            }
        });
        printToolBar.add(printButton);
        printToolBar.add(printSeparator);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        printToolBar.add(cancelButton);
        printToolBar.add(cancelSeparator);

        cancelSeparateButton.setFocusable(false);
        cancelSeparateButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelSeparateButton.setText("cancel separate");
        cancelSeparateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelSeparateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onCancelSeparate(evt);
            }
        });
        printToolBar.add(cancelSeparateButton);

        
        // The left column of captions. The texts are English and are translated later by
        // Basic.translateAll in initialize.
        clientLabel.setText("client:");
        statusLabel.setText("status:");
        termLabel.setText("term:");
        categoryLabel.setText("category:");
        locationLabel.setText("location:");
        buyerLabel.setText("buyer:");
        userLabel.setText("user:");

        clientValue.setText("...");
        statusValue.setText("...");
        termValue.setText("...");
        categoryValue.setText("...");
        locationValue.setText("...");
        buyerValue.setText("...");
        totalValue.setText("...");

        loanLabel.setText("loan:");
        interestLabel.setText("interest:");
        expenseLabel.setText("expense:");
        storageLabel.setText("storage:");
        ivaLabel.setText("iva:");
        totalLabel.setText("total:");

        amountValue.setText("...");
        ivaValue.setText("...");
        expenseValue.setText("...");
        storageValue.setText("...");
        userValue.setText("...");
        ballotTotalValue.setText("...");

        folioLabel.setText("folio:");
        originalFolioLabel.setText("original folio:");
        dateLabel.setText("date:");
        expirationLabel.setText("expiration:");
        commercializationLabel.setText("commercialization:");
        alienatedLabel.setText("alienated:");
        soldLabel.setText("sold:");

        folioValue.setText("...");
        originalFolioValue.setText("...");
        dateValue.setText("...");
        expirationValue.setText("...");
        commercializationValue.setText("...");
        alienatedValue.setText("...");
        soldValue.setText("...");

        tableScrollPane.setViewportView(ballotTable);

        // In the horizontal layout, printToolBar sits at the left and mainToolBar is pushed to the
        // right by a stretchable gap. Below them come the caption column and a value column. In
        // that value column, each of rows two to seven pairs a value with a second caption pushed
        // right, and the status row uses a fixed 160-pixel gap instead. A third value column
        // follows. After an 18-pixel gap come the folio captions with their values, then a
        // 0-to-256 stretchable gap. clientValue is fixed at 360 wide, and the table spans the full
        // width.
        GroupLayout l = new GroupLayout(getContentPane());
        getContentPane().setLayout(l);
        l.setHorizontalGroup(
                l.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(l.createSequentialGroup()
                .addContainerGap()
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, l.createSequentialGroup()
                .addComponent(printToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(mainToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGroup(l.createSequentialGroup()
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(clientLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(statusLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(termLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(categoryLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(locationLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(buyerLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(userLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(clientValue, GroupLayout.PREFERRED_SIZE, 360, GroupLayout.PREFERRED_SIZE)
                .addGroup(l.createSequentialGroup()
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addGroup(GroupLayout.Alignment.LEADING, l.createSequentialGroup()
                .addComponent(totalValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.LEADING, l.createSequentialGroup()
                .addComponent(buyerValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.LEADING, l.createSequentialGroup()
                .addComponent(locationValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(storageLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.LEADING, l.createSequentialGroup()
                .addComponent(categoryValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(expenseLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.LEADING, l.createSequentialGroup()
                .addComponent(termValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(interestLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.LEADING, l.createSequentialGroup()
                .addComponent(statusValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(160, 160, 160)
                .addComponent(loanLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(amountValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(ivaValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(expenseValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(storageValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(userValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(ballotTotalValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                .addGap(18, 18, 18)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(folioLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(originalFolioLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(dateLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(expirationLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(commercializationLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(alienatedLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(soldLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(alienatedValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(soldValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(folioValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(originalFolioValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(dateValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(expirationValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(commercializationValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 256, Short.MAX_VALUE))
                .addComponent(tableScrollPane, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
                );
        // In the vertical layout, the toolbars share the top row at heights 35 and 25. Seven
        // baseline-aligned rows follow, each pairing labels across the columns. The scroll pane
        // has a preferred height of 120 and an unbounded maximum, so it absorbs any extra height
        // when the dialog is resized.
        l.setVerticalGroup(
                l.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(l.createSequentialGroup()
                .addContainerGap()
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addComponent(printToolBar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(clientValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(folioLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(folioValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(statusValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(loanLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(amountValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(originalFolioLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(originalFolioValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(termLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(termValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(interestLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(ivaValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(dateValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(categoryLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(categoryValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(expenseLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(expenseValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(expirationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(expirationValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(locationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(locationValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(storageLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(storageValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(commercializationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(commercializationValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(buyerLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(buyerValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(userValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(alienatedLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(alienatedValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(l.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(totalValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(ballotTotalValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(soldLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(soldValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addContainerGap())
                );
        // Packs the untranslated layout. initialize repacks after translation.
        this.pack();
    }

    /**
     * Charges the loan plus the charge for a number of months, using the operator's default month
     * count. When the settings make charge days editable, ChargeDialog can replace that count, and
     * closing it without confirming aborts. For example, with a loan of 1000 and chargeFor(months)
     * of 150, PaymentDialog asks for 1150. The collected payments go to pay, and each returned
     * Pago is printed as a ballot payment.
     */
    private void onPay(ActionEvent evt) {
        try{
            BallotOperator p =
                    new BallotOperator(ballot, AppContext.current);
            Integer months = p.getMonths();
            if(AppContext.current.settings.isChargeDaysEditable()) {
                ChargeDialog n = new ChargeDialog(p);
                n.setVisible(true);
                // Leaving either dialog unconfirmed returns before any operator call, so nothing
                // is recorded and the dialog stays open.
                if(!n.isReady()) return;
                months = n.getDays();
            }
            BigDecimal amount = ballot.getLoan().add(p.chargeFor(months));
            PaymentDialog paymentDialog = new PaymentDialog(false, amount, ballot.getAccount());
            paymentDialog.setVisible(true);
            if(!paymentDialog.isReady()) return;
            // If pay throws an AppException, the inner try is never reached, so the message is
            // shown and the dialog stays open for another attempt.
            List<Pago> pl = p.pay(months, paymentDialog.getPayments());
            
            // Once the payment is recorded, finally closes the dialog even when printing throws.
            // An AppException from printing is still shown by the outer catch after disposal.
            try{
                for(Pago t : pl) {
                    MainFrame.cashDrawer.printBallotPayment
                        (paymentDialog.getPaymentCopies(), ballot, t);
                }
                return;
            }finally{
                dispose();
            }
        }catch(AppException ex){
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Follows the same flow as onPay, including the optional ChargeDialog override of the months.
     * The difference is that only chargeFor(months) is asked for and not the loan, so with a
     * charge of 150 PaymentDialog requests 150. The payments go to countersign. Receipts are
     * printed with both the operator's ballot and its new ballot.
     */
    private void onCountersign(ActionEvent evt) {
        try{
            BallotOperator p =
                    new BallotOperator(ballot, AppContext.current);
            Integer months = p.getMonths();
            if(AppContext.current.settings.isChargeDaysEditable()) {
                ChargeDialog n = new ChargeDialog(p);
                n.setVisible(true);
                if(!n.isReady()) return;
                months = n.getDays();
            }
            BigDecimal amount = p.chargeFor(months);
            PaymentDialog paymentDialog = new PaymentDialog(false, amount, ballot.getAccount());
            paymentDialog.setVisible(true);
            if(!paymentDialog.isReady()) return;
            List<Pago> pl = p.countersign(months, paymentDialog.getPayments());

            try{
                for(Pago t : pl) {
                    MainFrame.cashDrawer.printCountersignPayment
                        (paymentDialog.getPaymentCopies(), p.getBallot(), p.getNewBallot(), t);
                }
                // A new ballot is printed, and the clauses are offered, only when the operator
                // reports one after countersigning.
                if(p.getNewBallot() != null) {
                    MainFrame.cashDrawer.printBallot(1, p.getNewBallot());
                    if(JOptionPane.showConfirmDialog(this.rootPane, Message.bundle.translate("print clauses?"),
                        Message.bundle.translate("caluses"), JOptionPane.YES_NO_OPTION) ==
                        JOptionPane.YES_OPTION) {
                        MainFrame.cashDrawer.printClauses(1);
                    }
                }
                return;
            }finally{
                dispose();
            }
        }catch(AppException ex){
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Runs without a confirmation prompt or any payment. The dialog closes only when alienate
     * succeeds, and an AppException leaves it open with the message shown.
     */
    private void onAlienate(ActionEvent evt) {
        try{
            BallotOperator p = new BallotOperator(ballot, AppContext.current);
            p.alienate();
            dispose();
        } catch (AppException ex) {
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Sells the item at the ballot's sale price. A buyer already stored on the ballot is reused,
     * while a null or empty buyer prompts the user for a name. The payments and buyer go to sell,
     * and each returned Pago is printed as a sale payment against ballot.getSale(). Failures are
     * logged at SEVERE on the global logger as well as shown to the user.
     */
    private void onToSell(ActionEvent evt) {
        try {
            String buyer = null;
            if(ballot.getBuyer() == null || ballot.getBuyer().isEmpty()) {
                buyer = JOptionPane.showInputDialog
                        (printButton, Message.bundle.translate("buyer"));
            }else {
                buyer = ballot.getBuyer();
            }
            PaymentDialog pd = new PaymentDialog
                    (false, ballot.getSalePrice(), ballot.getAccount());
            pd.setVisible(true);
            // An unconfirmed payment dialog returns before the operator is created, so nothing
            // changes.
            if(!pd.isReady()) return;
            BallotOperator p = new BallotOperator(ballot, AppContext.current);
            List<Pago> pl = p.sell(pd.getPayments(), buyer);
            
            try{
                for(Pago t : pl) {
                    MainFrame.cashDrawer.printSalePayment
                            (pd.getCopies(), ballot.getSale(), t);
                }
                return;
            }finally{
                dispose();
            }
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Records a separation at the ballot's sale price, choosing the buyer the same way as
     * onToSell. The PaymentDialog here is built with a minimum deposit taken from
     * minimumDeposit(salePrice), passed as its first argument. Each returned Pago is printed
     * through printPayment, and failures are logged and shown.
     */
    private void onToSeparate(ActionEvent evt) {
        try {
            String buyer = null;
            if(ballot.getBuyer() == null || ballot.getBuyer().isEmpty()) {
                buyer = JOptionPane.showInputDialog
                        (printButton, Message.bundle.translate("buyer"));
            }else {
                buyer = ballot.getBuyer();
            }
            BallotOperator p = new BallotOperator(ballot, AppContext.current);
            BigDecimal bgd = p.minimumDeposit(ballot.getSalePrice());
            // The minimum is dropped whenever the ballot already has a non-null buyer. With an
            // empty-string buyer, the user is prompted for a name above, and the minimum is still
            // dropped here because only null is tested.
            if(ballot.getBuyer() != null) bgd = null;
            PaymentDialog pd = new PaymentDialog
                    (bgd, true, ballot.getSalePrice(), ballot.getAccount());
            pd.setVisible(true);
            if(!pd.isReady()) return;
            List<Pago> pl = p.separate(pd.getPayments(), buyer);

            try{
                for(Pago t : pl) {
                    MainFrame.cashDrawer.printPayment(2, t);
                }
                return;
            }finally{
                dispose();
            }
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Has the same shape as onAlienate: no prompt and no payment, closing only when recover
     * succeeds.
     */
    private void onRecover(ActionEvent evt) {
        try {
            BallotOperator p = new BallotOperator(ballot, AppContext.current);
            p.recover();
            dispose();
        } catch (AppException ex) {
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Prints the ballot and optionally its clauses, then charges the reprint as a one-item counted
     * sale. The sale's ticket is printed after the dialog is disposed. The ballot print happens
     * first, so if the sale step throws, the print has already gone out and the dialog stays open
     * with the error.
     */
    private void onPrint(ActionEvent evt) {
        try {
            MainFrame.cashDrawer.printBallot(1, ballot);
            if(JOptionPane.showConfirmDialog(this.rootPane, Message.bundle.translate("print clauses?"),
                    Message.bundle.translate("caluses"), JOptionPane.YES_NO_OPTION) ==
                    JOptionPane.YES_OPTION) {
                MainFrame.cashDrawer.printClauses(1);
            }
    
            // the reprint is registered as a cash sale of the print product to the client
            Producto p = Producto.findByCode("CIMPC");
            // The SaleController receives its setup and checkout options as string-keyed maps:
            // first the client and a price list found by name, then the pay condition and the
            // payment request.
            SaleController ss = new SaleController(AppContext.current);
            HashMap<String, Object> vm = new HashMap<>();
            vm.put("client", ballot.getClient());
            vm.put("price list", ListaDePrecio.findByName("MENUDEO"));
            ss.setup(vm);
            // One line is added for the product found by code, built with BigDecimal.ONE and no
            // further argument.
            ss.addItem(new PriceOverride(BigDecimal.ONE, p, null));
    
            // The single cash entry covers exactly the controller's total at this point, so it
            // must be built after the item is added.
            PaymentEntry vp = new PaymentEntry
                    (ss.getTotal(), FormaDePago.of(CashPaymentKind.CASH));
    
            // The same amount is passed twice, so the request's total and its paid amount match
            // the one cash entry.
            PaymentRequest np = new PaymentRequest(false, null, vp.getAmount(), vp.getAmount(), "pue", Arrays.<PaymentEntry>asList(vp));
            HashMap<String, Object> mm = new HashMap<>();
            mm.put("pay condition", "counted");
            mm.put("new payment", np);
            ss.checkout(mm);
    
            // Disposed before the ticket is printed. The sale read next comes from the controller,
            // not from the dialog.
            this.dispose();
    
            Venta v = ss.getSale();
    
            MainFrame.cashDrawer.printSaleTicket(true, true, 1, v.getCustomer().getId(), v.getId(), v.getTotal(), v.getCustomer().getName());
            
        } catch (AppException ex) {
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Cancels the ballot immediately with no confirmation. The dialog closes only on success.
     */
    private void onCancel(ActionEvent evt) {
        try {
            BallotOperator p = new BallotOperator(ballot, AppContext.current);
            p.cancel();
            dispose();
        } catch (AppException ex) {
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Takes two separate payments. The first, on a PaymentDialog built with true, is for the loan
     * amount. The second is for the charge on the operator's default months, with no ChargeDialog
     * override unlike onPay. For a loan of 1000 and a charge of 150, the dialogs ask for 1000 and
     * then 150. Both payment lists and the months go to capitalCompost in a single call.
     */
    private void onCapitalCompost(ActionEvent evt) {
        try{
            BallotOperator b = new BallotOperator(ballot, AppContext.current);
            
            BigDecimal amount = ballot.getLoan();
            PaymentDialog paymentDialog = new PaymentDialog(true, amount, ballot.getAccount());
            paymentDialog.setVisible(true);
            // Leaving either dialog unconfirmed returns before capitalCompost, so a confirmed
            // first dialog followed by a cancelled second one records nothing.
            if(!paymentDialog.isReady()) return;

            Integer months = b.getMonths(); 
            BigDecimal amount0 = b.chargeFor(months);
            PaymentDialog paymentDialog0 = new PaymentDialog(false, amount0, ballot.getAccount());
            paymentDialog0.setVisible(true);
            if(!paymentDialog0.isReady()) return;
            
            List<Pago> pl = b.capitalCompost(paymentDialog.getPayments(), months, 
                    paymentDialog0.getPayments());
            
            try{
                for(Pago t : pl) {
                    // Payments whose concept is exactly "ballot capital compost" print as compost
                    // receipts for the ballot's client. Every other Pago prints as a ballot
                    // payment using the copies chosen in the second dialog.
                    if(t.getConcept().equals("ballot capital compost")) {
                        MainFrame.cashDrawer.printCompostPayment
                            (true, false, 1, t, ballot.getClient());
                    } else {
                    MainFrame.cashDrawer.printBallotPayment
                        (paymentDialog0.getPaymentCopies(), ballot, t);
                    }
                }
                // Just as after countersigning, a new ballot is printed, with an optional clauses
                // print, only when the operator produced one.
                if(b.getNewBallot() != null) {
                    MainFrame.cashDrawer.printBallot(1, b.getNewBallot());
                    if(JOptionPane.showConfirmDialog(this.rootPane, Message.bundle.translate("print clauses?"),
                        Message.bundle.translate("caluses"), JOptionPane.YES_NO_OPTION) ==
                        JOptionPane.YES_OPTION) {
                        MainFrame.cashDrawer.printClauses(1);
                    }
                }
                return;
            }finally{
                dispose();
            }
        }catch(AppException ex){
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Requires a yes answer before doing anything, and any other answer returns with no change.
     * The operator receives a list with a single cash entry of zero. The dialog closes only when
     * cancelSeparate succeeds.
     */
    private void onCancelSeparate(ActionEvent evt) {
        try{
            if(JOptionPane.showConfirmDialog(this, Message.bundle.translate("sure you want cancel compost"),
                    Message.bundle.translate("ballot"), JOptionPane.YES_NO_OPTION) !=
                    JOptionPane.YES_OPTION) return;
            BallotOperator m = new BallotOperator(ballot, AppContext.current);
            PaymentEntry vp = new PaymentEntry
                    (BigDecimal.ZERO, FormaDePago.of(CashPaymentKind.CASH));
            m.cancelSeparate(Arrays.asList(vp));
            this.dispose();
        }catch(AppException ex){
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Copies the ballot into the value labels and reloads the detail table. A null ballot leaves
     * everything as it is. The issue date, expiration and commercialization dates are formatted
     * without a null check, so they must be set. The alienated and sold dates, and the buyer, show
     * as empty text when missing.
     */
    private void refreshFields() {
        if(ballot == null) return;

        folioValue.setText("" + ballot.getFolio());
        
        // A ballot without an original folio shows its own folio in both places, so folio 1234
        // with no original displays 1234 twice.
        if(ballot.getOriginalFolio() != null) {
            originalFolioValue.setText("" + ballot.getOriginalFolio());
        } else {
            originalFolioValue.setText("" + ballot.getFolio());
        }
        
        clientValue.setText(ballot.getClient().toString());
        
        // Only the displayed status is translated. initialize compares the raw status string.
        statusValue.setText(Inside.bundle.translate(ballot.getStatus()));
        
        termValue.setText(ballot.getTerm().toString());
        
        categoryValue.setText(ballot.getCategory().toString());
        
        locationValue.setText(ballot.getLocation().toString());
        
        if(ballot.getBuyer() != null) {
            buyerValue.setText(ballot.getBuyer());
        } else {
            buyerValue.setText("");
        }

        totalValue.setText(ballot.getUser().toString());

        amountValue.setText(ballot.getLoan().toString());

        ivaValue.setText(ballot.getInterest().toString());

        expenseValue.setText(ballot.getExpense().toString());

        storageValue.setText(ballot.getStorage().toString());

        userValue.setText(ballot.getIva().toString());

        ballotTotalValue.setText(ballot.getTotal().toString());

        // A new SimpleDateFormat is created for each field, in day/month/four-digit-year order.
        dateValue.setText((new SimpleDateFormat("dd/MM/yyyy")).format(ballot.getDate()));

        expirationValue.setText((new SimpleDateFormat("dd/MM/yyyy")).format(ballot.getExpiration()));

        commercializationValue.setText((new SimpleDateFormat("dd/MM/yyyy")).format(ballot.getCommercialization()));

        if(ballot.getAlienated() != null) {
            alienatedValue.setText((new SimpleDateFormat("dd/MM/yyyy")).format(ballot.getAlienated()));
        } else {
            alienatedValue.setText("");
        }

        if(ballot.getSold() != null) {
            soldValue.setText((new SimpleDateFormat("dd/MM/yyyy")).format(ballot.getSold()));
        } else {
            soldValue.setText("");
        }

        // The rows are replaced before the notification. A TableModelEvent built from only its
        // source reports that all rows changed, so the table repaints every row from the new list.
        detailModel.setRows(ballot.getDetails());
        
        ballotTable.tableChanged(new TableModelEvent(detailModel));
    }
    
    /**
     * Empty override of the BaseDialog hook, because initialize already does the loading.
     */
    @Override
    protected void onLoad() {
    }

    /**
     * Edits the price of the selected detail row. Only the selected column index 3 acts, and any
     * other column falls through with no effect. The new amount must pass the general price-change
     * permission. If it is below the row's loan, it must also pass the below-cost permission. The
     * change is then applied through BallotOperator.changePrice and the table is reloaded.
     */
    private void editRowPrice() {
        
        int row = ballotTable.getSelectedRow();
        // only the price column can be edited
        switch(ballotTable.getSelectedColumn()) {
            case 3:
                try {
                    BoletaDet det = (BoletaDet) detailModel.getRow(row);
                    AmountInputDialog dialog = new AmountInputDialog();
                    // The dialog is opened before any permission check, so the permission texts
                    // can include the amount that was typed.
                    dialog.setEntry("modify", "price");
                    dialog.setVisible(true);
                    if(!dialog.isReady()) return;
                    BigDecimal price = dialog.getAmount();
                    // The text passed to the permission check records the ballot id, the row
                    // description and the old and new prices, translated piece by piece.
                    String permision = Basic.bundle.translate("ballot")
                            + " ID:" + ballot.getId()
                            + ", " + Basic.bundle.translate("description")
                            + ": " + det.getDescription()
                            + ", " + Basic.bundle.translate("previous")
                            + ": " + String.valueOf(det.getPrice())
                            + ", " + Basic.bundle.translate("new")
                            + ": " + price;
                    if(!LoginDialog.hasPermission(permision, "on sale, change price")) return;

                    // Reuses the variable with the row's loan as the "previous" value, for the
                    // below-cost check that follows.
                    permision = Basic.bundle.translate("ballot")
                            + " ID:" + ballot.getId()
                            + ", " + Basic.bundle.translate("description")
                            + ": " + det.getDescription()
                            + ", " + Basic.bundle.translate("previous")
                            + ": " + String.valueOf(det.getLoan())
                            + ", " + Basic.bundle.translate("new")
                            + ": " + price;

                    // With a row loan of 500, a price of 450 compares below the loan and needs the
                    // extra permission. A price of 500 or more skips the check. A refused check
                    // returns without changing anything.
                    if(price.compareTo(det.getLoan()) < 0 &&
                            !LoginDialog.hasPermission(permision, "on sale, sell below cost"))
                        return;

                    BallotOperator operator = new BallotOperator(ballot, AppContext.current);
                    operator.changePrice(price, det);
                    
                    // Only the table is reloaded after the change. The labels filled by
                    // refreshFields keep the values they had before.
                    detailModel.setRows(ballot.getDetails());
                    
                    ballotTable.tableChanged(new TableModelEvent(detailModel));
                } catch (AppException ex) {
                    ExMessage.show(this.rootPane, ex);
                }
                // Ends the column-3 case, whether it succeeded, was refused or failed.
                return;
        }
    }

    /**
     * The title is the translated key "ballot".
     */
    @Override
    protected String dialogTitle() {
        return Basic.bundle.translate("ballot");
    }

}
