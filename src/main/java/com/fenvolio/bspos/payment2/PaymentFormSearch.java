/*
 * Describes a lookup over the forma_de_pago source with columns id, nombre and clave, giving their
 * translated titles, types and widths. Searches default to index 2 (clave), the label shows
 * nombre, and single records load through the FormaDePago.findById query.
 */
package com.fenvolio.bspos.payment2;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

public class PaymentFormSearch extends CellInfo
{
    @Override
    public String getSource() {
        return "forma_de_pago"; 
    }
    
    @Override
    public String[] getColumnTitles() {
        // The four column arrays run parallel: index 0 is id, 1 is nombre and 2 is clave in each.
        return new String[] {
            Basic.instance.translate("id"), 
            Basic.instance.translate("name"), 
            Basic.instance.translate("code")
        };
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {
            "id", //Id
            "nombre", //Nombre
            "clave" //Codigo
        };
    }

    public Class[] getColumnClasses() {
        return new Class[] {
            Integer.class, 
            String.class, 
            String.class
        };
    }

    @Override
    public Integer[] getColumnWidths() {
        return new Integer[] {
            50, 
            250, 
            50
        };
    }

    @Override
    public int getDefaultColumn() {
        return 2;
    }

    @Override
    public String getLabelField() {
        return "nombre";
    }

    @Override
    protected String getFindByIdQuery() {
        return "FormaDePago.findById";
    }
    
    @Override
    protected String getDialogTitle() {
        return Basic.instance.translate("search payment form");
    }
    
}
