/*
 * Table model with seven columns for benefit records (EmpleadoPrestacion): getValueAt casts the
 * row's item and maps each column to a display value, and only the amount stays numeric.
 */
package com.fenvolio.bspos.benefits;

import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class BenefitTableModel extends BaseTableModel
{
    public BenefitTableModel() 
    {
        super(new TableColumn[] 
        {
            new TableColumn(Basic.bundle.text("date"), 80),
            new TableColumn(Basic.bundle.text("employee"), 200),
            new TableColumn(Basic.bundle.text("start"), 80),
            new TableColumn(Basic.bundle.text("end"), 80),
            new TableColumn(Basic.bundle.text("user"), 80),
            new TableColumn(Basic.bundle.text("type"), 80),
            new TableColumn(Basic.bundle.text("amount"), 80)
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Amount is declared BigDecimal so the table treats it as a number; every other column is
        // text.
        if(columnIndex == 6)
            return BigDecimal.class;
        else
            return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        // Row indexes outside the model give an empty string instead of reaching getItem.
        if(!(rowIndex >= 0 && rowIndex < getRowCount()))
           return "";
        
        com.fenvolio.propsbs.persist.EmpleadoPrestacion item = 
                (com.fenvolio.propsbs.persist.EmpleadoPrestacion)getItem(rowIndex);
        
        switch(columnIndex)
        {
            case 0:
                // Creation timestamp to the minute; start and end below show the date only.
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(item.getCreatedAt());
                
            case 1:
                return item.getEmployeeName();
                
            case 2:
                return new SimpleDateFormat("dd/MM/yyyy").format(item.getStartDate());
                
            case 3:
                return new SimpleDateFormat("dd/MM/yyyy").format(item.getEndDate());
                
            case 4:
                return item.getUserName();

            case 5:
                // The stored type is a key translated through the Inside bundle.
                return Inside.bundle.text(item.getType());
                
            case 6:
                // Rounded for display only, e.g. 12.345 gives 12.35 and 12.344 gives 12.34.
                return item.getAmount().setScale(2, RoundingMode.HALF_UP);
        }
        
        // Any index outside 0 to 6 gives null.
        return null;
    }
}
