/*
 * Window that lists one month's balance movements for the current branch and opens their detail on
 * a double-click. The search button leads to loadMonth, which queries BalanceQuery with the month
 * chosen in the date field. It threads a running balance through each movement and fills a
 * BalanceTableModel bound to the table. Double-clicking a qualifying row opens a MovementsDialog
 * for that movement and the selected month. An AppException from the query is shown in a dialog
 * rather than propagated.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.reports.BalanceMovement;
import com.fenvolio.propsbs.reports.BalanceQuery;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.forms.FormFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class MonthlyBalanceReport extends FormFrame
{
    /**
     * This field is created in setup after buildComponents, so it is still null while the
     * components are being built.
     */
    private BalanceTableModel model;
    private DateField monthField;
    private CashCutTable table;
    private JScrollPane scrollPane;
    private CaptionLabel2 monthLabel;
    private ActionButton2 searchButton;

    public MonthlyBalanceReport()
    {
        setup();
    }

    /**
     * Order matters here: the table must exist before the model is attached, and the model is
     * bound back to the table only after setModel.
     */
    private void setup()
    {
        buildComponents();
        model = new BalanceTableModel();
        table.setModel(model);
        model.bindTable(table);

        // The field shows and parses only month and year, but its value is still handed on as a
        // Date.
        monthField.setDateFormat("MM/yyyy");

        // This runs after buildComponents so that the label and button texts set there are passed
        // through translation.
        Basic.translateComponents(getComponents());

        pack();

        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                // A single click only selects a row; the detail opens on the second click of a
                // double-click.
                if(evt.getClickCount() < 2) return;
                openDetail();
            }
        });
    }

    private void buildComponents()
    {
        monthField = new DateField();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        monthLabel = new CaptionLabel2();
        searchButton = new ActionButton2();

        scrollPane.setViewportView(table);
        monthLabel.setText("month:");
        searchButton.setText("search");
        searchButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                onSearch(actionEvent);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 457, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(monthLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(monthField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(monthLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(monthField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 419, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * An AppException is shown over the root pane, and the model stays cleared if the failure came
     * from the query.
     */
    private void onSearch(ActionEvent actionEvent)
    {
        try
        {
            loadMonth();
        }
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void loadMonth() throws AppException
    {
        // Clearing first keeps a repeated search from appending to earlier results.
        model.clear();
        List<BalanceMovement> list = BalanceQuery.findByMonth((Date)monthField.getValue(), AppContext.current.branch);
        // The running balance starts at zero on each search. Each movement receives the value so
        // far, and its return value becomes the input for the next one, so the order returned by
        // findByMonth decides the balances.
        BigDecimal total = BigDecimal.ZERO;
        for(BalanceMovement item : list)
        {
            total = item.accumulateBalance(total);
            model.addItem(item);
        }
        
        // One full-table event after all rows are added refreshes the view once instead of once
        // per row.
        table.tableChanged(new TableModelEvent(model));
    }

    private void openDetail()
    {
        // With no selection the index is -1, so the user is prompted and nothing opens.
        int index = table.getSelectedRow();
        if(index < 0)
        {
            JOptionPane.showMessageDialog(rootPane, Message.instance.translate("select row"));
            return;
        }

        // The amount is read back through the table's column 1, which the model returns as a
        // BigDecimal scaled to two decimals.
        BigDecimal v = (BigDecimal)table.getValueAt(index, 1);
        // Rows 0 to 2, and rows whose amount is zero or negative, are ignored without any message;
        // only later rows with a positive amount open the dialog.
        if(index > 2 && v.compareTo(BigDecimal.ZERO) > 0)
        {
            BalanceMovement item = (BalanceMovement) model.getRow(index);
            // The dialog receives the movement text and the date field's current value.
            new MovementsDialog(item.getMovement(), (Date)monthField.getValue()).setVisible(true);
        }
    }
}
