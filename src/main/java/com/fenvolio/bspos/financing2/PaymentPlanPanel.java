/*
 * Shows a PlanPago in the shared plan layout, writing the plan's period, counts, rounded amounts
 * and formatted dates into the header labels and handing its detail rows to a
 * PaymentPlanTableModel. Passing null clears the panel instead.
 */
package com.fenvolio.bspos.financing2;

import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.PlanPago;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Inside;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;

import javax.swing.event.TableModelEvent;

public class PaymentPlanPanel extends BasePlanPanel
{
	// ==============================================================
	// Block of variables (private)
	// ==============================================================
	private PlanPago paymentPlan;

	// ==============================================================
	// Block of methods
	// ==============================================================
	@Override
	public void showPlan(Cliente client, Object obj)
	{
		// The cast runs before the null check, so a null obj passes through it, while an object of
		// another type throws ClassCastException with the labels untouched.
		paymentPlan = (PlanPago)obj;

		if(paymentPlan != null)
		{
			// The client is needed only on this branch, and a null client here throws before any
			// other label is written.
			clientName.setText(client.toString());
			// statusValue shows the period after translation through Inside.TEXT, not the raw
			// period value.
			statusValue.setText(Inside.TEXT.translate(paymentPlan.getPeriod()));
			cutsValue.setText(String.valueOf(paymentPlan.getCuts()));
			termDaysValue.setText(String.valueOf(paymentPlan.getTermDays()));
			hitchValue.setText(paymentPlan.getPayment().setScale(2, RoundingMode.HALF_UP).toString());
			plannedValue.setText(paymentPlan.getAmount().setScale(2, RoundingMode.HALF_UP).toString());
			// Amounts are shown with two decimals, rounded half-up: 7.125 becomes 7.13 and 7.1249
			// becomes 7.12.
			startValue.setText(paymentPlan.getHitch().setScale(2, RoundingMode.HALF_UP).toString());
			overdueValue.setText(paymentPlan.getOverduePay().setScale(2, RoundingMode.HALF_UP).toString());
			endValue.setText(paymentPlan.getPlanned().setScale(2, RoundingMode.HALF_UP).toString());
			// A new SimpleDateFormat per date keeps formatter state out of any shared field.
			dateValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(paymentPlan.getDate()));
			periodStartValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(paymentPlan.getStartDate()));
			endDateValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(paymentPlan.getEndDate()));

			// After the rows are replaced, the explicit tableChanged tells the table to drop its
			// old row count and re-read every cell.
			tableModel.setRows(paymentPlan.getDetails());
			table.tableChanged(new TableModelEvent(tableModel));
		}
		else
			clear();
	}

	@Override
	protected BaseTableModel createTableModel()
	{
		return new PaymentPlanTableModel();
	}
}
