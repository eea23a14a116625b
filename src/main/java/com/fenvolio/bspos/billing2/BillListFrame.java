/*
 * Swing window that lists bills from a filter query and runs per-bill actions on the selected row.
 * The frame is its own FilterDataSource: the query panel asks it for fields, value lists, option
 * panels and default conditions. A client change or an applied filter calls reload, which loads
 * rows with the panel's query into billsModel and recomputes the total. Each toolbar action takes
 * the selected table row, fetches the full Factura again by id and then renders, saves, mails,
 * cancels or makes a rep from it. The second tab loads documents related to the selected bill only
 * when that tab is chosen.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.bspos.branch.BranchSearchSettings;
import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.common.mail.Attachment;
import com.fenvolio.common.mail.MailException;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.billing.BillRow;
import com.fenvolio.propsbs.billing.xml.XmlReader;
import com.fenvolio.propsbs.branch.BranchMailer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.sales.SaleCancellation;
import com.fenvolio.propsbs.text.Inote;
import com.fenvolio.propsbs.validation.ValidationException;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ConditionLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;

/**
 * Top-level bill list window; all work runs on the event thread from listeners wired in
 * createComponents.
 */
public class BillListFrame extends FormFrame implements ClientChangeListener, FilterDataSource {

    /**
     * Set once in init from the user's "query, see branches" permission. getFilters passes it as
     * the first FilterField argument of the branch condition, and getOptionPanel offers branch
     * settings only when it is true.
     */
    private boolean showAllBranches;
    /**
     * Rows of the bills tab. Each action passes billsTable.getSelectedRow() straight to getRow, so
     * view row indexes are used as model row indexes.
     */
    private InvoiceTableModel billsModel;
    /**
     * Rows of the related documents tab; cleared and refilled by onTabChanged each time that tab
     * is selected.
     */
    private BillTableModel2 relatedModel;
    private CashCutTable billsTable;
    private ClientPanel clientSelector;
    private ActionButton2 cancelButton;
    private JToolBar.Separator cancelSeparator;
    private JToolBar.Separator extractSeparator;
    private JToolBar.Separator extractAcuseSeparator;
    private JToolBar.Separator repSeparator;
    private JToolBar.Separator printRelationSeparator;
    private JToolBar.Separator seeAcuseSeparator;
    private JToolBar.Separator sendSeparator;
    private JToolBar mainToolbar;
    private JToolBar acuseToolbar;
    private QueryPanel filterPanel;
    private ActionButton2 extractAcuseButton;
    private ActionButton2 printBillsButton;
    private ActionButton2 printRelationButton;
    private ActionButton2 repButton;
    private ActionButton2 seeAcuseButton;
    private ActionButton sendButton;
    private ActionButton seeButton;
    private ActionButton extractButton;
    private CashCutTable relatedTable;
    private CheckBox ticketCheckBox;
    private JMenuBar menuBar;
    private JScrollPane billsScroll;
    private JScrollPane relatedScroll;
    private JTabbedPane tabbedPane;
    private CaptionLabel totalLabel;
    private ValueLabel totalValue;
    private ConditionLabel conditionLabel;

    /**
     * Copies one byte per read and write until read returns -1, e.g. a 3-byte array gives three
     * writes and then stops. Neither stream is closed here; callers close both with
     * try-with-resources.
     */
    public static void copyStream(final ByteArrayInputStream bais, final FileOutputStream fos) throws IOException {
        int r;
        while ((r = bais.read()) != -1) {
            fos.write(r);
        }
    }

