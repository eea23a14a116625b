/*
 * Trims a table selection: when the user adds rows, new rows are kept in ascending order only
 * while the selected balances stay below targetAmount, and the rest are deselected. It remembers
 * the last kept selection to tell additions from other changes. A flag makes it ignore the events
 * its own deselection fires.
 */
package com.fenvolio.bspos.payment2;

import com.fenvolio.propsbs.payment.NoteDocument;
import com.fenvolio.propsui.table.BaseTableModel;

import java.math.BigDecimal;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectionAmountListener implements ListSelectionListener 
{
    private final JTable table;
    private final BigDecimal targetAmount;
    private Set<Integer> previousSelection = new LinkedHashSet<Integer>();
    private boolean updating;

    public SelectionAmountListener(JTable aTable, BigDecimal aTargetAmount) {
        table = aTable;
        targetAmount = aTargetAmount;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting() || updating)
            return;

        Set<Integer> current = selectedRowIndexes();
        // If every previously kept row is still selected, the change counts as an addition and
        // those rows stay. Otherwise, for example when one click replaces the selection, every
        // current row is re-checked from a zero total.
        boolean additive = current.containsAll(previousSelection);
        Set<Integer> base = new LinkedHashSet<Integer>();
        if (additive)
            base.addAll(previousSelection);

        Set<Integer> newRows = new LinkedHashSet<Integer>(current);
        newRows.removeAll(base);

        BigDecimal total = sumAmounts(base);
        Set<Integer> toRemove = new LinkedHashSet<Integer>();

        // rows added once the target is reached get deselected
        for (Integer rowIndex : newRows) {
            // The last admitted row may overshoot. With target 80, a kept row of 50 and added rows
            // of 40 and 20, the total reaches 90 and the 20 row is dropped.
            if (total.compareTo(targetAmount) >= 0) {
                toRemove.add(rowIndex);
                continue;
            }
            total = total.add(amountAtRow(rowIndex));
        }

        if (!toRemove.isEmpty()) {
            // Each removal fires valueChanged again; the flag makes those calls return, and
            // finally resets it even on failure.
            updating = true;
            try {
                for (Integer rowIndex : toRemove)
                    table.removeRowSelectionInterval(rowIndex, rowIndex);
            } finally {
                updating = false;
            }
            current = selectedRowIndexes();
        }

        previousSelection = new LinkedHashSet<Integer>(current);
        System.out.println("Selected total: " + sumAmounts(current));
    }

    private Set<Integer> selectedRowIndexes() {
        Set<Integer> selected = new LinkedHashSet<Integer>();
        for (int rowIndex : table.getSelectedRows())
            selected.add(rowIndex);
        return selected;
    }

    private BigDecimal sumAmounts(Set<Integer> rowIndexes) {
        BigDecimal total = BigDecimal.ZERO;
        for (Integer rowIndex : rowIndexes)
            total = total.add(amountAtRow(rowIndex));
        return total;
    }

    /**
     * The table's model must be a BaseTableModel holding NoteDocument rows.
     */
    private BigDecimal amountAtRow(int rowIndex) {
        int modelIndex = table.convertRowIndexToModel(rowIndex);
        BaseTableModel model = (BaseTableModel)table.getModel();
        NoteDocument doc = (NoteDocument)model.getRowAt(modelIndex);
        return doc.getBalance();
    }
}
