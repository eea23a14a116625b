/*
 * Dialog listing every notification found through the current session. Selecting a row marks that
 * notification as read, and a per-row open button runs the main-menu action the notification
 * names. init builds the layout and installs the model, wires the selection listener and the
 * column 4 button editor and renderer, and then loads the rows. reload replaces the model's rows
 * with a fresh query and refreshes the table; checkAll marks every loaded row as read and reloads.
 * Errors from loading or marking are shown in a message dialog instead of being thrown.
 */
package com.fenvolio.bspos.notification;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.main.menu.MenuShortcut;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Notificacion;
import com.fenvolio.propsbs.service.NotificationService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Menu;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

public class NotificationFrame extends BaseDialog
{
   /**
    * Owns the loaded notifications; the table's selected row index is used directly as an index
    * into this model.
    */
   private NotificationTableModel notificationModel;
   /**
    * One button shared by every row's editor; its name and client property are overwritten each
    * time it opens an action.
    */
   private ActionButton2 openButton;

   public NotificationFrame() 
   {
      init();
   }

   private void init() 
   {
      // Must come first: it creates the table that the next lines configure.
      buildLayout();
      notificationModel = new NotificationTableModel();
      table.setModel( notificationModel );
      notificationModel.applyColumns(table);
      
      table.getSelectionModel().addListSelectionListener( new SelectionListener() );

      openButton = new ActionButton2("open");
      // Column 4 is the model's only editable column, so clicks there reach this editor and its
      // button.
      table.getColumnModel().getColumn(4).setCellEditor( new ButtonEditor(openButton) );
      table.getColumnModel().getColumn(4).setCellRenderer( new ButtonRenderer() );

      Basic.translateComponents( getComponents() );
      pack();
      // Passing null centres the dialog on the screen.
      setLocationRelativeTo(null);
      
      // opens the menu action linked to the selected notification
      openButton.addActionListener( new ActionListener(){

         public void actionPerformed(ActionEvent ae) 
         {
            int row = table.getSelectedRow();
            
            // Clicking with no row selected only shows a prompt.
            if( row<0 )
               JOptionPane.showMessageDialog( rootPane, Message.INSTANCE.getText("select row") );
            else{
            
               Notificacion not = (Notificacion) notificationModel.getRow(row);
               
               // A notification with no menu name, or whose name matches no menu item, does
               // nothing when opened.
               if( not.getMenuName()!=null ){
                  
                  ActionListener listener = MenuShortcut.findActionListener(not.getMenuName(), MainFrame.menuBar.getComponents());
                  
                  if( listener!=null ){
                     
                     // Permission is checked against the same menu name that was used to find the
                     // action.
                     if( AppContext.INSTANCE.user.hasPermission(not.getMenuName()) ){
                        
                        // The action receives the button as its event source and can read the menu
                        // name and transaction id from it, so both must be set before the call.
                        openButton.setName( not.getMenuName() );
                        openButton.putClientProperty( Notificacion.TRANSACCION_ID, not.getTransactionId() );
                        listener.actionPerformed( new ActionEvent(openButton, 1, "") );
                        // The dialog closes only on this path, after the action has run.
                        dispose();
                        
                     }else
                        JOptionPane.showMessageDialog( rootPane, Message.INSTANCE.getText("not permission to") +": "+ Menu.INSTANCE.getText( not.getMenuName() ) );
                     
                  }
               }
            }
         }
      } );
      
      // Rows are loaded last, once the listeners are in place.
      reload();
   }

   protected void onShow() 
   {

   }

   protected String getDialogTitle() 
   {
      return Basic.INSTANCE.getText("notifications");
   }

   private void buildLayout() 
   {
      scrollPane = new JScrollPane();
      table = new CashCutTable();
      toolBar = new JToolBar();
      checkAllBox = new ActionButton();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

      scrollPane.setViewportView(table);

      toolBar.setRollover(true);

      checkAllBox.setFocusable(false);
      checkAllBox.setHorizontalTextPosition(SwingConstants.CENTER);
      checkAllBox.setText("check all");
      checkAllBox.setVerticalTextPosition(SwingConstants.BOTTOM);
      checkAllBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            checkAll(evt);
         }
      });
      toolBar.add(checkAllBox);

      javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
               .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE)
               .addGroup(layout.createSequentialGroup()
                  .addGap(0, 0, Short.MAX_VALUE)
                  .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE)
            .addContainerGap())
      );

      pack();
   }

   private void reload()
   {
      try{
         // If the query throws, setRows is skipped and the previous rows stay in the model.
         notificationModel.setRows( Notificacion.findAll( AppContext.INSTANCE.session ) );
         // A whole-table event tells the table that all row data changed, so it requeries the row
         // count and every value.
         table.tableChanged( new TableModelEvent(notificationModel) );
         
      }catch(AppException ex){
         ExMessage.show( rootPane, ex );
      }
   }
   
   private ActionButton checkAllBox;
   private javax.swing.JScrollPane scrollPane;
   private CashCutTable table;
   private javax.swing.JToolBar toolBar;

   /**
    * Marks a notification as read as soon as its row becomes selected.
    */
   private class SelectionListener implements ListSelectionListener
   {
      public void valueChanged(ListSelectionEvent e) 
      {
         try{
            int row = table.getSelectedRow();
      
            // Skips intermediate events while the selection is still changing, and events that
            // leave no row selected.
            if( e.getValueIsAdjusting() || row<0 )
               return;

            Notificacion not = (Notificacion) notificationModel.getRow(row);
            // Marking does not reload, so the row keeps its loaded values until the next reload.
            NotificationService.markAsRead( AppContext.INSTANCE.session , not);
            
         }catch(AppException ex){
            ExMessage.show( rootPane, ex );
         }
      }
   }

   private void checkAll(ActionEvent evt) 
   {
      try{
         // The model's rows are viewed as notifications through an unchecked cast, so every row
         // must be one.
         List<Notificacion> nots = (List<Notificacion>) (List) notificationModel.getRows();
         // If marking one row fails, the loop stops there: earlier rows stay marked and the table
         // is not reloaded.
         for( Notificacion not : nots )
            NotificationService.markAsRead( AppContext.INSTANCE.session , not);
         // Reloads so the table reflects the new read state from storage.
         reload();
         
      }catch(AppException ex){
         ExMessage.show( rootPane, ex );
      }
   }

}
