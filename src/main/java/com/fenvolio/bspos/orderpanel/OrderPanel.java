package com.fenvolio.bspos.orderpanel;

import com.fenvolio.bspos.monitor.AutoRefreshPanel;
import com.fenvolio.bspos.order.ui2.OrderDetailFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Pedido;
import com.fenvolio.propsbs.persist.PedidoDet;
import com.fenvolio.propsbs.logic.order.OrderManager;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Card for one order: number and user at the top, then client, notes and lines, and a blinking
 * elapsed-time footer driven by its own thread.
 */
public class OrderPanel extends javax.swing.JPanel implements Runnable {
  private final AutoRefreshPanel host;

  /**
   * Editability comes from the settings. The timer thread starts here and keeps running until
   * finishOrder clears ticking.
   */
  public static OrderPanel create(Pedido order, AutoRefreshPanel host) {
    OrderPanel panel = new OrderPanel(AppContext.current.settings.getEditOrders(), order, host);
    new Thread(panel).start();
    return panel;
  }
  private Pedido order;
  private boolean editable = false;
  /**
   * Loop flag for run(). Only finishOrder sets it false, after the order has been finished.
   */
  private boolean ticking;

  /**
   * Read-only and without a host, so clicks neither finish nor edit the order.
   */
  public OrderPanel(final Pedido order) {
   this(false, order, null);
  }
  
  public OrderPanel(final boolean editable, final Pedido order, final AutoRefreshPanel host) {
    this.editable = editable;
    this.order = order;
    this.host = host;
    ticking = true;
    
    setUp();

  }

