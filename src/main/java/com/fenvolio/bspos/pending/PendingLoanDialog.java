package com.fenvolio.bspos.pending;

import com.fenvolio.bspos.employeeloan.LoanTableModel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.PrestamoEmpleado;

import java.awt.Dimension;

/**
 * Los prestamos a empleados autorizados y aun no entregados de la sucursal, para elegir uno y entregarlo.
 * Al cerrarse, {@link #getSelected()} da el prestamo elegido, o null.
 */
public class PendingLoanDialog extends PendingPicker<PrestamoEmpleado> {

    public PendingLoanDialog() throws AppException {
        super(new LoanTableModel(), "pending loans", new Dimension(700, 300));
        load(PrestamoEmpleado.findAuthorized(AppContext.session.branch));
    }
}
