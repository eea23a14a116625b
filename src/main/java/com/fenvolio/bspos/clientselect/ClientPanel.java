/*
 * A Swing panel for choosing one Cliente and showing its details: an id field, a "+" button, a
 * name line and optional address, phone and endorsement lines. A client can be chosen in four
 * ways: typing an id and pressing Enter, a name search (F3, or text that is not a number),
 * double-clicking the id field, or the "+" dialog. Each selection path stores the client and calls
 * refresh. refresh redraws the labels from that client and then notifies the single registered
 * ClientChangeListener. The visibility flags decide which lines are shown and filled, and many of
 * the public methods are aliases of a few core setters.
 */
package com.fenvolio.bspos.clientselect;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.client.ClientDialog;
import com.fenvolio.bspos.dialogs2.SearchDialog;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteAval;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.search.ListSearchDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

public class ClientPanel extends JPanel{
    
    /**
     * Only one listener is held, and every registering method replaces it rather than adding
     * another.
     */
    private ClientChangeListener changeListener;
    /**
     * The selected client, or null when none is selected; refresh reads it to fill the labels.
     */
    private Cliente client;
    /**
     * Stays null until setAddButtonVisible, setEditMode, setAllowEdit or setAllowNew sets it, so
     * getAddButtonVisible can return null.
     */
    private Boolean addButtonVisible;
    private Boolean addressVisible;
    private Boolean phoneVisible;
    private Boolean endorsementVisible;
    /**
     * Null until setEditable or setActive is called, so getEditable can return null before then.
     */
    private Boolean editable;
    /**
     * These primitive flags default to false, so contactText adds nothing until setShowEmail or
     * setShowTaxId turns them on.
     */
    private boolean emailVisible;
    private boolean taxIdVisible;
    private ActionButton2 addButton;
    private InfoLabel addressLabel;
    private InfoLabel endorsementLabel;
    private TextField idField;
    private InfoLabel nameLabel;
    private InfoLabel phoneLabel;
    
    public ClientPanel() {
        init();
    }
    
