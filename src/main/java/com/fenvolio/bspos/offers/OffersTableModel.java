/*
 * Table model for offer periods with seven fixed columns. Each cell is read straight from an
 * Ofertas row; dates are formatted as text and the status is translated for display.
 */
package com.fenvolio.bspos.offers;

import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

/**
 * @see BaseTableModel
 */
public class OffersTableModel extends BaseTableModel
{

    /**
     *Crea el modelo de datos de la tabla, con 7 columnas cada una con un nombre y tamaño 
     */
    public OffersTableModel()
    {
        // Column order here must match the cases in getColumnClass and getValueAt; each number is
        // the width given to that TableColumn.
        super(new TableColumn[] {
                new TableColumn(Basic.INSTANCE.translate("id"), 60),
                new TableColumn(Basic.INSTANCE.translate("start"), 150),
                new TableColumn(Basic.INSTANCE.translate("end"), 150),
                new TableColumn(Basic.INSTANCE.translate("observation"), 200),
                new TableColumn(Basic.INSTANCE.translate("status"), 80),
                new TableColumn(Basic.INSTANCE.translate("discount %"), 50),
                new TableColumn(Basic.INSTANCE.translate("discount two %"), 50)
        });
    }

    /**
     * @see BaseTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int column)
    {
        // Column 0 is the id, columns 1 to 4 are display text (dates already formatted), and every
        // index from 5 up, which covers the two discount percentages, is BigDecimal.
        switch (column)
        {
        case 0: return Integer.class;
        case 1: return String.class;
        case 2: return String.class;
        case 3: return String.class;
        case 4: return String.class;
        default: return BigDecimal.class;
        }
    }

    /**
     * @see com.fenvolio.propsui.table.BaseTableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Out-of-range rows yield an empty string rather than null.
        if( (rowIndex>=0) && (rowIndex<getRowCount()) )
        {
            com.fenvolio.propsbs.persist.Ofertas o=(com.fenvolio.propsbs.persist.Ofertas)rows.get(rowIndex);
            switch(columnIndex)
            {
            case 0: return o.getId();
            // The pattern gives day/month/year, then 24-hour hours and minutes; a fresh
            // SimpleDateFormat is made on each call.
            case 1: return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(o.getStart());
            case 2: 
                // An indefinite offer has no end, so the cell is left empty instead of formatting
                // getEnd.
                if(o.isIndefinite())
                    return null;
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(o.getEnd());
            case 3: return o.getObservation();
            // Status is stored as a key and shown through the Inside translation, the same one
            // used for the filter's combo labels.
            case 4: return Inside.INSTANCE.translate( o.getStatus() );
            case 5: return o.getDiscount();
            case 6: return o.getDiscountTwo();
            default: return null;
            }
        }
        return "";
    }

}