    /**
     * Mails the bill's PDF and XML to the client's address through the current branch's mailer,
     * then shows a confirmation. The email is validated first, so an invalid address stops before
     * any attachment is built or sent. Both attachment names use the localized "bill" text, ": ",
     * bill.toString() and the extension. Mail failures are logged and turned into AppExceptions
     * with fixed message keys.
     */
    public static void sendBill(final byte[] pdfArray, final Factura bill) throws AppException {
        try {
            bill.getCliente().validateEmail();
            final List<Attachment> attachs = new ArrayList<>();
            attachs.add(new Attachment(Message.INSTANCE.get("bill") + ": " + bill.toString() + ".pdf", pdfArray, "application/pdf"));
            attachs.add(new Attachment(Message.INSTANCE.get("bill") + ": " + bill.toString() + ".xml", bill.getXml(), "application/xml"));
            BranchMailer.send(AppContext.current.branch, attachs, AppContext.current.branch.getMailBody(), Message.INSTANCE.get("bill"), bill.getCliente().getEmail());
            JOptionPane.showMessageDialog(null, Message.INSTANCE.format("send bill", new Object[]{bill}));
        } catch (AuthenticationFailedException e) {
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            throw new AppException("email authentication failed");
        } catch (MessagingException e) {
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            throw new AppException("email service cant connect");
        } catch (MailException e) {
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            throw new AppException(e.getMessage());
        } catch (ValidationException e) {
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
    }

    public BillListFrame() {
        init();
    }

    /**
     * Order matters: createComponents must run first because every component field is null until
     * then, each model is attached to its table before configure is given that table, and pack
     * runs last so the final texts decide the size. Reading the permission needs
     * AppContext.current.user to be set.
     */
    private void init() {
        createComponents();
        this.showAllBranches = AppContext.current.user.hasPermission("query, see branches");
        clientSelector.addClientChangeListener(this);
        // Fixed 350 by 32 size, matching the 350 width given to the selector in the horizontal
        // layout.
        clientSelector.setPreferredSize(new Dimension(350, 32));
        clientSelector.setMaximumSize(new Dimension(350, 32));
        clientSelector.setMinimumSize(new Dimension(350, 32));
        // From here on the query panel calls back into getFields, getValues, getFilters,
        // getOptionPanel and getLabel.
        filterPanel.setDataSource(this);
        billsModel = new InvoiceTableModel();
        billsTable.setModel(billsModel);
        billsModel.configure(billsTable);
        relatedModel = new BillTableModel2();
        relatedTable.setModel(relatedModel);
        relatedModel.configure(relatedTable);
        // Runs after createComponents has set every text, so Basic.translate receives the finished
        // component tree.
        Basic.translate(getComponents());
        this.pack();
    }

    /**
     * Builds all widgets, wires each button to its handler and lays out the window. The upper row
     * holds two toolbars: acuseToolbar with cancel, extract acuse, see acuse, print bills, print
     * relation and rep, and mainToolbar with extract, send and see.
     */
    private void createComponents() {

        tabbedPane = new JTabbedPane();
        billsScroll = new JScrollPane();
        billsTable = new CashCutTable();
        relatedScroll = new JScrollPane();
        relatedTable = new CashCutTable();
        clientSelector = new ClientPanel();
        filterPanel = new QueryPanel();
        totalLabel = new CaptionLabel();
        totalValue = new ValueLabel();
        ticketCheckBox = new CheckBox();
        mainToolbar = new JToolBar();
        extractButton = new ActionButton();
        extractSeparator = new JToolBar.Separator();
        sendButton = new ActionButton();
        sendSeparator = new JToolBar.Separator();
        seeButton = new ActionButton();
        acuseToolbar = new JToolBar();
        cancelButton = new ActionButton2();
        cancelSeparator = new JToolBar.Separator();
        extractAcuseButton = new ActionButton2();
        extractAcuseSeparator = new JToolBar.Separator();
        seeAcuseButton = new ActionButton2();
        seeAcuseSeparator = new JToolBar.Separator();
        printBillsButton = new ActionButton2();
        printRelationSeparator = new JToolBar.Separator();
        printRelationButton = new ActionButton2();
        repSeparator = new JToolBar.Separator();
        repButton = new ActionButton2();
        conditionLabel = new ConditionLabel();
        menuBar = new JMenuBar();

        // Every tab switch reaches onTabChanged, which acts only for index 1.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                onTabChanged(evt);
            }
        });

        billsScroll.setViewportView(billsTable);

        // Added first, so the bills tab is index 0; reload selects it by that index.
        tabbedPane.addTab("bills", billsScroll);

        relatedScroll.setViewportView(relatedTable);

        // Added second, so this tab is index 1, the index onTabChanged checks.
        tabbedPane.addTab("related documents", relatedScroll);

        // The selector only picks existing clients; creating or editing clients is turned off
        // here.
        clientSelector.setAllowNew(Boolean.FALSE);
        clientSelector.setAllowEdit(Boolean.FALSE);

        totalLabel.setText("total:");

        totalValue.setText("total");

        ticketCheckBox.setText("ticket");

        mainToolbar.setRollover(true);

        extractButton.setFocusable(false);
        extractButton.setHorizontalTextPosition(SwingConstants.CENTER);
        extractButton.setText("extract");
        extractButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        extractButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExtract(evt);
            }
        });
        // Each separator sits after its button, so the toolbar reads extract, separator, send,
        // separator, see.
        mainToolbar.add(extractButton);
        mainToolbar.add(extractSeparator);

        sendButton.setFocusable(false);
        sendButton.setHorizontalTextPosition(SwingConstants.CENTER);
        sendButton.setText("send");
        sendButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSend(evt);
            }
        });
        mainToolbar.add(sendButton);
        mainToolbar.add(sendSeparator);

        seeButton.setFocusable(false);
        seeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        seeButton.setText("see");
        seeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        seeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSee(evt);
            }
        });
        mainToolbar.add(seeButton);

        acuseToolbar.setRollover(true);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        acuseToolbar.add(cancelButton);
        acuseToolbar.add(cancelSeparator);

        extractAcuseButton.setFocusable(false);
        extractAcuseButton.setHorizontalTextPosition(SwingConstants.CENTER);
        extractAcuseButton.setText("extract acuse");
        extractAcuseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        extractAcuseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExtractAcuse(evt);
            }
        });
        acuseToolbar.add(extractAcuseButton);
        acuseToolbar.add(extractAcuseSeparator);

        seeAcuseButton.setFocusable(false);
        seeAcuseButton.setHorizontalTextPosition(SwingConstants.CENTER);
        seeAcuseButton.setText("see acuse");
        seeAcuseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        seeAcuseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSeeAcuse(evt);
            }
        });
        acuseToolbar.add(seeAcuseButton);
        acuseToolbar.add(seeAcuseSeparator);

        printBillsButton.setFocusable(false);
        printBillsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printBillsButton.setText("print bills");
        printBillsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printBillsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPrintBills(evt);
            }
        });
        acuseToolbar.add(printBillsButton);
        // This separator goes between print bills and print relation, and repSeparator between
        // print relation and rep.
        acuseToolbar.add(printRelationSeparator);

        printRelationButton.setFocusable(false);
        printRelationButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printRelationButton.setText("print relation");
        printRelationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printRelationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPrintRelation(evt);
            }
        });
        acuseToolbar.add(printRelationButton);
        acuseToolbar.add(repSeparator);

        repButton.setFocusable(false);
        repButton.setHorizontalTextPosition(SwingConstants.CENTER);
        repButton.setText("rep");
        repButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        repButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRep(evt);
            }
        });
        acuseToolbar.add(repButton);

        conditionLabel.setText("condition");

        setJMenuBar(menuBar);

        // Horizontally: acuse toolbar at left with the ticket box and main toolbar pushed right,
        // then the 350-wide client selector and the filter panel, then the tabs, then the 500-wide
        // condition label with the total label and value pushed right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(tabbedPane)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(totalValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(acuseToolbar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(ticketCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(mainToolbar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(clientSelector, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                );
        // Vertically: both toolbars share the top row at 35 and 25 pixels high, the tabs take the
        // spare height from a preferred 459, and the condition, total label and total value share
        // the bottom row.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(mainToolbar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addComponent(acuseToolbar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .addComponent(ticketCheckBox, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(clientSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(totalValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap()))
                        )
                );

        // Sizes the window before translation; init packs again once texts are final.
        pack();
    }

    /**
     * Fills the related tab from the bill selected in the bills tab. Nothing happens on the bills
     * tab or with no selection, so the related tab keeps what it showed before. A new bill
     * selection made while the related tab is open is not picked up until the tab is left and
     * chosen again.
     */
    private void onTabChanged(ChangeEvent evt) {
        if (tabbedPane.getSelectedIndex() != 1) {
            return;
        }
        int row = billsTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        try {
            BillRow bill = billsModel.getRow(row);
            // Cleared before adding so rows from an earlier bill do not pile up with the new ones.
            relatedModel.clear();
            relatedModel.addAll(Factura.findRelated(bill.getId()));
            // A TableModelEvent with only the model means all rows changed, so the table redraws
            // everything.
            relatedTable.tableChanged(new TableModelEvent(relatedModel));
        } catch (AppException e) {
            ExMessage.show(this.rootPane, e);
        }
    }

    /**
     * Renders the bill to PDF, then asks for a folder and writes the bill's XML and the rendered
     * PDF there. The ticket checkbox is passed to printBill, so it affects the PDF written. Write
     * failures show "cant extract bill"; lookup, render or wait failures go to the outer handler.
     */
    private void onExtract(ActionEvent evt) {
        int row = billsTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("select document"));
            return;
        }
        try {
            Factura bill = Factura.find(billsModel.getRow(row).getId());
            PrintJob pj = MainFrame.cashDrawer.printBill(false, Factura.getReport(bill), ticketCheckBox.isSelected(), 0, bill);
            // Waits for the print thread so getPdf is read only once rendering has finished.
            // Rendering happens before the folder dialog, so cancelling the dialog still pays for
            // it.
            pj.getThread().join();
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // Cancel or close in the chooser ends the action with no message.
            if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            String folder = fc.getSelectedFile().getAbsolutePath();
            
            // Files are named after bill.toString(), e.g. folder /x and a bill shown as A-12 give
            // /x/A-12.xml and /x/A-12.pdf; existing files with those names are overwritten. All
            // four streams close in reverse order.
            try (final ByteArrayInputStream xmlStream = new ByteArrayInputStream(bill.getXml());
                 final ByteArrayInputStream pdfStream = new ByteArrayInputStream(pj.getPdf());
                 final FileOutputStream xmlOut = new FileOutputStream(folder + "/" + bill + ".xml");
                 final FileOutputStream pdfOut = new FileOutputStream(folder + "/" + bill + ".pdf");
                ){
                copyStream(xmlStream, xmlOut);
                copyStream(pdfStream, pdfOut);
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.format("extract bill", new Object[]{bill}));
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("cant extract bill"));
            }
        } catch (Exception ex) {
            ExMessage.show(this.rootPane, ex);
        }
    }

    /**
     * Renders a fresh PDF and mails it with sendBill. The third printBill argument is always false
     * here, so the emailed PDF ignores the ticket checkbox. Every failure, including the specific
     * AppException messages from sendBill, is shown only as "cant send bill".
     */
    private void onSend(ActionEvent evt) {
        int row = billsTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("select document"));
            return;
        }
        try {
            Factura bill = Factura.find(billsModel.getRow(row).getId());
            PrintJob pj = MainFrame.cashDrawer.printBill(false, Factura.getReport(bill), false, 0, bill);
            // Joins the print thread so the PDF passed to sendBill is complete.
            pj.getThread().join();
            sendBill(pj.getPdf(), bill);

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("cant send bill"));
        }
    }

    /**
     * Opens the rendered bill in a new frame under the "sales->bill->extract" key, honouring the
     * ticket checkbox. The PrintJob is handed over without a join; only AppException is caught
     * here.
     */
    private void onSee(ActionEvent evt) {
        int row = billsTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("select document"));
            return;
        }
        try {
            Factura bill = Factura.find(billsModel.getRow(row).getId());
            MainFrame.openFrame(MainFrame.cashDrawer.printBill(false, Factura.getReport(bill), ticketCheckBox.isSelected(), 0, bill), "sales->bill->extract", true);
        } catch (AppException e) {
            ExMessage.show(this.rootPane, e);
        }
    }

    /**
     * Creates a rep for the selected invoice after guards: canceled bills, bills that are already
     * a rep and bills tied to a note each show a message and stop. The user then confirms and
     * enters payment form, date and amount.
     */
    private void onRep(ActionEvent evt) {
        int row = billsTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("select document"));
            return;
        }
        try {
            Factura bill = Factura.find(billsModel.getRow(row).getId());
            if (!bill.isActive()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("document is canceled"));
                return;
            }
            if (bill.isRep()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("this is a rep"));
                return;
            }
            if (bill.getNota() != null) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("this is from a note"));
                return;
            }
            if (JOptionPane.showConfirmDialog(rootPane, Message.INSTANCE.get("sure you want to make a rep for this invoice"), Message.INSTANCE.get("rep"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return;
            }

            PaymentDialog paymentDialog = new PaymentDialog();
            // The isAccepted check only sees the user's choice if setVisible blocks until the
            // dialog closes, as a modal dialog does.
            paymentDialog.setVisible(true);
            if (!paymentDialog.isAccepted()) {
                return;
            }

            // getRep is read after generateRep has run on this same generator, so it reports the
            // document just made.
            BillRepGenerator repGenerator = new BillRepGenerator(AppContext.current);
            repGenerator.generateRep(paymentDialog.getPaymentForm(), paymentDialog.getPaymentDate(), paymentDialog.getAmount(), bill);
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.format("rep has been generated", new Object[]{repGenerator.getRep()}));

        } catch (AppException e) {
            ExMessage.show(this.rootPane, e);
        } catch (Exception e) {
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("cant make rep"));
        }
    }

    /**
     * Prints the selected bill together with the documents returned by Factura.findRelation for
     * its id.
     */
    private void onPrintRelation(ActionEvent evt) {
        int row = billsTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("select document"));
            return;
        }
        try {
            Factura bill = Factura.find(billsModel.getRow(row).getId());
            MainFrame.cashDrawer.printRelation(bill, Factura.findRelation(bill.getId()));
        } catch (AppException e) {
            ExMessage.show(this.rootPane, e);
        }
    }

    /**
     * Needs no selection: runs the filter panel's current query again through Factura.findAll and
     * prints every matching bill, not the rows already held by billsModel.
     */
    private void onPrintBills(ActionEvent evt) {
        try {
            MainFrame.cashDrawer.printBills(Factura.findAll(filterPanel.getQuery()));
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }

    /**
     * Shows the acuse of a non-active bill. The acuse XML's root supplies the "Fecha" attribute,
     * parsed with the pattern year-month-day, a literal T, then hour:minute:second, and the uuid
     * text found by walking fixed sibling positions. Any failure in parsing or printing shows
     * "cant extract acuce".
     */
    private void onSeeAcuse(ActionEvent evt) {
        try {
            int row = billsTable.getSelectedRow();
            if (row < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("select document"));
                return;
            }
            Factura bill = Factura.find(billsModel.getRow(row).getId());
            if (bill.isActive()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("active bill have not acuse"));
                return;
            }
            try {
                Document document = XmlReader.parse(bill.getAcuse());
                NamedNodeMap attr = document.getFirstChild().getAttributes();
                Date fecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(attr.getNamedItem("Fecha").getNodeValue());
                // The path is root, first child, next sibling, its first child, next sibling. DOM
                // counts whitespace text nodes as children, so any change in the XML layout, even
                // in indentation, moves what this path reaches.
                String uuid = document.getFirstChild().getFirstChild().getNextSibling().getFirstChild().getNextSibling().getTextContent();
                MainFrame.openFrame(MainFrame.cashDrawer.printAcuse(uuid, fecha, bill), "sales->bill->extract", true);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("cant extract acuce"));
            }
        } catch (AppException e) {
            ExMessage.show(this.rootPane, e);
        }
    }

    /**
     * Saves the stored acuse of a non-active bill into a chosen folder. A null acuse is reported
     * before the folder dialog opens.
     */
    private void onExtractAcuse(ActionEvent evt) {
        try {
            int row = billsTable.getSelectedRow();
            if (row < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("select document"));
                return;
            }
            Factura bill = Factura.find(billsModel.getRow(row).getId());
            if (bill.isActive()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("active bill have not acuse"));
                return;
            }
            if (bill.getAcuse() == null) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("cant recover acuse"));
                return;
            }
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            String folder = fc.getSelectedFile().getAbsolutePath();
            try (ByteArrayInputStream is = new ByteArrayInputStream(bill.getAcuse());
                 FileOutputStream osxml = new FileOutputStream(folder + "/" + bill + ".xml");) {
                copyStream(is, osxml);
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.format("extracted acuse", new Object[]{bill}));
            } catch (IOException ex) {
                ExMessage.show(rootPane, ex);
            }
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }

    /**
     * Cancels the selected bill after a chain of guards, each ending the action: the bill must
     * belong to the current branch and still be active, a rep must have no payments, the cancel
     * permission check must pass, the user must confirm and the cancellation dialog must be
     * accepted. It then cancels the bill's sales or the bill itself, reports success and shows its
     * acuse.
     */
    private void onCancel(ActionEvent evt) {
        int row = billsTable.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("select document"));
            return;
        }
        try {
            Factura f = Factura.find(billsModel.getRow(row).getId());
            // equals compares the bill's branch with the current one, so a bill issued elsewhere
            // can only be cancelled from its own branch.
            if (!f.getSucursal().equals(AppContext.current.branch)) {
                JOptionPane.showMessageDialog(this.rootPane, Message.INSTANCE.get("the bil must be canceled on origin branch"));
                return;
            }
            if (!f.isActive()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("document is canceled"));
                return;
            }
            if (f.isRep() && f.getPayments() != null && !f.getPayments().isEmpty()) {
                JOptionPane.showMessageDialog(this.rootPane, Message.INSTANCE.get("to cancel REP must cancel associated payment"));
                return;
            }
            // The description string names the bill id and client for the permission prompt;
            // "sale, sale cancel" is the permission key checked.
            if (!LoginDialog.hasPermission(Basic.INSTANCE.get("bill") + " ID:" + f.getId() + ", " + Basic.INSTANCE.get("client") + ": " + String.valueOf(f.getCliente()), "sale, sale cancel")) {
                return;
            }
            if (JOptionPane.showConfirmDialog(rootPane, Message.INSTANCE.get("sure cancel"), Message.INSTANCE.get("cancel"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return;
            }
            CancelInvoiceDialog dialog = new CancelInvoiceDialog();
            dialog.setVisible(true);
            if (!dialog.isAccepted()) {
                return;
            }
            String obs = Inote.INSTANCE.get("bill cancellation");

            // With sales, each Venta is cancelled through SaleCancellation; if one throws, earlier
            // sales stay cancelled, the rest are not tried and the outer handler shows "cant
            // cancel bill". Without sales, BillRepGenerator cancels the bill directly with the
            // same three values.
            if (f.hasSales()) {
                for (Venta s: f.getVentas()) {
                    SaleCancellation cancellation  = new SaleCancellation(s, AppContext.current);
                    // A fresh map per sale carries the observation text, the reason code and the
                    // replacement uuid from the dialog.
                    Map<String, Object> params = new HashMap<>();
                    params.put("observation", obs);
                    params.put("reason", dialog.getReasonCode());
                    params.put("replacement uuid", dialog.getReplacementUuid());
                    cancellation.cancel(params);
                }
            } else {
                (new BillRepGenerator(f, AppContext.current)).cancel(obs, dialog.getReasonCode(), dialog.getReplacementUuid());
            }

            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.format("bill has been canceled", new Object[]{f}));
            // Parses the acuse the same way as onSeeAcuse. By this point the cancellation has
            // already been done, so a failure here only shows "cant print".
            try {
                Document document = XmlReader.parse(f.getAcuse());
                NamedNodeMap attr = document.getFirstChild().getAttributes();
                String uuid = document.getFirstChild().getFirstChild().getNextSibling().getFirstChild().getNextSibling().getTextContent();
                Date fecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(attr.getNamedItem("Fecha").getNodeValue());
                MainFrame.openFrame(MainFrame.cashDrawer.printAcuse(uuid, fecha, f), "sales->bill->extract", true);
            } catch (Exception ex) {
                Logger.getGlobal().log(Level.OFF, ex.getMessage(), ex);
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("cant print"));
            }
        } catch (AppException e) {
            ExMessage.show(this.rootPane, e);
        } catch (Exception ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("cant cancel bill"));
        }
    }

    /**
     * Reloads the list with filterPanel's current query. Selecting tab 0 fires onTabChanged, which
     * returns at once for that index. Rows are cleared before adding, the table is redrawn and the
     * total recomputed; a query failure shows the error and leaves the list cleared.
     */
    private void reload() {
        try {
            tabbedPane.setSelectedIndex(0);
            billsModel.clear();
            billsModel.addAll(Factura.findRows(filterPanel.getQuery()));
            billsTable.tableChanged(new TableModelEvent(billsModel));
            updateTotal();
        } catch (AppException e) {
            ExMessage.show(this.rootPane, e);
        }
    }

    /**
     * Called by the client selector when its client changes; the list is rebuilt at once.
     */
    @Override
    public void notifyChanged() {
        reload();
    }

    /**
     * Called when the filter is applied.
     */
    @Override
    public void onApply() {
        reload();
    }

    /**
     * Positions 0 to 4 in this list are the selectedField values getValues switches on, and
     * position 3, the branch field, is the index getOptionPanel checks. Keep these in step when
     * adding or reordering fields.
     */
    @Override
    public List<FilterField> getFields() {
        List<FilterField> fields = new ArrayList<>();
        fields.add(new FilterField(String.class, "A.tipo", Basic.INSTANCE.get("type")));
        fields.add(new FilterField(String.class, "A.estatus", Basic.INSTANCE.get("status")));
        fields.add(new FilterField(String.class, "D.condicion", Basic.INSTANCE.get("pay condition")));
        fields.add(new FilterField(Integer.class, "A.sucursal_id", Basic.INSTANCE.get("branch")));
        fields.add(new FilterField(Integer.class, "A.rfcs_emisor_id", Basic.INSTANCE.get("rfc")));
        return fields;
    }

    /**
     * Returns the choices for a field index from getFields: fixed pairs for type, status and pay
     * condition, only the current branch for branch, and every Rfcs record for rfc. Any other
     * index returns null.
     */
    @Override
    public List<ComboItem> getValues(final int selectedField) {
        switch (selectedField) {
            case 0:
                return Arrays.asList(new ComboItem("ingress", Inside.INSTANCE.get("ingress")), new ComboItem("egress", Inside.INSTANCE.get("egress")));
            case 1:
                return Arrays.asList(new ComboItem("active", Inside.INSTANCE.get("active")), new ComboItem("canceled", Inside.INSTANCE.get("canceled")));
            case 2:
                return Arrays.asList(new ComboItem("counted", Inside.INSTANCE.get("counted")), new ComboItem("credit", Inside.INSTANCE.get("credit")), new ComboItem("separate", Inside.INSTANCE.get("separate")));
            case 3:
                List<ComboItem> sucursales = new ArrayList<>();
                sucursales.add(new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName()));
                return sucursales;
            case 4:
                List<ComboItem> rfcs = new ArrayList<>();
                // If loading fails the error is shown and the list built so far, possibly empty,
                // is still returned.
                try {
                    for (Rfcs u : Rfcs.findAll()) {
                        rfcs.add(new ComboItem(u.getId(), u.getRfc()));
                    }
                } catch (AppException e) {
                    ExMessage.show(this.rootPane, e);
                }
                return rfcs;
            default:
                return null;
        }
    }

    /**
     * Default conditions: date between the panel's start and end dates shown as dd/MM/yyyy, the
     * selected client if any, the current branch, and active status. The client condition is
     * skipped when no client is selected.
     */
    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<>();
        filters.add(new FilterCondition(new FilterField(false, Date.class, "A.fecha", Basic.INSTANCE.get("date")), "between", new ComboItem(filterPanel.getStartDate(), new SimpleDateFormat("dd/MM/yyyy").format(filterPanel.getStartDate())), new ComboItem(filterPanel.getEndDate(), new SimpleDateFormat("dd/MM/yyyy").format(filterPanel.getEndDate()))));

        Cliente client = clientSelector.getSelectedClient();
        if (client != null) {
            filters.add(new FilterCondition(new FilterField(false, Integer.class, "A.cliente_id", Basic.INSTANCE.get("client")), "=", new ComboItem(client.getId(), client.getName())));
        }

        // Uses showAllBranches as the FilterField flag while the date and client fields use false.
        filters.add(new FilterCondition(new FilterField(showAllBranches, Integer.class, "A.sucursal_id", Basic.INSTANCE.get("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));

        filters.add(new FilterCondition(new FilterField(String.class, "A.estatus", Basic.INSTANCE.get("status")), "=", new ComboItem("active", Inside.INSTANCE.get("active"))));

        return filters;
    }

    /**
     * Only index 3, the branch field, can have an option panel, and only with the branch
     * permission; every other case falls through to null.
     */
    @Override
    public CellInfo getOptionPanel(int index) {
        switch (index) {
            case 3:
                if (showAllBranches) {
                    return new BranchSearchSettings();
                }
                break;
        }
        return null;
    }

    @Override
    public ConditionLabel getLabel() {
        // The label placed at the bottom left of the window.
        return this.conditionLabel;
    }

    /**
     * Sums the totals of all loaded rows and shows them with two decimals. Rows with a null total
     * are skipped, e.g. 10.5, null and 3 give 13.5, shown as "13.50"; an empty list shows "0.00".
     */
    private void updateTotal() {
        BigDecimal t = BigDecimal.ZERO;
        for (BillRow bill : billsModel.getRows()) {
            if (bill.getTotal() != null) {
                t = t.add(bill.getTotal());
            }
        }
        this.totalValue.setText(t.setScale(2).toString());
    }
}
