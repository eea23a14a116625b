/*
 * Wraps an EmployeePanel in the entity editor base, either blank for a new employee or built from
 * the passed Empleado, and titles the form from Basic.messages.
 */
package com.fenvolio.bspos.employee;

import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class EmployeeDialog extends EntityEditorBase {

    public EmployeeDialog() {
        super(new EmployeePanel());
    }

    public EmployeeDialog(Object loan) {
        super(loan,
                new EmployeePanel((Empleado) loan));
    }

    @Override
    protected String getFormTitle() {
        return Basic.messages.get("employee");
    }

}
