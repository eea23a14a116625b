/*
 * Table model that shows the lines of a layaway document, with one ApartadoDet per row in the
 * inherited rows list. The constructor fixes six translated column titles with their pixel widths:
 * code, product, quantity, unit, price and total. getColumnClass tells the table which cells are
 * text and which are numbers, and getValueAt reads each cell from the row's product or amounts.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.propsbs.persist.ApartadoDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

@SuppressWarnings("serial")
public class LayawayDetailModel extends BaseTableModel {

    public LayawayDetailModel() {
        super(new TableColumn[]{new TableColumn(Basic.basicTexts.translate("code"), 80),
                new TableColumn(Basic.basicTexts.translate("product"), 350),
                new TableColumn(Basic.basicTexts.translate("quantity"), 80),
                new TableColumn(Basic.basicTexts.translate("um"), 40),
                new TableColumn(Basic.basicTexts.translate("price"), 80),
                new TableColumn(Basic.basicTexts.translate("total"), 80)
        });
    }

    /**
     * Only columns 0, 1 and 3 are product text fields. Every other index, including any beyond 5,
     * reports BigDecimal, so quantity, price and total render as numbers.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 3:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ApartadoDet ad;

        // A row outside the list yields an empty string instead of letting rows.get throw.
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return "";
        }

        ad = (ApartadoDet) rows.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return ad.getProduct().getCode();

            case 1:
                return ad.getProduct().getName();

            case 2:
                // Amounts are rounded to two decimals with HALF_UP for display only. For example,
                // a quantity of 1.005 shows as 1.01, and because BigDecimal is immutable the
                // stored value keeps its own scale.
                return ad.getQuantity().setScale(2, RoundingMode.HALF_UP);

            case 3:
                return ad.getProduct().getUnit();

            case 4:
                return ad.getPrice().setScale(2, RoundingMode.HALF_UP);

            case 5:
                return ad.getTotal().setScale(2, RoundingMode.HALF_UP);

            default:
                return "";

        }

    }

}
