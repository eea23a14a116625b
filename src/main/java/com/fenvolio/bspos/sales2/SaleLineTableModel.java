/*
 * Adapts sale-line rows to a five-column Swing table: code, product, quantity, price and total.
 * Each row is an Object[] held by the base model. getValueAt picks the element for the column and
 * rounds the three numeric ones to two decimals for display, while getColumnClass tells the table
 * which columns hold BigDecimal.
 */
package com.fenvolio.bspos.sales2;

import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

//************************************************************
public class SaleLineTableModel extends BaseTableModel
{
    //----------------------------------------------------------
    public SaleLineTableModel()
    {
        // Headers are looked up in the localized text table by key, and the array order fixes the
        // column indices that getValueAt and getColumnClass switch on.
        super
        (
            new TableColumn[]
            {
                new TableColumn(Basic.texts.get("code"), 120),
                new TableColumn(Basic.texts.get("product"), 250),
                new TableColumn(Basic.texts.get("quantity"), 100),
                new TableColumn(Basic.texts.get("price"), 100),
                new TableColumn(Basic.texts.get("total"), 100),
            }
        );
    }
    //----------------------------------------------------------
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Any index other than 0 or 1 reports BigDecimal, including indices past the fifth column.
        switch(columnIndex)
        {
            case 0:
            case 1:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }
    //----------------------------------------------------------
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // A row outside 0..getRowCount()-1 yields an empty string rather than null, whatever the
        // column.
        if(rowIndex >= 0 && rowIndex < getRowCount())
        {
            Object[] line = (Object[])getRow(rowIndex);
            switch(columnIndex)
            {
                case 0:
                    return line[0];
                case 1:
                    return line[1];
                case 2:
                    // Rounding affects only the returned value, e.g. 2.345 shows as 2.35 and 1.5
                    // as 1.50; elements 2 to 4 of every row must be non-null BigDecimals or the
                    // cast or setScale throws.
                    return ((BigDecimal)line[2]).setScale(2, RoundingMode.HALF_UP);
                case 3:
                    return ((BigDecimal)line[3]).setScale(2, RoundingMode.HALF_UP);
                case 4:
                    return ((BigDecimal)line[4]).setScale(2, RoundingMode.HALF_UP);
                default:
                    return null;
            }
        }
        else return "";
    }
    //----------------------------------------------------------
}
//************************************************************
