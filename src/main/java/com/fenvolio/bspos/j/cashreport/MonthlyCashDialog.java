/*
 * A frame for browsing cash totals by month. The user picks a month and presses search, and reload
 * asks CashCutQuery for that month's totals per movement type and puts them into a
 * CashSummaryModel table. A double click on a summary row reads that row's type, loads the month's
 * detail records of that type, and opens them in a CashDetailDialog. Both the query and the detail
 * lookup use the month picker's value and the application database. Failures are shown in a
 * message box instead of being thrown.
 */
package com.fenvolio.bspos.j.cashreport;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.cash.CashCutQuery;
import com.fenvolio.propsbs.cash.CashMovement;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class MonthlyCashDialog extends FormFrame
{
/**
 * Created in initialize after the table exists. reload and showDetails both depend on it.
 */
private CashSummaryModel model;

public MonthlyCashDialog() throws AppException
{
    initialize();
}

private void initialize()
{
    // The components must exist before the model is attached to the table.
    layoutComponents();
    
    model=new CashSummaryModel();
    
    table.setModel(model);
    model.configureColumns(table);
    // The picker shows only month and year; its Date value is what reload and showDetails pass on.
    monthPicker.setFormat("MM/yyyy");
        
    Basic.translateComponents(getComponents());

    pack();
    // The listener is attached after pack, and reload at the end fills the table for whatever
    // month the picker holds when the frame opens.
    table.addMouseListener(new MouseAdapter()
    {
    @Override
    public void mouseClicked(MouseEvent evt)
    {
        int numClicks=evt.getClickCount();
        // Single clicks only select a row; a second click is needed to open the details.
        if(numClicks < 2)
            return;

        showDetails();
    }
    });
    reload();
}

private void layoutComponents()
{    
    this.monthPicker=new DateField();
    this.monthLabel=new CaptionLabel2();
    this.scrollPane=new JScrollPane();
    this.table=new CashCutTable();
    // Pressing search calls reload.
    this.searchButton=new ActionButton2();
   
    monthLabel.setText("month:");
    scrollPane.setViewportView(table);
    
    searchButton.setText("search");
    searchButton.addActionListener(new ActionListener() 
    {
    public void actionPerformed(ActionEvent event) { onSearchClicked(event); }
    });

    GroupLayout layout=new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // The table spans the width with a preferred width of 515 and can grow. The label, picker and
    // button form a left-aligned row above it, with a trailing gap that takes the spare space.
    layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 515, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(monthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(monthPicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE)
                                )
                        )
                        .addContainerGap()
                )
    );
    // The label, picker and button share a baseline row at the top, and the scroll pane below
    // takes the remaining height.
    layout.setVerticalGroup(        
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(monthPicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(monthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(scrollPane)
                        .addContainerGap()
                )
    );
    
    pack();
}

private void onSearchClicked(ActionEvent event){ reload(); }

/**
 * Public, so it can be called from outside to rerun the query for the month currently in the
 * picker.
 */
public void reload()
{
    try
    {
        // The picker value is cast to Date and sent with the shared database to get one
        // CashMovement per row, then the table is told that all of its data changed. An
        // AppException leaves the old rows in place and shows a message.
        model.setRows(CashCutQuery.monthlyTotals((Date)monthPicker.getValue(), AppContext.instance.database));
        table.tableChanged(new TableModelEvent(model));        
    } catch (AppException e){ ExMessage.show(rootPane, e); }
}

private void showDetails()
{
    try
    {
        // The selected row index picks the CashMovement whose type, together with the picker's
        // month, filters the detail lookup.
        int viewRow=table.getSelectedRow();
        CashMovement cash=(CashMovement)model.getRow(viewRow);
        List <CajaDet> details=CajaDet.findByMonthAndType((Date)monthPicker.getValue(), cash.getType(), AppContext.instance.database);
        // A new detail window opens on every double click; a failed lookup shows a message
        // instead.
        new CashDetailDialog(details).setVisible(true);
    } catch (AppException ex) { ExMessage.show(rootPane, ex); }
}

private ActionButton2 searchButton;
private CashCutTable table;
private JScrollPane scrollPane;
private CaptionLabel2 monthLabel;
private DateField monthPicker;
}
