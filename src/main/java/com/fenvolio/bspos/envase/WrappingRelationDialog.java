/*
 * Creates or edits a product–container relation: a product, its container product, a non-negative
 * tare and three flags (ask, automatic, per box). Without an existing relation the fields start
 * empty; with one, init fills them from it. On save the inputs are validated and passed to
 * EnvaseRelacionService.save along with the edited relation, which is null for a new one. The
 * value the service returns is kept as the result, which callers read with getResult after the
 * dialog closes.
 */
package com.fenvolio.bspos.envase;

import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.service.envase.EnvaseRelacionService;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/** Alta o cambio de una relacion producto - envase (tara, preguntar, automatico, por caja). */
public class WrappingRelationDialog extends WrappingDialog {

    /**
     * Null when creating a relation; it is handed to the service on save.
     */
    private final EnvaseRelacion relation;
    /**
     * Stays null unless a save succeeds.
     */
    private EnvaseRelacion result;

    /** Relacion nueva. */
    public WrappingRelationDialog() {
        this(null);
    }

    /** Cambia la relacion dada. */
    public WrappingRelationDialog(EnvaseRelacion relation) {
        this.relation = relation;
        init();
    }

    private void init() {
        buildComponents();

        // A single listener that ignores every event, shared by both product fields.
        ProductEntryListener noAction = new ProductEntryListener() {
            public void onProductChanged() {
            }

            public void onProductConfirmed() {
            }

            public void onIdEntered(Integer id) {
            }
        };
        productField.setListener(noAction);
        containerField.setListener(noAction);
        // Clears the tare before any existing value is loaded.
        tareField.resetValue();

        if (relation != null) {
            // If selecting the product fails, the container is not selected either. The error is
            // shown and loading continues with the tare and flags.
            try {
                productField.selectProduct(relation.getProducto());
                containerField.selectProduct(relation.getEnvase());
            } catch (BusinessException ex) {
                ExMessage.show(rootPane, ex);
            }
            tareField.setNumber(relation.getTara());
            // Boolean.TRUE.equals treats a null flag as unchecked.
            askBox.setSelected(Boolean.TRUE.equals(relation.getPreguntar()));
            automaticBox.setSelected(Boolean.TRUE.equals(relation.getAutomatico()));
            byBoxBox.setSelected(relation.isCountedByBox());
        }

        Basic.localize(getComponents());
        pack();
        setLocationRelativeTo(null);
        finishSetup();
    }

    private void buildComponents() {
        buildToolBar();
        productLabel = new CaptionLabel();
        productField = new ProductSearch();
        containerLabel = new CaptionLabel();
        containerField = new ProductSearch();
        tareLabel = new CaptionLabel();
        tareField = new NumericField();
        askBox = new CheckBox();
        automaticBox = new CheckBox();
        byBoxBox = new CheckBox();

        productLabel.setText("*product:");
        containerLabel.setText("*wrapping:");
        tareLabel.setText("tare:");
        askBox.setText("ask");
        automaticBox.setText("automatic");
        byBoxBox.setText("per box");

        // Product and container are the wide rows, and tare is the narrow row with nothing beside
        // it. The three checkboxes form the uncaptioned row below, and the first row is centred.
        layOut(GroupLayout.Alignment.CENTER, new JComponent[] {productLabel, containerLabel, tareLabel},
                new JComponent[] {productField, containerField}, tareField, new JComponent[0], askBox, automaticBox, byBoxBox);

        pack();
    }

    @Override
    protected void onSave(ActionEvent evt) {
        Producto product = productField.getSelectedProduct();
        Producto container = containerField.getSelectedProduct();
        if (product == null || container == null) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("need fill required fields"));
            return;
        }
        // A product cannot be its own container. Focus returns to the container code so the user
        // can correct it.
        if (product.equals(container)) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("the product cannot be its own wrapping"));
            containerField.focusCode();
            return;
        }
        // An empty tare counts as zero. A non-empty field that yields null, or a negative value,
        // is refused; for example -0.5 is rejected and 0 is accepted.
        BigDecimal tare = tareField.isEmpty() ? BigDecimal.ZERO : tareField.getDecimal();
        if (tare == null || tare.signum() < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("invalid tare"));
            tareField.requestFocusInWindow();
            return;
        }
        try {
            // The dialog closes only after the service call succeeds; on an AppException it stays
            // open with the message shown.
            result = EnvaseRelacionService.save(product, container, askBox.isSelected(), automaticBox.isSelected(),
                    tare, byBoxBox.isSelected(), relation);
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /** La relacion guardada, o null si el dialogo se cerro sin guardar. */
    public EnvaseRelacion getResult() {
        return result;
    }

    @Override
    protected String getFormTitle() {
        return Basic.bundle.getText("wrapping relation");
    }

    private CaptionLabel productLabel;
    private ProductSearch productField;
    private CaptionLabel containerLabel;
    private ProductSearch containerField;
    private CaptionLabel tareLabel;
    private NumericField tareField;
    private CheckBox askBox;
    private CheckBox automaticBox;
    private CheckBox byBoxBox;
}
