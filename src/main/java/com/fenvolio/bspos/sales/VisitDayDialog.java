/*
 * Dialog that shows a client's visit days as seven check boxes and saves them through the
 * ClientManager passed in. At construction it builds and translates the widgets; loadSelection
 * then reads the client text and the day string from the manager and ticks one box per recognised
 * letter. Pressing accept calls saveSelection, which rebuilds the string in a fixed box order and
 * hands it, with the session user, to saveVisitDays. The dialog closes only when that call
 * succeeds.
 */
package com.fenvolio.bspos.sales;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.manager.ClientManager;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.components.ToolButton;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class VisitDayDialog extends BaseDialog
{
	/**
	 * Source of the client text and the current day string, and target of the save; the dialog
	 * keeps no copy of the days itself.
	 */
	private ClientManager		owner;
	
	private ToolButton	acceptButton;
	private TextLabel	clientLabel;
	private CheckBox	fridayBox;
	private JToolBar	toolBar;
	private CheckBox	mondayBox;
	private CheckBox	saturdayBox;
	private CheckBox	sundayBox;
	private CheckBox	thursdayBox;
	private CheckBox	tuesdayBox;
	private CheckBox	wednesdayBox;
	
	public VisitDayDialog( ClientManager clientMGT )
	{
		owner = clientMGT;
		initialize();
	}
	
	/**
	 * Translation runs before the second pack so the window fits the translated captions;
	 * loadSelection comes last because it ticks boxes that must already exist.
	 */
	private void initialize()
	{
		createComponents();
		Basic.translateComponents( getComponents() );
		pack();
		setLocationRelativeTo( null );
		loadSelection();
	}
	

	/**
	 * Check box captions are set here and translated later, while the letters stored for each day
	 * are fixed in saveSelection and loadSelection, so changing a caption does not change the
	 * stored code.
	 */
	private void createComponents()
	{
		clientLabel = new TextLabel();
		mondayBox = new CheckBox();
		tuesdayBox = new CheckBox();
		wednesdayBox = new CheckBox();
		thursdayBox = new CheckBox();
		fridayBox = new CheckBox();
		saturdayBox = new CheckBox();
		sundayBox = new CheckBox();
		toolBar = new JToolBar();
		acceptButton = new ToolButton();
		
		// Closing the window without accept discards any changes, since only saveSelection writes
		// them.
		setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		setResizable( false );

		clientLabel.setText( "client" );

		mondayBox.setText( "l" );

		tuesdayBox.setText( "m" );

		wednesdayBox.setText( "i" );

		thursdayBox.setText( "j" );

		fridayBox.setText( "v" );

		saturdayBox.setText( "s" );

		sundayBox.setText( "d" );

		toolBar.setRollover( true );

		acceptButton.setFocusable( false );
		acceptButton.setHorizontalTextPosition( SwingConstants.CENTER );
		acceptButton.setText( "accept" );
		acceptButton.setVerticalTextPosition( SwingConstants.BOTTOM );
		acceptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAcceptClicked(evt);
			}
		});

		toolBar.add( acceptButton );

		// The tool bar sits at the top right at 35 pixels high, then the client label, then the
		// seven boxes in one baseline-aligned row.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout( layout );
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addGroup(layout.createSequentialGroup()
										.addComponent(mondayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(tuesdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(wednesdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(thursdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(fridayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(saturdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(sundayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addComponent(clientLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
												.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(mondayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(tuesdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(wednesdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(thursdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(fridayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(saturdayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(sundayBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(24, 24, 24))
				);

		pack();
	}

	private void onAcceptClicked(ActionEvent evt)
	{
		saveSelection();
	}

	/**
	 * Letters are appended in box order, not click order: with the friday and monday boxes ticked
	 * the string is "LV". With nothing ticked an empty string is saved. On AppException the
	 * message is shown and the dialog stays open, so the user can try again.
	 */
	protected void saveSelection()
	{
		try {
			// one letter per selected visit day
			String days = "";
			
			if( mondayBox.isSelected() )
				days += "L";

			if( tuesdayBox.isSelected() )
				days += "M";

			if( wednesdayBox.isSelected() )
				days += "I";

			if( thursdayBox.isSelected() )
				days += "J";

			if( fridayBox.isSelected() )
				days += "V";

			if( saturdayBox.isSelected() )
				days += "S";

			if( sundayBox.isSelected() )
				days += "D";
			
			// dispose is reached only if this call returns without throwing.
			owner.saveVisitDays(days, Session.current.user);
			
			dispose();
			
		} catch ( AppException ex ) {
			ExMessage.show( rootPane, ex );
		}
	}

	/**
	 * Only ticks boxes and never clears them, which works because it runs once on freshly created
	 * boxes. Letters other than L, M, I, J, V, S, D, lowercase included, are skipped; a repeated
	 * letter just ticks the same box again, and a null string leaves every box clear. Example:
	 * "JD" ticks the thursday and sunday boxes.
	 */
	private void loadSelection()
	{
		try {
			// The label is filled before the days are read, so if getVisitDays throws the label
			// still shows the client.
			clientLabel.setText( owner.getClient().toString() );
			String days = owner.getVisitDays();
			char[] ch;
			
			if( days != null ) {
				ch = days.toCharArray();
				
				for( int i = 0; i < ch.length; i++ ) {
					switch( ch[i] ) {
					case 'L':
						mondayBox.setSelected( true );
						break;
						
					case 'M':
						tuesdayBox.setSelected( true );
						break;
						
					case 'I':
						wednesdayBox.setSelected( true );
						break;
						
					case 'J':
						thursdayBox.setSelected( true );
						break;
						
					case 'V':
						fridayBox.setSelected( true );
						break;
						
					case 'S':
						saturdayBox.setSelected( true );
						break;
						
					case 'D':
						sundayBox.setSelected( true );
						break;
					}
				}
			}

		} catch ( AppException ex ) {
			ExMessage.show( rootPane, ex );
		}
	}
	
	protected String getDialogTitle()
	{
		// The title is translated each time it is requested, so it follows the current
		// Basic.language.
		return( Basic.language.translate( "visit day" ) );
	}
}
