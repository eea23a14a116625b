package com.fenvolio.bspos.quotation;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.dialogs.PromptDialog;
import com.fenvolio.bspos.dialogs.TextAreaDialog;
import com.fenvolio.bspos.payment.TicketPanel;
import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.bspos.sale.ui.QuantityDialog;

public class NewQuotEditor extends BaseQuotEditor {
    private QuantityDialog formSource;
    
    public NewQuotEditor() throws AppException {
        super(new TicketPanel());
    }

    @Override
    protected PriceUpdater createQuantityDialog() {
        if (formSource==null) {formSource=new QuantityDialog();}
        return formSource;
    }

    @Override
    protected PromptDialog createObservationDialog() {
        return new TextAreaDialog();
    }
}
