/*
 * Window listing the store's transfers, either those waiting to be received or those waiting to be
 * reconciled, depending on receiveMode. Construction lays out a toolbar with a print button above
 * a table, binds a TransferTableModel, then loads the session store's transfers. Load errors are
 * shown in a message instead of being thrown. With a row selected, the print button sends that
 * transfer to the cash drawer printer. A double click opens a receive or reconcile frame for the
 * transfer and passes this window along.
 */
package com.fenvolio.bspos.transfer;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.W.reconcile.ReconcileFrame;
import com.fenvolio.bspos.W.transfer.TransferFrame;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Traspaso;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class TransferDialog extends FormFrame{
	/**
	 * Fixed at construction; it decides both which transfers load and which frame a double click
	 * opens.
	 */
	private final boolean receiveMode;
	private TransferTableModel model;
	private CashCutTable table;
	private JScrollPane scrollPane;
	private JToolBar toolBar;
	private ActionButton printButton;
	
	public TransferDialog(boolean receiveMode) throws AppException{
		this.receiveMode = receiveMode;
		initialize();
	}
	
	private void initialize() {
		try{
			buildLayout();
			model = new TransferTableModel();
			table.setModel(model);
			// Runs after setModel, once the table holds the model being configured.
			model.configure(table);
			Basic.localize(getComponents());
			pack();
			
			table.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseClicked(MouseEvent arg0) {
					openSelectedTransfer(arg0);
				}
			});
			// Loading comes last, after the layout and the click listener exist, so a failure here
			// only leaves the table empty.
			loadTransfers();
		}catch(AppException ex){
			ExMessage.show(rootPane, ex);
		}
	}

	private void buildLayout() {
		toolBar = new JToolBar();
        printButton = new ActionButton();
        scrollPane = new JScrollPane();
        table = new CashCutTable();

        toolBar.setRollover(true);

        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setText("print");
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                printSelected(evt);
            }
        });
        toolBar.add(printButton);

        scrollPane.setViewportView(table);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 512, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE)
                .addContainerGap())
        );
        pack();
    }

	private void printSelected(ActionEvent evt) {
		try{
			// With no row selected, the user is asked to pick one and nothing is printed.
			int i = table.getSelectedRow();
			if(i < 0){
				JOptionPane.showMessageDialog(null,
						Message.bundle.translate("select row"));
				return;
			}
			
			Traspaso tras = (Traspaso)model.getItem(i);
			MainFrame.cashDrawer.print(1, tras);
		}catch(PrintException ea){
			ExMessage.show(rootPane, ea);
		}
	}
	
	private void openSelectedTransfer(MouseEvent evt){
		// Only a double click on a selected row opens a transfer; a single click just selects.
		if(evt.getClickCount() < 2)
			return;
		int i = table.getSelectedRow();
		if(i < 0)
			return;
		
		try{
			Traspaso tras = (Traspaso)model.getItem(i);
			// Receive mode opens the receiving form, otherwise the reconciliation form; each gets
			// the transfer and this window.
			if(receiveMode) {
				MainFrame.openFrame(new TransferFrame(tras, this), "purchase->transfer->receiv");
			}else
			{
				MainFrame.openFrame(new ReconcileFrame(tras, this), "purchase->transfer->conciliate");
			}
		}catch(AppException ex){
			ExMessage.show(rootPane, ex);
		}
		
	}	
	
	public void removeSelected(){
		// Removes the table's currently selected row from the model and refreshes the whole table.
		model.removeItem(table.getSelectedRow());
		table.tableChanged(new TableModelEvent(model));
	}
	
	private void loadTransfers() throws AppException{
		if(receiveMode)
			model.setItems(Traspaso.findToReceive(AppContext.session.store));
		else
			model.setItems(Traspaso.findToReconcile(AppContext.session.store));
		// A whole-table change event makes the table redraw with the newly set items.
		table.tableChanged(new TableModelEvent(model));
	}
}
