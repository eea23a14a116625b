/*
 * Feeds the revision detail table from InventarioRevisionDet rows, showing code, name, category,
 * counted quantity, unit and adjustment for each product. Quantity is the only editable cell. An
 * edit goes straight to the RevisionService given to the constructor, and any AppException it
 * throws is shown as an error. Sorting builds a RevisionDetComparator from the model's current
 * sort column and direction, and column 1 is the only one offered for sorting.
 */
package com.fenvolio.bspos.inventory.revision;

import com.fenvolio.propsbs.service.RevisionService;
import com.fenvolio.propsbs.persist.InventarioRevisionDet;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;

import com.fenvolio.common.error.AppException;

/**
 * Table model for the details of a revision; only the quantity column is
 * editable and each edit is passed to the revision service.
 */
public class RevisionDetTableModel extends BaseTableModel {
    
    /**
     * Receives every quantity edit; this model never changes a detail itself.
     */
    private RevisionService revisionUpdater;
    
    public RevisionDetTableModel(RevisionService revisionUpdater) {
        super(new TableColumn[] {
            new TableColumn(Basic.bundle.translate("code"), 100),
            new TableColumn(Basic.bundle.translate("product"), 350),
            new TableColumn(Basic.bundle.translate("category"), 80),
            new TableColumn(Basic.bundle.translate("quantity"), 80),
            new TableColumn(Basic.bundle.translate("um"), 50),
            new TableColumn(Basic.bundle.translate("adjustment"), 80)
        });
        this.revisionUpdater = revisionUpdater;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch(column) {
            // Quantity and adjustment are declared as BigDecimal so the table handles them as
            // numbers instead of text.
            case 3: case 5:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if(column == 3) return true;
        return false;
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        // A row outside the list, for example -1 when nothing is selected, yields an empty string.
        if(row < 0 || row >= getRowCount()) return "";
        InventarioRevisionDet rdet = (InventarioRevisionDet) getRow(row);
        switch(column) {
            case 0:
                return rdet.getProduct().getCode();
            case 1:
                // When the current branch uses local names, the branch's name for the product is
                // shown instead of its general name.
                if(AppContext.current.branch.usesLocalNames()) {
                    return rdet.getProduct().getNameFor(AppContext.
                        current.branch);
                }
                return rdet.getProduct().getName();
            case 2:
                return rdet.getProduct().getCategory();
            case 3:
                // Shown rounded to two places half up, e.g. 3.456 becomes 3.46 and 1.005 becomes
                // 1.01; the stored value is untouched because setScale returns a new BigDecimal.
                if(rdet.getQuantity() != null)
                    return rdet.getQuantity().setScale(2, 
                            RoundingMode.HALF_UP);
                return null;
            case 4:
                return rdet.getProduct().getUnit();
            case 5:
                if(rdet.getAdjustment() != null)
                    return rdet.getAdjustment()
                            .setScale(2, RoundingMode.HALF_UP);
                return null;
            default:
                return null;
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        if(row < 0 || row >= getRowCount()) return;
        InventarioRevisionDet rdet = (InventarioRevisionDet) getRow(row);
        try {
            switch(column) {
                case 3:
                    // The value is cast to BigDecimal, matching getColumnClass for this column,
                    // and handed to the service together with its detail.
                    revisionUpdater.updateQuantity((BigDecimal) value, rdet);
                    break;
            }
        } catch (AppException ex) {
            ExMessage.showError((JPanel) null, ex);
        }
    }

    @Override
    protected Comparator getSortComparator() {
        return new RevisionDetComparator(sortColumn, sortAscending);
    }

    @Override
    protected List<Integer> getSortColumns() {
        // Only the product name column is listed, although the comparator also handles column 2.
        return Arrays.asList(new Integer[] {1});
    }
    
}
