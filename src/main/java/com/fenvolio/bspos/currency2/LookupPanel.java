/*
 * Compact currency picker: a code field next to a label that shows the chosen currency's name. The
 * user either types a code and presses Enter for a direct lookup, or presses F3 to pick from
 * CurrencySearchDialog. Both paths, and setCurrency, end in refreshDisplay, which rewrites both
 * widgets from the held Moneda and then notifies the single registered LookupListener.
 */
package com.fenvolio.bspos.currency2;

import com.fenvolio.bspos.currency.CurrencySearchDialog;
import com.fenvolio.propsbs.persist.Moneda;
import com.fenvolio.propsui.components.DescriptionLabel;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.document.TextDocument;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.common.error.AppException;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;

public class LookupPanel extends JPanel 
{	
	/**
	 * Only one listener is held; setListener replaces any earlier one.
	 */
	private LookupListener listener;
	private Moneda currency;
	private TextField searchField;
	private DescriptionLabel valueLabel;
	
	public LookupPanel() {
		initialize();
	}
	
	private void initialize()
	{
		createComponents();
		
		searchField.setName("NOT ENTER ACTION");
		// F3 opens the search dialog
		KeyStroke f3 = KeyStroke.getKeyStroke("F3");
		AbstractAction action = new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				openSearchDialog();
			}
		};
		final String KB_SEARCH = "search";

		searchField.setDocument(new TextDocument());		
		// The F3 binding lives in the WHEN_FOCUSED map, so it fires only while the code field has
		// focus.
		searchField.getInputMap(JComponent.WHEN_FOCUSED).put(f3, KB_SEARCH);
	    searchField.getActionMap().put(KB_SEARCH, action);
		
		searchField.addFocusListener(new FocusAdapter() {
			// Selecting all on focus lets typing replace the previous code outright.
			public void focusGained(FocusEvent e) {
				searchField.selectAll();
			}
		});
		// Enter looks the typed code up directly
		searchField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					lookupByCode();
				}
			}
		});
	}
	private void createComponents(){
		searchField = new TextField();
		valueLabel = new DescriptionLabel();

		valueLabel.setText("...");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(searchField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(valueLabel, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(valueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
	}
	/**
	 * A blank field, or a null result from findByCode, clears the selection. If findByCode throws,
	 * the error is shown and the held currency, the display and the listener are all left
	 * untouched.
	 */
	private void lookupByCode()
	{
		try {
			if(searchField.isBlank())
				currency = null;
			else
				currency = Moneda.findByCode(searchField.getText());
			
			refreshDisplay();
		} catch (AppException e) {
			ExMessage.show(this, e);
		}
	}
	/**
	 * The selection is read once setVisible returns. With nothing selected, the held currency and
	 * display stay as they were and the listener is not notified.
	 */
	private void openSearchDialog()
	{
		CellInfo dialog = new CurrencySearchDialog();
		dialog.setVisible(true);
	
		if(dialog.getSelected()!=null)
		{
			currency = (Moneda) dialog.getSelected();
			refreshDisplay();
		}
	}
	/**
	 * The field is rewritten with the stored code, so the typed text is replaced by it; with no
	 * currency, both widgets reset. The listener fires on every call, even when the value did not
	 * change.
	 */
	protected void refreshDisplay()
	{
		if(currency!=null)
		{
			searchField.setText(currency.getCode());
			valueLabel.setText(currency.getName());
		}
		else
		{	
			searchField.setText("");
			valueLabel.setText("...");
		}
		
		if(listener!=null)
			listener.onChanged();
	}
	/**
	 * Values set from code go through refreshDisplay too, so they also notify the listener.
	 */
	public void setCurrency(Moneda c)
	{
		currency = c;
		refreshDisplay();
	}
	public Moneda getCurrency()
	{
		return currency;
	}
	public void setListener(LookupListener l)
	{
		listener = l;
	}
	/**
	 * When focus arrives, the focus listener selects the field's text.
	 */
	public void requestCodeFocus()
	{
		searchField.requestFocusInWindow();
	}
}
