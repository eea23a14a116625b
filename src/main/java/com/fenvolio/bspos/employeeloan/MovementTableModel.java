/*
 * Table model for an employee's loan statement. Each row is a MovementRecord shown as date,
 * translated type, concept, loan reference, charge, payment and running balance. A record whose
 * type equals MovementRecord.PAYMENT puts its amount in the payment column. Every other type puts
 * it in the charge column, and the unused column stays null.
 */
package com.fenvolio.bspos.employeeloan;

import com.fenvolio.propsbs.ledger.MovementRecord;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

/** Renglones del estado de cuenta de prestamos de un empleado: prestamos (cargos), abonos y saldo corrido. */
public class MovementTableModel extends BaseTableModel {

    public MovementTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.bundle.get("date"), 120),
            new TableColumn(Basic.bundle.get("type"), 80),
            new TableColumn(Basic.bundle.get("concept"), 200),
            new TableColumn(Basic.bundle.get("loan"), 60),
            new TableColumn(Basic.bundle.get("charge"), 90),
            new TableColumn(Basic.bundle.get("compost"), 90),
            new TableColumn(Basic.bundle.get("balance"), 90)
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only the charge, payment and balance columns report BigDecimal, so only they render as
        // numbers; the rest are text.
        switch (columnIndex) {
            case 4: case 5: case 6:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range rows give an empty string instead of failing.
        if (rowIndex < 0 || rowIndex >= this.getRowCount()) {
            return "";
        }
        final MovementRecord movement = (MovementRecord) getRow(rowIndex);
        boolean payment = MovementRecord.PAYMENT.equals(movement.getType());
        switch (columnIndex) {
            case 0:
                // Day/month/year with 24-hour time; a missing date shows blank.
                return movement.getDate() == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(movement.getDate());
            case 1:
                // The type code itself is the key looked up in the Inside bundle.
                return Inside.bundle.get(movement.getType());
            case 2:
                return movement.getConcept();
            case 3:
                return movement.getReference();
            case 4:
                // The amount is rounded to two decimals half up, e.g. 10.005 becomes 10.01. A null
                // amount would fail here.
                return payment ? null : movement.getAmount().setScale(2, RoundingMode.HALF_UP);
            case 5:
                return payment ? movement.getAmount().setScale(2, RoundingMode.HALF_UP) : null;
            case 6:
                // A missing running balance leaves the cell empty instead of failing like the
                // amount columns.
                return movement.getBalance() == null ? null : movement.getBalance().setScale(2, RoundingMode.HALF_UP);
        }
        // Column indexes past 6 give null.
        return null;
    }
}
