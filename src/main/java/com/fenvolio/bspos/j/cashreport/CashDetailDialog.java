/*
 * A window listing a given set of cash detail records in a DailyCashModel table, with a count and
 * an amount total beneath it. The constructor stores the list, then initialize builds the
 * components before the model so the table exists when the model is attached. It then fills the
 * labels, translates the component texts, sizes and centres the window, and finally pushes the
 * list into the model through refresh. The same list backs the table, the count and the total.
 */
package com.fenvolio.bspos.j.cashreport;

import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

public class CashDetailDialog extends BaseDialog 
{
private DailyCashModel model;
/**
 * Set once by the constructor and read by initialize, refresh and totalAmount.
 */
private List <CajaDet> details;

/**
 * The raw List is assigned to the typed field unchecked, so its elements must be CajaDet or
 * totalAmount and the table cells fail when they read them.
 */
public CashDetailDialog(List details)
{
    this.details=details;
    initialize();
}

private void initialize()
{  
    layoutComponents();
    
    // The model is created only after layoutComponents, because setModel and configureColumns need
    // the table built there.
    model=new DailyCashModel();
    
    table.setModel(model);
    model.configureColumns(table);
    
    // These overwrite the placeholder texts set in layoutComponents.
    countLabel.setText(""+details.size());
    totalLabel.setText(totalAmount());

    // Translation runs after the labels hold numbers.
    Basic.translateComponents(getComponents());

    pack();
    setLocationRelativeTo(null);
    // Rows are loaded last, after packing and positioning.
    refresh();    
}

private void layoutComponents()
{
    this.scrollPane=new JScrollPane();
    this.table=new CashCutTable();
    this.totalLabel=new ValueLabel();
    this.countLabel=new ValueLabel();
    
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    
    scrollPane.setViewportView(table);
    
    // Placeholder texts, replaced in initialize with the real count and total.
    totalLabel.setText("total");
    
    countLabel.setText("count");
    
    GroupLayout layout=new GroupLayout( getContentPane());
    getContentPane().setLayout(layout);
    // The scroll pane takes the full width, with a preferred width of 629 and room to grow. The
    // count label sits at the left and the total at the right under it, separated by a gap that
    // stretches.
    layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 629, Short.MAX_VALUE)
                                .addGroup(Alignment.TRAILING,layout.createSequentialGroup()
                                        .addComponent(countLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                        )
                        .addContainerGap()
                )
    );
    // The scroll pane keeps its preferred height, the two labels share a baseline row below it,
    // and the bottom gap absorbs any extra height.
    layout.setVerticalGroup(        
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(countLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
    );
    
    pack();
}

@Override protected void closeDialog() { dispose(); }
@Override protected String getDialogTitle() { return Basic.translator.tr("detail");}

private void refresh() 
{
    // The whole list becomes the model's rows, and the event built from just the model tells the
    // table that all of its data changed.
    model.setRows(details);
    table.tableChanged(new TableModelEvent(model));
}

/**
 * Sums every record's amount with no split into income and outgoing, so 10.00 and 5.50 give
 * "15.50". The result is rounded half-up to two decimals as text; an empty list gives "0.00".
 */
private String totalAmount()
{
    BigDecimal total=BigDecimal.ZERO;
    
    for(CajaDet caja : details)
        total=total.add(caja.getAmount());
    
    return total.setScale(2, RoundingMode.HALF_UP).toString();
}

private ValueLabel countLabel;
private CashCutTable table;
private JScrollPane scrollPane;
private ValueLabel totalLabel;
}
