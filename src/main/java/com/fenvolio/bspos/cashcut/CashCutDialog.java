/*
 * Shows cash-cut ledger rows (CajaDet) in a table, either for one day or for a date range,
 * filtered by user, branch and a zero-movements checkbox. The constructor builds the widgets,
 * attaches this window to the query panel as its FilterDataSource and fills the combos. It then
 * loads rows through reloadTable, which onApply also calls, and which asks CashCutQuery for a
 * single day or a range. Double-clicking a cell runs an action chosen by its column and row type,
 * and Print turns the visible rows into an XML document for the cash drawer printer. Both
 * renderers and the double-click handler read the row's CajaDet from the shared tableModel by row
 * index.
 */
package com.fenvolio.bspos.cashcut;

import com.fenvolio.bspos.checkout.ApartadoDetailDialog;
import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payments.PaymentChooserDialog;
import com.fenvolio.bspos.purchase.PurchaseView;
import com.fenvolio.bspos.sale.view.SaleDetailDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.mapper.CajaDetMapper;
import com.fenvolio.propsbs.cash.CashCutQuery;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.persist.ApartadoPago;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.CompraPagoProveedor;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.PagoProveedor;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.VentaPago;
import com.fenvolio.propsbs.security.UserPermissions;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.FilterLabel;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.dialog.ChooserDialog;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CashCutDialog extends FormFrame implements FilterDataSource {
    /**
     * Chosen once in the constructor, this flag fixes the mode for the window's life: true gives a
     * DailyLedgerModel, a visible end date, a blank first user entry and CashCutQuery.searchRange;
     * false gives an HourlyLedgerModel and a single-day search.
     */
    private final boolean ranged;
    /**
     * Holds the CajaDet rows behind the table; the renderers, the double-click handler and
     * printing all depend on its row order matching the table rows.
     */
    private BaseTableModel tableModel;
    private ComboBox branchCombo;
    private CashCutTable cashCutTable;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    private QueryPanel queryPanel;
    private ActionButton printButton;
    private ComboBox userCombo;
    private CheckBox zeroCheck;

    public CashCutDialog(boolean ranged) throws AppException {
        this.ranged = ranged;
        initialize();
    }

    /**
     * Builds the window, fills the combos, then loads the first result set. Any AppException from
     * the lookups or the query is shown in a message instead of escaping the constructor.
     */
    private void initialize() {
        try {
            buildComponents();
            queryPanel.attach(this);
            // The end date is only meaningful for a range search, so it is hidden in single-day
            // mode.
            queryPanel.setHideEnd(!ranged);

            if (ranged) {
                tableModel = new DailyLedgerModel();
                // The blank entry goes in before any user, so in range mode it is the first choice
                // and selecting it passes a null user to searchRange.
                userCombo.addItem(null);
            } else {
                tableModel = new HourlyLedgerModel();
            }

            cashCutTable.setModel(tableModel);
            tableModel.bindTable(cashCutTable);

            //Load combo box values
            for (Usuario user : Usuario.findAll()) {
                // Admins get every user in the combo, while non-admins get only users whose own
                // permissions are not admin. For example, a clerk viewing three users, one of them
                // an admin, sees two entries.
                if (AppContext.current.permissions.isAdmin()
                        || !AppContext.current.permissions.isAdmin()
                        && !(new UserPermissions(user).isAdmin())) {
                    userCombo.addItem(user);
                }
            }
            branchCombo.setModel(new DefaultComboBoxModel<>(Sucursal.findAll().toArray()));

            // Selecting the current user fires onUserChanged, which already moves the branch combo
            // to that user's branch; the next line sets the same branch directly.
            userCombo.setSelectedItem(AppContext.current.user);
            branchCombo.setSelectedItem(AppContext.current.user.getSucursal());

            // Fix user to only see corresponding user and branch
            userCombo.setEnabled(AppContext.current.permissions.hasPermission("query, see users"));
            branchCombo.setEnabled(AppContext.current.permissions.hasPermission("query, see branches"));

            Basic.translate(getComponents());
            // Packing again after translation sizes the window to the translated texts, which may
            // be longer or shorter than the placeholders set in buildComponents.
            pack();

            cashCutTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent me) {
                    if (me.getClickCount() < 2) {
                        return;
                    }
                    // A single click only selects a cell; only a double click opens the action for
                    // the selected cell.
                    openSelectedCell();
                }
            });

            // The column order, as printing labels it, is date, type, status, description, payment
            // form, incoming, outgoing and balance, so status gets colour coding and the three
            // money columns get number formatting.
            cashCutTable.getColumnModel().getColumn(2).setCellRenderer(new StatusRenderer());
            cashCutTable.getColumnModel().getColumn(5).setCellRenderer(new AmountRenderer());
            cashCutTable.getColumnModel().getColumn(6).setCellRenderer(new AmountRenderer());
            cashCutTable.getColumnModel().getColumn(7).setCellRenderer(new AmountRenderer());

            // Runs the first search with the defaults just set: today's start date from the query
            // panel, the current user and the user's branch.
            reloadTable();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Creates the widgets and lays them out: the query panel, the user and branch combos and the
     * print toolbar in one row, the zero-movements checkbox under them, and the table filling the
     * rest.
     */
    private void buildComponents() {
        queryPanel = new QueryPanel();
        toolBar = new JToolBar();
        printButton = new ActionButton();
        scrollPane = new JScrollPane();
        cashCutTable = new CashCutTable();
        userCombo = new ComboBox();
        zeroCheck = new CheckBox();
        branchCombo = new ComboBox();

        toolBar.setRollover(true);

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

        scrollPane.setViewportView(cashCutTable);

        userCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onUserChanged(evt);
            }
        });

        // Starts checked, so the first search includes rows with zero movement unless the user
        // unchecks it before applying.
        zeroCheck.setSelected(true);
        zeroCheck.setText("zero movements");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(scrollPane)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(queryPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(userCombo, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(branchCombo, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)
                                        .addComponent(zeroCheck, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(queryPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addComponent(userCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(branchCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(zeroCheck, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(scrollPane, -1, 373, Short.MAX_VALUE)
                        .addContainerGap())
        );

        pack();
    }

    /**
     * An empty table shows a notice and prints nothing. Printer failures show the PrintException
     * itself, while failures building the XML show a generic cannot-print message.
     */
    private void onPrint(ActionEvent evt) {
        try {
            if (cashCutTable.getRowCount() <= 0) {
                JOptionPane.showMessageDialog(rootPane, Message.instance.get("nothing to print"));
                return;
            }

            try {
                MainFrame.cashDrawer.print(buildXmlDocument());
            } catch (PrintException printException) {
                ExMessage.show(rootPane, printException);
            }
        } catch (ParserConfigurationException | TransformerException ex) {
            JOptionPane.showMessageDialog(rootPane, Message.instance.get("cant print"));
        }
    }

    /**
     * Moves the branch combo to the branch of the newly selected user; deselection events are
     * ignored, so each change reacts once.
     */
    private void onUserChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            Usuario user = (Usuario) userCombo.getSelectedItem();
            branchCombo.setSelectedItem(user.getSucursal());
        }
    }

    /**
     * Replaces all rows with a fresh query result using the current checkbox, dates, user and
     * branch. The combos' selected items are cast straight to Usuario and Sucursal.
     */
    @SuppressWarnings("unchecked")
    private void reloadTable() throws AppException {
        if (!ranged) {
            tableModel.clear();
            tableModel.addRows(CashCutQuery.search(zeroCheck.isSelected(),
                    queryPanel.getStartDate(),
                    (Usuario) userCombo.getSelectedItem(),
                    (Sucursal) branchCombo.getSelectedItem()));
        } else {
            tableModel.clear();
            tableModel.addRows(CashCutQuery.searchRange(zeroCheck.isSelected(),
                    queryPanel.getStartDate(),
                    queryPanel.getEndDate(),
                    (Usuario) userCombo.getSelectedItem(),
                    (Sucursal) branchCombo.getSelectedItem()));
        }
        // A whole-table TableModelEvent is sent to the table itself so every row is redrawn after
        // the model was cleared and refilled.
        cashCutTable.tableChanged(new TableModelEvent(tableModel));
    }

    /**
     * Double-click actions by column: 3 edits the observation, 2 accepts or rejects a pending
     * shipping, 7 refreshes the row, and any other column opens the document behind the row
     * according to its type. Failures from lookups are shown in a message.
     */
    private void openSelectedCell() {
        try {
            int column = cashCutTable.getSelectedColumn();
            int Index = cashCutTable.getSelectedRow();
            CajaDet line = (CajaDet) tableModel.getRow(Index);

            // Rows with a negative reference id point to no document, so nothing happens for them
            // in any column.
            if (line.getReferenceId() < 0) {
                return;
            }

            switch (column) {
                case 3: {
                    // Only the user who owns the cash line may change its observation; others get
                    // a message and no dialog.
                    if (!line.getUsuario().equals(AppContext.current.user)) {
                        JOptionPane.showMessageDialog(null, Message.instance.get("just cut user can make changes"));
                        return;
                    }

                    LabelInputDialog labelInputDialog = new LabelInputDialog();
                    labelInputDialog.setup("observation", "observation", line.getObservation());
                    labelInputDialog.setVisible(true);
                    if (labelInputDialog.isAccepted()) {
                        // The mapper returns the row with the new observation, and the model swaps
                        // it in; a cancelled dialog leaves the row as it was.
                        tableModel.updateRow(CajaDetMapper.withObservation(labelInputDialog.getText(), line));
                        cashCutTable.tableChanged(new TableModelEvent(tableModel));
                    }
                    return;
                }
                case 2: {
                    // status
                    if (line.getShipping() == null) {
                        break;
                    }

                    if (line.getShippingAccepted() != null) {
                        // already shipped
                        break;
                    }
                    if (!line.getUsuario().equals(AppContext.current.user)) {
                        JOptionPane.showMessageDialog(null, Message.instance.get("just cut user can make changes"));
                        break;
                    }
                    CashCutQuery cashCutQuery = new CashCutQuery(AppContext.current);
                    int confirmation = JOptionPane.showConfirmDialog(null,
                            Message.instance.get("accept shipping?"), Message.instance.get("shipping"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

                    // The cut-off date comes from DateUtil shifting the current date by a month
                    // unit and truncating it. A rejection only takes effect for lines dated after
                    // it.
                    Date limitDate = DateUtil.truncate(DateUtil.shift(Calendar.MONTH, new Date()));

                    // Answering No on an older line does nothing, and closing the dialog matches
                    // neither option, so the shipping stays pending in both cases.
                    if (confirmation == JOptionPane.NO_OPTION && line.getDate().after(limitDate)) {
                        cashCutQuery.rejectShipping(line);
                    } else if (confirmation == JOptionPane.YES_OPTION) {
                        cashCutQuery.acceptShipping(line);
                    }
                    break;
                }
                case 7: {
                    // The row's running balance is kept aside before refreshing and put back
                    // afterwards. The other fields come from the stored record, while the balance
                    // stays the one loaded with the table.
                    BigDecimal bigDecimal = line.getBalance();
                    line = new CajaDetMapper(AppContext.current).refresh(line);
                    line.setBalance(bigDecimal);
                    tableModel.updateRow(line);
                    cashCutTable.tableChanged(new TableModelEvent(tableModel));
                    return;
                }
                default: {
                    int reference = line.getReferenceId();
                    // The row type decides which document opens; types not listed here do nothing
                    // on double-click.
                    switch (line.getType()) {
                        case "sale":
                        case "sale payment": {
                            Pago sale = Pago.findById(reference);
                            VentaPago payment = null;
                            // The first sale payment is the default. When the payment covers
                            // several sales, a chooser lets the user pick one, and cancelling it
                            // leaves payment null so no sale dialog opens.
                            if (!sale.getVentaPagos().isEmpty()) {
                                payment = sale.getVentaPagos().get(0);
                            }

                            if (sale.getVentaPagos().size() > 1) {
                                ChooserDialog dialog = new PaymentChooserDialog(sale.getVentaPagos());
                                dialog.setVisible(true);
                                payment = (VentaPago) dialog.getSelected();
                            }
                            if (payment != null) {
                                new SaleDetailDialog(payment.getVenta()).setVisible(true);
                            }
                            break;
                        }
                        case "separate":
                            Pago separatePayment = Pago.findById(reference);
                            // Opens the layaway linked to the first layaway payment of this
                            // payment.
                            Apartado separate = separatePayment.getApartadoPagos().get(0).getApartado();
                            new ApartadoDetailDialog(separate).setVisible(true);
                            break;
                        case "purchase":
                        case "purchase payment":
                            PagoProveedor purchasePayment = PagoProveedor.findById(reference);
                            // Opens the purchase linked to the first purchase payment of this
                            // supplier payment.
                            Compra purchase = purchasePayment.getCompraPagos().get(0).getCompra();
                            new PurchaseView(purchase).setVisible(true);
                            break;
                        case "advance payment":
                            Pago advancePayment = Pago.findById(reference);
                            ClienteNotaCredito advance = ClienteNotaCredito.findByPago(advancePayment);
                            // Advance payments have no detail window, so the payment id, client
                            // and amount are shown in a message, with the amount set to two
                            // decimals.
                            JOptionPane.showMessageDialog(null,
                                    Basic.instance.get("id") + ":" + advancePayment.getId()
                                    + ", " + advance.getCliente() + " $" + advance.getAmount().setScale(2),
                                    Message.instance.get("advanced payment"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            break;
                        default:
                    }
                }
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Builds the printable ticket: a root element holding one report element with the branch, the
     * start date as dd/MM/yyyy and the user. Under it goes one line element per table row, with
     * one attribute for each of the eight columns. A missing combo selection prints as an empty
     * string.
     */
    private Document buildXmlDocument() throws ParserConfigurationException, TransformerConfigurationException, TransformerException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element ticket = doc.createElement("detalle_de_corte");
        doc.appendChild(ticket);
        Element details = doc.createElement("reporte");
        ticket.appendChild(details);
        details.setAttribute("nombre_sucursal", java.util.Objects.toString(branchCombo.getSelectedItem(), ""));
        details.setAttribute("fecha_reporte", new SimpleDateFormat("dd/MM/yyyy").format(queryPanel.getStartDate()));
        details.setAttribute("caja", java.util.Objects.toString(userCombo.getSelectedItem(), ""));
        for (int i = 0, l = cashCutTable.getRowCount(); i < l; i++) {
            Element detailLine = doc.createElement("renglon");
            details.appendChild(detailLine);
            // Values come from the table model through getValueAt, not from the renderers, so
            // amounts print unformatted and a null cell prints as the text "null".
            detailLine.setAttribute("fecha", cashCutTable.getValueAt(i, 0) + "");
            detailLine.setAttribute("tipo", cashCutTable.getValueAt(i, 1) + "");
            detailLine.setAttribute("estatus", cashCutTable.getValueAt(i, 2) + "");
            detailLine.setAttribute("descripcion", cashCutTable.getValueAt(i, 3) + "");
            detailLine.setAttribute("forma_pago", cashCutTable.getValueAt(i, 4) + "");
            detailLine.setAttribute("entrada", cashCutTable.getValueAt(i, 5) + "");
            detailLine.setAttribute("salida", cashCutTable.getValueAt(i, 6) + "");
            detailLine.setAttribute("saldo", cashCutTable.getValueAt(i, 7) + "");
        }
        return doc;
    }

    /**
     * Draws money cells with grouping and exactly two decimals in the default locale, padded by a
     * trailing space. Outgoing rows show in red, and rows are striped by index. For example,
     * 1234.5 becomes "1,234.50 " under an English locale.
     */
    class AmountRenderer extends CaptionLabel2 implements TableCellRenderer {

        public AmountRenderer() {
            // The table font is only applied when an application context exists; otherwise the
            // label keeps its default font.
            if (AppContext.current != null) {
                setRendererFont();
            }
            setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setGroupingUsed(true);
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            if (value != null) {
                // The value goes through its string form into a Double, so any numeric cell type
                // is accepted, including BigDecimal.
                setText(format.format(Double.valueOf(value.toString())) + " ");
            } else {
                setText("");
            }
            // The colour depends on the whole row, not on which column is drawn, so all three
            // money columns of an outgoing row turn red.
            if (((CajaDet) tableModel.getRow(row)).isOutgoing()) {
                setForeground(Color.RED);
            } else {
                setForeground(Color.BLACK);
            }
            // Selection wins over striping: even rows are white and odd rows take the table
            // background.
            if (isSelected) {
                setBackground(Color.LIGHT_GRAY);
            } else if ((row) % 2 == 0) {
                setBackground(Color.WHITE);
            } else {
                setBackground(table.getBackground());
            }
            setHorizontalAlignment(SwingConstants.RIGHT);
            return this;
        }

        private void setRendererFont() {
            setFont(FontSettings.tableFont);
        }

    }

    /**
     * Colours the status text by the row's shipping and type, checking the cases in a fixed order
     * so that the first match wins.
     */
    class StatusRenderer extends CaptionLabel2 implements TableCellRenderer {

        public StatusRenderer() {
            if (AppContext.current != null) {
                setRendererFont();
            }
            setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setText(value.toString());

            CajaDet line = (CajaDet) tableModel.getRow(row);
            // The undecided shipping case is tested first, so the later accepted and rejected
            // checks only unbox a non-null Boolean.
            if (line.getShipping() != null && line.getShippingAccepted() == null) {
                setForeground(Colors.pending);
            } else if (line.getShipping() != null && line.getShippingAccepted() == true) {
                setForeground(Colors.accepted);
            } else if ((line.getShipping() != null && line.getShippingAccepted() == false)
                    || line.getType().equals("expense")
                    || line.getType().equals("employee loan")
                    || line.getType().equals("payroll")
                    || (line.getType().equals("retirement") && line.getTransfer() == null)) {
                setForeground(Color.RED);
            } else if (line.getTransfer() != null) {
                setForeground(Color.BLUE);
            } else if (line.getType().equals("purchase") || line.getType().equals("purchase payment")) {
                setForeground(Colors.purchase);
            } else {
                setForeground(Color.BLACK);
            }

            if (isSelected) {
                setBackground(Color.LIGHT_GRAY);
            } else if ((row) % 2 == 0) {
                setBackground(Color.WHITE);
            } else {
                setBackground(table.getBackground());
            }

            setHorizontalAlignment(SwingConstants.RIGHT);

            return this;
        }

        private void setRendererFont() {
            setFont(FontSettings.tableFont);
        }

    }

    /**
     * Called by the query panel when its filter is applied; it reruns the search with the current
     * dates, user, branch and checkbox.
     */
    @Override
    public void onApply() {
        try {
            reloadTable();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * This window offers no filter fields, values, conditions, option panels or label to the query
     * panel, whose start and end dates and apply callback are what it uses.
     */
    @Override
    public List<FilterField> getFields() {
        return null;
    }

    @Override
    public List<ComboItem> getValues(int field) {
        return null;
    }

    @Override
    public List<FilterCondition> getFilters() {
        return null;
    }

    @Override
    public CellInfo getOptionPanel(int field) {
        return null;
    }

    @Override
    public FilterLabel getLabel() {
        return null;
    }
}
