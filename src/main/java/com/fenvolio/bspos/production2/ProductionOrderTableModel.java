/*
 * Table model for the production order list, mapping each ProduccionOrden row to seven columns:
 * date, order number, type, user, note, status and production.
 */
package com.fenvolio.bspos.production2;

import com.fenvolio.propsbs.persist.ProduccionOrden;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class ProductionOrderTableModel extends BaseTableModel {

    public ProductionOrderTableModel(){
        super(new TableColumn[]{
            new TableColumn(Basic.instance.translate("date"), 100),
            new TableColumn(Basic.instance.translate("order"), 100),
            new TableColumn(Basic.instance.translate("type"), 100),
            new TableColumn(Basic.instance.translate("user"), 100),
            new TableColumn(Basic.instance.translate("note"), 100),
            new TableColumn(Basic.instance.translate("status"), 100),
            new TableColumn(Basic.instance.translate("production"), 100)
        });
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range row indexes return an empty string rather than reaching the cast below.
        if(rowIndex <0 || rowIndex>=getRowCount())
            return "";
        ProduccionOrden prov = (ProduccionOrden) getRow(rowIndex);
        switch(columnIndex){
            // Builds a new formatter on each call and renders the order date as two-digit day,
            // two-digit month and four-digit year separated by slashes.
            case 0: return new SimpleDateFormat("dd/MM/yyyy").format(prov.getDate());
            case 1: return prov.getOrderNumber();
            case 2: return prov.getType();
            case 3: return prov.getUser();
            case 4: return prov.getNote();
            case 5: return prov.getStatus();
            case 6: return prov.getProduction();            
            default: return null;
        }
    }

}
