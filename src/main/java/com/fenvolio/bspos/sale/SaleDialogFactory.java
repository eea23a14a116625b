package com.fenvolio.bspos.sale;

import com.fenvolio.bspos.dialogs.PromptDialog;
import com.fenvolio.bspos.dialogs.TextAreaDialog;
import com.fenvolio.bspos.payment.TicketPanel;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.bspos.sale.ui.QuantityEditorTable;
import com.fenvolio.propsbs.sale.SaleContext;

import java.math.BigDecimal;

/**
 * Fabrica de Vista y Controlador para ventanas de venta
 * 
 */
public class SaleDialogFactory extends SaleDialogFactoryBase {

	private QuantityDialog saleDetails;

	public SaleDialogFactory() { super( new TicketPanel() ); }

	@Override
	protected PaymentDialog createSummaryDialog(BigDecimal total, boolean canPrint, BigDecimal oldCash, SaleContext ctx) {
		return new QuantityEditorTable(total, canPrint, oldCash, ctx, (QuantityDialog)createQuantityDialog() );
	}

	@Override
	protected PriceUpdater createQuantityDialog() {
		if ( saleDetails == null ) saleDetails = new QuantityDialog();
		return saleDetails;
	}

	@Override
	protected PromptDialog createObservationDialog() {
		return new TextAreaDialog();
	}

}
