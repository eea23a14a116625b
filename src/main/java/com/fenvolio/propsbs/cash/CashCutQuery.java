package com.fenvolio.propsbs.cash;

import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.CajaDet;

import jakarta.persistence.EntityManagerFactory;

/** Consultas de los movimientos de caja para los cortes y sus reportes. */
public class CashCutQuery {

    /** Totales por tipo de los movimientos de caja del mes de la fecha, con el saldo acumulado. */
    public static List<CashMovement> monthlyTotals(Date month, EntityManagerFactory emf) throws AppException {
        return CajaDet.getMonthlyTotals(month, emf);
    }
}
