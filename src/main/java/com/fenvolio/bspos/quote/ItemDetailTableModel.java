/*
 * Shows Measure rows in a table with eight fixed columns, each cell read from one getter of that
 * row's Measure; the headings come from the translation bundle and each column is 100 wide.
 */
package com.fenvolio.bspos.quote;

import com.fenvolio.propsbs.quote.Measure;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class ItemDetailTableModel extends BaseTableModel {
    
    public ItemDetailTableModel()
    {
        super(new TableColumn[]{
                new TableColumn(Basic.BUNDLE.translate("height"),100),
                new TableColumn(Basic.BUNDLE.translate("width"),100),
                new TableColumn(Basic.BUNDLE.translate("quantity"),100),
                new TableColumn(Basic.BUNDLE.translate("trim level"),100),
                new TableColumn(Basic.BUNDLE.translate("double face"),100),
                new TableColumn(Basic.BUNDLE.translate("separation"),100),
                new TableColumn(Basic.BUNDLE.translate("cornerback"),100),
                new TableColumn(Basic.BUNDLE.translate("doors"),100)
        });
    }
    
    @Override
    public Class<?> getColumnClass(int column)
    {
        // Column 4 is declared Boolean to match the isDoubleFace value that getValueAt returns;
        // every other index, including out-of-range ones, is declared BigDecimal.
        switch(column)
        {
            case 4: return Boolean.class;
            default: return BigDecimal.class;
        }
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // A row outside 0 to getRowCount()-1 yields an empty string instead of an exception; a
        // valid row with an unknown column yields null.
        if( rowIndex < 0 || rowIndex >= this.getRowCount())return "";
        // The cast means this model must be filled only with Measure objects.
        Measure detail = (Measure)this.getRow(rowIndex);
        switch(columnIndex)
        {
            case 0: return detail.getHeight();
            case 1: return detail.getWidth();
            case 2: return detail.getQuantity();
            case 3: return detail.getTrimLevel();
            case 4: return detail.isDoubleFace();
            case 5: return detail.getSeparation();
            case 6: return detail.getCornerback();
            case 7: return detail.getDoors();
            default: return null;
        }
    }
    
}
