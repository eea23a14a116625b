/*
 * Presents a list of ProcessStep rows as a five-column table of supervised flag, process,
 * observation, quantity and cost, and writes cell edits back to the steps store. The constructor
 * fixes the columns and whether edits are allowed. getColumnClass, isCellEditable, getValueAt and
 * setValueAt all index those same five positions. Each edit updates the in-memory ProcessStep and
 * then saves a ProcessStepChange through the ReportService passed to the constructor.
 */
package com.fenvolio.bspos.orders;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.processorder.model.detail.step.ProcessStep;
import com.fenvolio.propsbs.processorder.model.detail.step.ProcessStepChange;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProcessOrderTableModel extends BaseTableModel {
    
    private ReportService reportService;
    private final boolean editable;

    public ProcessOrderTableModel(boolean editable, ReportService reportService) {
        super( new TableColumn[] {
            new TableColumn(
                Basic.translator.translate("supervised"), 60), 
            new TableColumn(Basic.translator.translate("process"), 100),
            new TableColumn(Basic.translator.translate("observation"), 200),
            new TableColumn(Basic.translator.translate("quantity"), 80),
            new TableColumn(Basic.translator.translate("cost"), 100)
        });
        
        this.editable = editable;
        this.reportService = reportService;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Column 0 is typed Boolean so the table renders it as a checkbox; quantity and cost are
        // BigDecimal, and everything else is text.
        switch( column ) {
            case 0: return Boolean.class;
            case 3: 
            case 4: return BigDecimal.class;
            default: return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only observation, quantity and cost can change, and only when the model was built with
        // editable set to true. This keeps table edits away from the AssertionError branch in
        // setValueAt.
        switch( columnIndex ) {
            case 2:
            case 3:
            case 4:
                return editable;
            default:
                return false;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row index outside the list yields an empty string instead of null.
        if( rowIndex < 0 || rowIndex >= getRowCount() ) return "";
        
        ProcessStep row = (ProcessStep) getRow(rowIndex);
        switch( columnIndex ) {
            case 0: return row.getSupervised();
            case 1: return row.getProcess();
            case 2: return row.getObservation();
            case 3: return row.getQuantity();
            case 4: 
                // Cost is shown rounded to two decimals, so 12.345 becomes 12.35. A null cost
                // falls through to the final return null, as does any column outside 0 to 4.
                if( row.getCost() != null ) {
                    return row.getCost().setScale(2, RoundingMode.HALF_UP);
                }
        }
        
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        
        try {
            ProcessStep row = (ProcessStep) getRow(rowIndex);
            // The change carries the step key plus all three editable fields copied from the row,
            // so the saved record keeps the two fields not being edited at their current values;
            // the switch then overwrites only the edited one.
            ProcessStepChange mod = new ProcessStepChange();
            mod.setKey(row.getKey());
            mod.setCost(row.getCost());
            mod.setQuantity(row.getQuantity());
            mod.setObservation(row.getObservation());
            
            switch( columnIndex ) {
                case 2: 
                    row.setObservation((String)aValue);
                    mod.setObservation((String)aValue);
                    reportService.steps().save(mod);
                    break;
                case 3: 
                    row.setQuantity((BigDecimal) aValue);
                    mod.setQuantity((BigDecimal) aValue);
                    reportService.steps().save(mod);
                    break;
                case 4: 
                    row.setCost((BigDecimal) aValue);
                    mod.setCost((BigDecimal) aValue);
                    reportService.steps().save(mod);
                    break;
                default:
                    throw new AssertionError();
            }
        } catch( AppException ex ) {
            // The row was already changed in memory before save was called; an AppException from
            // the save is shown to the user here and not rethrown.
            ExMessage.showError(ex);
        }
        
    }

}
