package com.fenvolio.bspos.pending;

import com.fenvolio.bspos.expense.GeneralExpenseTableModel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.GastoGeneral;

/**
 * Los gastos generales autorizados y aun no pagados de la sucursal, para elegir uno y pagarlo.
 * Al cerrarse, {@link #getSelection()} da el gasto elegido, o null.
 */
public class PendingExpenseSelector extends PendingPicker<GastoGeneral> {

    public PendingExpenseSelector() throws AppException {
        super(new GeneralExpenseTableModel(), "pending expenses", null);
        load(GastoGeneral.findAuthorized(AppContext.session.branch));
    }
}
