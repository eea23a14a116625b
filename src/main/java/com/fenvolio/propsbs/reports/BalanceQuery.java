package com.fenvolio.propsbs.reports;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.GastoGeneral;
import com.fenvolio.propsbs.persist.GastoPedidoDeCompra;
import com.fenvolio.propsbs.persist.Nomina;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Venta;

/** El balance mensual de una sucursal: ventas, bonificaciones y compras, y los egresos que se detallan. */
public final class BalanceQuery {

    private BalanceQuery() {
    }

    /**
     * Los movimientos del mes de la fecha: los tres primeros (ventas, bonificaciones, compras) y los egresos
     * con detalle (MovementsDialog): gastos de pedido, gastos y nomina.
     */
    public static List<BalanceMovement> findByMonth(Date month, Sucursal branch) throws AppException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(month);
        // First day of the month at 00:00:00.000.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date from = calendar.getTime();
        // The end is midnight at the start of the last day, e.g. 31 March 00:00:00.000, not the
        // end of that day.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date to = calendar.getTime();
        BigDecimal payroll = BigDecimal.ZERO;
        // Payroll is looked up with the given date, not the from/to range; null amounts count as
        // zero.
        for (Nomina nomina : Nomina.findByDate(month, branch)) {
            payroll = payroll.add(nomina.getAmount() == null ? BigDecimal.ZERO : nomina.getAmount());
        }
        // The list order is the balance order: VENTAS is the only income and starts the running
        // balance, every later row subtracts. The list is immutable.
        return List.of(new BalanceMovement("VENTAS", Venta.getTotal(from, to, branch), false),
                new BalanceMovement("BONIFICACIONES", ClienteNotaCredito.getTotal(from, to, branch), true),
                new BalanceMovement("COMPRAS", PedidoDeCompra.getTotal(from, to, branch), true),
                new BalanceMovement("GASTOS DE PEDIDO", GastoPedidoDeCompra.getTotal(from, to, branch), true),
                new BalanceMovement("GASTOS", GastoGeneral.getTotal(from, to, branch), true),
                new BalanceMovement("NOMINA", payroll, true));
    }
}
