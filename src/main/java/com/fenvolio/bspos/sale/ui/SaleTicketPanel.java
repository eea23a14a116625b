/*
 * Shows one open sale as a ticket: the order number and location, a styled receipt with the
 * customer, note, reference and line items, and a blinking elapsed-time label. create builds the
 * panel and starts its run loop on a new thread, which recolors and rewrites the time label once a
 * second until the running flag drops. A click on the panel or the order label finishes the sale
 * through SaleFinisher, and on success the loop stops and the owning AutoRefreshPanel removes the
 * panel.
 */
package com.fenvolio.bspos.sale.ui;

import com.fenvolio.bspos.monitor.AutoRefreshPanel;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.sale.SaleFinisher;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import com.fenvolio.common.error.AppException;

@SuppressWarnings("serial")
public class SaleTicketPanel extends javax.swing.JPanel implements Runnable {

    /**
     * The auto-refresh panel that holds this ticket; finishSale asks it to remove the panel.
     */
    private final AutoRefreshPanel owner;

    private final Venta venta;
    /**
     * Keeps the run loop going; it is set true in the constructor and set false only after a sale
     * is finished without error.
     */
    private boolean running;

    /**
     * Use this rather than the constructor when the timer should run, because the constructor
     * fills the receipt but starts no thread.
     */
    public static SaleTicketPanel create(Venta v, AutoRefreshPanel owner) {
        SaleTicketPanel panel = new SaleTicketPanel(v, owner);
        (new Thread(panel)).start();
        return panel;
    }

    /**
     * Creates new form SaleTicketPanel
     */
    public SaleTicketPanel(Venta v, AutoRefreshPanel owner) {
        this.owner = owner;
        this.venta = v;
        this.running = true;
        initComponents();
        // A fixed-width font keeps the padded columns written by fillReceipt aligned.
        receiptPane.setFont(new Font("Courier New", 0, 14));
        receiptPane.setEditable(false);
        // Both the panel and the order label get a click listener, so a click on either one
        // finishes the sale.
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                finishSale(e);
            }
        });
        orderLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                finishSale(e);
            }
        });

        // Runs after initComponents because it writes into receiptPane and both labels.
        fillReceipt();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        scrollPane = new javax.swing.JScrollPane();
        receiptPane = new javax.swing.JTextPane();
        orderLabel = new ValueLabel();
        timeLabel = new ValueLabel();

        setPreferredSize(new java.awt.Dimension(386, 250));

        scrollPane.setViewportView(receiptPane);

        orderLabel.setText("order");
        orderLabel.setName("*"); // NOI18N

        timeLabel.setText("time");
        timeLabel.setName("*"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The order label sits above the scrolling receipt and the time label sits below it.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(orderLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(timeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 346, Short.MAX_VALUE)))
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
        // The warning and limit times from settings bound the three color bands; ref holds the
        // sale's date.
        Calendar start = DateUtil.toCalendar(AppContext.current.settings.getWarningTime());
        Calendar end = DateUtil.toCalendar(AppContext.current.settings.getLimitTime());
        Calendar ref = Calendar.getInstance();
        ref.setTime(venta.getDate());

        // blinks the elapsed time, its color showing how long the sale has been open
        while (running) {
            // A cleared calendar starts at the epoch in the local time zone, so adding the
            // milliseconds since the sale's date gives a calendar whose fields read as the elapsed
            // time.
            Calendar actual = Calendar.getInstance();
            Calendar elapsed = Calendar.getInstance();
            elapsed.clear();

            elapsed.setTimeInMillis(elapsed.getTimeInMillis() + (actual.getTimeInMillis() - ref.getTimeInMillis()));

            // Each pass switches the label between its band color and black, so it blinks once a
            // second: the on-time color before the warning time, yellow between the warning and
            // limit times, and red otherwise.
            if (elapsed.before(start)) {
                if (timeLabel.getForeground() != Colors.onTime) {
                    timeLabel.setForeground(Colors.onTime);
                } else {
                    timeLabel.setForeground(Color.BLACK);
                }
            } else if (elapsed.after(start) && elapsed.before(end)) {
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
            // The cleared calendar starts on day 1 of the year, so subtracting one gives whole
            // elapsed days; 26 hours falls on day 2 and shows as "1", followed by the time of day
            // formatted by DateUtil.
            String hiperCero = String.valueOf(elapsed.get(Calendar.DAY_OF_YEAR) - 1);
            timeLabel.setText(hiperCero + " " + DateUtil.formatTime(elapsed));
            // An interrupt is logged at level OFF and the loop carries on; only the running flag
            // ends it.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getGlobal().log(Level.OFF, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Every part is appended at the document's current length, so the pieces appear in the order
     * they are written.
     */
    private void fillReceipt() {
        try {
            StyledDocument doc = receiptPane.getStyledDocument();
            // Three styles derive from the default style: a plain one, a 24-point one for the
            // reference, and a 24-point red one for quantities.
            Style regular = doc.addStyle("regular", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));

            Style big = doc.addStyle("large", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
            StyleConstants.setFontSize(big, 24);

            Style pricer = doc.addStyle("large", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
            StyleConstants.setFontSize(pricer, 24);
            StyleConstants.setForeground(pricer, Color.RED);

            // A sale without a location shows only its number.
            orderLabel.setText("#:" + venta.getNumber() + " " + (venta.getLocation() == null ? "" : venta.getLocation().getName()));

            doc.insertString(doc.getLength(), venta.getCustomer().toString() + "\n", regular);

            if (venta.getNote() != null) {
                doc.insertString(doc.getLength(), venta.getNote() + "\n", regular);
            }

            doc.insertString(doc.getLength(), Basic.labels.translate("sale") + ":" + venta.getReference() + "\n", big);

            for (final VentaDet dv : venta.getDetails()) {
                // Each line item shows its quantity right-aligned in six characters with two
                // decimals, so 2.5 becomes "  2.50 ", then the product code padded to six
                // characters and the description padded or cut to 25.
                doc.insertString(doc.getLength(), String.format("%6.2f ", dv.getQuantity()), pricer);
                doc.insertString(doc.getLength(), String.format("%-6s %-25.25s", dv.getProduct().getCode(), dv.getProduct().getDescription()) + "\n", regular);
                if (dv.getComment() != null) {
                    doc.insertString(doc.getLength(), "(" + dv.getComment() + ")\n", regular);
                }
            }

            // The label shows zero time until the first pass of the run loop overwrites it.
            timeLabel.setText("00:00:00");

        } catch (BadLocationException ex) {
            // A failed insertion is logged, and whatever text was already written stays in the
            // receipt.
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * The loop stops and the panel is removed only after SaleFinisher succeeds; on an AppException
     * the error is shown and the ticket stays, still blinking.
     */
    private void finishSale(MouseEvent e) {
        try {
            (new SaleFinisher(venta, AppContext.current)).execute();
            running = false;
            owner.removePanel(SaleTicketPanel.this);
        } catch (AppException ex) {
            ExMessage.show(SaleTicketPanel.this, ex);
        }
    }

    /**
     * SaleListPanel uses this to map a ticket panel back to its sale.
     */
    public Venta getVenta() {
        return venta;
    }

    private ValueLabel orderLabel;
    private javax.swing.JTextPane receiptPane;
    private javax.swing.JScrollPane scrollPane;
    private ValueLabel timeLabel;
}
