/*
 * Adapts an offer's detail lines to a six-column Swing table: code and product name as text, then
 * discount, second discount, max and with-discount amounts as BigDecimal. Rows are OfertasDet
 * objects in the inherited rows list. Edits to the discount, second discount and max columns go
 * through the shared OfferService, and only while its offer's status is "active".
 */
package com.fenvolio.bspos.offers;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.OfertasDet;
import com.fenvolio.propsbs.service.OfferService;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;

public class OfferDetailTableModel extends BaseTableModel {

    /**
     * Shared with the owning window, so edits change the same offer that window shows, and that
     * offer's status decides whether cells can be edited.
     */
    private final OfferService offerService;

    public OfferDetailTableModel(OfferService offerService) {
        super(new TableColumn[]{
                  new TableColumn(Basic.bundle.translate("code"), 120),
                  new TableColumn(Basic.bundle.translate("product"), 350),
                  new TableColumn(Basic.bundle.translate("discount"), 80),
                  new TableColumn(Basic.bundle.translate("discount two"), 80),
                  new TableColumn(Basic.bundle.translate("max"), 80),
                  new TableColumn(Basic.bundle.translate("with discount"), 80)});
        this.offerService = offerService;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Numeric classes for columns 2 to 5 make the table choose number renderers and editors;
        // setValueAt depends on this when it casts the edited value to BigDecimal.
        switch (columnIndex) {
            case 0:
            case 1:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Column 5 is never editable. Columns 2, 3 and 4 are editable only while the status equals
        // "active"; for example, column 4 of an inactive offer is read-only.
        return (columnIndex > 1 && columnIndex < 5 &&
                offerService.getOffer().getStatus().equals("active"));
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row gives an empty string instead of an exception.
        if (rowIndex < 0 || rowIndex >= rows.size()) return "";
        OfertasDet od = (OfertasDet) rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return od.getProduct().getCode();
            case 1:
                return od.getProduct().getName();
            case 2:
                return od.getDiscount();
            case 3:
                return od.getDiscountTwo();
            case 4:
                return od.getMax();
            case 5:
                return od.getWithDiscount();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        OfertasDet od;
        try {
            // Out-of-range rows are ignored, and columns other than 2 to 4 fall through the
            // switch. This method fires no change event, so the table shows a new value only after
            // a caller reloads or repaints the rows.
            if (rowIndex < 0 || rowIndex >= rows.size()) return;
            od = (OfertasDet) rows.get(rowIndex);
            switch (columnIndex) {
                case 2:
                    offerService.setDiscount((BigDecimal) aValue,
                                                      od);
                    break;
                case 3:
                    offerService.setDiscountTwo((BigDecimal)
                                                       aValue, od);
                    break;
                case 4:
                    offerService.setMax((BigDecimal)
                                                     aValue, od);
                    break;
            }
        } catch (AppException ex) {
            // Errors from the service are shown without a parent component.
            ExMessage.show(ex);
        }
    }
}
