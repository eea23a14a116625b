package com.fenvolio.bspos.takeorder;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment.OpenSales;
import com.fenvolio.bspos.orders2.SaleWindow;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.TomaPedido;
import com.fenvolio.propsbs.persist.TomaPedidoDet;
import com.fenvolio.propsbs.service.order.TakeOrderManager;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * Steps through the lines of the current take order. A line can be taken, which opens a sale
 * window, or skipped. Navigation jumps over lines already taken.
 */
public class TakeOrderDialog extends FormFrame {
  private TakeOrderTableModel model;
  /**
   * Bound to the take order that is current when the dialog is built. If there is none, the table
   * stays empty and closing does nothing.
   */
  private TakeOrderManager takeOrder = new TakeOrderManager(TomaPedido.getCurrent());;

  public TakeOrderDialog() throws AppException {
    setUp();
  }
  
  private void setUp() {
    buildLayout();

    model = new TakeOrderTableModel();
    table.setModel(model);
    model.install(table);

    // Keeps the client and phone labels in step with the selected row.
    table.getSelectionModel().addListSelectionListener(new SelectionHandler());

    // Runs after buildLayout, because it walks the components that already exist.
    Basic.translate(getComponents());

    pack();
    
    // Selecting row 0 here fires SelectionHandler, which fills the labels for the first line.
    refreshRows();
  }
  
  private void buildLayout() {
    scrollPane = new javax.swing.JScrollPane();
    table = new CashCutTable();
    backButton = new ActionButton();
    clientLabel = new ValueLabel();
    nextButton = new ActionButton();
    takeButton = new ActionButton();
    skipButton = new ActionButton();
    phoneLabel = new ValueLabel();

    scrollPane.setViewportView(table);

    backButton.setText("<-");
    backButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onPrev(evt);
      }
    });

    clientLabel.setText("client");

    nextButton.setText("->");
    nextButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onNext(evt);
      }
    });

    takeButton.setText("take");
    takeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onTake(evt);
      }
    });

    skipButton.setText("skip");
    skipButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onSkip(evt);
      }
    });

    phoneLabel.setText("phone");

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(scrollPane))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(backButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(clientLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 502, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(phoneLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 502, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(nextButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(takeButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(skipButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(backButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(nextButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(takeButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(skipButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(clientLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(phoneLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE)
                .addContainerGap())
    );

    pack();
  }

  /**
   * There is nothing to close without a current take order. Errors are shown rather than rethrown,
   * so the window still closes.
   */
  @Override
  protected void onClosing() {
    try {
      if (takeOrder.getTakeOrder() == null) {
        return;
      }
      takeOrder.close();
    } catch (AppException ex) {
      ExMessage.show(rootPane, ex);
    }
  }
  
  private void onPrev(java.awt.event.ActionEvent evt) {
    move(false);
  }

  private void onNext(java.awt.event.ActionEvent evt) {
    move(true);
  }

  /**
   * Needs a selected row that is not yet taken.
   */
  private void onTake(java.awt.event.ActionEvent evt) {
    try {
      int row = table.getSelectedRow();
      if (row < 0) {
        javax.swing.JOptionPane.showMessageDialog(rootPane, Message.bundle.text("select row"));
        return;
      }

      TomaPedidoDet line = (TomaPedidoDet) model.getItem(row);
      if (line.isTaken()) {
        javax.swing.JOptionPane.showMessageDialog(rootPane, Message.bundle.text("already take order"));
        return;
      }

      // If marking fails, no sale window opens and the selection does not move.
      takeOrder.markTaken(line);      
      model.setItems(takeOrder.getDetails());

      // A whole-model event, so every row is redrawn after the items are replaced.
      table.tableChanged(new TableModelEvent(model));

      // Advances to the next untaken row before the sale window opens.
      move(true);

      SaleWindow frame = new SaleWindow(line);
      MainFrame.openFrame(frame, "sales->order->touch order", true);
      OpenSales.add(frame);
    } catch (AppException ex) {
      ExMessage.show(rootPane, ex);
    }
  }
  /**
   * Same checks as onTake, and the line is also marked taken, but no sale window opens. Afterwards
   * move passes over the line and take refuses it.
   */
  private void onSkip(java.awt.event.ActionEvent evt) {
    try {
      int row = table.getSelectedRow();
      if (row < 0) {
        javax.swing.JOptionPane.showMessageDialog(rootPane, Message.bundle.text("select row"));
        return;
      }

      TomaPedidoDet line = (TomaPedidoDet) model.getItem(row);
      if (line.isTaken()) {
        javax.swing.JOptionPane.showMessageDialog(rootPane, Message.bundle.text("already take order"));
        return;
      }

      takeOrder.markTaken(line);
      
      model.setItems(takeOrder.getDetails());

      table.tableChanged(new TableModelEvent(model));

      move(true);
    } catch (AppException ex) {
      ExMessage.show(rootPane, ex);
    }
  }

  /**
   * Moves the selection to the nearest untaken row in the given direction. If there is none, the
   * selection stays where it is.
   */
  public void move(boolean forward) {
    int row = table.getSelectedRow();
    int count = table.getRowCount();

    // With no selection the row is -1, so forward searches from row 0.
    if (forward && row + 1 < count) {
      for (int i = row + 1; i < count; i++) {
        if (!((TomaPedidoDet) model.getItem(i)).isTaken()) {
          table.changeSelection(i, 1, false, false);
          return;
        }
      }
      return;
    }

    // Backward does nothing from row 0 or with no selection.
    if (!forward && row > 0) {
      for (int i = row - 1; i >= 0; i--) {
        if (!((TomaPedidoDet) model.getItem(i)).isTaken()) {
          table.changeSelection(i, 1, false, false);
          return;
        }
      }
      return;
    }
  }

  /**
   * Reads the lines straight from the take order and selects the first row even if it is already
   * taken.
   */
  private void refreshRows() {
    TomaPedido tomaped = takeOrder.getTakeOrder();
    if (tomaped == null) {
      return;
    }

    model.setItems(tomaped.getDetails());
    table.tableChanged(new TableModelEvent(model));

    table.changeSelection(0, 0, false, false);
  }
  private class SelectionHandler implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      int row = table.getSelectedRow();

      // Ignores intermediate events and empty models. The row's client must not be null.
      if (!e.getValueIsAdjusting() && row >= 0 && model.itemCount() != 0) {
        TomaPedidoDet detail = (TomaPedidoDet) model.getItem(row);

        Cliente client = detail.getClient();
        clientLabel.setText(client.getName() + " " + client.getPhone());

        phoneLabel.setText(Basic.bundle.text("phone") + ": " + client.getPhone());
      }
    }
  }
  // Variables declaration - do not modify
  private ActionButton backButton;
  private ValueLabel clientLabel;
  private ActionButton nextButton;
  private CashCutTable table;
  private javax.swing.JScrollPane scrollPane;
  private ValueLabel phoneLabel;
  private ActionButton skipButton;
  private ActionButton takeButton;
  // End of variables declaration
}
