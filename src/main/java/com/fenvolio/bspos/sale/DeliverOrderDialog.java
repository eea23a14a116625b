/*
 * Shows one sale's ticket, status, date and client as read-only values, and takes a delivery date
 * and a note from the user. On accept, it builds an Embarque from those inputs and the sale
 * through PlazoFactory, then passes it to the shared MainFrame.cashDrawer together with the
 * autoPrint flag. Setup runs in a fixed order: the constructor stores its arguments,
 * createComponents builds the widgets and layout, initialize sizes and places the dialog, and
 * fillFields replaces placeholder texts with the sale's data. The only outside state it touches is
 * the static cash drawer.
 */
package com.fenvolio.bspos.sale;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.Embarque;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Listens to its own client panel only to meet the ClientChangeListener contract, since the panel
 * here is display-only.
 */
public class DeliverOrderDialog extends BaseDialog implements ClientChangeListener  {

	/**
	 * Passed unchanged to cashDrawer.deliver; the dialog itself does nothing else with it.
	 */
	private final boolean autoPrint;
	/**
	 * Supplies every displayed sale field and is the base of the Embarque; fillFields dereferences
	 * it at once, so a null sale or ticket throws a NullPointerException during construction.
	 */
	private final Venta   venta;

	/**
	 * Both fields must be set before initialize, because fillFields reads venta at the end of that
	 * call.
	 */
	public DeliverOrderDialog( boolean autoPrint, Venta venta ) {
		this.autoPrint = autoPrint;
		this.venta     = venta;
		initialize();
	}

	/**
	 * createComponents has to run first, since every widget field is null until it returns.
	 */
	private void initialize() {
		this.createComponents();
		this.infoPanel        .setChangeListener( this );
		// Preferred, maximum and minimum are all pinned to 550x58, so the layout cannot stretch or
		// shrink the client panel.
		this.infoPanel        .setPreferredSize( new Dimension(550,58) );
		this.infoPanel        .setMaximumSize  ( new Dimension(550,58) );
		this.infoPanel        .setMinimumSize  ( new Dimension(550,58) );
		this.noteField        .requestFocusInWindow();
		Basic.initComponents( this.getComponents() );
		this.pack();
		// A null argument centers the dialog on the screen.
		this.setLocationRelativeTo( null );
		this.initDialog();
		// Runs last so the real sale values overwrite the "ticket", "status" and "date"
		// placeholders set in createComponents.
		this.fillFields();
	}
	
	/**
	 * The date is shown as day/month/four-digit year followed by 24-hour hours and minutes. The
	 * address part of the client panel appears only for delivery sales, overriding the TRUE set in
	 * createComponents.
	 */
	private void fillFields() {
		this.ticketValue.setText( venta.getTicket().toString() );
		this.statusValue.setText( Basic.lang.translate( venta.getStatus() ) );
		this.dateValue  .setText( new SimpleDateFormat("dd/MM/yyyy HH:mm").format(venta.getDate()) );
		this.infoPanel  .setAddressVisible( venta.isDelivery() );
		this.infoPanel  .setClient( venta.getClient() );
	}

