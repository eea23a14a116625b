package com.fenvolio.bspos.financing;

import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

/**
 * Table model for the financing-plan list. It has four columns: name, term days, price-list name
 * and active status. Rows are read from the entities held by the EntityForm base.
 */
public class FinancingPlanTableModel extends EntityForm{
    
    public FinancingPlanTableModel(){
        super(new TableColumn[]{
            new TableColumn(Basic.LABELS.get("name"), 250),
            new TableColumn(Basic.LABELS.get("term days"), 50),
            new TableColumn(Basic.LABELS.get("price list"), 120),
            new TableColumn(Basic.LABELS.get("status"), 50)
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex)
        {
            case 3:
                // Declaring column 3 as Boolean lets JTable render the active status with its
                // default Boolean renderer, a check box.
                return Boolean.class;
            default:
                return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row indexes outside 0 to getRowCount() - 1 return an empty string instead of throwing.
        if(rowIndex < 0 || rowIndex >= getRowCount())
            return "";
        
        CatPlanFinanciamiento candidate = (CatPlanFinanciamiento)getEntity(rowIndex);
        
        switch(columnIndex)
        {
            case 0:
                return candidate.getNombre();
            case 1:
                return candidate.getPlazoDias();
            case 2:
                // Reads the name through the plan's price list, so a plan whose price list is null
                // throws NullPointerException here.
                return candidate.getListaDePrecio().getNombre();
            case 3:
                return candidate.isActivo();
            default:
                return null;
        }
    }
    
}
