/*
 * Shows a modal sales profit report made of a query panel and a six-column profit table. The
 * dialog is the panel's data source, supplying its user fields, category choices and default
 * filters. Applying the query rebuilds the table in sections: opening inventory at the from date,
 * closing inventory at the to date, sales with a summed total row, expenses with a total, and a
 * net total of sales utility minus expense utility. Each section starts with a description-only
 * header, and blank spacer rows separate the parts.
 */
package com.fenvolio.bspos.report;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.reporting.sales.rows.ProfitRow;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

public class SalesProfitDialog extends BaseDialog implements FilterDataSource {

    /**
     * Source of the profit queries used by onApply.
     */
    private ReportService reportService;

    private QueryPanel filterPanel;
    private JScrollPane reportScroll;
    private ProfitTableModel reportModel;
    private JTable reportTable;
    
    public SalesProfitDialog() {
        this.reportService = new ReportService(AppContext.current);
        initialize();
    }
    
    /**
     * The model is bound to the table after the table is created around it. Decoration, sizing to
     * 960 by 640, centering on the screen and finishSetup come last, after every component is in
     * the content pane.
     */
    private void initialize() {
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.filterPanel = new QueryPanel();
        this.filterPanel.attach(this);
        this.reportModel = new ProfitTableModel();
        this.reportTable = new JTable(this.reportModel);
        this.reportModel.bind(reportTable);
        this.reportTable.setFillsViewportHeight(true);
        this.reportTable.setRowHeight(22);
		this.reportTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.reportScroll = new JScrollPane(this.reportTable);
        this.reportScroll.setBorder(BorderFactory.createLineBorder(new Color(70, 70, 70)));
        
        // Two columns and two rows; only the first column and the second row take extra space, so
        // the table grows with the window while the filter panel keeps its size.
        GridBagLayout gbl_contentPanel = new GridBagLayout();
        gbl_contentPanel.columnWidths = new int[]{0, 0};
        gbl_contentPanel.rowHeights = new int[]{0, 0};
        gbl_contentPanel.columnWeights = new double[]{1.0, 0.0};
        gbl_contentPanel.rowWeights = new double[]{0.0, 1.0};
        this.getContentPane().setLayout(gbl_contentPanel);
        GridBagConstraints gbc_panel;

        gbc_panel = new GridBagConstraints();
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 0;
        gbc_panel.insets = new Insets(8,0,6,8);
        // The filter panel sits at the top right of its cell without stretching.
        gbc_panel.anchor = GridBagConstraints.NORTHEAST;
        gbc_panel.fill = GridBagConstraints.NONE;
        this.getContentPane().add(this.filterPanel, gbc_panel);
        
        // The same constraints object is reused; the table row spans both columns and fills its
        // cell in both directions.
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 1;
        gbc_panel.gridwidth = 2;
        gbc_panel.insets = new Insets(0,8,8,8);
        gbc_panel.fill = GridBagConstraints.BOTH;
        gbc_panel.weightx = 1;
        gbc_panel.weighty = 1;
        this.getContentPane().add(this.reportScroll, gbc_panel);
        this.getContentPane().setBackground(new Color(240, 240, 240));

        this.afterInit();
        Basic.decorate(this.getComponents());
        this.setPreferredSize(new Dimension(960, 640));
        this.pack();
        this.setLocationRelativeTo(null);
        this.finishSetup();

    }
    
    private void afterInit(){}
    protected void onRefresh(){}
    protected String getReportTitle(){
        return Message.texts.get("sales profit");
    }

