/*
 * Edits one component of a package product: the product that goes in, its quantity, its extra
 * price, a note, and whether it is optional or belongs to a pick-one group. The first constructor
 * starts a new component for a product and a package, and the second loads an existing
 * ProductoPaquete. Both call initialize, which builds the widgets, fills them through
 * refreshFields and shows the dialog. The just-one checkbox controls whether the optional checkbox
 * and the group spinner are visible. The accept button passes every field value to
 * ProductoPaqueteController.save and then closes the dialog.
 */
package com.fenvolio.bspos.product.buttons;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.controller.ProductoPaqueteController;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPaquete;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class PackageComponentDialog extends BaseDialog {

    /**
     * The product placed in the package. refreshFields shows it, and accept saves it as the
     * component's product.
     */
    private Producto product;
    /**
     * The package product that receives the component; this class only passes it on to save.
     */
    private Producto packageProduct;
    /**
     * Null when the dialog is opened with the product-and-package constructor, and set by the
     * other constructor. refreshFields uses it to choose between empty and loaded fields. accept
     * passes it to ProductoPaqueteController, so new and existing components go through the same
     * save path.
     */
    private ProductoPaquete component;

    /**
     * Opens the dialog for a new component. Because component stays null, the fields start empty
     * except for the product name, and the group fields stay hidden.
     */
    public PackageComponentDialog(Producto product, Producto aPackage) {
        this.product = product;
        this.packageProduct = aPackage;
        initialize();
    }

    /**
     * Opens the dialog for an existing component and takes the product and the package from it, so
     * save receives the same pair the component already holds.
     */
    public PackageComponentDialog(ProductoPaquete component) {
        this.product = component.getProduct();
        this.packageProduct = component.getPackage();
        this.component = component;
        initialize();
    }

    /**
     * The order of these steps matters. The widgets must exist before localization and before
     * refreshFields writes into them. pack runs after refreshFields so the window is sized for the
     * loaded content and for the group fields that refreshFields may hide. showCentered is reached
     * from the constructor, so the dialog appears as soon as it is built.
     */
    private void initialize() {
        createComponents();
        // Basic.localize receives the dialog's components before refreshFields writes the product
        // data into them.
        Basic.localize(getComponents());
        refreshFields();
        pack();
        setLocationRelativeTo(null);
        showCentered();
    }

    /**
     * Creates every widget and lays it out: a column of right-aligned labels beside a column of
     * fields, a toolbar with accept and cancel at the top right, and the optional checkbox alone
     * at the bottom right. The product text set here is replaced by refreshFields in both
     * constructors.
     */
    private void createComponents() {

        // Controles
        productLabel = new CaptionLabel2();
        productValue = new ValueLabel();
        quantityLabel = new CaptionLabel2();
        quantityField = new NumericField();
        groupLabel = new CaptionLabel2();
        noteLabel = new CaptionLabel2();
        additionalLabel = new CaptionLabel2();
        additionalField = new NumericField();
        noteField = new TextField();
        optionalCheckbox = new CheckBox();
        justOneCheckbox = new CheckBox();
        toolBar = new JToolBar();
        acceptButton = new ActionButton2();
        cancelButton = new ActionButton2();
        groupSpinner = new SpinnerField();

        // Closing through the window button disposes the dialog without saving, the same as
        // cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        productLabel.setText("product:");

        productValue.setText("product");

        quantityLabel.setText("quantity:");

        quantityField.setText("numericFieldC1");

        groupLabel.setText("group:");

        noteLabel.setText("note:");

        additionalLabel.setText("aditional:");

        additionalField.setText("numericFieldC1");

        optionalCheckbox.setText("optional");
        optionalCheckbox.setHorizontalAlignment(SwingConstants.RIGHT);

        justOneCheckbox.setText("just one");
        justOneCheckbox.setHorizontalAlignment(SwingConstants.RIGHT);
        // Every change of the just-one box goes through onJustOneChanged, whether the user makes
        // it or refreshFields does.
        justOneCheckbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onJustOneChanged(evt);
            }
        });

        toolBar.setRollover(true);

        acceptButton.setText("accept");
        // The buttons do not take focus, so clicking them leaves keyboard focus in the field being
        // edited.
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        cancelButton.setText("cancel");
        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        toolBar.add(cancelButton);

        // Group numbers run from 1 to 10 in steps of 1 and start at 1. Because the model holds
        // ints, getValue returns an Integer, which accept casts to.
        groupSpinner.setModel(new SpinnerNumberModel(1, 1, 10, 1));

        // Layout
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout. The labels share one right-aligned column, so they line up before the
        // fields. The group row puts the 116-wide spinner at the left and pushes the just-one box
        // to the right with a stretchable gap. The product value is fixed at 290 wide. The
        // quantity and additional fields share a column that does not resize, with the additional
        // field at 120.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()

                        // En el extremo inferior izquierdo, un contenedor vertical, contiene en el 
                        // extremo inferior izquierdo, las etiquetas de los campos
                        // en el extremo inferior derecho, los campos para el 
                        // ingreso de datos.
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                // Los campos de ingreso de datos están en la parte inferior derecha, 
                                // siempre juntos más a la derecha

                                .addGroup(layout.createSequentialGroup()
                                        .addGap(21, 21, 21)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(additionalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(groupLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)

                                                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                        .addComponent(groupSpinner, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(justOneCheckbox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                                
                                                .addComponent(noteField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)

                                                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()

                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                .addComponent(productValue, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 290, GroupLayout.PREFERRED_SIZE)

                                                                .addGroup(GroupLayout.Alignment.LEADING, layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                        .addComponent(quantityField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(additionalField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))

                                                        .addGap(0, 0, Short.MAX_VALUE))))
                                // En la parte superior, una barra de herramientas con botonoes de aceptar y cancelar

                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )

                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)

                                        .addComponent(optionalCheckbox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )

                        )
                        .addContainerGap()
                )
        );
        // Vertical layout. The toolbar has a fixed height of 35. Each label sits on one baseline
        // row with its field, in the order product, quantity, additional, note, then group
        // together with just one. The optional checkbox comes last, and the final gap of at least
        // 19 takes up any extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)

                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(productValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )

                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(quantityField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )

                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(additionalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(additionalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )

                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(noteField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )

                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(justOneCheckbox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(groupLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(groupSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(optionalCheckbox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(19, Short.MAX_VALUE))
        );

        // Sizes the window here; initialize packs again after refreshFields has changed which
        // widgets are visible.
        pack();
    }

    /**
     * Selecting just one forces optional on and hides that checkbox, so a component saved with
     * just one set is also saved as optional. The group label and spinner are visible only while
     * just one is checked. Example: checking the box leaves optional selected but hidden and shows
     * the spinner; unchecking it shows optional again, still selected, and hides the spinner.
     */
    private void onJustOneChanged(ItemEvent evt) {                                  
        if (justOneCheckbox.isSelected()) {
            optionalCheckbox.setSelected(true);
        }
        optionalCheckbox.setVisible(!justOneCheckbox.isSelected());
        groupLabel.setVisible(justOneCheckbox.isSelected());
        groupSpinner.setVisible(justOneCheckbox.isSelected());
    }                                 

    /**
     * Discards the edits by disposing the dialog; nothing is saved.
     */
    private void onCancel(ActionEvent evt) {                                          
        dispose();
    }                                         

    private void onAccept(ActionEvent evt) {                                          
        accept();
    }

    /**
     * Does nothing unless isConfirmed from BaseDialog returns true. Quantity is the only field
     * checked: if it is empty, a message is shown and the dialog stays open. Otherwise a
     * controller is built on the edited component, or on null for a new one, and it saves all
     * values along with the session. On success the dialog is disposed. An AppException is shown
     * to the user and leaves the dialog open so the input can be corrected.
     */
    protected void accept() {
        if (isConfirmed()) {
            if (quantityField.getNumber() == null) {
                JOptionPane.showMessageDialog(null, "need fill required fields");
                return;
            }
            try {
                ProductoPaqueteController pd = new ProductoPaqueteController(component);
                pd.save(
                        justOneCheckbox.isSelected(), // justone
                        (Integer) groupSpinner.getValue(), // group
                        noteField.getText(), // note
                        optionalCheckbox.isSelected(), // optional
                        additionalField.getNumber(), // extra price
                        quantityField.getNumber(), // quantity
                        product, // product
                        packageProduct, // package
                        AppContext.session
                );
                dispose();
            } catch (AppException ex) {
                ExMessage.show(this, ex);
            }
        }
    }

    /**
     * The title is looked up through the label translator.
     */
    protected String getDialogTitle() {
        return Basic.LABELS.translate("new component");
    }

    /**
     * The product name is set first, so a new component still shows which product is being added.
     * When editing, the loaded values fill the fields. If the stored just-one value is true,
     * setSelected turns the box on and its item listener runs onJustOneChanged, which shows the
     * group fields and hides optional. If the stored value is false, the box does not change and
     * no event follows, so the group fields are hidden here directly. A new component starts with
     * the group fields hidden.
     */
    private void refreshFields() {

        productValue.setText(product.toString());
        if (component != null) {
            productValue.setText(component.getProduct().toString());
            quantityField.setNumber(component.getQuantity());
            optionalCheckbox.setSelected(component.isOptional());
            additionalField.setNumber(component.getAdditional());
            noteField.setText(component.getNote());
            groupSpinner.setValue(component.getGroup());
            justOneCheckbox.setSelected(component.isJustOne());
            if (!component.isJustOne()) {
                groupLabel.setVisible(false);
                groupSpinner.setVisible(false);
            }
        } else {
            groupLabel.setVisible(false);
            groupSpinner.setVisible(false);
        }
    }

    // Variables
    private ActionButton2 acceptButton;
    private NumericField additionalField;
    private ActionButton2 cancelButton;
    private CaptionLabel2 groupLabel;
    /**
     * Visible only while justOneCheckbox is selected, yet accept reads its value in every case.
     */
    private SpinnerField groupSpinner;
    private JToolBar toolBar;
    private CaptionLabel2 productLabel;
    private CaptionLabel2 quantityLabel;
    private CaptionLabel2 noteLabel;
    private CaptionLabel2 additionalLabel;
    private TextField noteField;
    private CheckBox optionalCheckbox;
    /**
     * Its state decides whether groupLabel, groupSpinner and optionalCheckbox are shown;
     * onJustOneChanged applies that rule.
     */
    private CheckBox justOneCheckbox;
    private ValueLabel productValue;
    /**
     * The only field accept requires; an empty number stops the save.
     */
    private NumericField quantityField;
    // End of variables declaration  

}
