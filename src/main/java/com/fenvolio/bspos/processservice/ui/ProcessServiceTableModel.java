/*
 * Backs the process service browser table with five columns (name, priority, cost, supervised and
 * active), each with a translated header and a width of 100. Each row object is a ProcessService
 * held by the base EntityForm.
 */
package com.fenvolio.bspos.processservice.ui;

import com.fenvolio.propsbs.processservice.domain.ProcessService;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProcessServiceTableModel extends EntityForm {

        public ProcessServiceTableModel() {
            super(
                new TableColumn[]{
                    new TableColumn(Basic.INSTANCE.translate("name"), 100),
                    new TableColumn(Basic.INSTANCE.translate("priority"), 100),
                    new TableColumn(Basic.INSTANCE.translate("cost"), 100),
                    new TableColumn(Basic.INSTANCE.translate("supervice"), 100),
                    new TableColumn(Basic.INSTANCE.translate("status"), 100)
                }
            );
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // The column classes guide the table's default renderers: columns 3 and 4 are Boolean
            // and show as check boxes, columns 1 and 2 are declared BigDecimal, and every other
            // index, here the name, is String.
            switch(columnIndex) {
                    case 3:
                        return Boolean.class;
                    case 4:
                        return Boolean.class;
                    case 2:
                        return BigDecimal.class;
                    case 1:
                        return BigDecimal.class;
            }
            return String.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A row index outside 0 to getRowCount() - 1 returns an empty string instead of
            // throwing.
            if(rowIndex < 0 || rowIndex >= getRowCount()){
                return "";
            }
            ProcessService processService = (ProcessService) getRowObject(rowIndex);
            switch(columnIndex) {
                    case 2:
                        // Cost is rounded half-up to two decimals, so 12.345 shows as 12.35 and
                        // 12.344 as 12.34; a null cost returns null.
                        if(processService.getCost() != null) {    
                            return processService.getCost().setScale(2, RoundingMode.HALF_UP);
                        }
                        return null;
                    case 3:
                        return processService.isSupervised();
                    case 1:
                        return processService.getPriority();
                    case 0:
                        return processService.getName();
                    case 4:
                        return processService.isActive();
                }
                // Any column index not handled above returns null.
                return null;
        }
   

}