  private void setUp() {
    buildLayout();
    
    // Monospaced font, so the fixed-width columns written by renderOrder line up.
    textPane.setFont(new java.awt.Font("Courier New", 0, 14)); // NOI18N
    textPane.setEditable(false);

    // Clicks on the card border or the header finish the order. Clicks on the body text edit it
    // instead.
    addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        finishOrder();
      }
    });
    orderLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        finishOrder();
      }
    });
    textPane.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        editOrder();
      }
    });

    renderOrder();
  }

  private void buildLayout() {
    scrollPane = new javax.swing.JScrollPane();
    textPane = new javax.swing.JTextPane();
    orderLabel = new ValueLabel();
    timeLabel = new ValueLabel();
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    setPreferredSize(new Dimension(386, 250));
    
    scrollPane.setViewportView(textPane);

    orderLabel.setText("order");

    timeLabel.setText("time");

    setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(scrollPane)
                    .addComponent(orderLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
                    .addComponent(timeLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(orderLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
    );
  }

  @Override
  public void run() {
    Calendar warning = DateUtil.toCalendar(AppContext.current.settings.getWarningTime());
    Calendar alert = DateUtil.toCalendar(AppContext.current.settings.getAlertTime());

    Calendar initTime = Calendar.getInstance();
    initTime.setTime(order.getDate());

    while (ticking) {
      // A cleared Calendar starts at 1970-01-01 00:00 local time. Adding the elapsed millis turns
      // it into elapsed time as a date. For example, 90 minutes gives day 1, 01:30:00.
      Calendar counter = Calendar.getInstance();
      counter.clear();
      counter.setTimeInMillis(counter.getTimeInMillis()
          + (Calendar.getInstance().getTimeInMillis() - initTime.getTimeInMillis()));

      // Each branch alternates between its band colour and black on every tick, so the label
      // blinks once per second. A counter exactly equal to warning falls through to the red
      // branch.
      if (counter.before(warning)) {
        if (timeLabel.getForeground() != Colors.ok) {
          timeLabel.setForeground(Colors.ok);
        } else {
          timeLabel.setForeground(Color.BLACK);
        }
      } else {
        if (counter.after(warning) && counter.before(alert)) {
          if (timeLabel.getForeground() != Color.YELLOW) {
            timeLabel.setForeground(Color.YELLOW);
          } else {
            timeLabel.setForeground(Color.BLACK);
          }
        } else {
          if (timeLabel.getForeground() != Color.RED) {
            timeLabel.setForeground(Color.RED);
          } else {
            timeLabel.setForeground(Color.BLACK);
          }
        }
      }

      // DAY_OF_YEAR is 1 on the first day, so subtract 1. For example, 26 hours shows "1
      // 02:00:00".
      timeLabel.setText((counter.get(Calendar.DAY_OF_YEAR) - 1) + " " + DateUtil.formatTime(counter));
      try {
        // The one-second sleep sets both the blink rate and the clock resolution.
        Thread.sleep(1000);
      } catch (InterruptedException ex) {
        Logger.getGlobal().log(Level.OFF, ex.getMessage(), ex);

      }
    }
  }

  /**
   * Only appends to the document, so a re-render needs clearText first or the lines repeat.
   */
  private void renderOrder() {
    try {
      StyledDocument doc = textPane.getStyledDocument();
      //  Add some styles to the document
      Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
      Style style = doc.addStyle("regular", def);

      // Create and add the style
      def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
      Style large = doc.addStyle("large", def);
      StyleConstants.setFontSize(large, 24);

      // Create and add the style
      def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
      Style style2 = doc.addStyle("large", def);
      StyleConstants.setFontSize(style2, 24);
      StyleConstants.setForeground(style2, Color.RED);

      orderLabel.setText("#:" + order.getNumber() + " " + order.getUser().getName());
      doc.insertString(doc.getLength(), order.getClient().toString() + "\n", style);
      if (order.getNotes() != null) {
        doc.insertString(doc.getLength(), order.getNotes() + "\n", style);
      }
      doc.insertString(doc.getLength(), Basic.bundle.text("order") + ":\n", large);

      // getDetails is untyped. Every element must be a PedidoDet, or this cast fails while
      // iterating.
      for (PedidoDet ln : (List<PedidoDet>) (List) order.getDetails()) {
        // Quantity is right-aligned in 6 characters with 2 decimals. For example, 2 becomes "
        // 2.00".
        doc.insertString(doc.getLength(),
            String.format("%6.2f ", ln.getQuantity()),
            style2);
        // The code is padded to 6 characters. The name is padded or cut to exactly 25 characters,
        // so each line has a fixed width.
        doc.insertString(doc.getLength(),
            String.format("%-6s %-25.25s", ln.getProduct().getCode(), ln.getProduct().getName()) + "\n",
            style);
        if (ln.getNotes() != null) {
          doc.insertString(doc.getLength(), "(" + ln.getNotes() + ")\n", style);
        }
      }

      // Placeholder until the timer thread's first tick overwrites it.
      timeLabel.setText("00:00:00");
    } catch (BadLocationException e) {
      Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
    }
  }

  /**
   * Does nothing without a host. If products are still unchecked, the user must confirm; cancel
   * keeps the order open.
   */
  private void finishOrder() {
    if (host == null) return;
    try {
      boolean fin = true;

      if (!new OrderManager(order, AppContext.current).allChecked()) {
        int confirm = JOptionPane.showConfirmDialog(textPane,
                  Message.bundle.text("sure end order"),
                  Message.bundle.text("lake product to check"),
                  JOptionPane.OK_CANCEL_OPTION);
        if (confirm != JOptionPane.OK_OPTION) {
          fin = false;
        }
      }
      // The order is finished before the timer stops and the panel is removed. If finish throws,
      // the card stays and keeps ticking.
      if (fin) {
        new OrderManager(order, AppContext.current).finish();
        ticking = false;
        host.removePanel(this);
      }
    } catch (AppException ex) {
      ExMessage.show(this, ex);
    }
  }

  // Variables declaration - do not modify
  private javax.swing.JScrollPane scrollPane;
  private ValueLabel orderLabel;
  private javax.swing.JTextPane textPane;
  private ValueLabel timeLabel;
  // End of variables declaration

  public Pedido getOrder() {
    return order;
  }

  /**
   * The order read back from the frame replaces this card's order. It is re-rendered on a cleared
   * document and handed to the host so the host's item list matches.
   */
  private void editOrder() {
    if (editable) {
      try {
        OrderDetailFrame frame = new OrderDetailFrame(true, order);
        frame.setVisible(true);
        order = frame.getOrder();
        clearText();
        renderOrder();
        host.replaceItem(order);
      } catch (AppException ex) {
        ExMessage.show(this, ex);
      } catch (BadLocationException ex) {
        Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);

      }
    }
  }

  /**
   * Empties only the body text. The labels are reset by renderOrder.
   */
  private void clearText() throws BadLocationException {
    StyledDocument doc = textPane.getStyledDocument();
    doc.remove(0, doc.getLength());
  }
}
