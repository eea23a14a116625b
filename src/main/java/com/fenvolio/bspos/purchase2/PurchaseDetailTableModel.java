/*
 * Table model over the detail lines of a purchase order, showing 14 columns from the credit flag
 * to the line total. getValueAt reads each column from the row's PedidoDeCompraDet. Only the
 * credit and provider columns are editable in the table. setValueAt sends those edits through the
 * PurchaseOrderController rather than writing to the row itself. A rejected edit shows the
 * AppException message, and an accepted one repaints the whole row.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.persist.ProductoPrecio;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.purchase.PurchaseOrderController;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Renglones de un pedido de compra al recibirlo o justificarlo. El credito (0) y el proveedor (1) se editan en la
 * tabla; las demas columnas con doble clic en la pantalla: 2 quitar, 3 observacion, 4 lote, 5 elaboracion,
 * 6 caducidad, 9 cantidad, 10 factor, 11 precio base, 12 costo.
 */
public class PurchaseDetailTableModel extends BaseTableModel {

    /**
     * Receives every in-table edit, so the order's rules decide whether a credit or provider
     * change is allowed.
     */
    private final PurchaseOrderController controller;

    /** Tambien para el modelo de justificacion, que es un controlador del pedido. */
    public PurchaseDetailTableModel(PurchaseOrderController controller) {
        // The order of these columns is what the indices in getColumnClass, getValueAt and
        // setValueAt refer to. Adding or moving one shifts all of them.
        super(new TableColumn(Basic.labels.get("credit"), 50),
                new TableColumn(Basic.labels.get("provider"), 150),
                new TableColumn(Basic.labels.get("code"), 90),
                new TableColumn(Basic.labels.get("product"), 250),
                new TableColumn(Basic.labels.get("batch"), 30),
                new TableColumn(Basic.labels.get("elaboration"), 20),
                new TableColumn(Basic.labels.get("expiration"), 20),
                new TableColumn(Basic.labels.get("requested"), 70),
                new TableColumn(Basic.labels.get("reviewed"), 70),
                new TableColumn(Basic.labels.get("quantity"), 70),
                new TableColumn(Basic.labels.get("factor"), 60),
                new TableColumn(Basic.labels.get("base price"), 80),
                new TableColumn(Basic.labels.get("cost"), 80),
                new TableColumn(Basic.labels.get("total"), 90));
        this.controller = controller;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                return Boolean.class;
            case 1:
                return Proveedor.class;
            case 5:
            case 6:
                return Date.class;
            default:
                // Columns 2 to 4 are reported as String, and column 7 and above as BigDecimal.
                return column >= 7 ? BigDecimal.class : String.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Limits table editing to credit (0) and provider (1), the only two cases setValueAt
        // handles.
        return column <= 1;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Out-of-range rows give an empty string rather than an exception.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }
        PedidoDeCompraDet det = getRow(row);
        switch (column) {
            case 0: return det.isCredit();
            case 1: return det.getProvider();
            case 2: return det.getProduct().getCode();
            case 3: return det.getProduct().getName();
            case 4: return det.getBatch();
            case 5: return det.getElaborationDate();
            case 6: return det.getExpirationDate();
            case 7: return det.getRequestedQuantity();
            case 8: return det.getReviewedQuantity();
            case 9: return det.getQuantity();
            case 10: return det.getCostMode();
            case 11:
                ProductoPrecio price = det.getPriceInfo();
                // A line without price info shows an empty base-price cell instead of throwing
                // NullPointerException.
                return price == null ? null : price.getBasePrice();
            case 12: return det.getCost();
            // Column 13 and any higher index show the line total.
            default: return det.getTotal();
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        PedidoDeCompraDet det = getRow(row);
        try {
            // Any column other than 0 is treated as the provider. This relies on isCellEditable
            // allowing only columns 0 and 1.
            if (column == 0) {
                controller.setCredit((Boolean) value, det);
            } else {
                controller.setProvider((Proveedor) value, det);
            }
            // The whole row is redrawn, not just the edited cell.
            fireTableRowsUpdated(row, row);
        } catch (AppException ex) {
            // When the controller rejects the edit, the message is shown and the row is not
            // redrawn, so the cell keeps the line's stored value.
            ExMessage.show(ex);
        }
    }
}
