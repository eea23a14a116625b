/*
 * Presents report rows as a 13-column sortable table of dates, note, bill, client and money
 * figures, where a row with no client name stands for the totals line. getValueAt casts each
 * stored row to OrderRow, formats dates as day/month/year text and rounds every amount to two
 * places half-up, so 12.345 shows as 12.35. Sorting is handed to OrderRowComparator, which reads
 * the same column indexes, so the column order here and that comparator's switch must change
 * together.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.propsbs.reports.OrderRow;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ClientBalanceTableModel extends BaseTableModel  {
    public ClientBalanceTableModel(){
        super(new TableColumn[]{
            new TableColumn(Basic.language.translate("last pay"), 80),
            new TableColumn(Basic.language.translate("date"), 80),
            new TableColumn(Basic.language.translate("note"), 120),
            new TableColumn(Basic.language.translate("bill"), 50),
            new TableColumn(Basic.language.translate("client"), 250),
            new TableColumn(Basic.language.translate("total"), 60),
            new TableColumn(Basic.language.translate("paid"), 60),
            new TableColumn(Basic.language.translate("sub total"), 60),
            new TableColumn(Basic.language.translate("bonus"), 60),
            new TableColumn(Basic.language.translate("percent bonus"), 60),
            new TableColumn(Basic.language.translate("cost"), 60),
            new TableColumn(Basic.language.translate("utility"), 60),
            new TableColumn(Basic.language.translate("percent utility"), 60)
        });
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Columns 0 to 4 are text and 5 to 12 are amounts; this split must follow the header order
        // given in the constructor.
        switch (columnIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row index yields an empty string instead of throwing.
        if(rowIndex >= 0 && rowIndex < getRowCount()) {
            OrderRow o = (OrderRow) getRow(rowIndex);
            switch (columnIndex) {
                case 0:
                    if(o.getLastPayment() != null){
                        // A null date falls through to a null cell rather than formatted text.
                        return new SimpleDateFormat("dd/MM/yyyy").format(o.getLastPayment());
                    }
                    return null;
                case 1:
                    if(o.getDate() != null){
                        return new SimpleDateFormat("dd/MM/yyyy").format(o.getDate());
                    }
                    return null;
                case 2:
                    return o.getNote();
                case 3:
                    return o.getBill();
                case 4:
                    // A null client name marks the totals row; TotalHighlightRenderer paints green
                    // any cell whose value equals this same translated word.
                    if(o.getClientName() == null){
                        return Basic.language.translate("total");
                    }
                    return o.getClientName();
                case 5:
                    // Each amount getter must return a non-null value here, since setScale is
                    // called on it directly.
                    return o.getTotal().setScale(2, RoundingMode.HALF_UP);
                case 6:
                    return o.getPaid().setScale(2, RoundingMode.HALF_UP);
                case 7:
                    return o.getSubTotal().setScale(2, RoundingMode.HALF_UP);
                case 8:
                    return o.getBonus().setScale(2, RoundingMode.HALF_UP);
                case 9:
                    return o.getBonusPercent().setScale(2, RoundingMode.HALF_UP);
                case 10:
                    return o.getCost().setScale(2, RoundingMode.HALF_UP);
                case 11:
                    return o.getUtility().setScale(2, RoundingMode.HALF_UP);
                case 12:
                    return o.getUtilityPercent().setScale(2, RoundingMode.HALF_UP);
                default:
                    return null;
            }
        } else {
            return "";
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Comparator createComparator(){
        // A fresh comparator is built from the current sort column and direction, and that column
        // uses the same indexes as getValueAt.
        return new OrderRowComparator(sortColumn, sortAscending);
    }

    @Override
    protected List<Integer> getNumericColumns(){
        return Arrays.asList(4, 5, 6, 7, 8, 9, 10, 11, 12);
    }

    /** Alias de {@link #addRow(Object)}. */
    public void addLine(Object line){
        addRow(line);
    }
}
