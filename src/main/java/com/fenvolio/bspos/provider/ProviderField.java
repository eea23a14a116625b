/*
 * Swing panel for picking one Proveedor in three ways: typing its numeric id, pressing F3 (or
 * typing non-numeric text) to open ProviderSearchDialog, or clicking the "+" button, which opens a
 * ProviderDialog. Each path stores the choice in the provider field and calls refreshDisplay. That
 * method rewrites the code field and name label from the field, then notifies the one registered
 * ValueChangeListener. The constructor must build the components in initLayout before
 * initListeners attaches key, focus and action handlers to them.
 */
package com.fenvolio.bspos.provider;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.purchase.provider.ProviderDialog;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.components.TextField;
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

public class ProviderField extends JPanel
{
    /**
     * There is a single listener slot: setChangeListener or setListener replaces any earlier
     * listener, and null turns notification off.
     */
    private ValueChangeListener changeListener;
    /**
     * Holds the currently selected provider, or null when none is selected; refreshDisplay treats
     * null as the empty state.
     */
    private Proveedor           provider;
    private ActionButton2       searchButton;
    private ValueLabel          nameLabel;
    private TextField           codeField;
    /**
     * Boxed, so it stays null until setSearchVisible is first called, and the getter returns null
     * until then.
     */
    private Boolean             searchVisible;

    
    public ProviderField()
    {
        initListeners();
    }
    
    /**
     * Calls initLayout first because every handler below is attached to codeField, which is
     * created there; reversing the order would dereference a null field.
     */
    private void initListeners()
    {
        initLayout();
        codeField.setName("NOT ENTER ACTION");
        // F3 pressed while the code field has focus opens the search dialog with an empty filter.
        // It is wired through the field's input and action maps under the key "search".
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
        String action = "search";
        AbstractAction escapeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                openSearchDialog("");
            }
        };
        codeField.getInputMap(WHEN_FOCUSED).put(escapeKey, action);
        codeField.getActionMap().put(action, escapeAction);
        
        // Selecting all text on focus lets a newly typed code overwrite the previous one without
        // clearing it first.
        codeField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent arg0)
            {
                codeField.selectAll();
            }
        });
        
        codeField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent arg0) {
                if(arg0.getKeyCode()==KeyEvent.VK_ENTER)
                    onCodeEntered();
            }
        });
    }

    private void initLayout()
    {
        searchButton = new ActionButton2();
        nameLabel = new ValueLabel();
        codeField = new TextField();

        searchButton.setText("+");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSearchClicked(evt);
            }
        });

        nameLabel.setText("...");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(codeField, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(codeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    /**
     * Only a non-null dialog result replaces the provider; closing the dialog without a result
     * keeps the current one and fires no change event.
     */
    private void onSearchClicked(ActionEvent evt)
    {
         ProviderDialog provDialog = new ProviderDialog();
         provDialog.setVisible(true);
         if(provDialog.getResult()!=null)
         {
             setProvider(((Proveedor)provDialog.getResult()));
         }
    }

    /**
     * Resolves the typed text: empty text clears the provider, digits are looked up by id, and
     * anything else opens the search dialog prefilled with the text. For example, "42" calls
     * Proveedor.findById(42), while "acme" opens ProviderSearchDialog("acme"). An AppException
     * from the lookup is shown as an error, and the provider is left unchanged.
     */
    private void onCodeEntered()
    {
        try
        {
            if(codeField.isEmpty())
            {
                provider = null;
            }
            
            else
            {
                try
                {
                    // Busca por id
                    provider = Proveedor.findById(Integer.parseInt(codeField.getText()));
                }
                catch(NumberFormatException ne)
                {
                    // Si el codigo no es numerico le pasa al dialogo de busquedas
                    openSearchDialog(codeField.getText());
                }
            }

            // Runs on every path, including after the search dialog, which has already refreshed
            // once when a row was picked. If that dialog returns no selection, this call rewrites
            // the code field from the previous provider, or empties it.
            refreshDisplay();
        }
        catch(AppException ex)
        {
            ExMessage.showError(this, ex);
        }
        
    }

    /**
     * Reads the selection as soon as setVisible returns; a null selection leaves provider
     * untouched and skips the refresh here.
     */
    private void openSearchDialog(String defaultText)
    {
        ProviderSearchDialog search = new ProviderSearchDialog(defaultText);
        search.setVisible(true);

        if(search.getSelected()!=null)
        {
            provider = (Proveedor)search.getSelected();
            refreshDisplay();
        }
    }

    /**
     * Fires the listener after every refresh, whether or not the value actually changed; a null
     * provider shows an empty code and "..." as the name.
     */
    protected void refreshDisplay()
    {
        if(provider!=null)
        {            
            codeField.setText(String.valueOf(provider.getId()));
            nameLabel.setText(provider.toString());
            nameLabel.setToolTipText(provider.toString());
            
        }
        else
        {
            codeField.setText("");
            nameLabel.setText("...");
        }
        
        if(changeListener!=null)
            changeListener.onValueChanged();
    }

    public Proveedor getProvider() {
        return provider;
    }

    /**
     * Programmatic setter; it also fires the change listener through refreshDisplay.
     */
    public void setProvider(Proveedor provider) {
        this.provider = provider;
        refreshDisplay();
    }

    public Boolean getSearchVisible() {
        return searchVisible;
    }

    /**
     * Expects a non-null value, because searchButton.setVisible takes a primitive boolean and the
     * argument is unboxed.
     */
    public void setSearchVisible(Boolean searchVisible) {
        this.searchVisible = searchVisible;
        searchButton.setVisible(searchVisible);
    }

    /** Con edicion, el boton "+" da de alta proveedores; sin ella solo se eligen. */
    public void setEditMode(boolean editMode) {
        setSearchVisible(editMode);
    }

    public void setChangeListener(ValueChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /** Alias de {@link #setChangeListener(ValueChangeListener)}. */
    public void setListener(ValueChangeListener changeListener) {
        setChangeListener(changeListener);
    }

    public TextField getCodeField() {
        return codeField;
    }
    
    /**
     * Only requests focus; the focus listener then selects the field's text.
     */
    public void focusCodeField()
    {
        codeField.requestFocusInWindow();
    }
    
    /**
     * Returns the same component as getCodeField.
     */
    public TextField getCodeComponent()
    {
        return codeField;
    }
    

}
