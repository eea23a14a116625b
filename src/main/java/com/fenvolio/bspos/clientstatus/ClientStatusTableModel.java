package com.fenvolio.bspos.clientstatus;

import com.fenvolio.propsbs.persist.ClienteEstatus;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class ClientStatusTableModel extends EntityForm
{
    public ClientStatusTableModel()
    {
        super(new TableColumn[] 
            {
                new TableColumn(
                    Basic.bundle.get("name"), 200),
                new TableColumn(
                    Basic.bundle.get("counted"), 200),
                new TableColumn(
                    Basic.bundle.get("credit"), 200),
                new TableColumn(
                    Basic.bundle.get("status"), 50)
            });
    }
    
    @Override
    public Class<?> getColumnClass(int column) 
    {
        if (column == 0)
        {
            return String.class;
        }
        else
        {
            return Boolean.class;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column) 
    {
        if (row < 0 || row >= getRowCount())
        {
            return "";
        }
        ClienteEstatus status = 
                (ClienteEstatus)getEntityAt(row);
        
        switch (column)
        {
            case 0: return status.getName();
            case 1: return status.isCounted();
            case 2: return status.isCredit();
            case 3: return status.isActive();
            default: return null;
        }
    }    
}