    /**
     * Clears the model first so a repeated apply replaces the rows instead of appending them. If
     * any query throws, the message is shown and the rows added so far stay in the model without a
     * table refresh.
     */
    @Override
    public void onApply(){
        try {
            reportModel.clear();
            // The date filter text goes only to the expense query; the inventory queries use the
            // panel's from and to dates, and the sales query uses the full filter from
            // buildFilter.
            String dateletedFilter = this.filterPanel.filterWith("v.fecha");
            String branchFilter = this.filterPanel.filterWith("v.sucursal_id");
            String categoryFilter = this.filterPanel.filterWith("p.categoria_id");
            // The branch id is the second piece of the branch filter text split on '=', trimmed
            // and parsed, so a text such as 'x = 4' gives 4.
            Integer branchId = Integer.parseInt(branchFilter.split("=")[1].trim());
            List<ProfitRow> openingList = this.reportService.profitQuery().getInventory(
                this.filterPanel.getFromDate(), branchId, categoryFilter
            );
            ProfitRow openingHed = new ProfitRow();
            openingHed.setDescription("Inventario Inicial");
            reportModel.addItem(openingHed);
            reportModel.addRow(null);
            for(ProfitRow rep : openingList)
                reportModel.addItem(rep);
            reportModel.addRow(null);
            List<ProfitRow> closingList = this.reportService.profitQuery().getInventory(
                this.filterPanel.getToDate(), branchId, categoryFilter
            );
            ProfitRow closingHed = new ProfitRow();
            closingHed.setDescription("Inventario Final");
            reportModel.addItem(closingHed);
            reportModel.addRow(null);
            for(ProfitRow rep : closingList)
                reportModel.addItem(rep);
            reportModel.addRow(null);
            List<ProfitRow> throughputList = this.reportService.profitQuery().getSales(
                this.filterPanel.buildFilter()
            );
            ProfitRow thrHed = new ProfitRow();
            thrHed.setDescription("Ventas");
            reportModel.addItem(thrHed);
            reportModel.addRow(null);
            // Every total column starts at zero so each sales row can be added in; two rows with
            // utility 30.50 and 19.50 give 50.00.
            ProfitRow thrTot = new ProfitRow();
            thrTot.setDescription("Venta Total");
            thrTot.setQuantity(BigDecimal.ZERO);
            thrTot.setCost(BigDecimal.ZERO);
            thrTot.setSale(BigDecimal.ZERO);
            thrTot.setUtility(BigDecimal.ZERO);
            for(ProfitRow rep : throughputList){
                reportModel.addItem(rep);
                thrTot.setQuantity(thrTot.getQuantity().add(rep.getQuantity()));
                thrTot.setCost(thrTot.getCost().add(rep.getCost()));
                thrTot.setSale(thrTot.getSale().add(rep.getSale()));
                thrTot.setUtility(thrTot.getUtility().add(rep.getUtility()));
            }
            reportModel.addItem(thrTot);
            reportModel.addRow(null);
            List<ProfitRow> expensesList = this.reportService.profitQuery().getExpenses(
                dateletedFilter, branchId
            );
            ProfitRow expHed = new ProfitRow();
            expHed.setDescription("Gastos");
            reportModel.addItem(expHed);
            reportModel.addRow(null);
            // Only utility is summed for expenses; the other columns of this total stay null and
            // display blank.
            ProfitRow expTot = new ProfitRow();
            expTot.setDescription("Gasto Total");
            expTot.setUtility(BigDecimal.ZERO);
            for(ProfitRow rep : expensesList){
                reportModel.addItem(rep);
                expTot.setUtility(expTot.getUtility().add(rep.getUtility()));
            }
            reportModel.addItem(expTot);
            reportModel.addRow(null);
            ProfitRow total = new ProfitRow();
            total.setDescription("Total");
            // Net result is sales utility minus expense utility, so 500.00 minus 120.00 gives
            // 380.00.
            total.setUtility(thrTot.getUtility().subtract(expTot.getUtility()));
            reportModel.addItem(total);
            reportModel.addRow(null);
            // A single refresh after all sections are added.
            reportTable.tableChanged(new TableModelEvent(reportModel));
        } catch (AppException ex) {
            ExMessage.show(ex);
        }
    }

    /**
     * Two fields the user can filter on: category as an integer id and serie as text.
     */
    @Override
    public List<FilterField> getFields() {
        List<FilterField> list = new ArrayList<>();
        list.add(new FilterField(Integer.class, "p.categoria_id", Basic.texts.get("category")));
        list.add(new FilterField(String.class, "v.serie", Basic.texts.get("serie")));
        return list;
    }

    /**
     * Index 0 yields every category as an id and name pair; on a lookup error the message is shown
     * and whatever was collected is returned. Any other index yields an empty list.
     */
    @Override
    public List<ComboItem> getValues(int index) {
        switch(index){
        case 0: //Category
            List<ComboItem> catlist = new ArrayList<>();
            try {
                for(Categoria cat : (List<Categoria>) (List) Categoria.findAll())
                        catlist.add(new ComboItem(cat.getId(), cat.getName()));
            } catch (AppException ex) {
                ExMessage.show(rootPane, ex);
            }
            return catlist;
        }
        return new ArrayList<>();
    }

    /**
     * Default conditions are the sale date between the panel's from and to dates with dd/MM/yyyy
     * display text, the current branch, and active status. Three separate conditions on
     * v.condicion cover counted, credit and separate sales. onApply later reads the v.fecha and
     * v.sucursal_id filters set here.
     */
    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> list = new ArrayList<>();
        list.add(new FilterCondition(
            new FilterField(false, Date.class, "v.fecha", Basic.texts.get("date")), 
            "between", 
            new ComboItem(this.filterPanel.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(this.filterPanel.getFromDate())), 
            new ComboItem(this.filterPanel.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(this.filterPanel.getToDate()))
        ));
        list.add(new FilterCondition(
            new FilterField(false, Integer.class, "v.sucursal_id", Basic.texts.get("branch")),
            "=",
            new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())
        ));
        list.add(new FilterCondition(
            new FilterField(String.class, "v.estatus", Basic.texts.get("status")),
            "=",
            new ComboItem("active", Inside.texts.get("active"))
        ));
        list.add(new FilterCondition(
            new FilterField(String.class, "v.condicion", Basic.texts.get("condition")),
            "=",
            new ComboItem("counted", Inside.texts.get("counted"))
        ));
        list.add(new FilterCondition(
            new FilterField(String.class, "v.condicion", Basic.texts.get("condition")),
            "=",
            new ComboItem("credit", Inside.texts.get("credit"))
        ));
        list.add(new FilterCondition(
            new FilterField(String.class, "v.condicion", Basic.texts.get("condition")),
            "=",
            new ComboItem("separate", Inside.texts.get("separate"))
        ));
        return list;
    }


    /**
     * No option panel is offered at any level.
     */
    @Override
    public CellInfo getOptionPanel(int level) {
        return null;
    }

    /**
     * No value label is provided.
     */
    @Override
    public ValueLabel getLabel() {
        return null;
    }

}
