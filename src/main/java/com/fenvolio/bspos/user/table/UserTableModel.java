/*
 * Shows Usuario entities in a six-column table whose header captions are translated when the model
 * is built. getColumnClass reports BigDecimal for the discount column, Boolean for status and
 * String for the rest, matching what getValueAt returns for each column.
 */
package com.fenvolio.bspos.user.table;

import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class UserTableModel extends EntityForm {

    /**
     * Each column has a translated caption and a width, for example 120 for user and 20 for
     * discount.
     */
    public UserTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.BUNDLE.translate("user"), 120),
            new TableColumn(Basic.BUNDLE.translate("discount"), 20),
            new TableColumn(Basic.BUNDLE.translate("group"), 120),
            new TableColumn(Basic.BUNDLE.translate("branch"), 120),
            new TableColumn(Basic.BUNDLE.translate("warehouse"), 120),
            new TableColumn(Basic.BUNDLE.translate("status"), 80)
        });
    }

    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // These classes must stay in step with getValueAt: column 1 returns getDiscount and column
        // 5 returns getStatus.
        switch(columnIndex){
            
            case 1:
                return BigDecimal.class;
                
            case 5:
                return Boolean.class;
            default:
                return String.class;
                
        }
    }
    
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row outside 0 to getRowCount minus 1 yields an empty string instead of failing on
        // getEntity.
        if (rowIndex < 0 || rowIndex >= getRowCount())
            return "";
        
        Usuario usuario = (Usuario) getEntity(rowIndex);
        
        switch(columnIndex){
            
            case 0:
                return usuario.getUserName();
            case 1:
                return usuario.getDiscount();
            case 2:
                // A user without a group shows an empty cell rather than failing.
                if (usuario.getGroup() == null)
                    return null;
                return usuario.getGroup().getName();
            case 3:
                // Unlike group and warehouse, branch is not checked for null here.
                return usuario.getBranch().getName();
            case 4:
                return usuario.getBranch().getWarehouse() == null ? null : usuario.getBranch().getWarehouse().getName();
            case 5:
                return usuario.getStatus();
        }
        
        // Any column index beyond 5 yields null.
        return null;
        
    }
    
    
    
    
    
    
}
