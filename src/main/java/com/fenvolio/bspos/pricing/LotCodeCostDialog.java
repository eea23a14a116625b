package com.fenvolio.bspos.pricing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Los lotes del producto en los almacenes de la sucursal: lote, elaboracion, caducidad,
 * existencia, el pedido de compra del que entro y su costo unitario en ese pedido.
 */
public class LotCodeCostDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final CashCutTable table = new CashCutTable();
    private final LotTableModel model = new LotTableModel();

    public LotCodeCostDialog(String code) {
        super();
        this.code = code;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        table.setModel(model);
        model.configureColumns(table);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(700, 250));
        getContentPane().add(scroll);
        pack();
        setLocationRelativeTo(null);
        load();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("lots") + " " + (code == null ? "" : code);
    }

    private void load() {
        try {
            Producto product = code == null ? null : Producto.findByKey(code);
            if (product == null || AppContext.current.branch == null) {
                return;
            }
            for (Inventario row : Inventario.findByBranch(product, AppContext.current.branch)) {
                PedidoDeCompraDet line = row.getOrder() == null ? null
                        : PedidoDeCompraDet.findByOrderAndProduct(row.getOrder(), product);
                model.addRow(new Object[] {row, line == null ? null : line.getUnitCost()});
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private static class LotTableModel extends BaseTableModel {

        private static final long serialVersionUID = 1L;

        LotTableModel() {
            super(new TableColumn[] {
                new TableColumn(Basic.bundle.translate("warehouse"), 120),
                new TableColumn(Basic.bundle.translate("batch"), 120),
                new TableColumn(Basic.bundle.translate("elaboration"), 90),
                new TableColumn(Basic.bundle.translate("expiration"), 90),
                new TableColumn(Basic.bundle.translate("quantity"), 80),
                new TableColumn(Basic.bundle.translate("purchase order"), 90),
                new TableColumn(Basic.bundle.translate("cost"), 80)
            });
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (row < 0 || row >= getRowCount()) {
                return "";
            }
            Object[] values = (Object[]) getRow(row);
            Inventario lot = (Inventario) values[0];
            switch (column) {
                case 0:
                    return lot.getWarehouse() == null ? null : lot.getWarehouse().getName();
                case 1:
                    return lot.getBatch();
                case 2:
                    return date(lot.getElaborationDate());
                case 3:
                    return date(lot.getExpirationDate());
                case 4:
                    return lot.getQuantity() == null ? null : lot.getQuantity().setScale(2, RoundingMode.HALF_UP);
                case 5:
                    return lot.getOrder() == null ? null : lot.getOrder().getId();
                case 6:
                    return values[1] == null ? null : ((BigDecimal) values[1]).setScale(2, RoundingMode.HALF_UP);
                default:
                    return null;
            }
        }

        private static String date(Date date) {
            return date == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(date);
        }
    }
}
