/*
 * Records a manual container movement for a client. The user picks a client, a container product
 * and a positive quantity, and chooses whether the client takes or returns the containers. On
 * save, the inputs are checked, then one AppContext.persistence.execute call persists a new
 * Envase. That Envase gets the client and product re-read through the entity manager, the quantity
 * negated for a return, the current time and the type out or in. The toolbar, save button and row
 * layout come from WrappingDialog. The constructor builds the components, wires the client and
 * product fields, then finishes setup.
 */
package com.fenvolio.bspos.envase;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Envase;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.RadioButton;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Movimiento manual de envases de un cliente: los que se lleva (tipo "out", cantidad positiva)
 * o los que devuelve (tipo "in", cantidad negativa).
 */
public class ManualMovementDialog extends WrappingDialog {

    /**
     * Stored as the movement type: OUT goes with a positive quantity, IN with a negative one.
     */
    private static final String OUT = "out";
    private static final String IN = "in";

    /** @param client cliente que se propone; puede ser null */
    public ManualMovementDialog(Cliente client) {
        // client may be null, in which case the client field starts empty.
        init(client);
    }

    private void init(Cliente client) {
        buildComponents();

        // Hides the client panel's add button and gives it a fixed preferred size for the wide
        // row.
        clientField.setAddButtonVisible(Boolean.FALSE);
        clientField.setPreferredSize(new Dimension(400, 32));
        if (client != null) {
            clientField.setClient(client);
        }
        // Once a container is chosen, focus moves to the quantity field. Confirming a product or
        // typing an id does nothing extra.
        containerField.setListener(new ProductEntryListener() {
            public void onProductChanged() {
                quantityField.requestFocusInWindow();
            }

            public void onProductConfirmed() {
            }

            public void onIdEntered(Integer id) {
            }
        });
        // The default direction is the client taking containers.
        outButton.setSelected(true);

        Basic.localize(getComponents());
        pack();
        setLocationRelativeTo(null);
        finishSetup();
    }

    private void buildComponents() {
        // Must run before layOut, which places toolBar at the top and would otherwise receive
        // null.
        buildToolBar();
        clientLabel = new CaptionLabel();
        clientField = new ClientPanel();
        containerLabel = new CaptionLabel();
        containerField = new ProductSearch();
        quantityLabel = new CaptionLabel();
        quantityField = new NumericField();
        outButton = new RadioButton();
        inButton = new RadioButton();
        directionGroup = new ButtonGroup();

        clientLabel.setText("*client:");
        containerLabel.setText("*wrapping:");
        quantityLabel.setText("*quantity:");
        outButton.setText("client takes");
        inButton.setText("client returns");
        // The button group makes the two directions mutually exclusive.
        directionGroup.add(outButton);
        directionGroup.add(inButton);

        // Lays out three captioned rows: client and container as wide fields, quantity as the
        // narrow field with both radio buttons beside it. The first row is leading-aligned, and
        // there is no uncaptioned row below.
        layOut(GroupLayout.Alignment.LEADING, new JComponent[] {clientLabel, containerLabel, quantityLabel},
                new JComponent[] {clientField, containerField}, quantityField, new JComponent[] {outButton, inButton});

        pack();
    }

    @Override
    protected void onSave(ActionEvent evt) {
        final Cliente client = clientField.getClient();
        final Producto container = containerField.getSelectedProduct();
        final BigDecimal quantity = quantityField.getDecimal();
        // Any missing input stops the save with a single required-fields message.
        if (client == null || container == null || quantity == null) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("need fill required fields"));
            return;
        }
        // Zero and negative quantities are refused, because the sign comes only from the direction
        // buttons.
        if (quantity.signum() <= 0) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("quantity greater than zero"));
            quantityField.requestFocusInWindow();
            return;
        }
        // Read outside the lambda, which can only capture effectively final locals.
        final boolean returned = inButton.isSelected();
        try {
            AppContext.persistence.execute(em -> {
                Envase movement = new Envase();
                // Client and product are re-read by id through this entity manager so that the
                // persisted movement refers to instances it manages.
                movement.setCliente(em.find(Cliente.class, client.getId()));
                movement.setProducto(em.find(Producto.class, container.getId()));
                // For example, returning 3 containers stores -3 with type in, while taking 3
                // stores 3 with type out.
                movement.setCantidad(returned ? quantity.negate() : quantity);
                movement.setFecha(new Date());
                movement.setTipo(returned ? IN : OUT);
                em.persist(movement);
            });
            // The dialog closes only after a successful save; on an error it stays open and shows
            // the message.
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected String getFormTitle() {
        return Basic.bundle.getText("wrapping movement");
    }

    private CaptionLabel clientLabel;
    private ClientPanel clientField;
    private CaptionLabel containerLabel;
    private ProductSearch containerField;
    private CaptionLabel quantityLabel;
    private NumericField quantityField;
    private RadioButton outButton;
    private RadioButton inButton;
    private ButtonGroup directionGroup;
}
