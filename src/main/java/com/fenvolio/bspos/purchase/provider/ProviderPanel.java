/*
 * Creates or edits one provider. The constructor builds a GroupLayout form and, when a provider
 * was given, fills the fields from it. save checks that a name was entered, writes the fields in
 * one persistence transaction, and keeps the saved entity as the panel's provider. getEntity
 * returns that provider.
 */
package com.fenvolio.bspos.purchase.provider;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.FieldLabel;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/** Formulario de un proveedor: nombre, razon social, direccion y activo. */
public class ProviderPanel extends JPanel implements FormPanel
{
    /**
     * Null means a new provider. After a successful save it holds the saved entity.
     */
    private Proveedor provider;

    private CaptionLabel nameLabel;
    private NameField nameField;
    private FieldLabel businessNameLabel;
    private TextField businessNameField;
    private FieldLabel addressLabel;
    private TextField addressField;
    private CheckBox activeBox;

    public ProviderPanel()
    {
        initialize();
    }

    /**
     * The package-private constructor, which ProviderDialog calls when editing.
     */
    ProviderPanel(Proveedor provider)
    {
        this.provider = provider;
        initialize();
    }

    private void initialize()
    {
        this.buildComponents();
        // Fields are filled only after buildComponents has created them.
        this.fillFields();
    }

    private void buildComponents()
    {
        nameLabel = new CaptionLabel("*name:");
        nameField = new NameField();
        businessNameLabel = new FieldLabel("business name:");
        businessNameField = new TextField();
        addressLabel = new FieldLabel("address:");
        addressField = new TextField();
        activeBox = new CheckBox();

        // Starts checked, so a new provider is active unless unchecked.
        activeBox.setSelected(true);
        activeBox.setText("active");

        // Captions sit in a right-aligned column. Each text field is fixed at 400 pixels, and the
        // check box sits under them in the same column.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(nameLabel)
                    .addComponent(businessNameLabel)
                    .addComponent(addressLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                    .addComponent(businessNameField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                    .addComponent(addressField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                    .addComponent(activeBox))
                .addContainerGap(32, Short.MAX_VALUE)
        );
        // Each caption shares a baseline with its field. An 18-pixel gap separates the address row
        // from the check box.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(businessNameLabel)
                    .addComponent(businessNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addressLabel)
                    .addComponent(addressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(activeBox)
                .addContainerGap(25, Short.MAX_VALUE)
        );
    }

    /** Valida el nombre y guarda el proveedor (nuevo o el editado) en una transaccion. */
    public void save() throws AppException
    {
        // Only the name is required, and it is checked after trimming, so a name of only spaces is
        // rejected.
        String name = nameField.getText().trim();
        if( name.isEmpty() )
            throw new RequiredFieldException("need fill required fields");

        // The id is read before the transaction and is final, so the lambda can use it.
        final Integer id = provider == null ? null : provider.getId();
        final Proveedor[] saved = new Proveedor[1];
        AppContext.persistence.execute(em -> {
            // An edited provider is read again by id. If the row no longer exists, the save fails
            // with "record not found".
            Proveedor p = id == null ? new Proveedor() : em.find(Proveedor.class, id);
            if( p == null )
                throw new AppException("record not found");
            p.setName(name);
            // Blank text is stored as null, and other text is trimmed. For example, "  Calle 5 "
            // is stored as "Calle 5".
            p.setBusinessName(emptyToNull(businessNameField.getText()));
            p.setAddress(emptyToNull(addressField.getText()));
            p.setActive(activeBox.isSelected());
            // Only a new provider needs persist. The found entity is already managed by em.
            if( id == null )
                em.persist(p);
            saved[0] = p;
        });
        // Keeping the saved entity means a second save edits the same row instead of inserting
        // another.
        this.provider = saved[0];
    }

    private static String emptyToNull(String text)
    {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }

    public void fillFields()
    {
        // With no provider, the fields keep their defaults: empty text and the active box checked.
        if( this.provider == null )
            return;

        this.nameField.setText(provider.getName());
        this.businessNameField.setText(provider.getBusinessName());
        this.addressField.setText(provider.getAddress());
        this.activeBox.setSelected(provider.isActive());
    }

    public Object getEntity()
    {
        return this.provider;
    }
}
