/*
 * Shows a PlanFinanciamiento in the shared plan layout, filling the header labels from the plan's
 * amounts, counts and dates and loading its detail rows into a FinancingTableModel. A null plan
 * falls back to clear.
 */
package com.fenvolio.bspos.financing2;

import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.PlanFinanciamiento;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Inside;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;

import javax.swing.event.TableModelEvent;

public class FinancingPanel extends BasePlanPanel
{
	// ==============================================================
	// Block of variables (private)
	// ==============================================================
	private PlanFinanciamiento plan;

	// ==============================================================
	// Block of methods
	// ==============================================================
	@Override
	public void showPlan(Cliente client, Object obj)
	{
		// A non-null obj that is not a PlanFinanciamiento throws ClassCastException here, before
		// any label changes; the plan last shown is kept in this field.
		plan = (PlanFinanciamiento)obj;

		if(plan != null)
		{
			// client is read only when plan is non-null, and in that case it must be non-null too.
			clientName.setText(client.toString());
			statusValue.setText(Inside.TEXT.translate(plan.getPeriod()));
			cutsValue.setText(String.valueOf(plan.getCuts()));
			termDaysValue.setText(String.valueOf(plan.getTermDays()));
			// Money values are rounded to two places half-up, so 12.345 shows as 12.35, 12.344 as
			// 12.34 and -0.005 as -0.01.
			hitchValue.setText(plan.getPayment().setScale(2, RoundingMode.HALF_UP).toString());
			plannedValue.setText(plan.getAmount().setScale(2, RoundingMode.HALF_UP).toString());
			startValue.setText(plan.getHitch().setScale(2, RoundingMode.HALF_UP).toString());
			overdueValue.setText(plan.getOverduePay().setScale(2, RoundingMode.HALF_UP).toString());
			endValue.setText(plan.getPlanned().setScale(2, RoundingMode.HALF_UP).toString());
			// Each date gets its own SimpleDateFormat with the day/month/four-digit-year pattern,
			// so no formatter state is shared between calls.
			dateValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(plan.getDate()));
			periodStartValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(plan.getStartDate()));
			endDateValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(plan.getEndDate()));

			// The tableChanged call that follows setRows makes the table reload the row count and
			// cells from the new details.
			tableModel.setRows(plan.getDetails());
			table.tableChanged(new TableModelEvent(tableModel));
		}
		else
			clear();
	}

	@Override
	protected BaseTableModel createTableModel()
	{
		return new FinancingTableModel();
	}
}
