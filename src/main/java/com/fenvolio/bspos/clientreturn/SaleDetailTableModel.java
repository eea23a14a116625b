/*
 * Shows the lines of a sale being returned in seven columns. Code and name are text, and the five
 * amounts are BigDecimal values rounded to two decimals with HALF_UP.
 */
package com.fenvolio.bspos.clientreturn;

import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Lineas de la venta que se devuelve; la ultima columna es lo que aun se puede devolver. */
public class SaleDetailTableModel extends BaseTableModel
{
    public SaleDetailTableModel()
    {
        super(new TableColumn[]{
            new TableColumn(Basic.labels.translate("code"), 80),
            new TableColumn(Basic.labels.translate("product"), 250),
            new TableColumn(Basic.labels.translate("quantity"), 80),
            new TableColumn(Basic.labels.translate("returned"), 80),
            new TableColumn(Basic.labels.translate("unit price"), 80),
            new TableColumn(Basic.labels.translate("total"), 80),
            new TableColumn(Basic.labels.translate("available"), 80),
        });
    }

    @Override
    public Class<?> getColumnClass(int col)
    {
        // Columns 0 and 1 are text; the rest are numbers, so the table renders them as numbers.
        return col < 2 ? String.class : BigDecimal.class;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        // Rows outside the list show an empty string.
        if (row < 0 || row >= rows.size())
            return "";
        VentaDet det = (VentaDet) getRow(row);
        switch (col)
        {
        case 0: return det.getProduct().getCode();
        case 1: return det.getProduct().getName();
        // HALF_UP rounds a quantity of 1.005 up to 1.01.
        case 2: return det.getQuantity().setScale(2, RoundingMode.HALF_UP);
        case 3: return det.getReturnedQuantity().setScale(2, RoundingMode.HALF_UP);
        case 4: return det.getUnitPrice().setScale(2, RoundingMode.HALF_UP);
        case 5: return det.getTotal().setScale(2, RoundingMode.HALF_UP);
        // This is the quantity that can still be returned on this line.
        case 6: return det.getAvailableQuantity().setScale(2, RoundingMode.HALF_UP);
        // Any column past 6 yields null.
        default: return null;
        }
    }

    /** Muestra de nuevo la linea (su cantidad devuelta cambio). */
    public void updateDetail(VentaDet detail)
    {
        // Gives the line back to the model through put, so its row is shown with the new returned
        // quantity.
        put(detail);
    }
}
