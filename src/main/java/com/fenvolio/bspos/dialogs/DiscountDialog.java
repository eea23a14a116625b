/*
 * Collects a discount either as a percentage or as a fixed amount. The constructor chosen fixes
 * the mode. With a unit price the discount is per product and both radio buttons are live; without
 * one it covers the sale and only percent can be picked. confirm parses the trimmed text into
 * discountValue and checks it against the mode's limits. On any failure it shows a translated
 * message and returns without calling super.confirm. Callers read getDiscountValue and
 * isPercentSelected, or their aliases.
 */
package com.fenvolio.bspos.dialogs;

import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.RadioButton;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Message;

import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public class DiscountDialog extends BaseDialog {
	
	/**
	 * Null selects the sale-wide mode; otherwise it is the cap for a fixed-amount discount. Being
	 * final, the mode cannot change after construction.
	 */
	private final BigDecimal unitPrice;
	/**
	 * Null until confirm parses a non-empty entry, and set before the range checks run.
	 */
	private BigDecimal discountValue;
    private ActionButton acceptButton;
    private RadioButton dollarButton;
    /**
     * Keeps the two radio buttons mutually exclusive, with percent selected from the start.
     */
    private ButtonGroup buttonGroup;
    private ActionButton cancelButton;
    private NumericField amountField;
    private JToolBar.Separator separator;
    private JToolBar toolBar;
    private CaptionLabel2 titleLabel;
    private RadioButton percentButton;
    private CaptionLabel headingLabel;

    /**
     * Sale-wide form: with no unit price, initialize disables the fixed-amount option.
     */
    public DiscountDialog()
    {
    	unitPrice = null;
    	
    	initialize();
    }
    
	/**
	 * Per-product form: unitPrice bounds a fixed-amount discount in confirm.
	 */
	public DiscountDialog(BigDecimal unitPrice) 
	{
		this.unitPrice = unitPrice;
		
		initialize();
	}

    private void initialize()
    {
        buildComponents();
        
        // without a unit price the discount applies to the whole sale, so a fixed amount is not offered
        if(this.unitPrice == null)
		{
        	// Disabled rather than removed. Percent is already selected, so it stays the only
        	// choice.
        	this.dollarButton.setEnabled(false);
        	this.headingLabel.setText("discount by sale");
		}
        else
        	this.headingLabel.setText("discount by product");

        // Translation runs after the heading text is chosen, so the mode's heading is translated
        // too.
        Basic.translateComponents(getComponents());
        
        // Packs again after translation so the window fits the texts as they now stand.
        pack();
        
        this.setLocationRelativeTo(null);
        finishInitialization();
    }
    
    private void buildComponents() 
    {   
        buttonGroup = new ButtonGroup();
        titleLabel = new CaptionLabel2();
        amountField = new NumericField();
        percentButton = new RadioButton();
        dollarButton = new RadioButton();
        headingLabel = new CaptionLabel();
        toolBar = new javax.swing.JToolBar();
        acceptButton = new ActionButton();
        separator = new javax.swing.JToolBar.Separator();
        cancelButton = new ActionButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        titleLabel.setText("discount:");

        amountField.setText("numericFieldC1");

        buttonGroup.add(percentButton);
        // Percent is the default, which also leaves a valid choice when the dollar button is
        // disabled.
        percentButton.setSelected(true);
        percentButton.setText("%");

        buttonGroup.add(dollarButton);
        dollarButton.setText("$");

        headingLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        headingLabel.setText("discount");

        toolBar.setRollover(true);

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
        toolBar.add(separator);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
        	
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel(evt);
            }
        });
        toolBar.add(cancelButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Top to bottom: a right-aligned toolbar, a full-width centred heading, then one input
        // row. That row holds the caption, a 100-pixel amount field and the two radio buttons,
        // with a stretchable trailing gap taking spare width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(amountField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(percentButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dollarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(headingLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(headingLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(percentButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dollarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
        );

        pack();
    }
    
    @SuppressWarnings("unused")
	private void onCancel(java.awt.event.ActionEvent evt)
    {                                         
    	cancel();
    }                                        

    @SuppressWarnings("unused")
	private void onAccept(java.awt.event.ActionEvent evt) 
    {                                         
    	confirm();
    }
    
    /**
     * Returns the last parsed value, which is null before any confirm with non-empty text.
     */
    public BigDecimal getDiscountValue() {
		return discountValue;
	}
    
    /**
     * Reads the radio button at call time rather than a value captured by confirm.
     */
    public boolean isPercentSelected() {
    	
    	return this.percentButton.isSelected();
    }

    /** Alias de {@link #isPercentSelected()}. */
    public boolean isPercentage() {
        return isPercentSelected();
    }

    /** Alias de {@link #getDiscountValue()}. */
    public BigDecimal getAmount() {
        return getDiscountValue();
    }

    /*
     * (non-Javadoc)
     * @see com.fenvolio.propsui.dialog.BaseDialog#confirm()
     */
    protected void confirm()
    {
    	// trim lets surrounding spaces through, and text that is blank after trimming is refused
    	// with a message.
    	String valueText = this.amountField.getText().trim();
    	
    	if(valueText.isEmpty())
		{
    		JOptionPane.showMessageDialog(this.rootPane, Message.INSTANCE.translate("entry a discount"));
			return;
		}
    	
		// Stored before the checks because they read it through getDiscountValue.
		this.discountValue = new BigDecimal(valueText);
		
		if(this.percentButton.isSelected())
		{
			// Upper bound only, and 99 itself is allowed: an entry of 99 passes, while 99.5
			// compares greater and is refused.
			if(this.getDiscountValue().compareTo(new BigDecimal(99)) > 0)
			{
				JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("range discount percentage"));
				return;
			}
		}
		
		// The fixed-amount limit applies only in per-product mode. With a unit price of 25.00, an
		// entry of 30 is refused and 25 passes.
		if(this.unitPrice != null)
		{
			if(this.dollarButton.isSelected())
	    	{
	    		if(this.getDiscountValue().compareTo(this.unitPrice) > 0)
	    		{
	    			// The unit price is passed as the message argument so the shown text can state
	    			// the limit.
	    			JOptionPane.showMessageDialog(rootPane ,
	    					Message.INSTANCE.format("range discount amount", new Object[]{this.unitPrice.toString()}));
	    			return;
	    		}
	    	}
		}
		
    	// Reached only when every check that applies has passed.
    	super.confirm();
    }

	@Override
	protected String getTitleText()
	{
		// Title text for the BaseDialog hook.
		return Basic.INSTANCE.translate("discount");
	}
}
