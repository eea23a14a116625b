/*
 * Touch selling panel showing one button per product of the chosen category that matches the
 * search text. setScale stores the scale, loads the categories with a translated "all" entry first
 * and calls refresh. refresh rebuilds the buttons whenever the category or search changes.
 * Pressing a button runs choose, which picks the packaging relation (asking when there are
 * several), asks for boxes when the relation counts by box, and takes a weight for bulk products
 * or WEIGHT mode. The result goes to the listener, so setListener (or addDetail) must be called
 * before any button is pressed.
 */
package com.fenvolio.bspos.sale.ui.detail;

import com.fenvolio.bspos.login.SessionStarter;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.bspos.sale.ui.packaging.EnvaseChooser;
import com.fenvolio.bspos.settings.ui.EntryMode;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** Panel tactil: un boton por producto de la categoria; a granel (o en modo WEIGHT) pesa en la bascula, si no vende 1. */
@SuppressWarnings("serial")
public class PaymentHandler extends JPanel {

    /**
     * Holds Categoria items plus the leading "all" text, which is not a Categoria.
     */
    private final JComboBox<Object> categoryField = new JComboBox<>();
    private final JTextField searchField = new JTextField(15);
    /**
     * Four buttons per row. The row count grows with the number of products.
     */
    private final JPanel buttonPanel = new JPanel(new GridLayout(0, 4, 4, 4));
    /**
     * One keypad is reused for both the boxes and the weight prompts.
     */
    private final QuantityDialog keypad = new QuantityDialog();
    private PaymentListener listener;
    /**
     * When null, the weight is typed on the keypad instead of read from a scale.
     */
    private SessionStarter.Scale scale;
    /**
     * Any mode other than WEIGHT, including null, weighs only bulk products.
     */
    private EntryMode mode;

    public PaymentHandler() {
        super(new BorderLayout(4, 4));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(categoryField);
        top.add(searchField);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(buttonPanel), BorderLayout.CENTER);
        // Both picking a category and pressing Enter in the search field rebuild the buttons.
        categoryField.addActionListener(e -> refresh());
        searchField.addActionListener(e -> refresh());
    }

    /** La bascula con que se pesan los productos; carga las categorias y los productos. */
    public void setScale(SessionStarter.Scale scale) throws AppException {
        this.scale = scale;
        // Putting "all" at index 0 makes it the first entry in the list.
        Vector<Object> categories = new Vector<>(Categoria.findAll());
        categories.add(0, Basic.bundle.translate("all"));
        categoryField.setModel(new DefaultComboBoxModel<>(categories));
        refresh();
    }

    /** Toma la bascula de la terminal y carga los productos. */
    public void initialize() throws AppException {
        setScale(SessionStarter.scale);
    }

    public void setMode(EntryMode mode) {
        this.mode = mode;
    }

    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    /** Alias de {@link #setListener(PaymentListener)}. */
    public void addDetail(PaymentListener listener) {
        setListener(listener);
    }

    /** Vuelve a leer las categorias y los productos. */
    public void reloadItems() {
        try {
            // Running setScale again with the current scale re-reads the categories and rebuilds
            // the buttons.
            setScale(scale);
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
    }

    /** Muestra los botones de los productos de la categoria elegida que coinciden con lo buscado. */
    public void refresh() {
        Object category = categoryField.getSelectedItem();
        // Old buttons are removed first, so a failed query leaves the panel empty rather than
        // stale.
        buttonPanel.removeAll();
        try {
            // "all" (or no selection) is not a Categoria, so the search runs with a null category.
            List<Producto> products = Producto.findByCategory(true, false, searchField.getText(),
                    category instanceof Categoria ? (Categoria) category : null);
            for (Producto product : products) {
                // The HTML wrapper lets long names wrap and stay centered on the button.
                JButton button = new JButton("<html><center>" + product.getName() + "</center></html>");
                button.setName(product.getCode());
                button.setPreferredSize(new Dimension(120, 60));
                button.addActionListener(e -> choose(product));
                buttonPanel.add(button);
            }
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
        // After components are added or removed at runtime, revalidate and repaint make the new
        // buttons lay out and appear.
        buttonPanel.revalidate();
        buttonPanel.repaint();
    }

    /** Busca productos por texto: el campo de busqueda recibe el foco. */
    public void openTouchSearch() {
        searchField.selectAll();
        searchField.requestFocusInWindow();
    }

    private void choose(Producto product) {
        try {
            List<EnvaseRelacion> relations = EnvaseRelacion.findByProduct(product);
            // With no relation the product is sold without packaging, and a single relation is
            // used without asking. Closing the chooser without accepting drops the sale.
            EnvaseRelacion relation = relations.isEmpty() ? null : relations.get(0);
            if (relations.size() > 1) {
                EnvaseChooser chooser = new EnvaseChooser(relations);
                chooser.setVisible(true);
                if (!chooser.isAccepted()) {
                    return;
                }
                relation = (EnvaseRelacion) chooser.getSelected();
            }
            BigDecimal boxes = BigDecimal.ONE;
            // The keypad asks for boxes only when the relation counts by box. A cancelled prompt
            // returns null and stops the sale.
            if (relation != null && relation.isCountedByBox() && (boxes = ask("boxes")) == null) {
                return;
            }
            BigDecimal quantity = BigDecimal.ONE;
            // Non-bulk products in a mode other than WEIGHT keep quantity 1. Otherwise the
            // quantity comes from the scale, or from the keypad when there is no scale.
            if (mode == EntryMode.WEIGHT || product.isBulk()) {
                quantity = scale != null ? scale.readWeight() : ask("weight");
                if (quantity == null) {
                    return;
                }
            }
            // WEIGHT mode reports through onProductWeighed, and every other mode through
            // addProduct. Both receive the same four values.
            if (mode == EntryMode.WEIGHT) {
                listener.onProductWeighed(boxes, relation, quantity, product);
            } else {
                listener.addProduct(boxes, relation, quantity, product);
            }
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        } catch (TimeoutException ex) {
            // Raised when readWeight gets no answer from the scale. The sale is dropped and a
            // message is shown.
            JOptionPane.showMessageDialog(this, Basic.bundle.translate("the scale does not answer"));
        }
    }

    private BigDecimal ask(String caption) {
        keypad.setEntry("capture", caption);
        keypad.setVisible(true);
        // Null on cancel, which callers use to abort the sale.
        return keypad.isAccepted() ? keypad.getAmount() : null;
    }
}
