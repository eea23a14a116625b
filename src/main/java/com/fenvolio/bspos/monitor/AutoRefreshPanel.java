/*
 * Base frame that polls for items every five seconds and shows each new one as a panel in a
 * scrolling grid. Subclasses supply loadItems, createPanel and itemOf. run loops with a sleep, so
 * it runs on its own thread: it loads items there and hands the adding and relayout of panels to
 * the Swing event thread through invokeLater. shownItems records which items already have panels,
 * and removePanel and replaceItem keep it in step with them. The loop ends after stop clears the
 * running flag.
 */
package com.fenvolio.bspos.monitor;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public abstract class AutoRefreshPanel extends FormFrame implements Runnable  {

	/**
	 * Items that already have a panel, in the order they were added; membership is tested with
	 * indexOf, so by equals.
	 */
	private List shownItems ;
	private JScrollPane scrollPane;
	private JPanel contentPanel;
	/**
	 * Read once per loop pass, so after stop the loop can still run up to one more five-second
	 * cycle.
	 */
	private boolean running = true;

	public AutoRefreshPanel(){
		shownItems = new ArrayList() ;
		initialize() ;
	}

	private void initialize() {
		buildUi();
	}

	/**
	 * The GroupLayout given to contentPanel here only sets an initial 502 by 388 preferred size;
	 * run replaces it with a GridBagLayout.
	 */
	private void buildUi() {
		scrollPane = new JScrollPane() ;
		contentPanel = new JPanel() ;
		GroupLayout contentPanelLayout = new GroupLayout( contentPanel ) ;
		contentPanel.setLayout( contentPanelLayout ) ;
		contentPanelLayout.setHorizontalGroup(
			contentPanelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
			.addGap( 0, 502, Short.MAX_VALUE ) ) ;
		contentPanelLayout.setVerticalGroup(
			contentPanelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
			.addGap( 0, 388, Short.MAX_VALUE ) ) ;
		scrollPane.setViewportView(contentPanel);
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent( scrollPane )
					.addContainerGap()
				)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent( scrollPane )
						.addContainerGap()
					)
		);
		pack() ;
	}

	protected abstract List loadItems() throws AppException ;

	protected abstract JPanel createPanel( Object item ) ;

	@Override
	protected void stop() {
		this.running = false ;
	}

	protected abstract Object itemOf( Component panel ) ;

	public void run() {
		contentPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH ;
		GridBagConstraints lastCol = new GridBagConstraints();
		lastCol.fill = GridBagConstraints.BOTH ;
		// REMAINDER makes the component end its grid row.
		lastCol.gridwidth = GridBagConstraints.REMAINDER;
		// Number of panels per grid row, 3 when the context does not set it.
		int lastRow = AppContext.instance.panelsPerRow == null ? 3 : AppContext.instance.panelsPerRow.intValue() ;
		// Verificar si existen elementos nuevos y agregarlos
		while ( running ) {
			try {
				// Loaded on the polling thread; the list is captured by the invokeLater task
				// below.
				final List items = loadItems() ;
				SwingUtilities.invokeLater( () -> {
					for ( Object item : items ) {
						// An item that is already shown gets no new panel, so its existing panel
						// is not rebuilt even if the item's data changed.
						if ( shownItems.indexOf( item ) < 0 ) {
							contentPanel.add( createPanel( item ) , gridBagConstraints ) ;
							shownItems.add( item ) ;
						}
					}
					layoutPanels( lastRow , gridBagConstraints , lastCol ) ;
				} ) ;
			} catch ( AppException e ) {
				// The error is shown and polling continues with the next cycle.
				ExMessage.show( this.rootPane , e ) ;
			}
			try {
				Thread.sleep( 5000 ) ;
			} catch ( InterruptedException ex ) {
				Logger.getGlobal().log( Level.OFF , ex.getMessage() , ex ) ;
			}
		}
	}

	/**
	 * Removes both the item and its panel. If itemOf gives an item not in shownItems, indexOf
	 * returns -1 and remove throws IndexOutOfBoundsException before the panel is removed.
	 */
	public void removePanel( Component panel ){
		int i = shownItems.indexOf( itemOf( panel ) ) ;
		shownItems.remove( i ) ;
		contentPanel.remove( panel ) ;
		contentPanel.repaint() ;
	}

	/**
	 * Swaps the stored item for an equal one, so later equals checks run against the new object;
	 * an item not in the list makes set(-1) throw.
	 */
	public void replaceItem( Object i ) {
		int l = shownItems.indexOf( i ) ;
		shownItems.set( l , i ) ;
	}

	/**
	 * Re-adds every panel in its current order, giving each automaticLastRow-th panel the
	 * row-ending constraints. With 3 per row, seven panels form rows of 3, 3 and 1.
	 */
	private void layoutPanels( int automaticLastRow , GridBagConstraints gridBagConstraints , GridBagConstraints lastCol ) {
		Component[] components = contentPanel.getComponents() ;
		int i = 1 ;
		contentPanel.removeAll() ;
		for ( Component component : components ) {
			if ( i == automaticLastRow ) {
				contentPanel.add( component , lastCol ) ;
				i = 1 ;
			} else {
				contentPanel.add( component , gridBagConstraints ) ;
				i++ ;
			}
		}
		// Revalidation is queued after the re-adding so that the grid is laid out once with the
		// final set of constraints.
		SwingUtilities.invokeLater( () -> contentPanel.revalidate() ) ;
	}

}
