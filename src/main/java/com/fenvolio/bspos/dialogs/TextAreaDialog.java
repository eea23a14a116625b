/*
 * Prompts for text entered through an on-screen VirtualKeyboard, under a bold message line. The
 * dialog passes itself to the keyboard as its SelectionListener, and onEnter leads to confirm,
 * which sets accepted to true and disposes. show and update reset accepted to false, and closing
 * the window sets it false again. getText returns the keyboard text trimmed.
 */
package com.fenvolio.bspos.dialogs;

import com.fenvolio.bspos.dialogs2.SelectionListener;
import com.fenvolio.bspos.dialogs2.VirtualKeyboard;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class TextAreaDialog extends BaseDialog implements PromptDialog, SelectionListener {

    /**
     * Used as the keyboard's maximum text length until setColumns replaces it.
     */
    private static final int DEFAULT_WIDTH = 120;

    private VirtualKeyboard inputArea;
    private JLabel messageLabel;

    public TextAreaDialog()
    {
        initialize();
    }

    private void initialize()
    {
    	this.inputArea = new VirtualKeyboard(this);
    	this.inputArea.setMaxLength(DEFAULT_WIDTH);
        // A single space rather than empty text keeps the label one line high, so the layout does
        // not jump.
        this.messageLabel = new JLabel(" ", SwingConstants.LEFT);
        this.messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
        this.messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 6, 8));

        getContentPane().setLayout(new BorderLayout(0, 4));
        getContentPane().add(this.messageLabel, BorderLayout.NORTH);
        getContentPane().add(this.inputArea, BorderLayout.CENTER);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
        finishInitialization();
        // Registered after finishInitialization. Swing notifies window listeners before it applies
        // DISPOSE_ON_CLOSE.
        addWindowListener(new java.awt.event.WindowAdapter()
		{
            // closing the window counts as not accepted
            @Override
			public void windowClosing(java.awt.event.WindowEvent e)
			{
            	accepted = false;
				super.windowClosing(e);
			}
		});
    }

    /**
     * Needs no handling here; the text is read on demand through getText.
     */
    @Override
    public void onTextChanged(String text)
    {
    }

    @Override
    public void show(String title, String label, String value)
    {
        // Reset for each prompt so an earlier confirm does not count for this one.
        this.accepted = false;
        // A blank or null title falls back to getTitleText.
        applyTitle(title);
        this.messageLabel.setText(translate(label));
        this.inputArea.setText(value);
        this.inputArea.setEnabled(true);
        this.inputArea.getTextField().requestFocusInWindow();
    }

    /** Alias de {@link #show(String, String, String)}. */
    public void prepare(String title, String label, String value)
    {
        show(title, label, value);
    }

    /**
     * Like show, but uses the title and label as given without translation. A null title becomes
     * empty and a blank label becomes a single space.
     */
    public void update(String title, String label, String value)
    {
        this.accepted = false;
        setTitle(title != null ? title : "");

        if(label == null || label.isBlank())
            this.messageLabel.setText(" ");
        else
            this.messageLabel.setText(label);


        this.inputArea.setText(value);
        this.inputArea.setEnabled(true);
        this.inputArea.getTextField().requestFocusInWindow();
    }

    public void setColumns(int columns)
    {
    	// Replaces the maximum length set from DEFAULT_WIDTH at construction.
    	this.inputArea.setMaxLength(columns);
    }

    @Override
    public String getText()
    {
        // Trimmed, so a value of "  abc " comes back as "abc".
        return this.inputArea.getText().trim();
    }

    @Override
	protected void confirm()
    {
    	this.accepted = true;
        dispose();
    }

    @Override
    public void onEnter()
    {
        confirm();
    }

    @Override
    protected String getTitleText()
    {
        return Basic.INSTANCE.translate("recover");
    }

    private void applyTitle(String title)
    {
        if(title == null || title.isBlank())
        {
            setTitle(getTitleText());
            return;
        }

        setTitle(translate(title));
    }

    // falls back to the raw text when no translation is available
    private String translate(String raw)
    {
        // Blank input yields a space, matching the message label's empty state; applyTitle never
        // reaches this case because it checks for blank first.
        if(raw == null || raw.isBlank())
            return " ";

        try
        {
            return Basic.INSTANCE.translate(raw);
        }
        catch(RuntimeException ignored)
        {
            return raw;
        }
    }
}
