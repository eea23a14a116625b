/*
 * Supplies the sale frame's dialogs over a TicketPanel passed to AbstractSaleFrame. Summary
 * dialogs are built as QuantityEditorTable, one shared QuantityDialog serves as the price updater,
 * and each observation prompt is a new TextAreaDialog.
 */
package com.fenvolio.bspos.sale;

import com.fenvolio.bspos.ad.weighing.WeighingBoard;
import com.fenvolio.bspos.dialogs.PromptDialog;
import com.fenvolio.bspos.dialogs.TextAreaDialog;
import com.fenvolio.bspos.payment.SaleWindow;
import com.fenvolio.bspos.payment.TicketPanel;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.bspos.sale.ui.QuantityEditorTable;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Peso;
import com.fenvolio.propsbs.sale.SaleContext;

import java.math.BigDecimal;

/**
 * Fabrica de Vista y Controlador para ventanas de venta
 * 
 */
public class SaleDialogFactory extends AbstractSaleFrame {

	/**
	 * Created on first request and then kept, so every summary dialog from this factory reuses the
	 * same instance.
	 */
	private QuantityDialog saleDetails;

	public SaleDialogFactory() { super( new TicketPanel() ); }

	@Override
	protected PaymentDialog createSummaryDialog(BigDecimal total, boolean canPrint, BigDecimal oldCash, SaleContext ctx) {
		// The cast holds because createQuantityDialog returns only the QuantityDialog kept in
		// saleDetails.
		return new QuantityEditorTable(total, canPrint, oldCash, ctx, (QuantityDialog)createQuantityDialog() );
	}

	@Override
	protected PriceUpdater createQuantityDialog() {
		if ( saleDetails == null ) saleDetails = new QuantityDialog();
		return saleDetails;
	}

	@Override
	protected PromptDialog createObservationDialog() {
		// Unlike the quantity dialog, a new instance is made on each call.
		return new TextAreaDialog();
	}

	/** Alias de loadWeighedSale: la venta de una pesada terminada. */
	public void loadWeighing(Peso weighing, WeighingBoard board) throws AppException {
		loadWeighedSale(weighing, board);
	}

	/** Alias de prepareWindow: deja lista la ventana ya abierta en el escritorio. */
	public static void open(SaleWindow window) {
		prepareWindow(window);
	}

}
