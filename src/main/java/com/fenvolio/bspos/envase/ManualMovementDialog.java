package com.fenvolio.bspos.envase;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Envase;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.RadioButton;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Movimiento manual de envases de un cliente: los que se lleva (tipo "out", cantidad positiva)
 * o los que devuelve (tipo "in", cantidad negativa).
 */
public class ManualMovementDialog extends BaseDialog {

    private static final String OUT = "out";
    private static final String IN = "in";

    /** @param client cliente que se propone; puede ser null */
    public ManualMovementDialog(Cliente client) {
        init(client);
    }

    private void init(Cliente client) {
        buildComponents();

        clientField.setAddButtonVisible(Boolean.FALSE);
        clientField.setPreferredSize(new Dimension(400, 32));
        if (client != null) {
            clientField.setClient(client);
        }
        containerField.setListener(new ProductEntryListener() {
            public void onProductChanged() {
                quantityField.requestFocusInWindow();
            }

            public void onProductConfirmed() {
            }

            public void onIdEntered(Integer id) {
            }
        });
        outButton.setSelected(true);

        Basic.localize(getComponents());
        pack();
        setLocationRelativeTo(null);
        finishSetup();
    }

    private void buildComponents() {
        toolBar = new JToolBar();
        saveButton = new ActionButton();
        clientLabel = new CaptionLabel();
        clientField = new ClientPanel();
        containerLabel = new CaptionLabel();
        containerField = new ProductSearch();
        quantityLabel = new CaptionLabel();
        quantityField = new NumericField();
        outButton = new RadioButton();
        inButton = new RadioButton();
        directionGroup = new ButtonGroup();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        toolBar.add(saveButton);

        clientLabel.setText("*client:");
        containerLabel.setText("*wrapping:");
        quantityLabel.setText("*quantity:");
        outButton.setText("client takes");
        inButton.setText("client returns");
        directionGroup.add(outButton);
        directionGroup.add(inButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(containerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(clientField, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addComponent(containerField, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(quantityField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(outButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(inButton)))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(clientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(containerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(containerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(quantityField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(outButton)
                .addComponent(inButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

        pack();
    }

    private void onSave(ActionEvent evt) {
        final Cliente client = clientField.getClient();
        final Producto container = containerField.getSelectedProduct();
        final BigDecimal quantity = quantityField.getDecimal();
        if (client == null || container == null || quantity == null) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("need fill required fields"));
            return;
        }
        if (quantity.signum() <= 0) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("quantity greater than zero"));
            quantityField.requestFocusInWindow();
            return;
        }
        final boolean returned = inButton.isSelected();
        try {
            AppContext.persistence.execute(em -> {
                Envase movement = new Envase();
                movement.setCliente(em.find(Cliente.class, client.getId()));
                movement.setProducto(em.find(Producto.class, container.getId()));
                movement.setCantidad(returned ? quantity.negate() : quantity);
                movement.setFecha(new Date());
                movement.setTipo(returned ? IN : OUT);
                em.persist(movement);
            });
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected String getFormTitle() {
        return Basic.bundle.getText("wrapping movement");
    }

    private JToolBar toolBar;
    private ActionButton saveButton;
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
