/*
 * Shows Wall rows in five columns, reading each cell through one of the Wall's underscore
 * accessors, with translated headings 100 wide each; no column class is declared here.
 */
package com.fenvolio.bspos.quote;

import com.fenvolio.propsbs.estimate.Wall;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class WallTableModel extends BaseTableModel{

    public WallTableModel()
    {
        super(new TableColumn[]{
            new TableColumn(Basic.BUNDLE.translate("height"),100),
            new TableColumn(Basic.BUNDLE.translate("width"),100),
            new TableColumn(Basic.BUNDLE.translate("drywall"),100),
            new TableColumn(Basic.BUNDLE.translate("pylon"),100),
            new TableColumn(Basic.BUNDLE.translate("canal"),100)});
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row yields an empty string and an unknown column yields null;
        // QuoteDialog treats column 0 as remove and column 4 as edit.
        if(rowIndex < 0 || rowIndex >= this.getRowCount()) return "";
        Wall wall = (Wall)this.getRow(rowIndex);
        switch(columnIndex)
        {
            case 0: return wall._height();
            case 1: return wall._width();
            case 2: return wall._drywalls();
            case 3: return wall._plywood();
            case 4: return wall._studs();
            default: return null;
        }

    }
    
}
