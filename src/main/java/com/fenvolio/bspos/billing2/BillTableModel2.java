package com.fenvolio.bspos.billing2;

import com.fenvolio.propsbs.document.SalesDocument;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class BillTableModel2 extends BaseTableModel {

    public BillTableModel2() {
        super(new TableColumn[]{
                new TableColumn(Basic.translator.translate("date"), 80),
                new TableColumn(Basic.translator.translate("type"), 80),
                new TableColumn(Basic.translator.translate("folio"), 80),
                new TableColumn(Basic.translator.translate("client"), 150),
                new TableColumn(Basic.translator.translate("pay condition"), 80),
                new TableColumn(Basic.translator.translate("total"), 80)
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 5:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }

        SalesDocument bill = (SalesDocument) getItem(rowIndex);

        switch (columnIndex) {
            case 0:
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(bill.getDate());
            case 1:
                return Inside.translator.translate(bill.getType());
            case 2:
                return bill.getFolio() + ", ID:" + bill.getId();
            case 3:
                return bill.getClientName();
            case 4:
                return Inside.translator.translate(bill.getPayCondition());
            case 5:
                return bill.getTotal().setScale(2, RoundingMode.HALF_UP);
            default:
                return null;
        }
    }
}
