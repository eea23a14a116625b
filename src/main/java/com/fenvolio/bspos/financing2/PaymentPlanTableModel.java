/*
 * Adapts a payment plan's PlanPagoDet rows to nine table columns: a number, a day/month/year date
 * and seven amounts rounded to two decimals. It also reports a column class for each index, so the
 * table can choose how cells are shown. Captions are translated once, in the constructor.
 */
package com.fenvolio.bspos.financing2;

import com.fenvolio.propsbs.persist.PlanPagoDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class PaymentPlanTableModel extends BaseTableModel
{
	public PaymentPlanTableModel()
	{
		// Captions are translated when the model is built, and each column starts at width 80;
		// their order must match the case numbers in getValueAt.
		super(new TableColumn[] {
				new TableColumn(Basic.TEXT.translate("number"), 80),
				new TableColumn(Basic.TEXT.translate("date"), 80),
				new TableColumn(Basic.TEXT.translate("capital"), 80),
				new TableColumn(Basic.TEXT.translate("real capital"), 80),
				new TableColumn(Basic.TEXT.translate("compost"), 80),
				new TableColumn(Basic.TEXT.translate("accumulated pay"), 80),
				new TableColumn(Basic.TEXT.translate("paid"), 80),
				new TableColumn(Basic.TEXT.translate("overdue pay"), 80),
				new TableColumn(Basic.TEXT.translate("interest"), 80)}
				);
	}

	/**
	 * The table picks renderers and editors by this class: indices 0 and 1 report String, and
	 * every other index, including any beyond 8, reports BigDecimal, matching the rounded amounts
	 * that getValueAt returns for columns 2 to 8.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		switch(columnIndex)
		{
		case 0:
		case 1:
			return String.class;
		default:
			return BigDecimal.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// A row index outside 0..getRowCount()-1 returns "", so with 2 rows a request for row 2
		// gets an empty cell; an unknown column on a valid row ends at the null below.
		if((rowIndex >= 0) && (rowIndex < getRowCount()))
		{
			// getRow's element is cast without a check, so the rows given to this model must be
			// PlanPagoDet.
			PlanPagoDet payment = (PlanPagoDet)getRow(rowIndex);

			switch(columnIndex)
			{
			case 0:
				return payment.getNumber();

			case 1:
				return new SimpleDateFormat("dd/MM/yyyy").format(payment.getDate());

			case 2:
				// Rounding half-up to two places turns 45.675 into 45.68, which is the scale the
				// BigDecimal column class expects to display.
				return payment.getCapital().setScale(2, RoundingMode.HALF_UP);

			case 3:
				return payment.getRealCapital().setScale(2, RoundingMode.HALF_UP);

			case 4:
				return payment.getPayment().setScale(2, RoundingMode.HALF_UP);

			case 5:
				return payment.getAccumulatedPay().setScale(2, RoundingMode.HALF_UP);

			case 6:
				return payment.getPaid().setScale(2, RoundingMode.HALF_UP);

			case 7:
				return payment.getOverduePay().setScale(2, RoundingMode.HALF_UP);

			case 8:
				return payment.getInterest().setScale(2, RoundingMode.HALF_UP);

			default:
				break;
			}
		}
		else
			return "";

		return null;
	}
}