	private void createComponents() {
		// Closing the window disposes it without calling accept, so no delivery is recorded.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		this.toolBar         = new JToolBar();
		this.acceptButton    = new ActionButton();
		this.deliveryDateField  = new DateField();
		this.noteField         = new TextField();
		this.infoPanel       = new ClientPanel();
		this.orderDateLabel  = new CaptionLabel2();
		this.noteLabel       = new CaptionLabel2();
		this.ticketLabel         = new CaptionLabel2();
		this.dateLabel       = new CaptionLabel2();
		this.statusLabel     = new CaptionLabel2();
		this.ticketValue         = new ValueLabel();
		this.statusValue     = new ValueLabel();
		this.dateValue       = new ValueLabel();

		this.toolBar     .setRollover( true );

		this.acceptButton.setFocusable( false );
		this.acceptButton.setHorizontalTextPosition( SwingConstants.CENTER );
		this.acceptButton.setText( "accept" );
		this.acceptButton.setVerticalTextPosition( SwingConstants.BOTTOM );
		// The click goes through onAccept to accept, so a subclass that overrides accept changes
		// what the button does.
		this.acceptButton.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( java.awt.event.ActionEvent evt ) {
				onAccept( evt );
			}
		});
		this.toolBar.add( this.acceptButton );

		// The client panel is made display-only: it has no add button, is disabled and cannot be
		// edited.
		this.infoPanel.setAddButtonVisible( Boolean.FALSE );
		this.infoPanel.setEnabled         ( false );
		this.infoPanel.setEditable        ( Boolean.FALSE );
		this.infoPanel.setAddressVisible  ( Boolean.TRUE );

		this.orderDateLabel.setText( "order date:" );

		this.noteLabel.setText( "note:" );

		this.ticketLabel.setText( "ticket:" );

		this.dateLabel.setText( "date:" );

		this.statusLabel.setText( "status:" );

		// These three texts are placeholders that fillFields replaces.
		this.ticketValue.setText( "ticket" );

		this.statusValue.setText( "status" );

		this.dateValue.setText( "date" );

		// Horizontally, the top row holds ticket, status and date label/value pairs separated by
		// 18-pixel gaps, and a flexible gap pushes the toolbar to the right edge. Below that sit
		// the 550-wide client panel, then right-aligned captions beside their inputs; only the
		// note field grows with the width.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout( getContentPane() );
		this.getContentPane().setLayout( layout );
		
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addComponent(ticketLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(ticketValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18)
										.addComponent(statusLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(statusValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18)
										.addComponent(dateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(dateValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
										.addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addComponent(infoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 550,javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGroup(layout.createSequentialGroup()
												.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(orderDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(noteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
																.addComponent(deliveryDateField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
																.addComponent(noteField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))))
																.addContainerGap())
		);
		// Vertically, the 35-pixel toolbar shares the top band with the baseline-aligned label
		// row, followed by the client panel, the delivery-date row and the note row. The bottom
		// gap is at least 22 pixels and can grow.
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent( toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGroup( layout.createParallelGroup( javax.swing.GroupLayout.Alignment.BASELINE )
										.addComponent(ticketLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(dateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(statusLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(ticketValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(statusValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(dateValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(infoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1,javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup( layout.createParallelGroup( javax.swing.GroupLayout.Alignment.CENTER )
												.addComponent( deliveryDateField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
												.addComponent(orderDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addGroup( layout.createParallelGroup( javax.swing.GroupLayout.Alignment.CENTER )
														.addComponent(noteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(noteField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
														.addContainerGap(22, Short.MAX_VALUE))
		);

		// This first pack sizes the components; initialize packs again after pinning the client
		// panel size.
		this.pack();
	}

	private void onAccept( java.awt.event.ActionEvent evt ) {
		this.accept();
	}

	/**
	 * Left empty because the panel is not editable here, so there is no change to react to.
	 */
	@Override public void notifyChanged() {}

	/**
	 * A null value from the date field passes the cast unchanged and reaches createEmbarque as
	 * null.
	 */
	protected void accept() {
		
		try {
			// If building the Embarque throws AppException, the dialog stays open with the message
			// shown, so the user can correct the date or note and try again.
			final Embarque embarque = PlazoFactory.createEmbarque( (Date)deliveryDateField.getValue(), noteField.getText(), venta );
			try {
				MainFrame.cashDrawer.deliver( autoPrint, embarque );
				
			}finally{
				this.dispose();
			}
		} catch ( AppException e1 ) {
			ExMessage.show( rootPane, e1 );
		}
	}

	/**
	 * BaseDialog uses this for the window title, translated through the same language table as the
	 * status.
	 */
	protected String getDialogTitle() { return Basic.lang.translate("deliver order"); }

	/**
	 * All widget fields below stay null until createComponents assigns them.
	 */
	private ActionButton acceptButton;
	private ClientPanel infoPanel;
	private ValueLabel dateValue;
	private JToolBar toolBar;
	private CaptionLabel2 orderDateLabel;
	private CaptionLabel2 noteLabel;
	private CaptionLabel2 ticketLabel;
	private CaptionLabel2 dateLabel;
	private CaptionLabel2 statusLabel;
	private TextField noteField;
	private DateField deliveryDateField;
	private ValueLabel statusValue;
	private ValueLabel ticketValue;

}