    private void init(){
        initComponents();
        idField.setName("NOT ENTER ACTION");
        // The optional lines start hidden, and each flag is set together with its label so the
        // getters match what is on screen.
        addressVisible = false;
        phoneVisible = false;
        endorsementVisible = false;
        addressLabel.setVisible(addressVisible);
        phoneLabel.setVisible(phoneVisible);
        endorsementLabel.setVisible(endorsementVisible);
        // F3 in the id field opens the search by name
        KeyStroke keyStroke = KeyStroke.getKeyStroke("F3");
        AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // An empty string makes ClientSearchDialog skip its initial name filter.
                searchByName("");
            }
        };
        String actionKey = "search";
        // getInputMap() with no argument is the WHEN_FOCUSED map, so F3 works only while the id
        // field has focus.
        idField.getInputMap().put(keyStroke, actionKey);
        idField.getActionMap().put(actionKey, action);
        idField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selecting all on focus lets a newly typed id replace the old text instead of
                // being appended to it.
                idField.selectAll();
            }
        });
        idField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter resolves the typed text into a client through onEnterPressed.
                if(e.getKeyCode() == KeyEvent.VK_ENTER)
                    onEnterPressed();
            }
        });        
        idField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount()>1){
                	// A disabled id field also blocks the picker; setEditable(false),
                	// setIdEnabled(false) and their aliases all disable it.
                	if (idField.isEnabled()) {
                		openClientPicker();
					}
                }
            }
        });        
    }
    
    /**
     * Builds the widgets and a GroupLayout with the button, id field and name on one row, and the
     * address, phone and endorsement lines stacked below.
     */
    private void initComponents() {
        nameLabel = new InfoLabel();
        endorsementLabel = new InfoLabel();
        addressLabel = new InfoLabel();
        addButton = new ActionButton2();
        phoneLabel = new InfoLabel();
        idField = new TextField();
        // "..." is the placeholder that refresh also puts back on the name, address and
        // endorsement lines when no client is set.
        nameLabel.setText("...");
        nameLabel.setName("*");
        // The endorsement text is drawn in red.
        endorsementLabel.setForeground(new Color(255, 51, 51));
        endorsementLabel.setText("...");
        addressLabel.setText("...");
        addButton.setText("+");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onAddClicked(evt);
            }
        });
        phoneLabel.setText("...");
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The id field has a fixed width of 68, while the name label takes the rest of the row and
        // grows with the panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(idField, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE))
                .addComponent(endorsementLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(addressLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(phoneLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // The stretchable gap before the endorsement line pushes it to the bottom when the panel
        // is taller than it needs to be.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addressLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(phoneLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(endorsementLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

    }
    /**
     * Shows the new-client dialog, then reads getEntity once setVisible returns. A non-null result
     * is selected through setClient, which refreshes the panel and notifies the listener.
     */
    private void onAddClicked(ActionEvent evt) {
        ClientDialog clientDialog = new ClientDialog();
        clientDialog.setVisible(true);
        if(clientDialog.getEntity()!=null){
            setClient((Cliente)clientDialog.getEntity());
        }
    }
    /**
     * Resolves the id field text: blank clears the client, a number is looked up with findClient,
     * and anything else opens the name search prefilled with that text. For example, "abc" fails
     * to parse and opens the search; if the search is cancelled, the refresh at the end writes the
     * previous client's id back into the field.
     */
    private void onEnterPressed() {
        try {
            if(idField.isBlank()){
                client = null;
            }else{
                try{
                    // Integer.parseInt does not trim, so " 12" goes to the name search, and so
                    // does a value beyond int range such as "9999999999". If findClient throws,
                    // client keeps its previous value and refresh is skipped.
                    client = findClient(Integer.parseInt(idField.getText()));
                } catch (NumberFormatException ex) {
                    searchByName(idField.getText());
                }
            }
            // This runs even when searchByName has already refreshed, so a cancelled search still
            // restores the fields to the current client.
            refresh();
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
    }
    
    /**
     * Opens ClientSearchDialog over AppContext.clients.findAll() with the given text as its name
     * filter; an empty string leaves that filter unset.
     */
    private void searchByName(String search) {
        ListSearchDialog searchDialog = new ClientSearchDialog(search, AppContext.clients.findAll());
        searchDialog.setVisible(true);
        if(searchDialog.getSelected()!=null){
            try {
                client = (Cliente)searchDialog.getSelected();
                // The chosen row is looked up again by id through findClient, so the panel holds
                // the instance that findClient returns, the same as on the Enter path.
                client = findClient(client.getId());
                refresh();
            } catch (AppException ex) {
                ExMessage.show(this, ex);
            }
        }
    }

    /**
     * Redraws the labels from client and then notifies the listener, whether or not a client is
     * set. When there is a client, a PlazoFactory built from it and AppContext.settings supplies
     * the address, the location and the endorsement.
     */
    protected void refresh() {
        if (client != null) {
            PlazoFactory plazoFactory = new PlazoFactory(client, AppContext.settings);
            idField.setText(String.valueOf(client.getId()));
            // The label shows the name text followed by contactText, while the tooltip holds only
            // client.toString().
            nameLabel.setText(client.toString() + contactText());
            nameLabel.setToolTipText(client.toString());
            addressLabel.setText(plazoFactory.getAddress()+" "+plazoFactory.getLocation());
            // The phone line is rewritten only while phoneVisible is true; otherwise it keeps its
            // earlier text.
            if(phoneVisible) {
                phoneLabel.setText(Basic.messages.translate("phone") +": "+ client.getPhone());
            }
            if(endorsementVisible){
                ClienteAval endorsement = null;
                try {
                    endorsement = findEndorsement(plazoFactory);
                    // Only an active endorsement is shown, and a missing or inactive one gets the
                    // placeholder. An AppException from the lookup leaves the label as it was.
                    if ((endorsement != null) && (endorsement.isActive())) {
                        endorsementLabel.setText(Basic.messages.translate("endorsement") + ":" + endorsement.getName());
                    } else {
                        endorsementLabel.setText("...");
                    }
                } catch (AppException ex) {}
            }
        } else {
            idField.setText("");
            nameLabel.setText("...");
            addressLabel.setText("...");
            endorsementLabel.setText("...");
        }
        // The listener hears about every refresh. That includes clears, and calls from
        // setShowEmail or setShowTaxId that do not change the client.
        if (changeListener != null) {
            changeListener.notifyChanged();
        }
    }

    /**
     * Public entry for selecting a client; null clears the panel, and either way refresh runs and
     * the listener is notified.
     */
    public void setClient(Cliente client) {
        this.client = client;
        refresh();
    }

    public Cliente getClient() {
        return client;
        
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setChangeListener(ClientChangeListener changeListener) {
        this.changeListener = changeListener;
        
    }

    /** Alias de {@link #setChangeListener(ClientChangeListener)}. */
    public void addListener(ClientChangeListener changeListener) {
        setChangeListener(changeListener);
    }
    
    public void focusIdField(){
        idField.requestFocusInWindow();
    }

    public Boolean getAddButtonVisible() {
        return addButtonVisible;
    }

    /**
     * The argument is unboxed for setVisible, so it must not be null; the same holds for the other
     * Boolean visibility setters.
     */
    public void setAddButtonVisible(Boolean addButtonVisible) {
        this.addButtonVisible = addButtonVisible;
        addButton.setVisible(addButtonVisible);
    }

    /** Con edicion, el boton "+" da de alta clientes; sin ella solo se eligen. */
    public void setEditMode(boolean editMode) {
        setAddButtonVisible(editMode);
    }

    public Boolean getAddressVisible() {
        return addressVisible;
    }

    public void setAddressVisible(Boolean addressVisible) {
        this.addressVisible = addressVisible;
        addressLabel.setVisible(addressVisible);
    }

    public Boolean getPhoneVisible() {
        return phoneVisible;
    }

    public void setPhoneVisible(Boolean phoneVisible) {
        this.phoneVisible = phoneVisible;
        phoneLabel.setVisible(phoneVisible);
    }

    public Boolean getEndorsementVisible() {
        return endorsementVisible;
    }

    public void setEndorsementVisible(Boolean endorsementVisible) {
        this.endorsementVisible = endorsementVisible;
        endorsementLabel.setVisible(endorsementVisible);
    }

    public TextField getIdField() {
        return idField;
    }

    /**
     * Opens a reset SearchDialog and takes its selected item directly as the client, then
     * refreshes. Unlike searchByName, it does not reload the client through findClient.
     */
    private void openClientPicker() {
        SearchDialog searchDialog = new SearchDialog();
        searchDialog.reset();
        searchDialog.setVisible(true);
        if (searchDialog.getSelectedItem() != null) {
        	client = (Cliente)searchDialog.getSelectedItem();
            refresh();
        }
    }

    public Boolean getEditable() {
        return editable;
    }

    /**
     * Enables or disables both the id field and the add button; their visibility is not touched.
     */
    public void setEditable(Boolean editable) {
        this.editable = editable;
        idField.setEnabled(editable);
        addButton.setEnabled(editable);
    }

    /**
     * Protected hook that a subclass can override to change how the endorsement is found; refresh
     * is its only caller here.
     */
    protected ClienteAval findEndorsement(PlazoFactory plazoFactory) throws AppException {
        return plazoFactory.getEndorsement();
    }

    /**
     * Protected hook for the id lookup, used by both onEnterPressed and searchByName, so
     * overriding it changes both paths.
     */
    protected Cliente findClient(Integer id) throws AppException {
        return Cliente.findById(id);
    }

    /**
     * Only the id field changes; the add button keeps its enabled state.
     */
    public void setIdEnabled(boolean enabled) {
        this.idField.setEnabled(enabled);        
    }

    /** Alias de {@link #setChangeListener(ClientChangeListener)}. */
    public void addClientChangeListener(ClientChangeListener changeListener) {
        setChangeListener(changeListener);
    }

    /** Alias de {@link #setChangeListener(ClientChangeListener)}. */
    public void setClientChangeListener(ClientChangeListener changeListener) {
        setChangeListener(changeListener);
    }

    /** Alias de {@link #getClient()}. */
    public Cliente getSelectedClient() {
        return getClient();
    }

    /** Alias de {@link #setAddButtonVisible(Boolean)}: si se pueden dar de alta clientes. */
    public void setAllowNew(Boolean allowNew) {
        setAddButtonVisible(allowNew);
    }

    /** Alias de {@link #setEditMode(boolean)}. */
    public void setAllowEdit(Boolean allowEdit) {
        // Boolean.TRUE.equals treats null as false, so a null argument hides the add button.
        setEditMode(Boolean.TRUE.equals(allowEdit));
    }

    /** Si se puede escribir o buscar (F3) el numero de cliente. */
    public void setSearchable(Boolean searchable) {
        // Null also counts as false here, so it disables the id field.
        setIdEnabled(Boolean.TRUE.equals(searchable));
    }

    /** Alias de {@link #getIdField()}. */
    public TextField getInputField() {
        return getIdField();
    }

    /** El correo y el RFC del cliente, si se muestran. */
    private String contactText() {
        // Called only from refresh while client is non-null. Each part is two spaces plus the
        // value, and is skipped when its flag is off or the value is null. With only the email
        // flag on and an email E, the result is two spaces followed by E.
        return (emailVisible && client.getEmail() != null ? "  " + client.getEmail() : "")
                + (taxIdVisible && client.getRfc() != null ? "  " + client.getRfc() : "");
    }

    /** Alias de {@link #setSearchable(Boolean)}. */
    public void setSelectable(Boolean selectable) {
        setSearchable(selectable);
    }

    /** Alias de {@link #setEditable(Boolean)}. */
    public void setActive(Boolean active) {
        setEditable(active);
    }

    /**
     * Hides or shows the name line only; the id field and the button are unaffected.
     */
    public void setShowName(Boolean show) {
        nameLabel.setVisible(show);
    }

    /** Alias de {@link #setAddressVisible(Boolean)}. */
    public void setShowAddress(Boolean show) {
        setAddressVisible(show);
    }

    /** Muestra el correo del cliente despues de su nombre. */
    public void setShowEmail(Boolean show) {
        // The refresh makes the name line pick up or drop the email at once.
        emailVisible = show;
        refresh();
    }

    /** Muestra el RFC del cliente despues de su nombre. */
    public void setShowTaxId(Boolean show) {
        // Works like setShowEmail, but for the value from getRfc.
        taxIdVisible = show;
        refresh();
    }
}
