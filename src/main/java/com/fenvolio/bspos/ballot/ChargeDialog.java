/*
 * Dialog that lets the user pick a number of days and shows the loan, interest, IVA and total
 * charge for that span, all taken from the supplied ChargeCalculator. Construction builds the
 * widgets, fills in the fixed loan amount, styles and centers the window, then computes the first
 * figures. Each spinner change recomputes them. Pressing accept sets the inherited accepted flag
 * and disposes the dialog, after which callers can still read the chosen span through getDays.
 */
package com.fenvolio.bspos.ballot;

import com.fenvolio.propsbs.service.charge.ChargeCalculator;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import javax.swing.GroupLayout;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public class ChargeDialog extends BaseDialog {
	/**
	 * Supplies the ballot and the per-day figures. It is read on every refresh, so it must be set
	 * before initialize runs.
	 */
	private ChargeCalculator calculator;
	private CaptionLabel2 chargeLabel;
	private CaptionLabel2 daysLabel;
	private CaptionLabel2 ivaLabel;
	private CaptionLabel2 interestLabel;
	private CaptionLabel2 loanLabel;
	private ActionButton acceptButton;
	private JToolBar toolBar;
	/**
	 * Holds the day count; its model limits it to whole numbers from 1 upward, starting at 7.
	 */
	private SpinnerField daysSpinner;
	private ValueLabel chargeValue;
	private ValueLabel interestValue;
	private ValueLabel ivaValue;
    private ValueLabel loanValue;
	
	/**
	 * The calculator is stored before initialize because initialize already calls refresh, which
	 * queries it.
	 */
	public ChargeDialog(ChargeCalculator calculator) {
		this.calculator = calculator;
		initialize();
	}
	
	private void initialize() {
		buildLayout();
		// The loan does not depend on days, so it is written once here instead of in refresh.
		// buildLayout must have run first, or loanValue would still be null.
		this.loanValue.setText(this.calculator.getBallot().getLoan().toString());
		// Styling runs before pack so any size changes it makes are counted.
		Basic.styleComponents(getComponents());
		this.pack();
        // Passing null centers the window on the screen.
        this.setLocationRelativeTo(null);
        // Replaces the dots with the figures for the default 7 days.
        refresh();
	}
	
	private void buildLayout() {
        daysLabel = new CaptionLabel2();
        daysSpinner = new SpinnerField();
        loanLabel = new CaptionLabel2();
        interestLabel = new CaptionLabel2();
        loanValue = new ValueLabel();
        interestValue = new ValueLabel();
        ivaLabel = new CaptionLabel2();
        ivaValue = new ValueLabel();
        chargeLabel = new CaptionLabel2();
        chargeValue = new ValueLabel();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();

        // Closing through the window frame disposes the dialog without setting accepted, unlike
        // the accept button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        daysLabel.setText("days:");

        // The arguments are initial 7, minimum 1, no maximum (null) and step 1. With Integer
        // values, getValue returns an Integer, so the cast in getDays holds.
        daysSpinner.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(7), Integer.valueOf(1), null, Integer.valueOf(1)));
        // Each committed value change, whether from the arrows or from typing, triggers a full
        // refresh of the computed labels.
        daysSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                onDaysChanged(evt);
            }
        });

        loanLabel.setText("loan:");

        interestLabel.setText("interest:");

        // The dots are shown until initialize writes the ballot's loan.
        loanValue.setText("...");

        interestValue.setText("...");

        ivaLabel.setText("iva:");

        ivaValue.setText("...");

        chargeLabel.setText("charge:");

        chargeValue.setText("...");

        toolBar.setRollover(true);

        // Not focusable, so clicking it does not take keyboard focus away from the spinner.
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        acceptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        // Labels sit right-aligned in one column and values left-aligned in the next, with the
        // toolbar across the top. The vertical group stacks five label-value rows 18 pixels apart
        // below a 35-pixel toolbar.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(chargeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(daysLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(loanLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(interestLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ivaLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(ivaValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(chargeValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(daysSpinner, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                    .addComponent(loanValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(interestValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(daysLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(daysSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(loanLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(loanValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(interestLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(interestValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ivaValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(chargeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(chargeValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
        );

        // This pack sizes the bare layout; initialize packs again after styling.
        pack();
	}

    private void onDaysChanged(javax.swing.event.ChangeEvent evt) {
    	refresh();
    }

    private void onAccept(java.awt.event.ActionEvent evt) {
    	// Flag inherited from BaseDialog; in this code only this path sets it to true before
    	// closing.
    	accepted = true;
    	close();
    }	
    
	/**
	 * Disposes the window; the accepted flag and the spinner value stay readable afterwards.
	 */
	protected void close() {
		dispose();		
	}
	
	protected String getDialogTitle() {
		return Basic.bundle.text("charge days");
	}

	/**
	 * The cast relies on the SpinnerNumberModel built with Integer values in buildLayout.
	 */
	public Integer getDays() {
		return (Integer)daysSpinner.getValue();
	}
	
	/**
	 * Recomputes the three day-dependent figures from the calculator. Moving the spinner from 7 to
	 * 8 re-queries interest, IVA and charge for 8 days, while the loan label keeps the value set
	 * in initialize.
	 */
	private void refresh() {
		Integer days = getDays();
		this.interestValue.setText(calculator.getInterest(days).toString());
		this.ivaValue.setText(calculator.getIva(days).toString());
		// Reads the spinner again; on the event thread this is the same value held in days.
		this.chargeValue.setText(calculator.getCharge((Integer)daysSpinner.getValue()).toString());
	}

}
