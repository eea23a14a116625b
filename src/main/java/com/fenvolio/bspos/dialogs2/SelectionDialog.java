/*
 * Picker window that puts a scrolling result list above an on-screen keyboard. Text changes from
 * the keyboard arrive through SelectionListener and go to the subclass's search, which fills the
 * shared list model. A double click on a row, or Enter on the list or the keyboard, stores the
 * chosen element and disposes the window. Callers then read getSelectedItem, which stays null if
 * the window was closed without a choice.
 */
package com.fenvolio.bspos.dialogs2;

import com.fenvolio.propsui.components.ItemList;
import com.fenvolio.propsui.model.ItemListModel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.form.FocusOrder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class SelectionDialog extends BaseDialog implements SelectionListener{
	
	protected ItemList resultTable;
	protected ItemListModel model;
	
	private VirtualKeyboard keyboard;
	/**
	 * Set only just before dispose in handleDoubleClick or onEnter, so it stays null when the
	 * window is closed any other way.
	 */
	private Object selectedItem;
	
	public SelectionDialog(){
		initialize();
	}
	
	private void initialize() {
		resultTable = new ItemList();
		model = new ItemListModel();
		keyboard = new VirtualKeyboard(this);
		resultTable.setModel(model);
		resultTable.applyStyle();
		JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(resultTable);
        scrollPane.setPreferredSize(new Dimension(200, 200));
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(40, 0));
        
		getContentPane().setBackground(new Color(2, 255, 82, 125));
				
		JPanel contentPanel = (JPanel)getContentPane();
		contentPanel.setLayout(new BorderLayout());
		
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		contentPanel.add(keyboard, BorderLayout.SOUTH);
		
		// Tab order runs from the keyboard's text field to the result list.
		FocusOrder focusOrder = new FocusOrder();
		focusOrder.add(keyboard.getTextField());
		focusOrder.add(resultTable);
		setFocusTraversalPolicy(focusOrder);
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		
		resultTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event){
				handleDoubleClick(event);
			}
		});
		
		resultTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event){
				if(event.getKeyCode() == KeyEvent.VK_ENTER){
					onEnter();
				}
			}
		});
	}
	
	private void handleDoubleClick(MouseEvent event) {
		// A double click closes the window even when it lands outside every row, and the earlier
		// selection, possibly null, is kept.
		if(event.getClickCount() == 2){
			//Get the row
			int row = resultTable.locationToIndex(event.getPoint());
			if(row >= 0)
				selectedItem = model.getElementAt(row);
		
			dispose();
		}
	}

	@Override
	public void onTextChanged(String text) {
		search(text);
	}
	
	protected abstract void search(String text);
	
	public Object getSelectedItem(){
		return selectedItem;
	}
	
	/**
	 * Clearing the keyboard text fires its caret listener, so search runs again with an empty
	 * string.
	 */
	public void reset(){
		model.clear();
		keyboard.clear();
	}

	@Override
	public void onEnter() {
		// If results are shown but none is selected, Enter takes the first one: three hits and no
		// selection give index 0. An empty list leaves the window open.
		int i = resultTable.getSelectedIndex();
		if(i < 0 && model.getSize() > 0)
			i = 0;
		if(i >= 0) {
			selectedItem = model.getElementAt(i);
			dispose();
		}
	}
}
