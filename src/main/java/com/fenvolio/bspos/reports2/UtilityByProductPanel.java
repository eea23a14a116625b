/*
 * Shows a per-product profit report for a date range and prints it. The date-range QueryPanel
 * works with this frame through the FilterDataSource methods. Those methods describe the
 * filterable columns, their choice lists, their search panels and the fixed conditions, and
 * onApply runs the query built from them. onApply fills the shared DetailTableModel with one row
 * per result plus a final total row. The print button later reads those same rows back out of the
 * table to build an XML document for the cash drawer printer, so nothing can be printed until
 * onApply has filled the table.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.branch.BranchSearchSettings;
import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.productsearch.AllProductFilter;
import com.fenvolio.bspos.userpicker.UserSearchDialog;
import com.fenvolio.propsbs.service.ProductUtility;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Marca;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ConditionLabel;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UtilityByProductPanel extends FormFrame implements FilterDataSource{

    /**
     * Holds the rows shown in reportTable; onApply rebuilds it, and buildXmlDocument reads its
     * contents back through the table.
     */
    private DetailTableModel	productUtilityModel;
    private ConditionLabel	conditionPanel;
    private CashCutTable reportTable;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    /**
     * Query bar that supplies the date range and the filter passed to Producto.findUtilities; init
     * wires it to this frame.
     */
    private QueryPanel dateRangePanel;
    private ActionButton printButton;
    /**
     * No listener is attached to it in this class, so its state is read only when onApply runs;
     * toggling it changes nothing until the query is applied again.
     */
    private CheckBox taxCheckBox;

    public UtilityByProductPanel() {

        init();
    }

    private void init(){

        // Must run first, because it creates dateRangePanel and reportTable, which the following
        // lines use.
        buildComponents();
        // Passes this frame to the panel as its FilterDataSource, the interface whose methods
        // below supply fields, options, conditions and the apply action.
        dateRangePanel.attach(this);
        // build table model
        productUtilityModel = new DetailTableModel();
        reportTable.setModel(productUtilityModel);
        // Called after setModel, so the table already uses this model when its columns are
        // configured.
        productUtilityModel.setupTable(reportTable);
        // asign cell renderers
        reportTable.getColumnModel().getColumn(2).setCellRenderer(new TotalHighlightRenderer());

        // Runs after every component and its text exist, so all of them reach Basic.translate;
        // pack then sizes the frame to the result.
        Basic.translate(getComponents());
        pack();
    }

    private void buildComponents() {

        dateRangePanel = new QueryPanel();
        toolBar = new JToolBar();
        printButton = new ActionButton();
        taxCheckBox = new CheckBox();
        scrollPane = new JScrollPane();
        reportTable = new CashCutTable();
        conditionPanel = new ConditionLabel();

        toolBar.setRollover(true);

        printButton.setFocusable(false);
        // 0 and 3 are the Swing constants CENTER and BOTTOM, which place the text centred below
        // any icon.
        printButton.setHorizontalTextPosition(0);
        printButton.setText("print");
        printButton.setVerticalTextPosition(3);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPrintClicked(evt);
            }
        });
        toolBar.add(printButton);

        taxCheckBox.setText("utility with taxes");

        scrollPane.setViewportView(reportTable);

        conditionPanel.setText("condition");
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the top row holds the date panel, an 18-pixel gap, the tax check box, a
        // gap that prefers 188 but can grow, and the toolbar, which keeps the toolbar at the right
        // edge; the table spans the full width, and the condition label is fixed at 500 wide.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(taxCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 188, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(conditionPanel, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, the toolbar is fixed at 35 high and offset 6 from the top beside the date
        // panel and check box; the scroll pane between the top row and the condition label absorbs
        // any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(taxCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(conditionPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    private void onPrintClicked(ActionEvent event){

        try {
            // On success onApply always appends a total row, so an empty table means it has not
            // run, or an AppException cut it short after clearing; the user gets a message and
            // nothing is printed.
            if (reportTable.getRowCount() == 0) {
                JOptionPane.showMessageDialog(rootPane, Message.instance.translate("not exist history"));
                return;
            }
            // Print failures are shown to the user, while errors building the XML fall to the
            // outer catch and are only logged, with no message shown.
            try {
                // MainFrame.cashDrawer is reached through a static field; the whole table is sent,
                // total row included.
                MainFrame.cashDrawer.print(buildXmlDocument());
            } catch (PrintException ex) {
                ExMessage.show(rootPane, ex);
            }
        } catch (ParserConfigurationException | TransformerException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public void onApply(){

                // Clearing first keeps rows from an earlier apply from mixing with the new result.
                productUtilityModel.clear();
                // The tax choice is handed to the model before any row is added.
                productUtilityModel.setWithTaxes(taxCheckBox.isSelected());

                try {

                    // Accumulator for the total row; a fresh instance must return non-null amounts
                    // from its getters, since each one is the left operand of add below.
                    ProductUtility globalUtility = new ProductUtility();
                    // Each result row is summed field by field into the total and is also added as
                    // its own row; for example, quantities 2 and 3 on two products give 5 in the
                    // total row.
                    for (ProductUtility u : Producto.findUtilities(dateRangePanel.buildFilter())) {
                        globalUtility.setQuantity(globalUtility.getQuantity().add(u.getQuantity()));
                        globalUtility.setTotal(globalUtility.getTotal().add(u.getTotal()));
                        globalUtility.setSubtotal(globalUtility.getSubtotal().add(u.getSubtotal()));
                        globalUtility.setSubtotalCost(globalUtility.getSubtotalCost().add(u.getSubtotalCost()));
                        globalUtility.setContribution(globalUtility.getContribution().add(u.getContribution()));
                        globalUtility.setTax(globalUtility.getTax().add(u.getTax()));
                        globalUtility.setTotalCost(globalUtility.getTotalCost().add(u.getTotalCost()));
                        productUtilityModel.add(u);
                    }
                    // The percentage is derived from the summed amounts rather than added up,
                    // since the percentages of separate rows do not sum to the overall one; it
                    // runs after the loop so that every amount is final.
                    globalUtility.calculatePercContribution();
                    // Added last, so the total is always the final row, even when the query
                    // returns no products.
                    productUtilityModel.add(globalUtility);
                    // Tells the table that the whole model changed, so it redraws with the new
                    // rows.
                    reportTable.tableChanged(new TableModelEvent(productUtilityModel));

                } catch (AppException ex) {
                    // On failure, the model holds no rows or only those added before the
                    // exception, and no total row is added.
                    ExMessage.show(rootPane, ex);
                }
    }

    /**
     * Builds a utilityByProduct root with one report element that carries the date range, plus one
     * movement element per table row. Each movement is read by column positions 0 to 8, in the
     * order condition, code, name, quantity, total, subtotal, subtotalCost, contribution,
     * percContribution.
     */
    private Document buildXmlDocument() throws ParserConfigurationException,
            TransformerConfigurationException,
            TransformerException {

        Document doc = DocumentBuilderFactory
                .newInstance()
                .newDocumentBuilder()
                .newDocument();

        Element root = doc.createElement("utilityByProduct");
        doc.appendChild(root);

        Element report = doc.createElement("report");
        root.appendChild(report);

        // Dates are written day first as dd/MM/yyyy; a new formatter is created on each call, so
        // no formatter instance is shared.
        report.setAttribute("start", new SimpleDateFormat("dd/MM/yyyy").format(dateRangePanel.getFromDate()));
        report.setAttribute("end", new SimpleDateFormat("dd/MM/yyyy").format(dateRangePanel.getToDate()));

        // Every row is exported, including the total row that onApply adds last.
        int rowCount = reportTable.getRowCount();
        for (int i = 0; i < rowCount; i++) {

            Element movement = doc.createElement("movement");
            report.appendChild(movement);

            // String.valueOf turns a null cell into the text "null" rather than failing.
            movement.setAttribute("condition", String.valueOf(reportTable.getValueAt(i, 0)));
            movement.setAttribute("code", String.valueOf(reportTable.getValueAt(i, 1)));
            movement.setAttribute("name", String.valueOf(reportTable.getValueAt(i, 2)));
            movement.setAttribute("quantity", String.valueOf(reportTable.getValueAt(i, 3)));
            movement.setAttribute("total", String.valueOf(reportTable.getValueAt(i, 4)));
            movement.setAttribute("subtotal", String.valueOf(reportTable.getValueAt(i, 5)));
            movement.setAttribute("subtotalCost", String.valueOf(reportTable.getValueAt(i, 6)));
            movement.setAttribute("contribution", String.valueOf(reportTable.getValueAt(i, 7)));
            movement.setAttribute("percContribution", String.valueOf(reportTable.getValueAt(i, 8)));
        }
        return doc;
    }


    // <editor-fold defaultstate="collapsed" desc="FilterDataSource methods">

    @Override
    public List<FilterField> getFields() {
        
        // Positions in this list are the comboIndex values used by getValues and getOptionPanel: 0
        // product, 1 category, 2 brand, 3 user, 4 user sells, 5 client, 6 pay condition, 7 branch,
        // 8 serie. Reordering these entries means updating both switches.
        List<FilterField> fields = new ArrayList();
        fields.add(new FilterField(Integer.class, "B.producto_id", Basic.instance.translate("product")));
        fields.add(new FilterField(Integer.class, "C.categoria_id", Basic.instance.translate("category")));
        fields.add(new FilterField(Integer.class, "C.marca_id", Basic.instance.translate("brand")));
        fields.add(new FilterField(Integer.class, "A.crea_uid", Basic.instance.translate("user")));
        fields.add(new FilterField(Integer.class, "A.vende_uid", Basic.instance.translate("user sells")));
        fields.add(new FilterField(Integer.class, "A.cliente_id", Basic.instance.translate("client")));
        fields.add(new FilterField(String.class, "A.condicion", Basic.instance.translate("pay condition")));
        fields.add(new FilterField(Integer.class, "A.sucursal_id", Basic.instance.translate("branch")));
        fields.add(new FilterField(String.class, "A.serie", Basic.instance.translate("serie")));
        
        return fields;
        
    }

    @Override
    public List<ComboItem> getValues(int comboIndex) {

        try {
            // Supplies fixed choice lists only for index 1 (categories), 2 (brands) and 6 (pay
            // conditions); every other index, including 8 for serie, gets an empty list.
            switch (comboIndex) {
                case 1:
                    List<ComboItem> loadedCategories = new ArrayList();
                    for (Categoria c : Categoria.findAll()) {
                        loadedCategories.add(new ComboItem(c.getId(), c.getName()));
                    }
                    return loadedCategories;
                case 2:
                    List<ComboItem> loadedBrands = new ArrayList();
                    for (Marca b : Marca.findAll()) {
                        loadedBrands.add(new ComboItem(b.getId(), b.getName()));
                    }
                    return loadedBrands;
                case 6:
                    // The stored values are the untranslated codes and only the labels are
                    // translated; Arrays.asList returns a fixed-size list.
                    return Arrays.asList(
                            new ComboItem("counted", Inside.instance.translate("counted")),
                            new ComboItem("credit", Inside.instance.translate("credit")),
                            new ComboItem("separate", Inside.instance.translate("separate"))
                    );
                default:
                    return new ArrayList();
            }
        } catch (AppException ex) {
            // A lookup failure gives the caller an empty list rather than an error.
            return new ArrayList();
        }
}

    @Override
    public List<FilterCondition> getFilters() {
        // Builds the preset conditions: the selected date range, the current branch and active
        // status, plus a pay-condition condition that offers three options but has no value
        // preset.
        List<FilterCondition> conditions = new ArrayList();

        // The condition values are the Date objects themselves; the formatted text serves only as
        // the label.
        conditions.add(new FilterCondition(
                new FilterField(false, Date.class, "A.fecha", Basic.instance.translate("date")), "between",
                new ComboItem(dateRangePanel.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRangePanel.getFromDate())),
                new ComboItem(dateRangePanel.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRangePanel.getToDate()))
        ));

        // Uses the branch in AppContext.current at the moment getFilters is called.
        conditions.add(new FilterCondition(
                new FilterField(false, Integer.class, "A.sucursal_id", Basic.instance.translate("branch")), "=",
                new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())
        ));

        conditions.add(new FilterCondition(
                new FilterField(false, String.class, "A.estatus", Basic.instance.translate("status")), "=",
                new ComboItem("active", Inside.instance.translate("active"))
        ));

        // Unlike the three above, this condition carries options instead of a chosen value, so the
        // user can pick one of the three pay conditions.
        FilterCondition condition = new FilterCondition(new FilterField(String.class, "A.condicion", Basic.instance.translate("pay condition")), "=");
        condition.addOption(new ComboItem("counted", Inside.instance.translate("counted")));
        condition.addOption(new ComboItem("credit", Inside.instance.translate("credit")));
        condition.addOption(new ComboItem("separate", Inside.instance.translate("separate")));
        conditions.add(condition);

        return conditions;
        
    }

    @Override
    public CellInfo getOptionPanel(int comboIndex) {

        // Indexes match getFields: 0 product, 3 and 4 both users, 5 client limited to the current
        // company, 7 branch. Every other index returns null and gets no search panel.
        switch (comboIndex) {
            case 0:
                return new AllProductFilter("");
            case 3:
            case 4:
                return new UserSearchDialog();
            case 5:
                return new ClientSearchDialog(AppContext.company.getCompanyId());
            case 7:
                return new BranchSearchSettings();
            default:
                return null;
        }
    }

    @Override
    public ConditionLabel getLabel() {
        // The label shown under the table, created in buildComponents.
        return conditionPanel;
    }
    // </editor-fold>
}
