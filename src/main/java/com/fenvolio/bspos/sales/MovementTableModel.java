/*
 * Presents ClientMovement rows in ten columns for the customer statement. Type and operation are
 * translated through the Inside bundle, and the transaction and applied-document columns join an
 * id with its serie. The three amount columns return BigDecimal values rounded HALF_UP to two
 * decimals, and every other column returns text.
 */
package com.fenvolio.bspos.sales;

import com.fenvolio.propsbs.account.ClientMovement;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class MovementTableModel extends BaseTableModel {
    
    public MovementTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.bundle.get("date"), 120),
            new TableColumn(Basic.bundle.get("user"), 80),
            new TableColumn(Basic.bundle.get("type"), 80),
            new TableColumn(Basic.bundle.get("transaction"), 120),
            new TableColumn(Basic.bundle.get("operation"), 100),
            new TableColumn(Basic.bundle.get("applies"), 120),
            new TableColumn(Basic.bundle.get("method payment"), 120),
            new TableColumn(Basic.bundle.get("charge"), 100),
            new TableColumn(Basic.bundle.get("compost"), 100),
            new TableColumn(Basic.bundle.get("balance"), 100)
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 7: case 8: case 9:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row outside the model yields an empty string instead of an exception.
        if (rowIndex < 0 || rowIndex >= this.getRowCount()) {
            return "";
        }
        final ClientMovement movement = (ClientMovement)getRow(rowIndex);
        switch(columnIndex) {
            
            case 0:
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(movement.getDate());
            case 1:
                return movement.getUser();
            case 2:
                return Inside.bundle.get(movement.getType());
            case 3:
                // The id and serie are joined with a comma: id 42 and serie A give "42, A", a null
                // id with serie A gives ", A", and both null give an empty string. Column 5
                // follows the same rule.
                return String.valueOf((movement.getId()!=null ? movement.getId(): ""))+((movement.getSerie() !=null ? ", "+movement.getSerie(): ""));
            case 4:
                return Inside.bundle.get(movement.getOperation());
            case 5:
                return String.valueOf((movement.getAppliedId()!=null ? movement.getAppliedId() : ""))+((movement.getAppliedSerie()!=null ? ", "+movement.getAppliedSerie() : ""));
            case 6:
                return movement.getPaymentMethod();
            case 7:
                // An absent charge or credit stays null; otherwise it is rounded HALF_UP to two
                // decimals, so 7.125 shows as 7.13.
                if (movement.getCharge()!=null)
                    return movement.getCharge().setScale(2, RoundingMode.HALF_UP);
                else 
                    return movement.getCharge();
            case 8:
                if (movement.getCredit()!=null)
                    return movement.getCredit().setScale(2, RoundingMode.HALF_UP);
                else 
                    return movement.getCredit();
            case 9:
                // The balance is rounded without a null check, so this expects every row to have a
                // balance.
                return movement.getBalance().setScale(2, RoundingMode.HALF_UP);
        }
        // Column indexes past 9 yield null.
        return null;
    }
    
}
