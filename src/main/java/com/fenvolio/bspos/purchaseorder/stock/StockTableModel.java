/*
 * Shows stock-planning projection items for each product in nine columns and writes edits back.
 * Quantities are BigDecimals rounded to two decimal places for display. Edits to min and max stock
 * are saved through StockService for the current store before the in-memory ProjectionItem is
 * updated. The to-request column can be edited by anyone but changes only the item itself. Whether
 * min and max can be edited depends on a permission read once when the model is built.
 */
package com.fenvolio.bspos.purchaseorder.stock;

import com.fenvolio.propsbs.projection.ProjectionItem;
import com.fenvolio.propsbs.service.StockService;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Stock;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.common.error.AppException;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StockTableModel extends BaseTableModel
{
    /**
     * The permission is read once at construction, so a later permission change does not affect an
     * existing model.
     */
    private boolean stockEnabled =
            AppContext.current.permissions.isGranted("inventory->stock");

    public StockTableModel()
    {
        super(new TableColumn[]
        {
            new TableColumn(Basic.instance.translate("code"), 100),
            new TableColumn(Basic.instance.translate("product"), 300),
            new TableColumn(Basic.instance.translate("min stock"), 100),
            new TableColumn(Basic.instance.translate("max stock"), 100),
            new TableColumn(Basic.instance.translate("client orders"), 100),
            new TableColumn(Basic.instance.translate("sales"), 100),
            new TableColumn(Basic.instance.translate("existence"), 100),
            new TableColumn(Basic.instance.translate("average"), 100),
            new TableColumn(Basic.instance.translate("to request"), 100)
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
            case 1:
                return String.class;
            default:
                // Columns 2 through 8 are quantities typed as BigDecimal.
                return BigDecimal.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) 
    {
        switch(columnIndex)
        {
            // min and max stock need the inventory stock permission
            case 2:
            case 3:
                return stockEnabled;
            // To request stays editable whatever the user's permissions.
            case 8:
                return true;
            default:
                return false;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Out-of-range rows give an empty string instead of throwing.
        if(rowIndex < 0 || rowIndex >= getRowCount())
            return "";

        ProjectionItem producto = (ProjectionItem) getRow(rowIndex);

        switch(columnIndex)
        {
            case 0:
                return producto.getCode();
            case 1:
                return producto.getProductName();
            case 2:
                // Min, max and to-request may be absent and then show as empty; the other
                // quantities are scaled without a null check.
                if(producto.getMinStock() == null) return null;
                // Uses scale 2 with HALF_UP rounding, so 3.456 becomes 3.46 and 2.345 becomes
                // 2.35.
                return producto.getMinStock().setScale(2, RoundingMode.HALF_UP);
            case 3:
                if(producto.getMaxStock() == null) return null;
                return producto.getMaxStock().setScale(2, RoundingMode.HALF_UP);
            case 4:
                return producto.getClientOrders().setScale(2, RoundingMode.HALF_UP);
            case 5:
                return producto.getSales().setScale(2, RoundingMode.HALF_UP);
            case 6:
                return producto.getExistence().setScale(2, RoundingMode.HALF_UP);
            case 7:
                return producto.getAverage().setScale(2, RoundingMode.HALF_UP);
            case 8:
                if(producto.getToRequest() == null) return null;
                return producto.getToRequest().setScale(2, RoundingMode.HALF_UP);
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        try 
        {
            // Edits to out-of-range rows are ignored.
            if(rowIndex < 0 || rowIndex >= getRowCount())
                return;

            ProjectionItem producto = (ProjectionItem) getRow(rowIndex);

            switch(columnIndex)
            {
                case 2:
                    // Finds the Stock record by loading the product from the projection's id and
                    // pairing it with the current store.
                    Stock stock = Stock.find(
                                Producto.findById(producto.getId()),
                                AppContext.current.store
                            );
                    
                    // The service update runs first. If it throws an AppException, the next line
                    // is skipped and the table keeps showing the old value.
                    StockService.setMinStock((BigDecimal) aValue, stock);
                    producto.setMinStock((BigDecimal) aValue);
                    break;
                case 3:
                    stock = Stock.find(
                                Producto.findById(producto.getId()),
                                AppContext.current.store
                            );

                    StockService.setMaxStock((BigDecimal) aValue, stock);
                    producto.setMaxStock((BigDecimal) aValue);
                    break;
                case 8:
                    // Only the in-memory item changes; nothing is saved here.
                    producto.setToRequest((BigDecimal) aValue);
                    break;
            }
        } 
        catch(AppException ex) 
        {
            // The error is shown without a parent component, because the table model holds no
            // reference to one.
            ExMessage.show(ex);
        }
    }
}
