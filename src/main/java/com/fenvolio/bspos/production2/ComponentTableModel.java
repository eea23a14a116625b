/*
 * Presents production order components as code, description and quantity rows, where each shown
 * quantity is the stored quantity divided by a divisor held in the model and rounded to two
 * decimals.
 */
package com.fenvolio.bspos.production2;

import com.fenvolio.propsbs.persist.ProduccionOrdenDetComp;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ComponentTableModel extends BaseTableModel {

    /**
     * Defaults to one so quantities show unchanged until a divisor is set; a zero divisor makes
     * column 2 throw ArithmeticException from BigDecimal.divide.
     */
    private BigDecimal divisor = BigDecimal.ONE;

    public ComponentTableModel(){
        super(new TableColumn[]{
            new TableColumn(Basic.instance.translate("code"), 80),
            new TableColumn(Basic.instance.translate("description"), 250),
            new TableColumn(Basic.instance.translate("quantity"), 80)
        });
    }    

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex){
            case 0: return String.class;
            case 1: return String.class;
            default: return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(rowIndex <0 || rowIndex>=getRowCount())
            return "";
        ProduccionOrdenDetComp detail = (ProduccionOrdenDetComp) getRow(rowIndex);
        switch(columnIndex){
            case 0: return detail.getProduct().getCode();
            case 1: return detail.getProduct().getDescription();
            // Divides to scale 2 with HALF_UP, e.g. quantity 10 over divisor 3 gives 3.33 and 2
            // over 3 gives 0.67.
            case 2: return detail.getQuantity().divide(divisor, 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            default: return null;
        }
    }

    public void setDivisor(BigDecimal divisor) {
        this.divisor = divisor;
    }  

    /**
     * Stores the given quantity as the divisor, so component quantities are then shown per unit of
     * it.
     */
    public void setQuantity(BigDecimal quantity) {
        setDivisor(quantity);
    }

}
