/*
 * Lists "in force" ballots whose expiration date, cut to the day, is earlier than the current
 * moment, using the table model with the client phone column. Folio is the only user filter field;
 * the status and expiry conditions come from the overrides that getFilters appends after the date
 * and branch conditions.
 */
package com.fenvolio.bspos.ballot2;

import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpiredBallotsView extends BallotBrowser{

    public ExpiredBallotsView(){
        searchPanel.setInputsEnabled(true);
    }
    @Override
    protected BaseTableModel createTableModel(){
        return new BallotPhoneTableModel();
    }
    @Override
    public List<FilterField> getFields(){
        
        List<FilterField> f = new ArrayList<>();
        f.add(new FilterField(Integer.class, "A.folio", Basic.TEXT.translate("folio")));
        return f;
    }

    @Override
    protected FilterCondition createDefaultFilter(){
        return new FilterCondition(new FilterField (false, String.class, "A.estatus", Basic.TEXT.translate("status")),
                "=",
                new ComboItem("in force", Inside.TEXT.translate("in force")));
    }

    @Override
    protected FilterCondition createExtraFilter(){
        // The cutoff is a new Date each time getFilters runs. date_trunc('day', ...) moves the
        // expiry to midnight, so a ballot expiring today at any hour compares as earlier than the
        // current time and is listed here.
        return new FilterCondition(
                new FilterField (false, Date.class, "date_trunc('day', A.fecha_vencimiento)", Basic.TEXT.translate("expired")),
                "<",
                new ComboItem(new Date(),new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
    }
}
