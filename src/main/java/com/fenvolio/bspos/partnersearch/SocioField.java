/*
 * Swing panel that lets the user pick one Socio and shows its id in a text field and its nombre in
 * a label, next to a "+" button. A Socio can be chosen in four ways: typing a number and pressing
 * Enter (Socio.findById), typing other text and pressing Enter or pressing F3 (SocioSearchDialog,
 * prefilled with that text or empty), clicking the button (SocioDialog), or calling setSocio. Each
 * path that assigns a Socio then calls refreshDisplay, which rewrites the field and label and
 * notifies the registered SelectionListener.
 */
package com.fenvolio.bspos.partnersearch;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.partner.SocioDialog;
import com.fenvolio.propsbs.persist.Socio;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

/**
 * Componente de campo de socio con búsqueda.
 * Permite buscar socios por ID; un campo vacío deja el socio sin asignar.
 */
public class SocioField extends JPanel {
    
    /**
     * Current selection; null means none, which is shown as an empty field and "..." in the label.
     */
    private Socio socio;
    /**
     * At most one listener is kept, and setListener replaces it; while it is null, refreshDisplay
     * notifies nobody.
     */
    private SelectionListener listener;
    
    public SocioField() {
        initialize();
    }
    
    private void initialize() {
        // Must run first, because the bindings below attach to textField, which buildComponents
        // creates.
        this.buildComponents();
        
        textField.setName("NOT ENTER ACTION");
        // Pressing F3 while the field has focus opens SocioSearchDialog with an empty search and
        // ignores any typed text.
        KeyStroke key = KeyStroke.getKeyStroke("F3");
        AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                searchSocio("");
            }
        };
        String name = "search";
        textField.getInputMap(WHEN_FOCUSED).put(key, name);
        textField.getActionMap().put(name, action);
        // Selecting all text on focus lets a newly typed id replace the old one instead of being
        // appended to it.
        textField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                textField.selectAll();
            }
        });
        
        textField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    lookupById();
                }
            }
        });
    }
    
    /**
     * Lays out a single row: the button, a text field fixed at 80 pixels wide, and the label,
     * which takes all the remaining width; all three are centred vertically.
     */
    private void buildComponents() {
        searchButton = new ActionButton2();
        infoLabel = new ValueLabel();
        textField = new TextField();
        
        searchButton.setText("+");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSearchClicked(e);
            }
        });
        
        infoLabel.setText("...");
        
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(textField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(infoLabel, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }
    
    /**
     * The selection is read as soon as setVisible returns; when it is null, the current Socio and
     * the display stay unchanged.
     */
    private void onSearchClicked(ActionEvent e) {
        SocioDialog diag = new SocioDialog();
        diag.setVisible(true);
        if (diag.getSelected() != null) {
            setSocio((Socio) diag.getSelected());
        }
    }
    
    /**
     * Resolves the typed text. Blank text clears the selection. A parseable integer such as "42"
     * loads Socio.findById(42). Anything else, such as "ana" or "42a", makes parseInt throw, and
     * the search dialog opens prefilled with that text.
     */
    private void lookupById() {
        try {
            if (textField.isBlank()) {
                socio = null;
            } else {
                try {
                    socio = Socio.findById(Integer.parseInt(textField.getText()));
                } catch (NumberFormatException ex) {
                    // If the search returns nothing, socio keeps its previous value, and the
                    // refresh below writes that value over the typed text.
                    searchSocio(textField.getText());
                }
            }
            // Runs on every path that throws no AppException, so the listener is notified even
            // when the selection did not change; after a successful search it has already been
            // notified once inside searchSocio.
            refreshDisplay();
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
    }
    
    /**
     * Only a non-null selected value replaces socio and triggers a refresh; dismissing the dialog
     * leaves the selection, the text and the listener untouched.
     */
    private void searchSocio(String initialSearch) {
        SocioSearchDialog searchDialog = new SocioSearchDialog(initialSearch);
        searchDialog.setVisible(true);
        if (searchDialog.getSelectedValue() != null) {
            socio = (Socio) searchDialog.getSelectedValue();
            refreshDisplay();
        }
    }
    
    /**
     * The field and label are written before the listener runs, so the listener sees the new state
     * through getSocio and the text field.
     */
    private void refreshDisplay() {
        if (socio != null) {
            textField.setText(String.valueOf(socio.getId()));
            infoLabel.setText(socio.getNombre());
        } else {
            textField.setText("");
            infoLabel.setText("...");
        }
        
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }
    
    /**
     * Passing null clears the selection; the listener is notified on every call, even when the
     * same Socio is set again.
     */
    public void setSocio(Socio socio) {
        this.socio = socio;
        this.refreshDisplay();
    }
    
    public Socio getSocio() {
        return socio;
    }
    
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
    
    public void focusField() {
        textField.requestFocusInWindow();
    }
    
    public Boolean getButtonVisible() {
        return buttonVisible;
    }
    
    /**
     * Stores the flag and shows or hides the "+" button; getButtonVisible returns null until this
     * method has been called.
     */
    public void setButtonVisible(Boolean value) {
        this.buttonVisible = value;
        searchButton.setVisible(value);
    }
    
    /**
     * Exposes the inner field; text written to it changes socio only when Enter runs lookupById.
     */
    public TextField getTextField() {
        return textField;
    }
    
    // Variables
    private ActionButton2 searchButton;
    private ValueLabel infoLabel;
    private TextField textField;
    private Boolean buttonVisible;
}
