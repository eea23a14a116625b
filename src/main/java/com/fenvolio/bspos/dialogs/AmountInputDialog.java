/*
 * Asks the user for one decimal amount. initialize builds the widgets and layout, translates their
 * texts and centres the window. Callers then use the PriceUpdater methods. setEntry sets the
 * translated title and caption, marks the entry accepted and empties the field. getAmount reads
 * the field as a BigDecimal. Accept goes through confirm, which only disposes the window, while
 * cancel is handed to BaseDialog.
 */
package com.fenvolio.bspos.dialogs;

import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.DecimalField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

import javax.swing.GroupLayout;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

/**
 * The widgets are created once in buildComponents and kept for the dialog's life, and setEntry
 * reuses them for each new entry.
 */
public class AmountInputDialog extends BaseDialog implements PriceUpdater
{

    private ActionButton acceptButton;
    private ActionButton cancelButton;
    private CaptionLabel2 captionLabel;

    /**
     * Right-aligned in initialize, and its placeholder text is replaced by setEntry.
     */
    private DecimalField amountField;
	private JToolBar.Separator separator;
    private JToolBar toolBar;


    public AmountInputDialog()
    {
        initialize();
    }
   
    private void initialize() 
    {
        buildComponents();
        
		// Keeps the entered digits against the field's right edge.
		this.amountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Runs after buildComponents so the texts set there, such as "accept" and "cancel", are in
        // place when the components are handed over for translation.
        Basic.translateComponents(getComponents());
        
        // Packs again after translation so the window size follows the texts as they now stand,
        // since buildComponents packed with the untranslated ones.
        pack();
        
        // A null parent centres the dialog on the screen.
        this.setLocationRelativeTo(null);
        // Called last, once layout, size and position are set.
        finishInitialization();
    }
    
    private void buildComponents() 
    {    	
        captionLabel = new CaptionLabel2();
        amountField = new DecimalField();
        toolBar = new javax.swing.JToolBar();
        acceptButton = new ActionButton();
        separator = new javax.swing.JToolBar.Separator();
        cancelButton = new ActionButton();

        // The window's close button is not wired to onCancel here; closing it disposes the window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        captionLabel.setText("label:");

        // Placeholder text only; setEntry clears it before each use.
        amountField.setText("numericDFieldC1");

        toolBar.setRollover(true);

        // These buttons do not take focus, so a click leaves keyboard focus in the amount field.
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

        // The toolbar sits on top, pushed right by a stretchable leading gap. Below it the caption
        // and the field share a row, and the field takes all spare width up to Short.MAX_VALUE.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(captionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(amountField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically the toolbar gets a preferred height of 35, then an 18-pixel gap before the
        // baseline-aligned input row and 24 pixels below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(captionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
        );

        pack();
    }

    @SuppressWarnings("unused")
	private void onAccept(java.awt.event.ActionEvent evt) 
    {                                         
    	confirm();
    }

    @SuppressWarnings("unused")
	private void onCancel(java.awt.event.ActionEvent evt) 
    {                                           
        cancel();
    }

	/**
	 * Reads the field at call time and does not look at accepted.
	 */
	@Override
	public BigDecimal getAmount()
	{
		return this.amountField.getDecimalValue();
	}

	@Override
	public void setEntry(String title, String caption)
	{
		// Both texts pass through translation, and the caption gets a trailing colon, so a caption
		// "price" shows as its translation followed by ":".
		this.setTitle(Basic.INSTANCE.translate(title));
    	this.captionLabel.setText(Basic.INSTANCE.translate(caption) +":");
		// accepted is set when the entry is prepared, and confirm below leaves it unchanged.
		this.accepted = true;
		// Clearing drops the placeholder or the previous amount so each entry starts empty.
		this.amountField.setText("");
		this.amountField.selectAll();
	}

	@Override
	protected void confirm()
	{
		// Accepting only disposes the window, and the typed amount stays in the field for
		// getAmount.
		this.dispose();
	}

	/**
	 * Title text for the BaseDialog hook; setEntry sets the shown title directly.
	 */
	@Override
	protected String getTitleText()
	{
		return Basic.INSTANCE.translate("recover");
	}
}
