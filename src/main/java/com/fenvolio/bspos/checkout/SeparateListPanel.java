/*
 * Shows the current branch's layaways in a table, filtered by date, client and status, and runs
 * layaway operations on the selected row. As FilterDataSource it supplies the filter fields, combo
 * values and fixed conditions. refresh sends dateFilter's query to Apartado.search, fills the
 * table model and writes three footer sums. Each toolbar handler reads the selected row, reloads
 * the Apartado by id, gathers confirmation, permission or payments through dialogs, and delegates
 * to LayawayService or SeparateCancel. It then reloads that row or the whole list, and the
 * paymentMode flag set at construction decides which buttons and filter fields appear.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.financing2.PaymentPlanPanel;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.pickers.RfcPicker;
import com.fenvolio.bspos.sale.DeliverOrderDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.documents.layaway.LayawayEntry;
import com.fenvolio.propsbs.service.layaway.LayawayService;
import com.fenvolio.propsbs.error.DebtException;
import com.fenvolio.propsbs.process.layaway.SeparateCancel;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.persist.ApartadoDet;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.PlanPago;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.FilterLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel para la administracion de apartados:
 * Concentra los botones de pago de apartado, finalizar apartado, etc
 */
public class SeparateListPanel extends FormFrame implements ClientChangeListener, FilterDataSource
{
    /**
     * Fixed at construction. It decides whether the payment toolbar actions (compost, payment,
     * take out) or the administration actions (cancel, finalize, to credit, print) are visible,
     * and which fields getFields and getValues expose.
     */
    private boolean paymentMode;
    /**
     * Holds the LayawayEntry rows shown in table; every handler uses table.getSelectedRow()
     * directly as the index for getRow, so table and model rows must keep the same order.
     */
    private LayawayListModel tableModel;
    /**
     * balanceLabel, compostLabel and totalLabel start with placeholder text and are overwritten by
     * refresh with rounded sums over the listed entries.
     */
    private ValueLabel balanceLabel;
    private ActionButton2 cancelButton;
    /**
     * Client picker whose selected client, when there is one, becomes the client condition in
     * getFilters; this panel is registered as its change listener in buildLayout.
     */
    private ClientPanel clientField;
    private ActionButton compostButton;
    private ValueLabel compostLabel;
    /**
     * Returned by getLabel so the filter component can write the active conditions into this
     * footer label.
     */
    private FilterLabel conditionLabel;
    /**
     * Its selected row drives every action and the payment plan tab; a negative selection index
     * stops each handler early.
     */
    private CashCutTable table;
    private ActionButton2 finalizeButton;
    /**
     * Container that gives paymentPlanView its gaps inside the second tab.
     */
    private JPanel paymentPlanPanel;
    private javax.swing.JScrollPane tableScrollPane;
    private JToolBar.Separator separatorAfterPrint;
    private JToolBar.Separator separatorAfterFinalize;
    private JToolBar.Separator separatorAfterCancel;
    private JToolBar.Separator separatorAfterCompost;
    private JToolBar.Separator separatorAfterTakeOut;
    private JToolBar.Separator separatorAfterCredit;
    private JToolBar paymentToolbar;
    private JToolBar documentToolbar;
    private ActionButton paymentButton;
    /**
     * Lives in the second tab; onTabChanged either fills it from the selected layaway's plan or
     * clears it.
     */
    private PaymentPlanPanel paymentPlanView;
    /**
     * Produces the query refresh sends to Apartado.search; its from and to dates also feed the
     * date condition in getFilters.
     */
    private QueryPanel dateFilter;
    private ActionButton2 printButton;
    private ActionButton2 setInForceButton;
    private JTabbedPane tabbedPane;
    private ActionButton2 takeOutButton;
    private ActionButton2 toCreditButton;
    private ValueLabel totalLabel;

    /**
     * paymentMode must be stored before buildLayout runs, because buildLayout reads it to set
     * which buttons are visible.
     */
    public SeparateListPanel(boolean paymentMode){
        this.paymentMode = paymentMode;
        buildLayout();
    }

