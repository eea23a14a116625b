/*
 * Prompts for one line of free text under a translated caption. initialize builds a toolbar with
 * accept and cancel above a caption and text field, translates the component texts and centres the
 * window. Through PromptDialog, show sets the title, caption and starting value and marks the
 * entry accepted; its aliases setEntry, prepare and setup do the same. Accept only disposes the
 * window. getText then returns the field text as typed, untrimmed.
 */
package com.fenvolio.bspos.dialogs;

import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import javax.swing.GroupLayout;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

/**
 * All widgets are built once in buildComponents, and show reuses them for each prompt.
 */
public class LabelInputDialog extends BaseDialog implements PromptDialog
{
    private ActionButton acceptButton;
    private ActionButton cancelButton;
    private CaptionLabel2 captionLabel;

    private JToolBar.Separator separator;
    private JToolBar toolBar;
    /**
     * No placeholder is set; show fills this field on every call.
     */
    private TextField valueField;

    public LabelInputDialog()
    {
        initialize();
    }
    
    private void initialize() 
    {	
        buildComponents();
        
		// Asks for the question-style frame, which appears only when the look and feel draws
		// window decorations itself.
		rootPane.setWindowDecorationStyle(javax.swing.JRootPane.QUESTION_DIALOG);
        // Follows buildComponents so the caption and button texts exist before translation.
        Basic.translateComponents(getComponents());

        
        // Packs again so the size follows the translated texts.
        pack();
        
        this.setLocationRelativeTo(null);
        finishInitialization();
    }
    
    private void buildComponents() 
    {    	
        valueField = new TextField();
        captionLabel = new CaptionLabel2();
        toolBar = new javax.swing.JToolBar();
        acceptButton = new ActionButton();
        separator = new javax.swing.JToolBar.Separator();
        cancelButton = new ActionButton();

        // The window's close button is not wired to onCancel here; closing it disposes the window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        captionLabel.setText("label:");

        toolBar.setRollover(true);

        // These buttons do not take focus, so typing stays in the value field.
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
        // The 259-pixel preferred gap before the right-aligned toolbar makes the packed dialog
        // wider than the toolbar alone. The value field stretches with the window.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(captionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(valueField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 259, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The toolbar has a preferred height of 35. The caption and field follow 18 pixels below
        // on a shared baseline, with 24 pixels beneath them.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(valueField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(captionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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
    
    
	@Override
	protected void confirm()
	{
		// Only disposes: the text stays in the field for getText, and accepted keeps the value
		// show gave it.
		this.dispose();		
	}

	@Override
	public void show(String title, String label, String value)
	{
		// Marked accepted as soon as the prompt is prepared.
		this.accepted = true;
		this.setTitle(Basic.INSTANCE.translate(title));
    	// The caption is translated and given a trailing colon, so a label "name" shows as its
    	// translation plus ":".
    	this.captionLabel.setText(Basic.INSTANCE.translate(label) +":");
    	
    	// Null becomes an empty field, so a previous prompt's text never carries over.
    	if(value != null)
    		this.valueField.setText(value);
    	else
    		this.valueField.setText("");
	}

	/** Alias de {@link #show(String, String, String)}. */
	public void setEntry(String title, String label, String value)
	{
		show(title, label, value);
	}

	/** Alias de {@link #show(String, String, String)}. */
	public void prepare(String title, String label, String value)
	{
		show(title, label, value);
	}

	/** Alias de {@link #show(String, String, String)}. */
	public void setup(String title, String label, String value)
	{
		show(title, label, value);
	}

	@Override
	public String getText() {
		// Returns the text as typed, untrimmed and without regard to accepted.
		return this.valueField.getText();
	}

	@Override
	protected String getTitleText()
	{
		// Title text for the BaseDialog hook; show sets the shown title directly.
		return Basic.INSTANCE.translate("recover");
	}
}
