/*
 * Shows an on-screen keypad that builds a decimal quantity as text in a numeric field and returns
 * it as a BigDecimal through the PriceUpdater methods. A caller first calls setEntry, which raises
 * the ready flag, sets the title and clears the field, and then shows the dialog. Digit, decimal
 * and backspace presses arrive as mouse presses and edit the field text, and onKeyClicked limits
 * that text to ten integer digits and two decimals. The accept button runs confirm, which hides
 * the dialog but keeps the ready flag, while hideDialog lowers it, so a caller can check the flag
 * before reading getAmount.
 */
package com.fenvolio.bspos.sale.ui;

import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Message;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class QuantityDialog extends BaseDialog implements PriceUpdater {

    /**
     * Spans the full keypad width at the bottom and triggers confirm through an action listener,
     * unlike the keypad buttons, which react to mouse presses.
     */
    private ActionButton acceptButton;
    private ActionButton backspaceButton;
    /**
     * Holds the quantity being typed; its text is the only state the keypad edits, and getAmount
     * reads the value back from it.
     */
    private NumericField entryField;
    private ActionButton decimalButton;
    private ActionButton digit8Button;
    private ActionButton digit5Button;
    private ActionButton digit4Button;
    private ActionButton digit9Button;
    private ActionButton digit1Button;
    private ActionButton digit7Button;
    private ActionButton digit6Button;
    private ActionButton digit3Button;
    private ActionButton digit2Button;
    private ActionButton digit0Button;

    public QuantityDialog() {
        initialize();
    }

    /**
     * Builds the components first because every later step uses the button fields. Touch styling
     * is applied only when a touch configuration is present, and pack runs after Basic.localize so
     * the dialog is sized to the texts as they stand after localization.
     */
    private void initialize() {
        buildComponents();
        if (AppContext.touchConfig != null) {
            entryField.enableTouchMode();
            backspaceButton.applyTouchStyle();
            digit1Button.applyTouchStyle();
            digit2Button.applyTouchStyle();
            digit3Button.applyTouchStyle();
            digit4Button.applyTouchStyle();
            digit5Button.applyTouchStyle();
            digit6Button.applyTouchStyle();
            digit7Button.applyTouchStyle();
            digit8Button.applyTouchStyle();
            digit9Button.applyTouchStyle();
            digit0Button.applyTouchStyle();
            decimalButton.applyTouchStyle();
        }
        Basic.localize(this.getComponents());
        pack();
        // Passing null centers the dialog on the screen.
        setLocationRelativeTo(null);
        installKeyBindings();
        // One listener serves all ten digit buttons and the decimal button, and onKeyClicked tells
        // them apart by the event's source component; the buttons react when pressed, not on a
        // completed click.
        MouseAdapter mouseListener = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                onKeyClicked(e);
            }
        };
        // The backspace button gets its own listener, which drops the last character.
        MouseAdapter mouseListener1 = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                backspace();
            }
        };
        digit1Button.addMouseListener(mouseListener);
        digit2Button.addMouseListener(mouseListener);
        digit3Button.addMouseListener(mouseListener);
        digit4Button.addMouseListener(mouseListener);
        digit5Button.addMouseListener(mouseListener);
        digit6Button.addMouseListener(mouseListener);
        digit7Button.addMouseListener(mouseListener);
        digit8Button.addMouseListener(mouseListener);
        digit9Button.addMouseListener(mouseListener);
        digit0Button.addMouseListener(mouseListener);
        decimalButton.addMouseListener(mouseListener);
        backspaceButton.addMouseListener(mouseListener1);
    }

    /**
     * Empties the field and gives it keyboard focus, so typing goes to the field right after
     * setEntry.
     */
    protected void clearEntry() {
        entryField.setText("");
        entryField.requestFocusInWindow();
    }

    /**
     * Appends the pressed key to a local copy of the trimmed field text and writes the copy back
     * only if it passes the length rules below, so a rejected key leaves the field unchanged.
     */
    private void onKeyClicked(MouseEvent e) {
        String entrada = entryField.getText().trim();
        String[] items = null;
        String decimales = null;
        String entero = null;

        // Matches the source against each button in turn; a decimal press when the text already
        // has a point appends nothing, and the text is then written back as it was.
        if (e.getComponent().equals(digit1Button))
            entrada += "1";
        else if (e.getComponent().equals(digit2Button))
            entrada += "2";
        else if (e.getComponent().equals(digit3Button))
            entrada += "3";
        else if (e.getComponent().equals(digit4Button))
            entrada += "4";
        else if (e.getComponent().equals(digit5Button))
            entrada += "5";
        else if (e.getComponent().equals(digit6Button))
            entrada += "6";
        else if (e.getComponent().equals(digit7Button))
            entrada += "7";
        else if (e.getComponent().equals(digit8Button))
            entrada += "8";
        else if (e.getComponent().equals(digit9Button))
            entrada += "9";
        else if (e.getComponent().equals(digit0Button))
            entrada += "0";
        else if (e.getComponent().equals(decimalButton) && (!entrada.contains(".")))
            entrada += ".";
        
        // Without a point the text may hold at most ten digits, so an eleventh digit press is
        // ignored.
        if(!entrada.contains(".")){
            if (entrada.length() <= 10) {
                entryField.setText(entrada);
            }
        }

        // The lookahead split keeps the point with the fraction, so "12.34" gives "12" and ".34";
        // the limit of three on the fraction therefore allows two decimals, and "12.345" is
        // rejected.
        if (entrada.contains(".") && entrada.length() != 1) {
            items = entrada.split("(?=\\.)");
            entero = items[0];
            decimales = items[1];
            if (entero.length() <= 10 && decimales.length() <= 3) {
                entryField.setText(entrada);
            }
        } else if (entrada.contains(".") && entrada.length() == 1) {
            entrada = "0" + entrada;
            if(entrada.length()<=3)
            entryField.setText(entrada);
        }

    }

    /**
     * Removes the last character of the trimmed text; on an empty field it does nothing.
     */
    private void backspace() {
        String entrada = entryField.getText().trim();
        if (!entrada.isEmpty()) {
            entryField.setText(entrada.substring(0, entrada.length() - 1));
        }
    }

    /**
     * Reads the value through the numeric field rather than parsing the text here.
     */
    @Override
    public BigDecimal getAmount() {
        return entryField.getDecimalValue();
    }

    /**
     * Lowers the ready flag before hiding, so a caller that checks isReady after the dialog closes
     * this way does not apply the amount.
     */
    @Override
    protected void hideDialog() {
        ready = false;
        setVisible(false);
    }

    /**
     * Refuses a lone point and shows a translated message while the dialog stays open; any other
     * text, including an empty field, hides the dialog with the ready flag still raised by
     * setEntry.
     */
    public void confirm() {
        if (entryField.getText().equals(".")) {
            JOptionPane.showMessageDialog(getRootPane(),
                    Message.messages.translate("entry quantity"));
        } else
            setVisible(false);        
    }

    /**
     * Prepares the dialog for a new entry: q, when given, is a label key translated into the
     * title, and otherwise caption is used as the title as it stands. The field is cleared last,
     * which also replaces the initial text set in buildComponents.
     */
    @Override
    public void setEntry(String caption, String q) {
        ready = true;

        if (q != null) {
            setTitle(Basic.labels.translate(q));
        } else {
            setTitle(caption);
        }
        clearEntry();
    }

    /**
     * Returns the translated label for the "quantity" key.
     */
    protected String getCaption() {
        return Basic.labels.translate("quantity");
    }

    /**
     * Removes the border, background, focus ring and opacity, so only the button's own content is
     * drawn.
     */
    private void styleButton(ActionButton button) {
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setOpaque(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void buildComponents() {

        // Creates every button and the field before the layout, since the group layout below
        // refers to each of them.
        backspaceButton = new ActionButton();
        digit1Button = new ActionButton();
        digit2Button = new ActionButton();
        digit3Button = new ActionButton();
        digit4Button = new ActionButton();
        digit5Button = new ActionButton();
        digit6Button = new ActionButton();
        digit8Button = new ActionButton();
        digit7Button = new ActionButton();
        digit9Button = new ActionButton();
        digit0Button = new ActionButton();
        decimalButton = new ActionButton();
        acceptButton = new ActionButton();
        entryField = new NumericField();

        // Closing the window disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        backspaceButton.setText("<-");

        digit1Button.setText("1");

        digit2Button.setText("2");

        digit3Button.setText("3");

        digit4Button.setText("4");

        digit5Button.setText("5");

        digit6Button.setText("6");

        digit8Button.setText("8");

        digit7Button.setText("7");

        digit9Button.setText("9");

        digit0Button.setText("0");

        decimalButton.setText(".");

        acceptButton.setText("accept");
        acceptButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAcceptClicked(evt);
            }
        });

        // setEntry replaces this text through clearEntry before each entry.
        entryField.setText("numericDFieldC1");

        // The horizontal groups set three keypad columns: 1, 4 and 7 first, then 8, 5 and 0, then
        // 6, 9 and the point, with 2 and 3 in their own sequence over columns two and three. The
        // 160-wide field and the backspace button share the top row, and accept spans the whole
        // width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(acceptButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(digit1Button, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                .addComponent(digit4Button, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(digit7Button, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                .addComponent(digit8Button, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                .addComponent(digit5Button, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(digit0Button, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(digit6Button, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(digit9Button, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(decimalButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGroup(layout.createSequentialGroup()
                .addComponent(digit2Button, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(digit3Button, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addGroup(layout.createSequentialGroup()
                .addComponent(entryField, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(backspaceButton, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

        // Rows run top to bottom as field and backspace, 1 2 3, 4 5 6, 7 8 9, 0 and the point,
        // then accept, and each row aligns its members on their baseline.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(backspaceButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(entryField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(digit1Button, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(digit2Button, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(digit3Button, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(digit4Button, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(digit5Button, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(digit6Button, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(digit7Button, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(digit8Button, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(digit9Button, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(digit0Button, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(decimalButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(acceptButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

        // Sizes the dialog to the layout; initialize packs it again after localization.
        pack();
    }

    /**
     * Routes the accept button's action to confirm.
     */
    private void onAcceptClicked(java.awt.event.ActionEvent evt) {
        confirm();
    }
}
