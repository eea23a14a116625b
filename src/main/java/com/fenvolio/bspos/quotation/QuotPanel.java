/*
 * Window that lists the current branch's quotations, filtered by date range, client and status,
 * and shows the payment plan of the selected quotation on a second tab. A change of client calls
 * notifyChanged, which runs onApply. onApply builds a filter from the QueryPanel, loads the
 * matching quotations with Cotizacion.findByFilter and refreshes the table. The FilterDataSource
 * methods supply fields, value lists and default conditions for the QueryPanel attached at
 * startup. Double-clicking a row opens a QuotViewer and writes the returned quotation back into
 * the list. The static sendQuotEmail mails a quotation PDF to its client.
 */
package com.fenvolio.bspos.quotation;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.financing2.PaymentPlanPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.common.mail.Attachment;
import com.fenvolio.common.mail.MailException;
import com.fenvolio.propsbs.branch.BranchMailer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Cotizacion;
import com.fenvolio.propsbs.persist.PlanPago;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;

public class QuotPanel extends FormFrame implements ClientChangeListener, FilterDataSource {
    /**
     * Attaches the bytes as a PDF named after the quotation and sends it through the current
     * branch's mailer with the branch's mail body to the client's address. It then confirms in a
     * dialog. Every failure is logged. Mail failures are rethrown as AppException: authentication
     * failures and other MessagingExceptions get fixed message keys, and a MailException keeps its
     * own message. A BusinessException is rethrown unchanged.
     */
    public static void sendQuotEmail(byte[] document, Cotizacion quota) throws AppException {
        try {
            Cliente cliente = quota.getClient();
            // checkEmail is called before the attachment is built and before anything is sent.
            cliente.checkEmail();
            List<Attachment> attachments = new ArrayList<>();
            
            // The file name is the localized word for quotation, a colon, the quotation's toString
            // and .pdf.
            attachments.add(new Attachment(Message.INSTANCE.get("quot") + ": " + quota.toString() + ".pdf", document, "application/pdf"));
            BranchMailer.send(AppContext.INSTANCE.branch, attachments, AppContext.INSTANCE.branch.getMailBody(), Message.INSTANCE.get("quot"), cliente.getEmail());
            // This line is reached only if BranchMailer.send returns without throwing.
            JOptionPane.showMessageDialog(null, Message.INSTANCE.format("send quot", new Object[]{quota}));
        } catch (AuthenticationFailedException ex) {
            // AuthenticationFailedException is a subclass of MessagingException, so it has to be
            // caught first to get its own message.
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            throw new AppException("email authentication failed");
        } catch (MessagingException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            throw new AppException("email service cant connect");
        } catch (MailException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            throw new AppException(ex.getMessage());
        } catch (BusinessException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
    }
    /**
     * Holds the listed quotations. The selected row index of quotTable is used directly as an
     * index into this model.
     */
    private QuotListModel quotListModel;
    private QueryPanel dateFilter;
    private ClientPanel clientPicker;
    private InfoLabel conditionLabel;
    private CashCutTable quotTable;
    private JPanel paymentPlanPanel;
    private JScrollPane quotScroll;
    private PaymentPlanPanel paymentPlanView;
    private JTabbedPane tabs;

    public QuotPanel() {
        initComponents();
    }

    /**
     * The widgets must exist before the model, listeners and filter panel are wired to them, so
     * buildComponents runs first.
     */
    private void initComponents() {
        buildComponents();
        quotListModel = new QuotListModel();
        quotTable.setModel(quotListModel);
        // applyColumns is called after setModel, when the table already holds this model.
        quotListModel.applyColumns(quotTable);
        // Any change of client calls back notifyChanged, which reloads the list.
        clientPicker.setChangeListener(this);
        // Setting the preferred, maximum and minimum size to 400 by 32 fixes the picker's size.
        // The horizontal layout group also gives it 400.
        clientPicker.setPreferredSize(new Dimension(400, 32));
        clientPicker.setMaximumSize(new Dimension(400, 32));
        clientPicker.setMinimumSize(new Dimension(400, 32));
        dateFilter.attach(this);
        dateFilter.setInputsEnabled(true);
        Basic.localize(getComponents());
        pack();
        
        // Single clicks are ignored. A click count of 2 or more opens the selected quotation.
        quotTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() < 2) {
                    return;
                }
                
                editSelectedQuot();
            }
        });
    }

    /**
     * Creates the widgets and lays them out with GroupLayout: the client picker and date filter in
     * a top row, the tabs below them, and the condition label at the bottom. In the size
     * arguments, -2 and -1 are GroupLayout.PREFERRED_SIZE and DEFAULT_SIZE, and 32767 is
     * Short.MAX_VALUE, which lets a gap or component stretch.
     */
    private void buildComponents() {
        clientPicker = new ClientPanel();
        dateFilter = new QueryPanel();
        tabs = new JTabbedPane();
        quotScroll = new JScrollPane();
        quotTable = new CashCutTable();
        paymentPlanPanel = new JPanel();
        paymentPlanView = new PaymentPlanPanel();
        conditionLabel = new InfoLabel();

        clientPicker.setAddButtonVisible(Boolean.FALSE);

        tabs.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                onTabChanged(evt);
            }
        });

        quotScroll.setViewportView(quotTable);

        // Tab order matters: onTabChanged treats index 1 as the payment plan tab, and onApply
        // selects index 0 to return to the list.
        tabs.addTab("quots", quotScroll);

        GroupLayout paymentPlanPanelLayout = new GroupLayout(paymentPlanPanel);
        paymentPlanPanel.setLayout(paymentPlanPanelLayout);
        paymentPlanPanelLayout.setHorizontalGroup(
            paymentPlanPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paymentPlanPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(paymentPlanView, -2, -1, -2)
                .addContainerGap(-1, 32767))
        );
        paymentPlanPanelLayout.setVerticalGroup(
            paymentPlanPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paymentPlanPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(paymentPlanView, -2, -1, -2)
                .addContainerGap(-1, 32767))
        );

        tabs.addTab("payment plan", paymentPlanPanel);

        conditionLabel.setText("condition");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tabs)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(clientPicker, -2, 400, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                        .addComponent(dateFilter, -2, -1, -2))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(conditionLabel, -2, 500, -2)
                        .addGap(0, 0, 32767)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(clientPicker, -2, -1, -2)
                    .addComponent(dateFilter, -2, -1, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabs, -2, 418, 32767)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(conditionLabel, -2, -1, -2)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Acts only when the payment plan tab is selected. If no row is selected, or the quotation has
     * no plan, the view is cleared. Otherwise the plan is shown together with the quotation's
     * client. Switching back to the list tab leaves the view unchanged.
     */
    private void onTabChanged(ChangeEvent evt) {
        if(tabs.getSelectedIndex() == 1) {
            int i = quotTable.getSelectedRow();
            
            if(i >= 0) {
                Cotizacion quota = (Cotizacion) quotListModel.getItem(i);
                PlanPago planPago = quota.getPaymentPlan();

                if(planPago == null) {
                    paymentPlanView.clear();
                    return;
                }

                paymentPlanView.showPlan(quota.getClient(), planPago);
            } else {
                paymentPlanView.clear();
            }
        }
    }
    
    /**
     * ClientPanel callback: a client change reruns the query, so the new client goes into the
     * filter.
     */
    @Override
    public void notifyChanged() {
        onApply();
    }

    /**
     * Switches to the list tab first, so a plan is only shown after the user opens the plan tab
     * again and onTabChanged reads the new selection. If findByFilter throws an AppException,
     * setItems is skipped, the previous items stay in place and the error is shown.
     */
    @Override
    public void onApply() {
        try {
            tabs.setSelectedIndex(0);
            quotListModel.setItems(Cotizacion.findByFilter(dateFilter.buildFilter()));
            quotTable.tableChanged(new TableModelEvent(quotListModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public List<FilterField> getFields() {
        List<FilterField> campos = new ArrayList<>();
        campos.add(new FilterField(String.class, "estatus", Basic.INSTANCE.get("status")));
        return campos;
    }

    @Override
    public List<ComboItem> getValues(int i) {
        // Index 0 matches status, the only entry in getFields. Any other index gets an empty list.
        switch(i) {
            case 0:
                return Arrays.asList(new ComboItem[]{
                    new ComboItem("active", Inside.INSTANCE.get("active")),
                    new ComboItem("on sale", Inside.INSTANCE.get("on sale")),
                    new ComboItem("canceled", Inside.INSTANCE.get("canceled")),
                    new ComboItem("removed", Inside.INSTANCE.get("removed"))
                });
            default:
                return new ArrayList<>();
        }
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> condiciones = new ArrayList<>();
        condiciones.add(new FilterCondition(new FilterField(false, Date.class, "fecha", Basic.INSTANCE.get("date")), "between", new ComboItem(dateFilter.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateFilter.getFromDate())), new ComboItem(dateFilter.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateFilter.getToDate()))));
        condiciones.add(new FilterCondition(new FilterField(false, Integer.class, "sucursal_id", Basic.INSTANCE.get("branch")), "=", new ComboItem(AppContext.INSTANCE.branch.getId(), AppContext.INSTANCE.branch.getDisplayName())));
        Cliente cliente = clientPicker.getClient();
        
        if(cliente != null) {
            condiciones.add(new FilterCondition(new FilterField(false, Integer.class, "cliente_id", Basic.INSTANCE.get("client")), "=", new ComboItem(cliente.getId(), cliente.getDisplayName())));
        }

        condiciones.add(new FilterCondition(new FilterField(String.class, "estatus", Basic.INSTANCE.get("status")), "=", new ComboItem("active", Inside.INSTANCE.get("active"))));
        return condiciones;
    }

    @Override
    public CellInfo getOptionPanel(int i) {
        switch(i) {
            default:
                return null;    
        }
    }

    @Override
    public InfoLabel getLabel() {
        return conditionLabel;
    }

    /**
     * Opens a QuotViewer on the selected quotation. viewer.getQuot() is read as soon as setVisible
     * returns, and its result replaces the matching entry through updateItem. A full table change
     * event then redraws the list. An AppException is shown in a dialog.
     */
    private void editSelectedQuot() {
        int index = quotTable.getSelectedRow();

        try {
            Cotizacion quota = (Cotizacion) quotListModel.getItem(index);
            QuotViewer viewer = new QuotViewer(quota);
            viewer.setVisible(true);
            quotListModel.updateItem(viewer.getQuot());
            quotTable.tableChanged(new TableModelEvent(quotListModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
}
