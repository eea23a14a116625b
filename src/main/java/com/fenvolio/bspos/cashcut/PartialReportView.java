/*
 * Shows the cash summary of one partial withdrawal (RetiroParcial) for a cashier in a Swing form,
 * and builds an XML document of the same figures for printing. The constructor calls setUp, which
 * builds the widgets and the two report columns and then calls selectUserPartial. That call picks
 * or makes the partial, and showPartial then fills the date fields and calls refreshData, which
 * calls fillSummary and reloads the category chart and table. The partial field is shared by all
 * of these and by onPrint. onPrint sends buildDocument's output to MainFrame.cashDrawer, and
 * exportPdf renders the report panel as a PDF.
 */
package com.fenvolio.bspos.cashcut;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.report2.FormFactory;
import com.fenvolio.bspos.report2.ListTableBinding;
import com.fenvolio.bspos.report2.PieChartData;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.RetiroParcial;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.cash.CashMovement;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PartialReportView extends FormFrame {

    private JPanel detailPanel;
    /**
     * Collects the binding of each per-type detail table that fillSummary adds below the fixed
     * rows.
     */
    private final List<ListTableBinding> itemPanels;
    /**
     * Pie chart of sales totals per category; refreshData fills it.
     */
    private PieChartData categoryPanel;
    /**
     * Table under the chart that shows the same per-category totals as the pie chart.
     */
    private ListTableBinding salesPanel;
    /**
     * Partial on display. It can be an unsaved one built by selectUserPartial, and it is null when
     * the selected cashier has no partial.
     */
    private RetiroParcial partial;

    /**
     * Builds a DOM with root "partial", whose attributes hold the branch name, the period, the
     * user alias, the sales total and the sale count. It then adds one "detalle" child per
     * movement type with its total, an asterisk separator row, and a "detail" heading row with an
     * empty total. Last comes an itemized section for the non-sale types. Totals are scaled to two
     * places with HALF_UP, so 12.345 gives "12.35" and 12.344 gives "12.34".
     */
    public static Document buildDocument(RetiroParcial partial, Sucursal branch) throws ParserConfigurationException, TransformerConfigurationException, TransformerException, AppException {
        
        Date from = partial.getFechaInicial();
        Date to = partial.getFecha();
        Usuario user = partial.getUsuario();
        
        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();

        Element rootElement = document.createElement("partial");
        document.appendChild(rootElement);

        rootElement.setAttribute("sucursal_nombre", branch.getNombreSucursal());
        // Both ends use the day/month/year, 24-hour pattern, joined by " al ".
        rootElement.setAttribute("period", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(from) + " al " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(to));
        rootElement.setAttribute("user", partial.getUsuario().getAlias());
        rootElement.setAttribute("sale_totals", Venta.getSalesTotal(from, to, user, branch).setScale(2, RoundingMode.HALF_UP).toString());
        rootElement.setAttribute("sale_number", String.valueOf(Venta.countSales(from, to, user, branch)));

        // The double cast lets the raw list be iterated as CashMovement; an element of another
        // type would fail with ClassCastException inside the loop.
        for (CashMovement move : (List<CashMovement>) (List) CajaDet.getTotalsByType(from, to, user, branch)) {
            Element detail = document.createElement("detalle");
            rootElement.appendChild(detail);

            detail.setAttribute("description", Inside.instance.translate(move.getDescription()));
            detail.setAttribute("total", move.getTotal().setScale(2, RoundingMode.HALF_UP).toString());
        }
        // Separator row between the per-type totals and the itemized section, for a reader of the
        // printed output.
        Element sep = document.createElement("detalle");
        rootElement.appendChild(sep);
        sep.setAttribute("description", "**********");
        sep.setAttribute("total", "*****");

        Element detail = document.createElement("detalle");
        rootElement.appendChild(detail);

        detail.setAttribute("description", Basic.instance.translate("detail"));
        detail.setAttribute("total", "");

        for (CashMovement move : (List<CashMovement>) (List) CajaDet.getTotalsByType(from, to, user, branch)) {
            // Sales are not itemized; the root's sale_totals and sale_number attributes already
            // summarize them.
            if (move.getDescription().equals("sale")) {
                continue;
            }
            List details = CajaDet.getDetails(move.getDescription(), from, to, user, branch);
            // A type with no detail rows gets no heading at all, so the printout shows only types
            // that have entries.
            if (!details.isEmpty()) {
                detail = document.createElement("detalle");
                rootElement.appendChild(detail);

                detail.setAttribute("description", "***" + Inside.instance.translate(move.getDescription()) + "***");
                detail.setAttribute("total", move.getTotal().setScale(2, RoundingMode.HALF_UP).toString());
                
                for (CashMovement lista : (List<CashMovement>) details) {

                    detail = document.createElement("detalle");
                    rootElement.appendChild(detail);

                    detail.setAttribute("description", lista.getDescription());
                    detail.setAttribute("total", lista.getTotal().setScale(2, RoundingMode.HALF_UP).toString());

                }
            }
        }
        return document;
    }

    public PartialReportView() {
        // With no partial given, selectUserPartial during setUp still picks one for the current
        // user.
        this(null);
    }

    public PartialReportView(RetiroParcial partial) {
        // The field must be set and itemPanels created before setUp. setUp reaches
        // selectUserPartial, which compares against partial, and then fillSummary, which adds to
        // itemPanels.
        this.partial = partial;
        itemPanels = new ArrayList<>();
        setUp();
    }

    /**
     * Order matters here. buildComponents must run first because the widget fields are null until
     * then, and detailPanel, salesPanel and categoryPanel must exist before selectUserPartial,
     * which ends in refreshData using them. An AppException stops the remaining setup and is shown
     * in a dialog.
     */
    private void setUp() {
        try {
            buildComponents();

            fromDate.setFormat("dd/MM/yyyy HH:mm");
            toDate.setFormat("dd/MM/yyyy HH:mm");
            // The combo lists every user, but it is enabled only with the permission to see users;
            // otherwise it stays on the current user set below.
            cashierBox.setModel(new DefaultComboBoxModel(Usuario.findAll().toArray()));
            cashierBox.setEnabled(AppContext.context.permissions.hasPermission("query, see users"));

            reportPanel.setBackground(Color.WHITE);
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            Basic.translateAll(getComponents());

            detailPanel = new JPanel();
            detailPanel.setBackground(Color.WHITE);
            detailPanel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            // These insets are shared by every row of the category column.
            constraints.insets = new Insets(0, 10, 10, 10);

            JPanel categoryPanelBase = new JPanel();
            categoryPanelBase.setBackground(Color.WHITE);
            categoryPanelBase.setLayout(new GridBagLayout());

            // The category column has three rows: 0 is the heading, 1 is the pie chart and 2 is
            // the totals table.
            FormFactory.addLabel(0, Basic.instance.translate("sales by category"), categoryPanelBase, constraints);

            categoryPanel = FormFactory.createPieChart(reportPanel);
            FormFactory.addComponent(1, categoryPanel.getChartPanel(), categoryPanelBase, constraints);
            salesPanel = FormFactory.createTotalsTable();
            FormFactory.addComponent(2, salesPanel.getTable(), categoryPanelBase, constraints);

            // Two columns of equal weight, anchored top-left: the summary on the left with a 20 px
            // right inset, and the category column on the right with a 20 px left inset.
            JPanel mainPanel = new JPanel();
            mainPanel.setBackground(Color.WHITE);
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
            gridBagConstraints.weightx = 0.5;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new Insets(0, 0, 0, 20);
            mainPanel.add(detailPanel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
            gridBagConstraints.weightx = 0.5;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new Insets(0, 20, 0, 0);
            mainPanel.add(categoryPanelBase, gridBagConstraints);

            // Replaces the placeholder GroupLayout from buildComponents so that mainPanel can be
            // anchored at the top centre.
            reportPanel.setLayout(new GridBagLayout());

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;

            reportPanel.add(mainPanel, gridBagConstraints);

            pack();
            cashierBox.setSelectedItem(AppContext.context.currentUser);
            // Loads the partial for whichever cashier is selected, which covers the case where
            // setSelectedItem caused no change event.
            selectUserPartial();
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }

    }

    /**
     * Creates the widgets and wires their listeners: the combo to onUserChanged, partials to
     * onSelectPartial, print to onPrint and search to onSearch. reportPanel gets a 768x170
     * placeholder layout here, which setUp replaces.
     */
    private void buildComponents() {
        scrollPane = new JScrollPane();
        reportPanel = new JPanel();
        cashierBox = new ComboBox();
        toolBar = new JToolBar();
        partialsButton = new ActionButton();
        separator = new JToolBar.Separator();
        printButton = new ActionButton();
        fromDate = new DateField();
        toLabel = new CaptionLabel2();
        toDate = new DateField();
        searchButton = new ActionButton2();

        GroupLayout jPanel1Layout = new GroupLayout(reportPanel);
        reportPanel.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 768, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 170, Short.MAX_VALUE)
        );

        scrollPane.setViewportView(reportPanel);

        cashierBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onUserChanged(evt);
            }
        });

        toolBar.setRollover(true);

        partialsButton.setFocusable(false);
        partialsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        partialsButton.setText("partials");
        partialsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        partialsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSelectPartial(evt);
            }
        });
        toolBar.add(partialsButton);
        toolBar.add(separator);

        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setText("print");
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPrint(evt);
            }
        });
        toolBar.add(printButton);

        // The date fields only display the partial's range; the search path never reads them and
        // uses the partial's own dates.
        fromDate.setEnabled(false);

        toLabel.setText("to");

        toDate.setEnabled(false);

        searchButton.setText("search");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSearch(evt);
            }
        });

        // One row holds the from date, the "to" label, the to date, the cashier combo and the
        // search button, then a stretching gap pushes the toolbar to the right. The scroll pane
        // fills the space below.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(scrollPane, GroupLayout.Alignment.TRAILING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(fromDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(toLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(toDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(cashierBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(fromDate, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(toDate, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(toLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cashierBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(scrollPane))
        );

        pack();
    }

    private void onUserChanged(ItemEvent evt) {
        // Swing fires both DESELECTED for the old item and SELECTED for the new one, so the filter
        // keeps one change from loading twice.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            selectUserPartial();
        }
    }

    /**
     * Printing is refused with a message while the partial has no cut (getCorte is null).
     * Otherwise it builds the XML for the current branch and prints it, and any failure is only
     * logged, with no message to the user.
     */
    private void onPrint(ActionEvent evt) {
        try {
            if (partial.getCorte() == null) {
                JOptionPane.showMessageDialog(this, Message.instance.translate("this cut has not yet been made"));
                return;
            }
            MainFrame.cashDrawer.print(buildDocument(partial, AppContext.context.branch));
        } catch (ParserConfigurationException | TransformerException | AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void onSelectPartial(ActionEvent evt) {
        PartialCutDialog dialog = new PartialCutDialog((Usuario) cashierBox.getSelectedItem());
        dialog.setVisible(true);
        // The result is read once setVisible returns. An accepted choice replaces partial and is
        // shown; a cancelled dialog leaves everything as it was.
        if (dialog.isAccepted()) {
            partial = dialog.getSelectedRetiro();
            showPartial();
        }
    }

    private void onSearch(ActionEvent evt) {
        // Reloads the current partial's data; the date fields play no part.
        refreshData();
    }

    /**
     * Does nothing without a partial. Otherwise it rebuilds the summary column and then queries
     * the category totals twice, once for the table and once for the chart.
     */
    public void refreshData() {
        try {
            if (partial == null) {
                return;
            }
            Date fromDateValue = partial.getFechaInicial();
            Date toDateValue = partial.getFecha();
            Usuario user = partial.getUsuario();
            fillSummary(fromDateValue, toDateValue, user, AppContext.context.branch);

            salesPanel.setItems(Venta.getTotalsByCategory(fromDateValue, toDateValue, user, AppContext.context.branch));
            // Clearing first keeps chart entries from adding up over repeated refreshes;
            // refreshChart draws once, after all entries are in.
            categoryPanel.clear();
            for (CashMovement serie : (List<CashMovement>) (List) Venta.getTotalsByCategory(fromDateValue, toDateValue, user, AppContext.context.branch)) {
                categoryPanel.addEntry(serie.getDescription(), serie.getTotal());
            }
            categoryPanel.refreshChart();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * When the cashier's last partial equals the shown one, partial is kept and simply reshown.
     * When partial is null, equals is false, so a new range is built. For example, a last partial
     * ending at 14:00, viewed at 17:30, gives a range from 14:00 to 17:30 that is not yet saved.
     */
    private void selectUserPartial() {
        try {
            Usuario user = (Usuario) cashierBox.getSelectedItem();
            RetiroParcial ultimoParcial;

            ultimoParcial = RetiroParcial.findLast(user, AppContext.context.branch);

            // a new partial runs from the end of the user's last partial until now
            if (ultimoParcial != null && !ultimoParcial.equals(partial)) {
                partial = new RetiroParcial();
                partial.setFecha(new Date());
                partial.setFechaInicial(ultimoParcial.getFecha());
                partial.setUsuario(user);
            } else if (ultimoParcial == null) {
                partial = null;
                // The clearing is done here because showPartial returns at once on null, and the
                // previous cashier's figures would otherwise stay on screen.
                detailPanel.removeAll();
                salesPanel.setItems(new ArrayList<>());
                categoryPanel.clear();
                categoryPanel.refreshChart();
                reportPanel.revalidate();
                reportPanel.repaint();
            }
            showPartial();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void showPartial() {
        // Null means the cashier has no partial; selectUserPartial has already blanked the panels
        // for that case.
        if (partial == null) {
            return;
        }
        fromDate.setValue(partial.getFechaInicial());
        toDate.setValue(partial.getFecha());
        refreshData();
    }

    /**
     * Paints reportPanel at its current size onto a one-page PDF in the system temp directory as
     * partial.pdf, then reads that file back into a byte array. The page is as large as the panel,
     * one point per pixel, with the template placed at the origin. If rendering fails, the error
     * is logged and whatever file exists is still read. If reading fails, the method returns null.
     */
    public byte[] exportPdf() {
        com.lowagie.text.Document document = new com.lowagie.text.Document();

        try {
            PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "partial.pdf")));
            document.setPageSize(new Rectangle(reportPanel.getWidth(), reportPanel.getHeight()));
            document.open();

            PdfContentByte cb = pdfWriter.getDirectContent();
            PdfTemplate tp = cb.createTemplate(reportPanel.getWidth(), reportPanel.getHeight());

            Graphics2D g2d = tp.createGraphics(reportPanel.getWidth(), reportPanel.getHeight());
            reportPanel.print(g2d);

            g2d.dispose();

            cb.addTemplate(tp, 0, 0);

        } catch (Exception ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            // The document is open only if getInstance and open succeeded. Closing it in finally
            // writes out the PDF before the file is read below.
            if (document.isOpen()) {
                document.close();
            }
        }

        try (FileInputStream fis = new FileInputStream(new File(System.getProperty("java.io.tmpdir"), "partial.pdf"));
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

            int b;

            // Copies the file one byte at a time until read returns -1 at end of file.
            while ((b = fis.read()) != -1) {
                bos.write(b);
            }
            return bos.toByteArray();

        } catch (IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Rebuilds the left column on each call. Rows 0 to 2 hold the heading, the period and the
     * alias; 3 to 5 the sales summary; 6 to 8 the opening balance and the totals-by-type table; 9
     * and 10 the final balance and cash to deliver; 11 and 12 the payment-form table. From row 13,
     * each non-sale type takes a label row and a table row, so two such types fill rows 13 to 16.
     */
    private void fillSummary(Date from, Date to, Usuario user, Sucursal branch) throws AppException {

        detailPanel.removeAll();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 10, 10, 10);

        FormFactory.addLabel(0, Basic.instance.translate("partial"), detailPanel, constraints);
        // The spaces around the period text widen that row and so the column.
        FormFactory.addBlankRow(1, detailPanel, constraints).setText("          " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(from) + " al " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(to) + "          ");
        FormFactory.addBlankRow(2, detailPanel, constraints).setText(user.getAlias());

        FormFactory.addLabel(3, Basic.instance.translate("resume"), detailPanel, constraints);
        FormFactory.addLabelValueRow(4, Basic.instance.translate("sale totals") + "                                ", detailPanel, constraints)
                .setText(Venta.getSalesTotal(from, to, user, AppContext.context.branch).setScale(2, RoundingMode.HALF_UP).toString());
        FormFactory.addLabelValueRow(5, Basic.instance.translate("sale numbers"), detailPanel, constraints)
                .setText(String.valueOf(Venta.countSales(from, to, user, AppContext.context.branch)));

        FormFactory.addLabel(6, Basic.instance.translate("cashier movements"), detailPanel, constraints);

        // The opening balance is the cashier's balance at the start date; the final balance below
        // uses the end date.
        FormFactory.addLabelValueRow(7, Basic.instance.translate("initial balance"), detailPanel, constraints)
                .setText(CajaDet.getBalance(from, user, AppContext.context.branch).setScale(2, RoundingMode.HALF_UP).toString());

        ListTableBinding detailTable = FormFactory.createDescriptionTable(true);
        FormFactory.addComponent(8, detailTable.getTable(), detailPanel, constraints);
        detailTable.setItems(CajaDet.getTotalsByType(from, to, user, AppContext.context.branch));

        CaptionLabel2 lblCanDeliver = FormFactory.addLabelValueRow(9, Basic.instance.translate("final balance"), detailPanel, constraints);
        CaptionLabel2 lblCashDeliver = FormFactory.addLabelValueRow(10, Basic.instance.translate("cash to deliver"), detailPanel, constraints);

        BigDecimal cashInDrawer = CajaDet.getBalance(to, user, AppContext.context.branch).setScale(2, RoundingMode.HALF_UP);
        lblCanDeliver.setText(cashInDrawer.toString());

        // Cash to deliver is shown only when the final balance is positive. A balance of 150.00
        // shows the cash-form balance at the end date, while 0.00 or less leaves it blank.
        if (cashInDrawer.compareTo(BigDecimal.ZERO) > 0) {
            lblCashDeliver.setText(CajaDet.getBalanceByPaymentForm(to, FormaDePago.findByKind(CashPaymentKind.CASH), user, AppContext.context.branch).setScale(2, RoundingMode.HALF_UP).toString());
        } else {
            lblCashDeliver.setText("");
        }

        FormFactory.addLabel(11, Basic.instance.translate("form payment"), detailPanel, constraints);

        // Rows 0 to 12 are fixed, so the dynamic per-type rows start at 13.
        int y = 13;

        ListTableBinding tableDepositsMoves = FormFactory.createTotalsTable();
        FormFactory.addComponent(12, tableDepositsMoves.getTable(), detailPanel, constraints);
        tableDepositsMoves.setItems(CajaDet.getTotalsByPaymentForm(from, to, user, AppContext.context.branch));

        // The type list comes from branch-wide totals without a user filter, while each table's
        // details are filtered by user, so a type can appear with an empty table.
        for (CashMovement item : (List<CashMovement>) (List) CajaDet.getBranchTotalsByType(from, to, branch)) {
            if (item.getDescription().equals("sale")) {
                continue;
            }
            FormFactory.addLabel(y++, Inside.instance.translate(item.getDescription()), detailPanel, constraints);
            ListTableBinding itemTable = FormFactory.createTotalsTable();
            FormFactory.addComponent(y++, itemTable.getTable(), detailPanel, constraints);
            itemTable.setItems(CajaDet.getDetails(item.getDescription(), from, to, user, branch));
            itemPanels.add(itemTable);
        }
    }

    /**
     * The widget fields are created in buildComponents and stay null until it runs.
     */
    private JToolBar.Separator separator;
    private JToolBar toolBar;
    private CaptionLabel2 toLabel;
    private JPanel reportPanel;
    private JScrollPane scrollPane;
    private ActionButton partialsButton;
    private ActionButton printButton;
    private ActionButton2 searchButton;
    private DateField fromDate;
    private ComboBox cashierBox;
    private DateField toDate;
}
