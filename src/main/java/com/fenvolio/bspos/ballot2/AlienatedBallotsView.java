/*
 * Narrows the shared ballot browser to ballots whose status is "alienated", with folio as the only
 * field the user can filter on; the base constructor builds the window before this constructor
 * enables the search inputs.
 */
package com.fenvolio.bspos.ballot2;

import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.util.ArrayList;
import java.util.List;

public class AlienatedBallotsView extends BallotBrowser{
    public AlienatedBallotsView(){
        searchPanel.setInputsEnabled(true);
    }
    
    @Override
    public List<FilterField> getFields(){
        List<FilterField> f = new ArrayList<>();
        f.add(new FilterField(Integer.class, "A.folio", Basic.TEXT.translate("folio")));
        return f;
    }
    @Override
    protected FilterCondition createDefaultFilter(){
        // Replaces the base "in force" condition; the base getFilters adds it after the date-range
        // and branch conditions.
        return new FilterCondition(new FilterField (false, String.class, "A.estatus", Basic.TEXT.translate("status")),
                "=",
                new ComboItem("alienated", Inside.TEXT.translate("alienated")));
    }
}
