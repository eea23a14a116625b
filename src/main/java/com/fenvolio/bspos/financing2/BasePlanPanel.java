/*
 * Lays out a read-only summary of one client's plan: a header grid of caption and value labels
 * above a scrolling table of plan rows. The constructor builds every component and the
 * GroupLayout. It then asks the subclass for its table model and binds that model to the table.
 * Subclasses fill the protected value labels and the model in showPlan, and clear resets both the
 * text and the rows. Both paths end by handing a fresh TableModelEvent straight to the table, so
 * it re-reads every row.
 */
package com.fenvolio.bspos.financing2;

import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.table.BaseTableModel;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.TableModelEvent;

/**
 * Subclasses supply two things: the row model, through createTableModel, and the filling of the
 * header, through showPlan; the layout and the clearing are shared here.
 */
public abstract class BasePlanPanel extends JPanel
{
	// ==============================================================
	// Block of constructors
	// ==============================================================
	// Initializes the controller of this form.
	public BasePlanPanel()
	{
		// initialize runs inside the superclass constructor, so a subclass's createTableModel is
		// called before that subclass's own field initializers have run; an override must not
		// depend on its instance fields.
		initialize();
	}


	// ==============================================================
	// Block of variables
	// ==============================================================
	protected Cliente client;
	/**
	 * Set once in initialize and then shared by the table, showPlan and clear; this is the model
	 * the table displays.
	 */
	protected BaseTableModel tableModel;
	/**
	 * Value labels are protected so subclasses can write them directly; each starts as "..." until
	 * a plan is shown.
	 */
	protected ValueLabel plannedValue;
	protected ValueLabel clientName;
	protected ValueLabel cutsValue;
	protected ValueLabel dateValue;
	protected CashCutTable table;
	protected ValueLabel endDateValue;
	protected ValueLabel startValue;
	/**
	 * Caption labels stay private because their text is fixed in buildComponents and nothing else
	 * changes it.
	 */
	private CaptionLabel2 clientLabel;
	private CaptionLabel2 endLabel;
	private CaptionLabel2 overduePaymentLabel;
	private CaptionLabel2 periodLabel;
	private CaptionLabel2 termDaysLabel;
	private CaptionLabel2 cutsLabel;
	private CaptionLabel2 paymentLabel;
	private CaptionLabel2 amountLabel;
	private CaptionLabel2 hitchLabel;
	private CaptionLabel2 plannedLabel;
	private CaptionLabel2 dateLabel;
	private CaptionLabel2 startLabel;
	protected ValueLabel overdueValue;
	protected ValueLabel hitchValue;
	protected ValueLabel statusValue;
	protected ValueLabel endValue;
	/**
	 * Wraps the table so that its header and rows scroll; the layout places this pane, not the
	 * table itself.
	 */
	private JScrollPane scrollPane;
	protected ValueLabel periodStartValue;
	protected ValueLabel termDaysValue;

	// ==============================================================
	// Block of methods
	// ==============================================================

	// Initialize the controller of this form
	private void initialize()
	{
		// Must run first: table is created here, and the setModel call below would otherwise hit a
		// null field.
		buildComponents();
		tableModel = createTableModel();
		table.setModel(tableModel);
		// applyColumns runs after setModel so that the column settings act on the model the table
		// now uses.
		tableModel.applyColumns(table);
	}

