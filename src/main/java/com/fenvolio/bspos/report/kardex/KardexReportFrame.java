/*
 * Window that lists Kardex records matching the filter built in its query panel, and acts as that
 * panel's data source. Construction lays out the Swing components, then creates the table model,
 * wires it to the table, attaches the panel and runs one query, so the table is filled when the
 * frame opens. onApply is the single path that loads data: it asks the panel for a filter, fetches
 * matching records and tells the table its data changed. The FilterDataSource methods describe the
 * filterable fields, the choices for the type and warehouse fields, and default conditions on date
 * range, current warehouse and positive quantity.
 */
package com.fenvolio.bspos.report.kardex;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Kardex;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class KardexReportFrame extends FormFrame implements FilterDataSource {

	private KardexTableModel model;
	private InfoLabel totalLabel;
	private CashCutTable table;
	private JScrollPane scrollPane;
	private QueryPanel filterPanel;

    public KardexReportFrame() {
        buildUi();
    }
    
    /**
     * The order matters: components must exist before the model is set on the table, the model
     * must be set before configureTable, and the panel must be attached before onApply asks it for
     * a filter. Calling onApply earlier would meet a null model or panel.
     */
    private void buildUi() {
        inicComponents();
        
        model = new KardexTableModel();
        table.setModel(model);
        
        model.configureTable(table);
        
        filterPanel.attach(this);
        
        // Styling runs before the final pack so sizes reflect the styled components.
        Basic.applyStyle(getComponents());
        
        pack();
        
        // Loads data with whatever filter the panel builds by default.
        onApply();
    }
    
    /**
     * Creates the panel, table, scroll pane and total label, then places them in a GroupLayout
     * with the filter at the top, the table in the middle and the label at the bottom.
     */
    private void inicComponents() {
		filterPanel = new QueryPanel();
		scrollPane = new JScrollPane();
		table = new CashCutTable();
		totalLabel = new InfoLabel();

		scrollPane.setViewportView(table);

		totalLabel.setText("...");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// A flexible gap pushes the filter panel to the right edge, the scroll pane stretches
		// across the width from a preferred 1055, and the label keeps a fixed width of 819.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
							.addGap(0, 0, Short.MAX_VALUE)
							.addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 1055, Short.MAX_VALUE)
						.addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, 819, GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
		);
		// Vertically only the scroll pane grows, from a preferred height of 490; the panel and
		// label keep their preferred heights.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);

		pack();
	}

    @Override
    public void onApply() {
        try {
            // If the query throws, setRows is never reached, so the table keeps its previous rows
            // and the error is shown in a dialog.
            model.setRows(Kardex.findByFilter(filterPanel.buildFilter()));
            
            // An event carrying only the model as source tells the table that every row may have
            // changed.
            table.tableChanged(new TableModelEvent(model));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public List<FilterField> getFields() {
        // The column names use the A and B prefixes of the query the filter feeds. getValues gives
        // choices for indexes 0 and 1, which in this list are the type and warehouse fields.
        List<FilterField> lst = new ArrayList();

        lst.add(new FilterField(String.class, "A.tipo", Basic.bundle.translate("type")));
        lst.add(new FilterField(Integer.class, "A.almacen_id", Basic.bundle.translate("warehouse")));
        lst.add(new FilterField(String.class, "A.cantidad", Basic.bundle.translate("quantity")));
        lst.add(new FilterField(String.class, "B.clave", Basic.bundle.translate("code")));

        return lst;
    }

    @Override
    public List<ComboItem> getValues(int column) {
        switch (column) {
            case 0:
                // Values are stored as untranslated keys and only labels go through Inside.bundle;
                // KardexTableModel translates the type column with the same bundle, so filter
                // choices and shown types use the same keys.
                return Arrays.asList(
                        new ComboItem("client return", Inside.bundle.translate("client return")),
                        new ComboItem("conditioning", Inside.bundle.translate("conditioning")),
                        new ComboItem("conversion", Inside.bundle.translate("conversion")),
                        new ComboItem("inventory revision", Inside.bundle.translate("inventory revision")),
                        new ComboItem("order purchase", Inside.bundle.translate("order purchase")),
                        new ComboItem("production", Inside.bundle.translate("production")),
                        new ComboItem("supplier return", Inside.bundle.translate("supplier return")),
                        new ComboItem("purchase", Inside.bundle.translate("purchase")),
                        new ComboItem("sale", Inside.bundle.translate("sale")),
                        new ComboItem("transfer", Inside.bundle.translate("transfer")),
                        new ComboItem("transfer adjustment", Inside.bundle.translate("transfer adjustment")),
                        new ComboItem("receive", Inside.bundle.translate("receive")),
                        new ComboItem("ullage", Inside.bundle.translate("ullage")),
                        new ComboItem("warehouse transfer", Inside.bundle.translate("warehouse transfer"))
                );

            case 1:
                List<ComboItem> lst = new ArrayList();
                
                try {
                    // Offers only warehouses of the current branch, with the id as value and the
                    // name as label. On failure the error is shown and the choices collected so
                    // far are returned.
                    for (Almacen almacen : Almacen.findByBranch(AppContext.current.branch)) {
                        lst.add(new ComboItem(almacen.getId(), almacen.getName()));
                    }
                } catch (AppException ex) {
                    ExMessage.show(rootPane, ex);
                }
                
                return lst;
        }

        // Columns other than type and warehouse have no fixed choices.
        return new ArrayList();
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> lst = new ArrayList();

        // The date range comes from the panel's from and to dates, each labelled as
        // day/month/year.
        lst.add(new FilterCondition(new FilterField(false, Date.class, "A.fecha", Basic.bundle.translate("date")), "between", new ComboItem(filterPanel.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(filterPanel.getFromDate())), new ComboItem(filterPanel.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(filterPanel.getToDate()))));
        // Restricts results to the current warehouse held in AppContext.
        lst.add(new FilterCondition(new FilterField(Integer.class, "A.almacen_id", Basic.bundle.translate("warehouse")), "=", new ComboItem(AppContext.current.warehouse.getId(), AppContext.current.warehouse.getName())));
        // Only records with a quantity above zero are included.
        lst.add(new FilterCondition(new FilterField(BigDecimal.class, "A.cantidad", Basic.bundle.translate("quantity")), ">", new ComboItem(0, "0")));

        return lst;
    }

    @Override
    public CellInfo getOptionPanel(int col) {
        // No column offers an option panel.
        return null;
    }

    @Override
    public InfoLabel getLabel() {
        // Set to "..." when the frame is built; this class writes no other text to it.
        return totalLabel;
    }
}
