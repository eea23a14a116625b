/*
 * Frame showing a cash balance report for the current branch over a date range chosen in a
 * QueryPanel. Initialization builds a scrollable white content area with two columns side by side.
 * The left column holds the opening and closing balances plus tables of cashier movements,
 * per-user totals, inputs, withdrawals and expenses. The right column holds investment, capital
 * recovery and profit figures. The frame attaches itself to the query panel as its data source,
 * and onApply reloads every value; it runs once at the end of initialization and is the callback
 * exposed to the query panel.
 */
package com.fenvolio.bspos.charge.balance;

import com.fenvolio.bspos.report2.FormFactory;
import com.fenvolio.bspos.report2.ListTableBinding;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.security.UserPermissions;
import com.fenvolio.propsbs.persist.Boleta;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.MonedaDet;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public class BalancePanel extends FormFrame implements FilterDataSource {
	/**
	 * FormFactory creates the label-value fields in initialize, not in buildLayout, so they stay
	 * null until initialize reaches them.
	 */
	private CaptionLabel2 initialBalanceLabel;
	private CaptionLabel2 finalBalanceLabel;
	/**
	 * Table bindings whose item lists are replaced on each onApply.
	 */
	private ListTableBinding usersTotal;
	private ListTableBinding cashierMovementsTotal;
	private ListTableBinding inputTotal;
	private ListTableBinding withdrawalsTotal;
	private ListTableBinding expenseTotal;
	private CaptionLabel2 investmentLabel;
	private CaptionLabel2 ballotLabel;
	private CaptionLabel2 garmentsLabel;
	private CaptionLabel2 foreignExchangeLabel;
	private CaptionLabel2 utilityLabel;
	private CaptionLabel2 foreignExchangeIncomeLabel;
	private CaptionLabel2 countersignBallotLabel;
	private CaptionLabel2 paidBallotLabel;
	private CaptionLabel2 soldBallotLabel;
	private CaptionLabel2 recoveryByPaymentLabel;
	private CaptionLabel2 recoverySaleLabel;
	/**
	 * Viewport content of the scroll pane. buildLayout gives it an initial GroupLayout, which
	 * initialize replaces with a GridBagLayout.
	 */
	private JPanel contentPanel;
    /**
     * Supplies the from and to dates that every date-bound query in onApply reads.
     */
    private QueryPanel dateRangePanel;
	private JScrollPane scrollPane;
    
    public BalancePanel() {
        initialize();
    }
    
    /**
     * Order matters. buildLayout creates the scroll pane, content panel and query panel used
     * below, and onApply runs last because it writes into the labels and tables built in between.
     */
    private void initialize() {
        buildLayout();
        dateRangePanel.attach(this);
        contentPanel.setBackground(Color.WHITE);
        // Scrolls 20 pixels per unit step, such as a wheel notch or an arrow click.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        Basic.styleComponents(this.getComponents());
        
        JPanel leftPanel = new JPanel();
        leftPanel.setBackground(Color.WHITE);
        leftPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // The same constraints object, with these insets, is passed to every FormFactory call in
        // both columns, and each call gets its own row index.
        c.insets = new Insets(0, 10, 20, 10);
        
        // The trailing spaces pad this caption, which widens the label column.
        this.initialBalanceLabel = FormFactory.addLabelValueRow(0, Basic.bundle.text("initial balance")+"                                ", leftPanel, c);
        
        FormFactory.addLabel(1, Basic.bundle.text("cashier movements"), leftPanel, c);
        
        // Unlike the other four tables, this one comes from createDescriptionTable, called with
        // true.
        this.cashierMovementsTotal = FormFactory.createDescriptionTable(true);
        FormFactory.addComponent(2, this.cashierMovementsTotal.getTable(), leftPanel, c);
        
        // Rows 0 to 3 read from top to bottom as opening balance, movements in between, then
        // closing balance, matching the from and to dates used in onApply.
        this.finalBalanceLabel = FormFactory.addLabelValueRow(3, Basic.bundle.text("final balance"), leftPanel, c);

        FormFactory.addLabel(4, Basic.bundle.text("users"), leftPanel, c);
        
        this.usersTotal = FormFactory.createTotalsTable();
        FormFactory.addComponent(5, this.usersTotal.getTable(), leftPanel, c);
        
		FormFactory.addLabel(6, Basic.bundle.text("input"), leftPanel, c);
        
        this.inputTotal = FormFactory.createTotalsTable();
		FormFactory.addComponent(7, this.inputTotal.getTable(), leftPanel, c);
        
		FormFactory.addLabel(8, Basic.bundle.text("withdrawals"), leftPanel, c);
        
        this.withdrawalsTotal = FormFactory.createTotalsTable();
		FormFactory.addComponent(9, this.withdrawalsTotal.getTable(), leftPanel, c);
		
		FormFactory.addLabel(10, Basic.bundle.text("expense"), leftPanel, c);
		
		this.expenseTotal = FormFactory.createTotalsTable();
		FormFactory.addComponent(11, this.expenseTotal.getTable(), leftPanel, c);
        
        
		//Right panel elements
		
		
        JPanel rightPanel = new JPanel();
        rightPanel.setBackground(Color.WHITE);
        // Row indices restart at 0 because this is a separate grid; it reuses the left column's
        // constraints object.
        rightPanel.setLayout(new GridBagLayout());
        
        // Padded with spaces, like the initial balance caption, to widen this column's labels.
        this.investmentLabel = FormFactory.addLabelValueRow(0, Basic.bundle.text("investment")+"                                             ", rightPanel, c);
        this.ballotLabel = FormFactory.addLabelValueRow(1, Basic.bundle.text("ballot"), rightPanel, c);
        this.garmentsLabel = FormFactory.addLabelValueRow(2, Basic.bundle.text("garments"), rightPanel, c);
        this.foreignExchangeLabel = FormFactory.addLabelValueRow(3, Basic.bundle.text("foreign exchange"), rightPanel, c);

        FormFactory.addLabel(4, Basic.bundle.text("capital recovery"), rightPanel, c);
        
        this.recoveryByPaymentLabel = FormFactory.addLabelValueRow(5, Basic.bundle.text("recovery by payment"), rightPanel, c);
        this.recoverySaleLabel = FormFactory.addLabelValueRow(6, Basic.bundle.text("recovery for sale"), rightPanel, c);

		this.utilityLabel = FormFactory.addLabelValueRow(7, Basic.bundle.text("utility"), rightPanel, c);

		// Same caption as row 3 but a different figure: row 3 shows the foreign exchange
		// investment, and this row shows its profit over the date range.
		this.foreignExchangeIncomeLabel = FormFactory.addLabelValueRow(8, Basic.bundle.text("foreign exchange"), rightPanel, c);
		this.countersignBallotLabel = FormFactory.addLabelValueRow(9, Basic.bundle.text("countersign ballot"), rightPanel, c);
		this.paidBallotLabel = FormFactory.addLabelValueRow(10, Basic.bundle.text("paid ballot"), rightPanel, c);
		this.soldBallotLabel = FormFactory.addLabelValueRow(11, Basic.bundle.text("sold ballot"), rightPanel, c);
        
        JPanel container = new JPanel();
        container.setBackground(Color.WHITE);
        container.setLayout(new GridBagLayout());
        
        // Each column gets half the spare width and all the spare height and is anchored top-left.
        // The 20-pixel gaps on the inner edges put the columns 40 pixels apart.
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 0;
        c2.anchor = GridBagConstraints.FIRST_LINE_START;
        c2.weightx = 0.5;
        c2.weighty = 1f;
        c2.insets = new Insets(0, 0, 0, 20);
        container.add(leftPanel, c2);
        
        c2.gridx = 1;
        c2.gridy = 0;
        c2.anchor = GridBagConstraints.FIRST_LINE_START;
        c2.weightx = 0.5;
        c2.weighty = 1f;
        c2.insets = new Insets(0, 20, 0, 0);
        container.add(rightPanel, c2);	
        
        // Replaces the GroupLayout that buildLayout set on contentPanel.
        contentPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 0;
        c3.gridy = 0;
        // PAGE_START with full weights keeps the two-column block at the top center of the
        // viewport when there is room to spare.
        c3.anchor = GridBagConstraints.PAGE_START;
        c3.weightx = 1f;
        c3.weighty = 1f;
        contentPanel.add(container, c3);
        
        pack();
        // Loads the figures for the query panel's initial dates; an AppException is shown in a
        // message instead of being thrown from the constructor.
        onApply();
    }

    /**
     * Builds the frame shell: the query panel on top at its preferred size, and the scroll pane
     * filling the space below it.
     */
    private void buildLayout() {
        scrollPane = new JScrollPane();
        contentPanel = new JPanel();
        dateRangePanel = new QueryPanel();
        
        javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Gives the empty content panel a growable preferred size of 635 by 248 pixels; initialize
        // later swaps this layout for a GridBagLayout.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 635, Short.MAX_VALUE)
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 248, Short.MAX_VALUE)
        );

        scrollPane.setViewportView(contentPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane))
        );

        pack();
    }

	@Override
	public void onApply() {
		// All the queries share one try block, so an AppException from any of them stops the
		// refresh and leaves the later labels and tables with their previous values.
		try {
			// The opening balance is the balance at the from date and the closing balance is the
			// one at the to date; the movements between them use the same range.
			this.initialBalanceLabel.setText(CajaDet.getBalance(this.dateRangePanel.getFromDate(), 
					com.fenvolio.propsbs.context.AppContext.current.branch).setScale(2, RoundingMode.HALF_UP).toString());
			this.cashierMovementsTotal.setItems(CajaDet.getMovementTotals(this.dateRangePanel.getFromDate(), 
					this.dateRangePanel.getToDate(), com.fenvolio.propsbs.context.AppContext.current.branch));
			
			this.finalBalanceLabel.setText(CajaDet.getBalance(this.dateRangePanel.getToDate(), 
					com.fenvolio.propsbs.context.AppContext.current.branch).setScale(2, RoundingMode.HALF_UP).toString());
			// User totals use only the to date, not the range.
			this.usersTotal.setItems(UserPermissions.getUserTotals(this.dateRangePanel.getToDate(), 
					com.fenvolio.propsbs.context.AppContext.current.branch));
			// Inputs, withdrawals and expenses come from one query keyed by a movement type
			// string; the type passed for withdrawals is retirement.
			this.inputTotal.setItems(CajaDet.getTotalsByType("input", this.dateRangePanel.getFromDate(), 
					this.dateRangePanel.getToDate(), com.fenvolio.propsbs.context.AppContext.current.branch));
			this.withdrawalsTotal.setItems(CajaDet.getTotalsByType("retirement", this.dateRangePanel.getFromDate(), 
					this.dateRangePanel.getToDate(), com.fenvolio.propsbs.context.AppContext.current.branch));
			this.expenseTotal.setItems(CajaDet.getTotalsByType("expense", this.dateRangePanel.getFromDate(), 
					this.dateRangePanel.getToDate(), com.fenvolio.propsbs.context.AppContext.current.branch));
			
			// Investment figures take only the branch and no dates, so they do not change with the
			// selected range.
			BigDecimal ballot = Boleta.getBallotInvestment(com.fenvolio.propsbs.context.AppContext.current.branch);
			BigDecimal garments = Boleta.getGarmentInvestment(com.fenvolio.propsbs.context.AppContext.current.branch);
			BigDecimal foreignExchange = MonedaDet.getInvestment(com.fenvolio.propsbs.context.AppContext.current.branch);
			// Total investment is the plain sum of the three parts before rounding. For example,
			// 100.004 + 50.004 + 0 gives 150.008, shown as 150.01, while the parts show 100.00 and
			// 50.00.
			BigDecimal totalInvestment = ballot.add(garments).add(foreignExchange);
			this.investmentLabel.setText(totalInvestment.setScale(2, RoundingMode.HALF_UP).toString());
			this.ballotLabel.setText(ballot.setScale(2, RoundingMode.HALF_UP).toString());
			this.garmentsLabel.setText(garments.setScale(2, RoundingMode.HALF_UP).toString());
			this.foreignExchangeLabel.setText(foreignExchange.setScale(2, RoundingMode.HALF_UP).toString());
			this.recoveryByPaymentLabel.setText(Boleta.getRecoveryByPayment(this.dateRangePanel.getFromDate(),
					this.dateRangePanel.getToDate(), com.fenvolio.propsbs.context.AppContext.current.branch).setScale(2, RoundingMode.HALF_UP).toString());
			this.recoverySaleLabel.setText(Boleta.getRecoveryBySale(this.dateRangePanel.getFromDate(),
					this.dateRangePanel.getToDate(), com.fenvolio.propsbs.context.AppContext.current.branch).setScale(2, RoundingMode.HALF_UP).toString());
			
			// Profit figures stay unrounded until display, so the utility total is summed at full
			// precision.
			BigDecimal exchangeProfit = MonedaDet.getProfit(this.dateRangePanel.getFromDate(), 
					this.dateRangePanel.getToDate(), com.fenvolio.propsbs.context.AppContext.current.branch);
			BigDecimal countersignProfit = Boleta.getCountersignProfit(this.dateRangePanel.getFromDate(), 
					this.dateRangePanel.getToDate(), com.fenvolio.propsbs.context.AppContext.current.branch);
			BigDecimal paidProfit = Boleta.getPaidProfit(this.dateRangePanel.getFromDate(), 
					this.dateRangePanel.getToDate(), com.fenvolio.propsbs.context.AppContext.current.branch);
			BigDecimal soldProfit = Boleta.getSoldProfit(this.dateRangePanel.getFromDate(), 
					this.dateRangePanel.getToDate(), com.fenvolio.propsbs.context.AppContext.current.branch);
			// Utility is the sum of the four profit lines; for example, 10 + 5 + 2.5 + 0 gives
			// 17.50 once scaled to two decimals.
			BigDecimal totalProfit = exchangeProfit.add(countersignProfit).add(paidProfit).add(soldProfit);
			this.utilityLabel.setText(totalProfit.setScale(2, RoundingMode.HALF_UP).toString());
			this.foreignExchangeIncomeLabel.setText(exchangeProfit.setScale(2, RoundingMode.HALF_UP).toString());
			this.countersignBallotLabel.setText(countersignProfit.setScale(2, RoundingMode.HALF_UP).toString());
			this.paidBallotLabel.setText(paidProfit.setScale(2, RoundingMode.HALF_UP).toString());
			this.soldBallotLabel.setText(soldProfit.setScale(2, RoundingMode.HALF_UP).toString());
		} catch(AppException ex) {
			// Shows the error against this frame's root pane instead of propagating it.
			ExMessage.show(rootPane, ex);
		}
	}

	@Override
	public List<FilterField> getFields() {
		return null;
	}

	@Override
	public List<ComboItem> getValues(int type) {
		return null;
	}

	@Override
	public List<FilterCondition> getFilters() {
		return null;
	}

	@Override
	public CellInfo getOptionPanel(int conditionIndex) {
		return null;
	}

	@Override
	public ValueLabel getLabel() {
		return null;
	}

}