	// Builds all child components
	private void buildComponents()
	{
		scrollPane = new JScrollPane();
		table = new CashCutTable();
		clientLabel = new CaptionLabel2();
		termDaysLabel = new CaptionLabel2();
		cutsLabel = new CaptionLabel2();
		paymentLabel = new CaptionLabel2();
		amountLabel = new CaptionLabel2();
		hitchLabel = new CaptionLabel2();
		plannedLabel = new CaptionLabel2();
		dateLabel = new CaptionLabel2();
		startLabel = new CaptionLabel2();
		endLabel = new CaptionLabel2();
		overduePaymentLabel = new CaptionLabel2();
		periodLabel = new CaptionLabel2();
		clientName = new ValueLabel();
		termDaysValue = new ValueLabel();
		cutsValue = new ValueLabel();
		dateValue = new ValueLabel();
		periodStartValue = new ValueLabel();
		endDateValue = new ValueLabel();
		startValue = new ValueLabel();
		endValue = new ValueLabel();
		hitchValue = new ValueLabel();
		plannedValue = new ValueLabel();
		overdueValue = new ValueLabel();
		statusValue = new ValueLabel();

		// Making the table the viewport view lets JScrollPane show the table header above the
		// rows.
		scrollPane.setViewportView(table);

		// Caption texts are set once here as plain strings and are never updated afterwards.
		clientLabel.setText("client:");
		termDaysLabel.setText("term days:");
		cutsLabel.setText("cuts:");
		paymentLabel.setText("payment:");
		amountLabel.setText("amount:");
		hitchLabel.setText("hitch:");
		plannedLabel.setText("planned:");
		dateLabel.setText("date:");
		startLabel.setText("start:");
		endLabel.setText("end:");
		overduePaymentLabel.setText("overdue payment:");
		periodLabel.setText("period:");

		// "..." is the placeholder shown before any plan is loaded; clear replaces it with empty
		// text, not with this placeholder.
		clientName.setText("...");
		termDaysValue.setText("...");
		cutsValue.setText("...");
		dateValue.setText("...");
		periodStartValue.setText("...");
		endDateValue.setText("...");
		startValue.setText("...");
		endValue.setText("...");
		hitchValue.setText("...");
		plannedValue.setText("...");
		overdueValue.setText("...");
		statusValue.setText("...");

		// GroupLayout needs every component placed in both the horizontal and the vertical group,
		// and layout fails if one is missing from either, so a new label must be added to both.
		GroupLayout groupLayout = new GroupLayout(this);
		setLayout(groupLayout);
		// Horizontally, captions sit in a trailing-aligned column after an 18-pixel indent, and
		// each is followed by values and further captions. A preferred size of -1 means the
		// component's own preferred width, while termDaysValue, hitchValue and startValue are
		// fixed at 80 and dateValue at 120. Among the header labels only clientName stretches, up
		// to Short.MAX_VALUE. The final 0-to-Short.MAX_VALUE gap absorbs spare width, so the
		// header stays packed to the left. The scroll pane spans the full width and prefers 758.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(18)
							.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
								.addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(termDaysLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(cutsLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
								.addGroup(groupLayout.createSequentialGroup()
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(cutsValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
											.addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(termDaysValue, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
											.addGap(18)
											.addComponent(paymentLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(plannedValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
											.addComponent(plannedLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(hitchValue, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.RELATED)
											.addComponent(hitchLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(endValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
											.addComponent(endLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(startValue, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
											.addComponent(startLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
							.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
								.addComponent(clientName, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
								.addGap(18)
								.addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(endDateValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
							.addGroup(groupLayout.createSequentialGroup()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
									.addGroup(groupLayout.createSequentialGroup()
										.addComponent(periodStartValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
										.addComponent(periodLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
									.addGroup(groupLayout.createSequentialGroup()
										.addComponent(dateValue, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(overduePaymentLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
									.addComponent(overdueValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
									.addComponent(statusValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
						.addGap(0, 0, Short.MAX_VALUE))
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 758, Short.MAX_VALUE))
					.addContainerGap())
		);
		// Vertically there are three header rows, each a CENTER-aligned parallel group so that
		// labels of different heights line up on their middles. Only the scroll pane grows taller
		// (preferred 302, max Short.MAX_VALUE), so resizing the panel gives all extra height to
		// the table.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.CENTER)
						.addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(overduePaymentLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(clientName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(dateValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(overdueValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.CENTER)
						.addComponent(termDaysLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(paymentLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(hitchLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(startLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(periodLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(termDaysValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(periodStartValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(startValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(hitchValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(statusValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.CENTER)
						.addComponent(cutsLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(plannedLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(endLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(cutsValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(endDateValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(endValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(plannedValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
					.addContainerGap())
		);
	}

	/**
	 * Called once, from the constructor; the returned model becomes tableModel and must not be
	 * null, since initialize calls setModel and applyColumns on it right away.
	 */
	protected abstract BaseTableModel createTableModel();

	/**
	 * Both subclasses follow this contract: obj is cast to the subclass's plan type, and a null
	 * obj clears the panel instead of filling it.
	 */
	public abstract void showPlan(Cliente client, Object obj);

	public void clear()
	{
		// Blanks the same twelve value labels that showPlan fills.
		clientName.setText("");
		statusValue.setText("");
		cutsValue.setText("");
		termDaysValue.setText("");
		hitchValue.setText("");
		plannedValue.setText("");
		startValue.setText("");
		overdueValue.setText("");
		endValue.setText("");
		dateValue.setText("");
		periodStartValue.setText("");
		endDateValue.setText("");

		// The model is emptied first so that the event below reaches a table whose row count is
		// already zero.
		tableModel.clear();
		// A TableModelEvent built from the model alone means all rows changed. Calling
		// tableChanged on the table directly makes it requery the row count and values, without
		// going through the model's listener list.
		table.tableChanged(new TableModelEvent(tableModel));
	}
}
