/*
 * Presents a plan's PlanFinanciamientoDet rows as nine table columns: a number, a formatted date
 * and seven money amounts rounded to two places. Column captions are translated once, when the
 * model is built, and cell values are computed on each getValueAt call.
 */
package com.fenvolio.bspos.financing2;

import com.fenvolio.propsbs.persist.PlanFinanciamientoDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class FinancingTableModel extends BaseTableModel
{
	public FinancingTableModel()
	{
		// Each column starts with width 80, and the order here must match the case numbers in
		// getValueAt.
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
	 * getColumnClass is not overridden here, so column types are whatever BaseTableModel reports.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// With 3 rows, a request for row 3 or row -1 returns an empty string, while a valid row
		// with a column outside 0..8 falls through to the null at the end.
		if((rowIndex >= 0) && (rowIndex < getRowCount()))
		{
			// The element returned by getRow is cast without a check, so every row set on this
			// model must be a PlanFinanciamientoDet.
			PlanFinanciamientoDet finan = (PlanFinanciamientoDet)getRow(rowIndex);

			switch(columnIndex)
			{
			case 0:
				return finan.getNumber();

			case 1:
				return new SimpleDateFormat("dd/MM/yyyy").format(finan.getDate());

			case 2:
				// setScale(2, HALF_UP) turns 100.005 into 100.01 and 100.004 into 100.00 for
				// display.
				return finan.getCapital().setScale(2, RoundingMode.HALF_UP);

			case 3:
				return finan.getRealCapital().setScale(2, RoundingMode.HALF_UP);

			case 4:
				return finan.getPayment().setScale(2, RoundingMode.HALF_UP);

			case 5:
				return finan.getAccumulatedPay().setScale(2, RoundingMode.HALF_UP);

			case 6:
				return finan.getPaid().setScale(2, RoundingMode.HALF_UP);

			case 7:
				return finan.getOverduePay().setScale(2, RoundingMode.HALF_UP);

			case 8:
				return finan.getInterest().setScale(2, RoundingMode.HALF_UP);

			default:
				break;
			}
		}
		else
			return "";

		return null;
	}
}
