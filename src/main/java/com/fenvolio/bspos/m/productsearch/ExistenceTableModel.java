/*
 * A table model with seven columns over StockEntry rows. Columns 0 to 5 read fields of the row,
 * and column 6 asks the PriceCalculator passed to the constructor for the row's price, which is
 * computed again on every read instead of being stored. The two quantity columns are typed
 * BigDecimal for the table and all the others are String.
 */
package com.fenvolio.bspos.m.productsearch;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.stock.StockEntry;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

/**
 * Modelo de datos para la busqueda de exitencias
 */
public class ExistenceTableModel extends BaseTableModel {

    /** Para realizar los calculos de precio */
    private PriceCalculator stockPricer = 
            new PriceCalculator(true, AppContext.instance);
    
    public ExistenceTableModel(PriceCalculator pricer) {
        super(new TableColumn[]{
                new TableColumn(Basic.messages.
                        translate("code"), 80),
                new TableColumn(Basic.messages.
                        translate("name"), 350),
                new TableColumn(Basic.messages.
                        translate("um"), 40),
                new TableColumn(Basic.messages.
                        translate("location"), 80),
                new TableColumn(Basic.messages.
                        translate("quantity"), 80),
                new TableColumn(Basic.messages.
                        translate("others warehouses"), 80),
                new TableColumn(Basic.messages.
                        translate("price"), 100)
        });
        // Replaces the calculator built by the field initializer, so prices come from the caller's
        // calculator.
        this.stockPricer = pricer;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only indexes 4 and 5, the quantity and the quantity in other warehouses, are BigDecimal;
        // the price column 6 falls through to String like the rest.
        switch(columnIndex){
            case 4:
            case 5:
                return BigDecimal.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            // A row index outside 0..getRowCount()-1 yields an empty string instead of an
            // exception.
            if (rowIndex < 0 || rowIndex >= getRowCount())
                return "";

            StockEntry lde = (StockEntry)getRow(rowIndex);
            switch (columnIndex) {
                case 0:
                    return lde.getCode();
                case 1:
                    return lde.getName();
                case 2:
                    return lde.getUnit();
                case 3:
                    return lde.getLocation();
                case 4:
                    return lde.getQuantity();
                case 5:
                    return lde.getOtherQuantity();
                case 6:
                    // The second argument is passed as null; an AppException from pricing is
                    // caught below, and the cell then reads null.
                    return stockPricer.calculate(lde,null);
            }
            // Any column index past 6 gives null.
            return null;
        } catch (AppException ex) {
            return null;
        }
    }
    
    
}
