/*
 * Report window that lists documents for the current branch within a date range, with one line per
 * document plus a final totals line. It prints them through MainFrame.cashDrawer as an XML
 * document. It acts as the QueryPanel's FilterDataSource: onApply queries Venta with the panel's
 * filter, getFilters describes a fixed set of conditions, and getFields, getValues and
 * getOptionPanel offer nothing to choose. onPrint rebuilds the shown rows from the table cells, so
 * the XML attributes follow the table's column order.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ConditionLabel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.reports.DocumentUtility;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MovementReport extends FormFrame implements FilterDataSource
{
    /**
     * After each apply this model holds the document lines followed by one totals line, and
     * printing reads its rows back through the table.
     */
    private ClientBalanceTableModel model;
    private ConditionLabel conditionButton;
    private CashCutTable table;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    /**
     * Supplies the from and to dates used for the query, the XML header and the conditions in
     * getFilters.
     */
    private QueryPanel dateFilter;
    private ActionButton printButton;

    public MovementReport()
    {
        setup();
    }

    private void setup()
    {
        buildComponents();
        model = new ClientBalanceTableModel();
        table.setModel(model);
        model.bindTable(table);

        // Registers this window with the panel as its FilterDataSource.
        dateFilter.attach(this);

        // Column 4 gets its own renderer, so this index must match the model's column order.
        table.getColumnModel().getColumn(4).setCellRenderer(new TotalHighlightRenderer());

        // This runs after buildComponents so the texts set on the print button and condition label
        // pass through translation.
        Basic.translateComponents(getComponents());

        pack();
    }

    private void buildComponents()
    {
        toolBar = new JToolBar();
        printButton = new ActionButton();
        dateFilter = new QueryPanel();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        conditionButton = new ConditionLabel();

        toolBar.setRollover(true);

        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setText("print");
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                onPrint(actionEvent);
            }
        });

        toolBar.add(printButton);

        scrollPane.setViewportView(table);
        conditionButton.setText("condition");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(dateFilter, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 455, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(conditionButton, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addComponent(dateFilter, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 473, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(conditionButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    private void onPrint(ActionEvent actionEvent)
    {
            try
            {
                // An empty table shows a message and prints nothing.
                if (table.getRowCount() <= 0)
                {
                    JOptionPane.showMessageDialog(rootPane, Message.instance.translate("not exist history"));
                    return;
                }

                // Print failures are shown to the user, while errors from building the XML are
                // caught by the outer block and only logged.
                try
                {
                    MainFrame.cashDrawer.print(buildDocument());
                }
                catch (PrintException ex)
                {
                    ExMessage.show(rootPane, ex);
                }
            }
            catch (ParserConfigurationException | TransformerException e)
            {
                Logger.getGlobal().log(Level.SEVERE, null, e);
            }
    }

    /**
     * Values are read from the table by column position, so each attribute depends on the model's
     * column order. Cells are converted with String.valueOf, so a null cell becomes the text
     * "null".
     */
    private Document buildDocument() throws ParserConfigurationException, TransformerConfigurationException, TransformerException
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        // Root node
        Element utilidad = doc.createElement("utilityByDocument");
        doc.appendChild(utilidad);


        // Report node with one movement per table row
        Element lineas = doc.createElement("report");
        utilidad.appendChild(lineas);
        // Both dates are written as dd/MM/yyyy, with day and month padded to two digits and a
        // four-digit year, and a new formatter is made for each call.
        lineas.setAttribute("start", new SimpleDateFormat("dd/MM/yyyy").format(dateFilter.getFromDate()));
        lineas.setAttribute("end", new SimpleDateFormat("dd/MM/yyyy").format(dateFilter.getToDate()));

        // The row count is read once before the loop, and the totals line added by onApply is
        // written as a movement like any other row.
        for(int i = 0, length = table.getRowCount();i < length;i++)
        {
            Element linea = doc.createElement("movement");
            lineas.appendChild(linea);
            linea.setAttribute("lastPay", String.valueOf(table.getValueAt(i, 0)));
            linea.setAttribute("date", String.valueOf(table.getValueAt(i, 1)));
            linea.setAttribute("note", String.valueOf(table.getValueAt(i, 2)));
            linea.setAttribute("bill", String.valueOf(table.getValueAt(i, 3)));
            linea.setAttribute("client", String.valueOf(table.getValueAt(i, 4)));
            linea.setAttribute("total", String.valueOf(table.getValueAt(i, 5)));
            linea.setAttribute("paid", String.valueOf(table.getValueAt(i, 6)));
            linea.setAttribute("subtotal", String.valueOf(table.getValueAt(i, 7)));
            linea.setAttribute("bonus", String.valueOf(table.getValueAt(i, 8)));
            linea.setAttribute("percentBonus", String.valueOf(table.getValueAt(i, 9)));
            linea.setAttribute("cost", String.valueOf(table.getValueAt(i, 10)));
            linea.setAttribute("utility", String.valueOf(table.getValueAt(i, 11)));
            linea.setAttribute("percentUtility", String.valueOf(table.getValueAt(i, 12)));
        }

        return doc;
    }

    // <editor-fold defaultstate="collapsed" desc="Implements FilterDataSource">
    @Override
    public void onApply()
    {
        // Clearing first means a second apply replaces the rows instead of adding to them; if the
        // query then fails, the model stays empty.
        model.clear();

        try
        {
            // A fresh DocumentUtility gathers the sums, so its getters must already return
            // non-null values, because the loop adds to them directly.
            DocumentUtility total = new DocumentUtility();
            // The cast through the raw List re-types the query result, and each element is checked
            // only when the loop assigns it to line.
            for(DocumentUtility line : (List<DocumentUtility>) (List) Venta.findUtilityByDocument(dateFilter.buildFilter()))
            {
                // Every money field except the percentages is summed, so lines with totals 100.00
                // and 50.50 give a totals line of 150.50.
                total.setTotal(total.getTotal().add(line.getTotal()));
                total.setPaid(total.getPaid().add(line.getPaid()));
                total.setSubtotal(total.getSubtotal().add(line.getSubtotal()));
                total.setBonus(total.getBonus().add(line.getBonus()));
                total.setCost(total.getCost().add(line.getCost()));
                total.setUtility(total.getUtility().add(line.getUtility()));

                model.addLine(line);
            }

            // This is called only after all lines are summed, so it works on the final totals.
            total.computePercentages();
            // The totals line is added last, so it sits below the document lines in the model.
            model.addLine(total);
            
            // One full-table event refreshes the view after all rows are in.
            table.tableChanged(new TableModelEvent(model));
        }
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public List<FilterField> getFields()
    {
        // No fields can be picked: each call returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public List<ComboItem> getValues(int field)
    {
        // There are no values to offer for any field index.
        return new ArrayList<>();
    }

    @Override
    public List<FilterCondition> getFilters()
    {
        // Five fixed conditions are built fresh on each call: "fecha_ultimo_pago" between the
        // panel's from and to dates, "sucursal_id" equal to the current branch, "pagada" true,
        // "estatus" equal to "active" and "condicion" equal to "credit".
        List<FilterCondition> filter = new ArrayList<>();
        // Each ComboItem pairs the raw value with the text shown for it, and the dates are shown
        // as dd/MM/yyyy.
        filter.add(new FilterCondition(new FilterField(false, Date.class, "fecha_ultimo_pago", Basic.instance.translate("date")), "between",
                                        new ComboItem(dateFilter.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateFilter.getFromDate())),
                                        new ComboItem(dateFilter.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateFilter.getToDate()))));

        filter.add(new FilterCondition(new FilterField(false, Integer.class, "sucursal_id", Basic.instance.translate("branch")), "=", new ComboItem(AppContext.current.branch.getId()
                                        , AppContext.current.branch.getName())));

        filter.add(new FilterCondition(new FilterField(false, Boolean.class, "pagada", Basic.instance.translate("paid")), "=", new ComboItem(true, Inside.instance.translate("yes"))));
        filter.add(new FilterCondition(new FilterField(false, String.class, "estatus", Basic.instance.translate("status")), "=", new ComboItem("active", Inside.instance.translate("active"))));
        filter.add(new FilterCondition(new FilterField(false, String.class, "condicion", Basic.instance.translate("pay condition")), "=", new ComboItem("credit", Inside.instance.translate("credit"))));

        return filter;
    }

    @Override
    public CellInfo getOptionPanel(int index)
    {
        // There is no option panel for any index.
        return null;
    }

    @Override
    public ConditionLabel getLabel()
    {
        // Returns the label placed below the table in buildComponents.
        return conditionButton;
    }
// </editor-fold>
}