    private void buildLayout() {
        // Every component field is null until createComponents runs, so it must come before any
        // configuration below.
        createComponents();
        
        // Modelo y tabla
        tableModel = new LayawayListModel();
        table.setModel(tableModel);
        // The model is attached first and then configures the same table it now backs.
        tableModel.configure(table);
        
        // Campo de cliente
        clientField.setChangeListener(this);
        // Preferred, maximum and minimum are all 375 by 32, so the field cannot stretch and the
        // layout's flexible gap takes any extra width instead.
        clientField.setPreferredSize(new Dimension(375, 32));
        clientField.setMaximumSize(new Dimension(375, 32));
        clientField.setMinimumSize(new Dimension(375, 32));        
        
        // Query panel
        dateFilter.attach(this);
        // Registers this panel as the query panel's data source, which is where getFields,
        // getValues and getFilters are served from.
        dateFilter.setInputsEnabled(true);
        
        // Controles que se aplican solo al modo de pago
        takeOutButton.setVisible(paymentMode);
        compostButton.setVisible(paymentMode);
        paymentButton.setVisible(paymentMode);

        // Controles que se aplican solo a administracion
        cancelButton.setVisible(!paymentMode);        
        finalizeButton.setVisible(!paymentMode);        
        toCreditButton.setVisible(!paymentMode);
        printButton.setVisible(!paymentMode);

        // Traducir
        Basic.translate(getComponents());
        
        // Ajustar tamanio
        pack();

        // Eventos
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                // Only a double click opens the detail dialog; a click count of 1 is ignored here.
                if (event.getClickCount() < 2)
                    return;
                //
                showDetail();
            }            
        });
    }
    
    /**
     * Creates every component, wires each button to its handler and lays out the content pane;
     * buildLayout later translates the texts set here and hides the buttons of the other mode.
     */
    private void createComponents() {

        tabbedPane = new JTabbedPane();
        tableScrollPane = new javax.swing.JScrollPane();
        table = new CashCutTable();
        paymentPlanPanel = new JPanel();
        paymentPlanView = new PaymentPlanPanel();
        paymentToolbar = new JToolBar();
        compostButton = new ActionButton();
        separatorAfterCompost = new JToolBar.Separator();
        paymentButton = new ActionButton();
        documentToolbar = new JToolBar();
        cancelButton = new ActionButton2();
        separatorAfterCancel = new JToolBar.Separator();
        finalizeButton = new ActionButton2();
        separatorAfterFinalize = new JToolBar.Separator();
        printButton = new ActionButton2();
        separatorAfterPrint = new JToolBar.Separator();
        takeOutButton = new ActionButton2();
        separatorAfterTakeOut = new JToolBar.Separator();
        toCreditButton = new ActionButton2();
        separatorAfterCredit = new JToolBar.Separator();
        setInForceButton = new ActionButton2();
        clientField = new ClientPanel();
        dateFilter = new QueryPanel();
        balanceLabel = new ValueLabel();
        compostLabel = new ValueLabel();
        totalLabel = new ValueLabel();
        conditionLabel = new FilterLabel();

        // onTabChanged acts only when index 1 is selected, so change events fired while tabs are
        // added or when handlers force index 0 do nothing.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                onTabChanged(event);
            }
        });

        tableScrollPane.setViewportView(table);

        // Tab order matters: index 0 is the layaway list and index 1 is the payment plan, and both
        // onTabChanged and the handlers' setSelectedIndex(0) rely on this.
        tabbedPane.addTab("separate", tableScrollPane);

        GroupLayout paymentPlanPanelLayout = new GroupLayout(paymentPlanPanel);
        paymentPlanPanel.setLayout(paymentPlanPanelLayout);
        // The plan view stretches horizontally from a preferred width of 850 between container
        // gaps; vertically it keeps its preferred height and the trailing gap absorbs the rest.
        paymentPlanPanelLayout.setHorizontalGroup(
            paymentPlanPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paymentPlanPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(paymentPlanView, GroupLayout.DEFAULT_SIZE, 850, Short.MAX_VALUE)
                .addContainerGap())
        );
        paymentPlanPanelLayout.setVerticalGroup(
            paymentPlanPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paymentPlanPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(paymentPlanView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        tabbedPane.addTab("payment plan", paymentPlanPanel);

        // paymentToolbar holds compost, a separator and payment; documentToolbar holds cancel,
        // finalize, print, take out, to credit and set in force, each followed by a separator
        // except the last.
        paymentToolbar.setRollover(true);

        compostButton.setText("compost");
        compostButton.setFocusable(false);
        compostButton.setHorizontalTextPosition(SwingConstants.CENTER);
        compostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        compostButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onCompost(event);
            }
        });
        paymentToolbar.add(compostButton);
        paymentToolbar.add(separatorAfterCompost);

        paymentButton.setText("payment");
        paymentButton.setFocusable(false);
        paymentButton.setHorizontalTextPosition(SwingConstants.CENTER);
        paymentButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        paymentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onPayment(event);
            }
        });
        paymentToolbar.add(paymentButton);

        documentToolbar.setRollover(true);

        cancelButton.setText("cancel");
        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onCancel(event);
            }
        });
        documentToolbar.add(cancelButton);
        documentToolbar.add(separatorAfterCancel);

        finalizeButton.setText("finalize");
        finalizeButton.setFocusable(false);
        finalizeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        finalizeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        finalizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onFinalize(event);
            }
        });
        documentToolbar.add(finalizeButton);
        documentToolbar.add(separatorAfterFinalize);

        printButton.setText("print");
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onPrint(event);
            }
        });
        documentToolbar.add(printButton);
        documentToolbar.add(separatorAfterPrint);

        // Sits in documentToolbar, but buildLayout shows it only in payment mode, next to the
        // payment toolbar actions.
        takeOutButton.setText("take out");
        takeOutButton.setFocusable(false);
        takeOutButton.setHorizontalTextPosition(SwingConstants.CENTER);
        takeOutButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        takeOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onTakeOut(event);
            }
        });
        documentToolbar.add(takeOutButton);
        documentToolbar.add(separatorAfterTakeOut);

        toCreditButton.setText("to credit");
        toCreditButton.setFocusable(false);
        toCreditButton.setHorizontalTextPosition(SwingConstants.CENTER);
        toCreditButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toCreditButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onCredit(event);
            }
        });
        documentToolbar.add(toCreditButton);
        documentToolbar.add(separatorAfterCredit);

        setInForceButton.setText("set in force");
        setInForceButton.setFocusable(false);
        setInForceButton.setHorizontalTextPosition(SwingConstants.CENTER);
        setInForceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        setInForceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onSetInForce(event);
            }
        });
        documentToolbar.add(setInForceButton);

        // The add button is hidden; here the client field serves only to pick an existing client
        // for the search condition.
        clientField.setAddButtonVisible(Boolean.FALSE);

        balanceLabel.setText("balance");

        compostLabel.setText("compost");

        totalLabel.setText("total");

        conditionLabel.setText("condition");

        // Rows from top to bottom: the two toolbars pushed to opposite edges, the client field and
        // date filter pushed apart, the tabbed pane, and a footer with the condition label at
        // width 501 followed by the total, compost and balance labels spaced 18 apart.
        GroupLayout layout = new GroupLayout(getContentPane());

        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(documentToolbar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(paymentToolbar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(clientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(dateFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(tabbedPane, GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, 501, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(compostLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(balanceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Both toolbars are held at height 35; the tabbed pane starts at 424 and is the only row
        // allowed to grow vertically.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(paymentToolbar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(documentToolbar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(dateFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 424, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(balanceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(compostLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // First pack, done before visibility and translation; buildLayout packs again afterwards.
        pack();
    }
    
    /**
     * Loads a plan only while the payment plan tab is shown, and clears the view when no row is
     * selected or the reloaded layaway has no plan.
     */
    private void onTabChanged(ChangeEvent evt){
        // Si esta en vista de detalle
        if (tabbedPane.getSelectedIndex() == 1)
        {
            // Obtener elemento seleccionado
            int position = table.getSelectedRow();
            if (position < 0) 
            {
                // Si no hay seleccion, limpiar vista y salir
                paymentPlanView.clear();
                return;
            }
            // Cargar apartado y mostrar su plan de pago
            try 
            {
                // The layaway is reloaded by id rather than read from the row, so the plan
                // reflects what is stored at the moment the tab is opened.
                Apartado separate = Apartado.load(((LayawayEntry) tableModel.getRow(position)).getApartadoId());
                PlanPago paymentPlan = separate.getPaymentPlan();
                if (paymentPlan != null)
                {
                    // Mostrar plan de pago
                    paymentPlanView.showPlan(separate.getClient(), paymentPlan);
                }
                else
                {
                    // Limpiar vista
                    paymentPlanView.clear();
                }
            } 
            catch (AppException ex) 
            {
                // A load failure is only logged, with no dialog, and the view keeps whatever it
                // showed before.
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            }            
        }        
    }
    
    /**
     * Acciones de pago
     * - Si el apartado esta vencido no permitir pago
     */
    private void onPayment(ActionEvent evt)
    {
        // Steps, in order: switch to the list, require a selection, reload the layaway, refuse if
        // overdue, collect payments, optionally choose a billing RFC, call LayawayService.pay,
        // then print and reload the row; any step can stop it.
        try 
        {   
            // Si esta en pestania 0
            tabbedPane.setSelectedIndex(0);            
            
            // Restringir si no hay seleccion
            int position = table.getSelectedRow();
            // A negative index means nothing is selected, so the handler stops with a message
            // before loading anything.
            if (position < 0)
            {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select row"));
                return;
            }
            
            // Validar fecha
            Date date = DateUtil.now();
            
            // Obtener elemento de tabla
            LayawayEntry entry  = (LayawayEntry)tableModel.getRow(position);
            
            // Cargar apartado
            Apartado separate = Apartado.load(entry.getApartadoId());
            
            // Restringir si esta vencido
            if (separate.getDueDate().before(date))
            {
                // The check uses a strict before against the current moment, so a layaway due
                // exactly now still passes, while any earlier due date is rejected here.
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("cant pay expired document"));
                return;
            }            
            
            // Obtener los pagos a realizar
            PaymentDialog paymentSplit = new PaymentDialog(false, entry.getBalance(), separate.getClient());
            // The payment dialog gets false and the entry's balance from the row; onCompost opens
            // the same dialog with true.
            paymentSplit.setVisible(true);            
            // Rejecting or closing the payment dialog ends the handler with nothing stored.
            if (paymentSplit.isAccepted() == false) return;
            
            // Obtener copias
            int paymentCopies = paymentSplit.getPaymentCopies();
            
            // Excluir detalles negativos
            List<ApartadoDet> positiveDetails = new ArrayList<>();
            // Details flagged by ApartadoDet.isNegative are dropped; for example, a layaway with
            // three details, one of them negative, passes two to pay.
            for (ApartadoDet apDet : (List<ApartadoDet>) separate.getDetails())
                if (ApartadoDet.isNegative(apDet) == false) positiveDetails.add(apDet);
            
            // Consultar si se va a facturar en el momento
            boolean billing;
            Rfcs billingRFC = null;
            //
            int response = JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure billing separate"), 
                    Message.bundle.get("billing"), JOptionPane.YES_NO_OPTION);
            // Any answer but Yes, including closing the question, means no billing, and billingRFC
            // stays null.
            billing = response == JOptionPane.YES_OPTION;        
            
            // Si la factura es en el momento
            if (billing)
            {
                // Tomar configuracion si hay un rfc predeterminado
                if (AppContext.current.branch.getDefaultRfc() != null)
                {
                    // The branch's default RFC is used without asking; the picker appears only
                    // when the branch has no default.
                    billingRFC = AppContext.current.branch.getDefaultRfc();
                }
                else
                {
                    // Seleccionar rfc
                    RfcPicker billingRfcSelect = new RfcPicker();
                    // An empty picker is never shown, which leaves billingRFC null and triggers
                    // the error below.
                    if (!billingRfcSelect.isEmpty())
                    {
                        billingRfcSelect.setVisible(true);
                        if (billingRfcSelect.getSelected() != null)
                        {
                            billingRFC = (Rfcs)billingRfcSelect.getSelected();
                        }    
                    }
                }
                                
                // No se tomo datos fiscales
                if (billingRFC == null) 
                {
                    // Thrown before pay runs, so choosing billing without an RFC aborts the whole
                    // payment, and the outer catch shows the message.
                    throw new AppException("not specified rfc");
                }
            }   
            
            // Realizar el pago
            LayawayService paymentService = new LayawayService(separate, AppContext.current);
            // Each returned Pago is printed as its own receipt below, and the sale produced by the
            // service is read back through getSale for printing.
            List<Pago> pagos = paymentService.pay(billing, billingRFC, positiveDetails, paymentSplit.getPayments());
            
            // Everything from here runs after the payment is stored, so the finally reloads the
            // row even when opening the drawer or printing throws.
            try
            {
                // Abrir caja registradora
                if (AppContext.settings.isEnabled("open cash drawer"))
                    MainFrame.cashDrawer.openDrawer();   
                
                // Imprimir comprobante
                for (Pago p : pagos)
                {
                    // Each receipt is printed with the copy count read from the payment dialog.
                    MainFrame.cashDrawer.printPayment(true, false, paymentCopies, p, null);
                }
                
                // Imprimir ventas
                printDocument(billing, paymentService.getSale());
            
                // Mostrar resultado
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("operation was made"));                
            }
            finally
            {
                // Actualizar tabla
                tableModel.reloadRow(position);
                // Only this entry is reloaded; the footer totals computed by refresh are not
                // recalculated here.
                table.tableChanged(new javax.swing.event.TableModelEvent(tableModel));
            }
        }
        catch (DebtException docEx)
        {
            // The message arguments are the client's code and name plus the debt rounded half up
            // to two places; for example, an amount of 1234.5 is shown as 1234.50.
            String docRef = docEx.getClient().getCode() + " " + docEx.getClient().getName();
            String docImp = docEx.getAmount().setScale(2, java.math.RoundingMode.HALF_UP).toString();
            ExMessage.show(rootPane, docEx, new Object[]{docRef, docImp});
        }
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Aplica un recargo al apartado seleccionado
     */
    private void onCompost(ActionEvent evt) 
    {
        // Charges a surcharge on the selected layaway using payments from PaymentDialog in its
        // true mode; unlike payment and take out, it neither checks the due date nor asks about
        // billing.
        try 
        {
            // Si esta en pestania 0
            tabbedPane.setSelectedIndex(0);            
            
            // Restringir si no hay seleccion
            int position = table.getSelectedRow();
            if (position < 0)
            {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select row"));
                return;
            }
            
            // Obtener elemento de tabla
            LayawayEntry entry  = (LayawayEntry)tableModel.getRow(position);
                        
            // Cargar apartado
            Apartado separate = Apartado.load(entry.getApartadoId());            
                        
            // Seleccionar pagos a aplicar
            PaymentDialog paymentSplit = new PaymentDialog(true, entry.getBalance(), separate.getClient());
            paymentSplit.setVisible(true);            
            // Rejecting the dialog stops here, before the surcharge manager is built or the drawer
            // is touched.
            if (paymentSplit.isAccepted() == false) return;
            
            // Obtener copias
            int paymentCopies = paymentSplit.getPaymentCopies();
            
            // Aplicar el recargo
            SeparateCancel compostMgr = new SeparateCancel(separate, paymentSplit.getPayments(), AppContext.current);
            
            // Abrir caja registradora
            if (AppContext.settings.isEnabled("open cash drawer"))
                MainFrame.cashDrawer.openDrawer();
            
            // Imprimir comprobante
            List<Pago> pagos = compostMgr.apply();
            // The drawer is opened before apply is called, so it opens even if apply throws; the
            // try starts only once apply has returned its payments.
            try
            {
                for (Pago p : pagos)
                {
                    // Each receipt is printed with the copy count chosen in the dialog, the same
                    // as in onPayment.
                    MainFrame.cashDrawer.printPayment(true, false, paymentCopies, p, null);
                }
            }
            finally 
            {
                // Quitar seleccion y actualizar
                table.clearSelection();
                // Clears the selection before refresh replaces every row and recomputes the footer
                // totals, so no old index stays selected.
                refresh();
            }
        }
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }        
    }

    /**
     * Removes details chosen in RemoveDetailsDialog from the layaway through
     * LayawayService.takeOut, optionally billing the resulting sale, then prints it and refreshes
     * the whole list.
     */
    private void onTakeOut(ActionEvent evt) 
    {            
        // Restringir si no hay porcentaje de apartado configurado
        if (AppContext.current.config.getSeparatePercentage() == null)
        {
            // This config check runs before the tab switch and the selection check, so a missing
            // separate percentage blocks the action even when nothing is selected.
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select separate percentage"));
            return;
        }
        
        // Si esta en pestania 0
        tabbedPane.setSelectedIndex(0);            
        
        // Restringir si no hay seleccion
        int position = table.getSelectedRow();
        if (position < 0)
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select row"));
            return;
        }

        // Validar fecha
        Date date = DateUtil.now();        

        try 
        {
            // Cargar apartado
            Apartado separate = Apartado.load(((LayawayEntry) tableModel.getRow(position)).getApartadoId());   
            
            // Restringir si esta vencido
            if (separate.getDueDate().before(date))
            {
                // Uses the same strict due-date test as onPayment, so taking out from an overdue
                // layaway is refused before any dialog opens.
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("cant take out from expired separate"));
                return;
            }            
            
            // Seleccionar detalles
            RemoveDetailsDialog removeDetail = new RemoveDetailsDialog(separate);
            removeDetail.setVisible(true);
            // Nothing has been changed yet if the detail dialog is not accepted; its selected
            // details are what takeOut receives.
            if (removeDetail.isAccepted() == false) return;
            
            // Consultar si se va a facturar en el momento
            boolean billing;
            Rfcs billingRFC = null;
            //
            int response = JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure billing separate"), 
                    Message.bundle.get("billing"), JOptionPane.YES_NO_OPTION);
            // The billing question, default RFC and picker fallback work exactly as in onPayment,
            // including the error when billing has no RFC.
            billing = response == JOptionPane.YES_OPTION;        
            
            // Si la factura es en el momento
            if (billing)
            {
                // Tomar configuracion si hay un rfc predeterminado
                if (AppContext.current.branch.getDefaultRfc() != null)
                {
                    billingRFC = AppContext.current.branch.getDefaultRfc();
                }
                else
                {
                    // Seleccionar rfc
                    RfcPicker billingRfcSelect = new RfcPicker();
                    if (!billingRfcSelect.isEmpty())
                    {
                        billingRfcSelect.setVisible(true);
                        if (billingRfcSelect.getSelected() != null)
                        {
                            billingRFC = (Rfcs)billingRfcSelect.getSelected();
                        }    
                    }
                }
                                
                // No se tomo datos fiscales
                if (billingRFC == null) 
                {
                    throw new AppException("not specified rfc");
                }
            }            
            
            // Realizar la salida
            LayawayService takeOutService = new LayawayService(separate, AppContext.current);
            // The take out is stored here; the sale it produces is read back from the service for
            // printing.
            takeOutService.takeOut(billing, billingRFC, removeDetail.getSelectedDetails());
            
            // The finally clears the selection and refreshes even if printing fails, because the
            // take out has already run.
            try
            {
                // Imprimir ventas
                printDocument(billing, takeOutService.getSale());
            
                // Mostrar resultado
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("operation was made"));                
            }
            finally
            {
                // Quitar seleccion y actualizar                
                table.clearSelection();
                refresh();
            }
        }
        catch (AppException etEx) 
        {
            ExMessage.show(rootPane, etEx);
        }                
    }
   
    /**
     * Prints the selected layaway as a ticket or a letter, chosen by the configured separate print
     * format or, for any other value, by asking the user.
     */
    private void onPrint(ActionEvent evt) 
    {    
        try
        {
            // Si esta en pestania 0
            tabbedPane.setSelectedIndex(0);            
            
            // Restringir si no hay seleccion
            int position = table.getSelectedRow();
            if (position < 0)
            {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select row"));
                return;
            }            
            
            // Tipo ticket?            
            boolean ticket;
            
            // Obtener configuracion
            switch (AppContext.current.config.getSeparatePrintFormat())
            {
                // Only the exact strings ticket and letter skip the question; every other
                // configured value falls to the default branch.
                case "ticket":   ticket = true; break;
                case "letter":   ticket = false; break;
                default:
                     // Consultar si es ticket
                     int response = JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure ticket format"), 
                             Message.bundle.get("print type"), JOptionPane.YES_NO_OPTION);
                     // Yes selects the ticket format, and any other answer selects letter.
                     ticket = response == JOptionPane.YES_OPTION;
                     break;
            }
            
            // Cargar el apartado
            Apartado separate = Apartado.load(((LayawayEntry)tableModel.getRow(position)).getApartadoId());
            
            // Imprimir
            MainFrame.cashDrawer.printSeparate(ticket, separate);
        }
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }
    
    /**
     * After confirmation, it reloads the layaway, checks LoginDialog permission using a
     * description of the layaway id and client, asks for an observation and calls finish. Unlike
     * onCancel, no status check comes first.
     */
    private void onFinalize(ActionEvent evt) {
        
        // Si esta en pestania 0
        tabbedPane.setSelectedIndex(0);            
        
        // Restringir si no hay seleccion
        int position = table.getSelectedRow();
        if (position < 0)
        {
            // This handler, onCredit, onSetInForce and showDetail use the select document message,
            // while the others use select row.
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select document"));
            return;
        }
        
        try
        {            
            // Consultar si finalizar apartado
            int response = JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure finalize separate"), 
            Message.bundle.get("finalize separate"), JOptionPane.YES_NO_OPTION);
            // Only an explicit Yes continues; No or closing the dialog leaves the layaway
            // untouched.
            if (response != JOptionPane.YES_OPTION) return;

            // Cargar el apartado
            Apartado separate = Apartado.load(((LayawayEntry)tableModel.getRow(position)).getApartadoId());
            
            // Restringir operacion
            if (!LoginDialog.hasPermission(
                    Basic.bundle.get("separate")+" ID:"+separate.getId()+", "+
                    Basic.bundle.get("client")+": "+separate.getClient(), "sale, sale cancel"))
            {               
                // Regresar
                return;
            }
            
            // Obtener observacion
            String observation = JOptionPane.showInputDialog(Basic.bundle.get("observation"));
            
            // Finalizar apartado
            new LayawayService(separate, AppContext.current).finish(observation);
            
            // Actualizar tabla
            tableModel.reloadRow(position);
            // The row is reloaded in place, so the new status shows without running the search
            // again.
            table.tableChanged(new javax.swing.event.TableModelEvent(tableModel));
        }        
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Cancels only layaways whose stored status is in force; the status test comes before the
     * permission prompt, so authorization is asked only for rows that can be cancelled.
     */
    private void onCancel(ActionEvent evt) 
    {
        // Si esta en pestania 0
        tabbedPane.setSelectedIndex(0);            
        
        // Restringir si no hay seleccion
        int position = table.getSelectedRow();
        if (position < 0)
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select row"));
            return;
        }
        
        try
        {
            // Consultar si cancelar apartado
            int response = JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure cancel separate"), 
            Message.bundle.get("cancel separate"), JOptionPane.YES_NO_OPTION);
            if (response != JOptionPane.YES_OPTION) return;
            
            // Cargar el apartado
            Apartado separate = Apartado.load(((LayawayEntry)tableModel.getRow(position)).getApartadoId());
            
            // Validar si se puede cancelar
            if (!separate.getStatus().equals("in force"))
            {               
                // The test uses the reloaded layaway rather than the row, so a status changed
                // since the last search is respected.
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the separate is not in force"));
                return;
            }            
            
            // Restringir operacion
            if (!LoginDialog.hasPermission(
                    Basic.bundle.get("separate")+" ID:"+separate.getId()+", "+
                    Basic.bundle.get("client")+": "+separate.getClient(), "sale, sale cancel"))
            {               
                // Regresar
                return;
            }
            
            // Obtener observacion
            String observation = JOptionPane.showInputDialog(Basic.bundle.get("observation"));
            
            // Cancelar apartado
            HashMap<String, Object> parms = new HashMap<>();
            // The observation is passed in a map under the key observation, and is null if the
            // user cancelled the input dialog.
            parms.put("observation", observation);
            new LayawayService(separate, AppContext.current).cancel(parms);
            
            // Actualizar tabla
            tableModel.reloadRow(position);
            // The cancelled row is reloaded in place, as in onFinalize.
            table.tableChanged(new javax.swing.event.TableModelEvent(tableModel));
        }        
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Pasa el apartado seleccionado a credito
     */
    private void onCredit(ActionEvent evt) {
        
        // Si esta en pestania 0
        tabbedPane.setSelectedIndex(0);            

        // Restringir si no hay seleccion
        int position = table.getSelectedRow();
        if (position < 0) 
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select document"));
            return;
        }
        
        // Converts the selected layaway to credit after confirmation and the same permission check
        // used by finalize and cancel.
        try 
        {
            // Consultar si pasar a credito
            int response = JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure to credit the separate"),
                    Message.bundle.get("separate to credit"), JOptionPane.YES_NO_OPTION);
            if (response != JOptionPane.YES_OPTION) return;
            
            // Cargar el apartado
            Apartado separate = Apartado.load(((LayawayEntry) tableModel.getRow(position)).getApartadoId());
            
            // Restringir operacion
            if (!LoginDialog.hasPermission(
                    Basic.bundle.get("separate") + " ID:" + separate.getId() + ", "
                    + Basic.bundle.get("client") + ": " + separate.getClient(), "sale, sale cancel")) {
                // Regresar
                return;
            }            
            
            // Incluir todos los detalles no negativos
            List<ApartadoDet> posDets = new ArrayList<>();
            // The detail count is read once, and each pass fetches the list again by index; with
            // five details of which two are negative, posDets ends with three.
            int afterDest = separate.getDetails().size();
            
            for (int i=0; i < afterDest; i++)
            {
                ApartadoDet sd = (ApartadoDet)separate.getDetails().get(i);
                if (ApartadoDet.isNegative(sd) == false)
                {
                   // posDets keeps the non-negative details in their original order, and toCredit
                   // receives them along with the observation.
                   posDets.add(sd);
                }
            }
            
            // Obtener observacion
            String observation = JOptionPane.showInputDialog(Basic.bundle.get("observation"));
            
            // Aplicar a credito
            new LayawayService(separate, AppContext.current).toCredit(observation, posDets);
            
            // Actualizar tabla
            tableModel.reloadRow(position);
            // The converted row is reloaded in place rather than refreshing the whole search.
            table.tableChanged(new javax.swing.event.TableModelEvent(tableModel));
        } catch (AppException ex) 
        {
            ExMessage.show(rootPane, ex);
        }        
    }
    
    /**
     * Pone en vigor un apartado que esta en estado operacion
     */
    private void onSetInForce(ActionEvent evt) 
    {
        // Si esta en pestania 0
        tabbedPane.setSelectedIndex(0);

        // Restringir si no hay seleccion
        int position = table.getSelectedRow();
        if (position < 0) 
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select document"));
            return;
        }
        
        // Moves a layaway from operation to in force, after confirmation, a status test on the
        // reloaded record and the shared permission check.
        try 
        {
            // Consultar si poner en vigor
            int response = JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure set in force"),
                    Message.bundle.get("in operation"), JOptionPane.YES_NO_OPTION);
            if (response != JOptionPane.YES_OPTION) return;            
            
            // Cargar el apartado
            LayawayEntry entry = ((LayawayEntry) tableModel.getRow(position));
            // The reloaded layaway, not the row, decides the status test; only the exact status
            // operation is accepted.
            Apartado separate = Apartado.load(entry.getApartadoId());
            
            // El estado del apartado debe ser operacion
            if (!separate.getStatus().equals("operation")) 
            {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the document must be in operation"));
                return;
            }            
            
            // Restringir operacion
            if (!LoginDialog.hasPermission(
                    Basic.bundle.get("separate") + " ID:" + separate.getId() + ", "
                    + Basic.bundle.get("client") + ": " + separate.getClient(), "sale, sale cancel")) {
                // Regresar
                return;
            }            
            
            // Ajustar estado del apartado
            new LayawayService(separate, AppContext.current).setInForce();
            // Instead of reloading the row, only the entry's status is set to in force; its other
            // columns keep the values from the last search or reload.
            entry.setStatus("in force");
                        
            // Actualizar tabla
            table.tableChanged(new javax.swing.event.TableModelEvent(tableModel));
        } catch (AppException ex) 
        {
            ExMessage.show(rootPane, ex);
        }         
    }
    
    /**
     * Muestra en detalle del apartado
     */
    private void showDetail() {
        // Restringir si no hay seleccion
        int position = table.getSelectedRow();
        if (position < 0) 
        {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select document"));
            return;
        }
        
        // Reloads the layaway by id so the detail dialog shows the stored details rather than the
        // row summary.
        try 
        {
            // Cargar el apartado
            Apartado separate = Apartado.load(((LayawayEntry) tableModel.getRow(position)).getApartadoId());

            // Mostrar detalles
            ApartadoDetailDialog saledetDlg = new ApartadoDetailDialog(separate);
            saledetDlg.setVisible(true);
        } 
        catch (AppException ex) 
        {
            ExMessage.show(rootPane, ex);
        }
    }
    
    /**
     * Revisa la configuracion y lanza la impresion respectiva
     */
    private void printDocument(boolean billing, Venta saleRecord) throws AppException
    {
        // Chooses ticket or letter from the sale print format with the same ask-on-other-values
        // rule as onPrint. A billed sale becomes a Factura, is announced and printed as an
        // invoice, and any other sale is printed with its branch id and header, id and folio. The
        // delivery order dialog follows when enabled, and an AppException goes to the caller,
        // whose finally still runs.
        boolean ticket;
        
            // Ticket?
            switch (AppContext.current.config.getSalePrintFormat())
            {
                case "ticket":   ticket = true; break;
                case "letter":   ticket = false; break;
                default:
                     // Confirmar
                    int response = JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure ticket format"), 
                            Message.bundle.get("print type"), JOptionPane.YES_NO_OPTION);
                    ticket = response == JOptionPane.YES_OPTION;
                    break;
            }        
        
        // Realizar impresion
        if (billing)
        {
            // Se cargan los datos de factura
            Factura fac = Factura.fromSale(saleRecord);

            // The generated bill is inserted into the message through the bundle's format
            // arguments.
            JOptionPane.showMessageDialog(rootPane, Message.bundle.format("the bill has been generated", new Object[]{fac}));

            // Imprimir factura
            MainFrame.cashDrawer.printInvoice(true, true, ticket, 2, fac);
        }            
        else
        {   
            // The non-billed path prints the sale from its ids and folio plus its branch header
            // instead of building an invoice.
            MainFrame.cashDrawer.printSale(ticket, true, 1, saleRecord.getBranch().getId(), saleRecord.getId(), saleRecord.getFolio(), saleRecord.getBranch().getHeader());
        } 
        
        // Imprimir albaran de entrega si es necesario
        if (AppContext.current.config.isDeliveryOrderEnabled())
        {            
            // Mostrar cuadro de dialogo
            new DeliverOrderDialog(ticket, saleRecord).setVisible(true);
        }        
    }

    /**
     * Applying the filter goes through notifyChanged, so both paths end in the same refresh.
     */
    @Override
    public void onApply() {
        notifyChanged();
    }

    /**
     * Delegates to refresh, so every change path reruns the same search and total calculation.
     */
    public void notifyChanged() {
        // Refrescar tabla
       refresh(); 
    }
    
    /**
     * Consulta la informacion de los apartados de acuerdo al filtro aplicado
     * y los muestra en la tabla de resultados
     */
    @Override
    public void refresh()
    {
        // Selects tab 0 first so the plan tab is not left showing a row from the list about to be
        // replaced; then it searches, sums and swaps in the new rows.
        try 
        {            
            // Si esta en pestania 0
            tabbedPane.setSelectedIndex(0);            
            // 
            List<LayawayEntry> decs = Apartado.search(dateFilter.getQuery());
            // Numeros
            BigDecimal total = BigDecimal.ZERO;
            // The three sums cover every returned entry; with no results each stays zero, and the
            // labels show 0.00.
            BigDecimal imp = BigDecimal.ZERO;
            BigDecimal bal = BigDecimal.ZERO;
            // Mostrar sumas
            for (LayawayEntry d : decs)
            {
                   total = total.add(d.getTotal());
                   imp = imp.add(d.getCompost());
                   bal = bal.add(d.getBalance());
                    
            }
            //
            totalLabel.setText(total.setScale(2, java.math.RoundingMode.HALF_UP).toString());
            // Each sum is rounded half up to two places for display only; for example, totals of
            // 100.005 and 50 add to 150.005, which shows as 150.01.
            compostLabel.setText(imp.setScale(2, java.math.RoundingMode.HALF_UP).toString());
            balanceLabel.setText(bal.setScale(2, java.math.RoundingMode.HALF_UP).toString());
            // Actualizar tabla            
            tableModel.setRows(decs);
            // Rows are replaced after the labels, and an event covering the whole table makes it
            // re-read the model.
            table.tableChanged(new javax.swing.event.TableModelEvent(tableModel));
        } 
        catch (AppException ex) 
        {
            ExMessage.show(rootPane, ex);
        }
    }    
    
    /**
     * Outside payment mode the status field comes first, so the overdue field is index 0 in
     * payment mode and index 1 otherwise; getValues depends on this order.
     */
    @Override
    public List<FilterField> getFields() {
        
        List<FilterField> filterFields = new ArrayList<>();
            
        // Listado
        if (!paymentMode)
        {    
            // Campo col, caption, type
            filterFields.add(new FilterField(String.class, "A.estatus", 
                    Basic.bundle.get("status")));
        }
        
        // Cantidades
        filterFields.add(new FilterField(BigDecimal.class, "E.abono_atrasado", 
            Basic.bundle.get("overdue")));
        
        return filterFields;
    }
    
    @Override
    public List<ComboItem> getValues(int field) 
    {
        switch (field)
        {
            case 0:
                // Index 0 is the status field only outside payment mode; in payment mode index 0
                // is the overdue amount, which falls through to an empty list.
                if (!paymentMode)
                    return Arrays.asList(
                        new ComboItem("in force", Inside.bundle.get("in force")),
                        new ComboItem("settled", Inside.bundle.get("settled")),
                        new ComboItem("canceled", Inside.bundle.get("canceled")),
                        new ComboItem("finalized", Inside.bundle.get("finalized")),
                        new ComboItem("operation", Inside.bundle.get("operation"))
                        );
        }
        
        // Every field index without a fixed choice list, including any unknown index, gets an
        // empty list.
        return new ArrayList<>();
    }

    @Override
    public List<FilterCondition> getFilters() 
    {        
        // Builds the date range, branch, optional client and status conditions in that order,
        // reading dateFilter, the context branch and the client field each time it is called.
        List<FilterCondition> filterConditions = new ArrayList<>();
        
        // Fecha
        {
            // Both bounds are shown as day/month/four-digit year, with a new formatter created for
            // each bound.
            filterConditions.add(new FilterCondition(
                // Campo
                new FilterField(false, Date.class, "A.fecha", Basic.bundle.get("date")),
                // Operacion
                "between",
                // Fechas
                new ComboItem(dateFilter.getFromDate(), 
                        new java.text.SimpleDateFormat("dd/MM/yyyy").format(dateFilter.getFromDate())),
                new ComboItem(dateFilter.getToDate(), 
                        new java.text.SimpleDateFormat("dd/MM/yyyy").format(dateFilter.getToDate()))));
        }        
        
        // Sucursal
        {
            // The branch condition is built from AppContext.current.branch on every call, so only
            // the current branch's layaways match.
            filterConditions.add(new FilterCondition(
                    // Campo
                    new FilterField(false, Integer.class, "A.sucursal_id", Basic.bundle.get("branch")),
                    // Operacion
                    "=",
                    // Sucursal actual
                    new ComboItem(AppContext.current.branch.getId(), 
                            AppContext.current.branch.getName())));
        }

        // Cliente
        {
                Cliente client = this.clientField.getClient();
                // With no client selected the client condition is omitted, so the search covers
                // all clients.
                if (client != null) {
                        filterConditions.add(new FilterCondition(
                        // Campo
                        new FilterField(false, Integer.class, "A.cliente_id", Basic.bundle.get("client")),
                        // Operacion
                        "=",
                        // Cliente
                        new ComboItem(client.getId(), client.getName())));
                }
        }          

        // Condicion
        {
            // The in force status condition is added in both modes; its FilterField receives
            // !paymentMode as the first argument, while the other three conditions pass false.
            filterConditions.add(new FilterCondition(
                    // Campo
                    new FilterField(!paymentMode, String.class, "A.estatus", 
                            Basic.bundle.get("status")),
                    // Operacion
                    "=",
                    // Vigente
                    new ComboItem("in force", Inside.bundle.get("in force"))));
        }        
        
        return filterConditions;
    }

    @Override
    public CellInfo getOptionPanel(int index) {
        // No option panel is supplied for any index.
        return null;
    }
    
    @Override
    public FilterLabel getLabel()         
    {
        // The footer label laid out at width 501 is the one handed to the filter component.
        return conditionLabel;
    }    
}
