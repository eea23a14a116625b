/*
 * Receipt browser built on BallotBrowser. It supplies ReceiptTableModel for the rows, an empty
 * list of extra filter fields, and a default equality filter on A.estatus. That filter offers two
 * status choices, alienated and separate. The constructor expands the search panel so the filter
 * is visible when the browser opens.
 */
package com.fenvolio.bspos.receipt;

import com.fenvolio.bspos.ballot2.BallotBrowser;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.util.ArrayList;
import java.util.List;

public class ReceiptListPanel extends BallotBrowser {
    
    public ReceiptListPanel()
    {
        searchPanel.setExpanded(true);
    }
    
    @Override
    protected BaseTableModel createTableModel()
    {
        return new ReceiptTableModel();
    }
        
    @Override
    public List<FilterField> getFields() 
    {
        // Returns a new empty list on each call.
        List<FilterField> l=new ArrayList<>();
        return l;
    }

    @Override
    protected FilterCondition createDefaultFilter()
    {
        // Each option's value is the raw status code compared against A.estatus. Its label is that
        // code translated through Inside, the same translation ReceiptTableModel uses for the
        // status column.
        FilterCondition fc = new FilterCondition(new FilterField(false,String.class,"A.estatus" ,Basic.INSTANCE.text("status")), "=");
        
        fc.addOption(new ComboItem("alienated"      ,Inside.INSTANCE.text("alienated")));
        fc.addOption(new ComboItem("separate"       ,Inside.INSTANCE.text("separate")));

        return fc;
    }
}
