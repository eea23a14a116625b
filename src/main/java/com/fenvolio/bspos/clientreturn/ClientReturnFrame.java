/*
 * Builds a client return against one sale: the sale's header and detail lines are loaded, and a
 * double-click on the quantity column of a detail asks how many units to return. The
 * ClientReturnController holds the pending return, which is created on the first accepted item and
 * receives every later item. Each addition refreshes both table models from the controller:
 * detailsModel shows the sale lines and returnedModel shows the items returned so far, with the
 * running total beneath them. Saving writes the description into the controller and commits it,
 * while closing the window cancels the controller's pending return.
 */
package com.fenvolio.bspos.clientreturn;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.controller.ClientReturnController;
import com.fenvolio.propsbs.controller.ReturnItem;
import com.fenvolio.propsbs.persist.ClienteDevolucionDet;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class ClientReturnFrame extends BaseDialog
{
    /**
     * One prompt instance, reused for every quantity request; setEntry relabels it before each
     * showing.
     */
    private final AmountInputDialog quantityDialog = new AmountInputDialog();
    /**
     * Sale being returned against; it supplies the header labels, the detail rows and the client
     * and paid flag for the new return.
     */
    private final Venta sale;
    /**
     * Holds the return under construction; getCurrent() stays null until the first item is
     * accepted.
     */
    private final ClientReturnController returnController;
    private SaleDetailTableModel detailsModel;
    private ClientReturnTableModel returnedModel;

    private JLabel clientValueLabel;
    private JLabel clientLabel;
    private JLabel dateValueLabel;
    private JLabel dateLabel;
    private TextField descriptionField;
    private JLabel descriptionLabel;
    private CashCutTable detailsTable;
    private CashCutTable returnedTable;
    private JScrollPane returnedScroll;
    private JScrollPane detailsScroll;
    private JToolBar toolbar;
    private ActionButton saveButton;
    private JLabel ticketValueLabel;
    private JLabel ticketLabel;
    private ValueLabel totalValueLabel;

    /**
     * The sale must be assigned before initialize(), because loadSale at the end of initialize
     * reads it.
     */
    public ClientReturnFrame(Venta sale)
    {
        this.returnController= new ClientReturnController(AppContext.current);
        this.sale = sale;
        this.initialize();
    }

    /**
     * Order matters: components must exist before the listener and models attach, translation runs
     * before pack so the translated texts set the packed size, and loadSale runs last because it
     * fills detailsModel.
     */
    private void initialize()
    {
        this.buildComponents();

        this.detailsTable.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                onTableClicked(evt);
            }
        });

        detailsModel = new SaleDetailTableModel();
        detailsTable.setModel(detailsModel);
        detailsModel.attachTo(detailsTable);

        returnedModel = new ClientReturnTableModel();
        returnedTable.setModel(returnedModel);
        returnedModel.attachTo(returnedTable);

        Basic.translateComponents(this.getComponents());
        this.pack();
        // A null argument centres the window on the screen.
        this.setLocationRelativeTo(null);
        this.loadSale();
    }

    /**
     * Creates and lays out the widgets: the ticket, date and client rows with the toolbar to their
     * right, then the description field, the sale details at a fixed height of 143, the returned
     * items table that takes the spare height, and the total at the bottom.
     */
    private void buildComponents()
    {
        toolbar = new JToolBar();
        saveButton = new ActionButton();
        descriptionLabel = new JLabel();
        clientValueLabel = new JLabel();
        clientLabel = new JLabel();
        ticketLabel = new JLabel();
        ticketValueLabel = new JLabel();
        dateLabel = new JLabel();
        dateValueLabel = new JLabel();
        descriptionField = new TextField();
        totalValueLabel = new ValueLabel();
        returnedScroll = new JScrollPane();
        returnedTable = new CashCutTable();
        detailsScroll = new JScrollPane();
        detailsTable = new CashCutTable();

        // Closing the window disposes it instead of hiding it.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        toolbar.setRollover(true);

        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onSaveClicked(evt);
            }
        });
        toolbar.add(saveButton);

        descriptionLabel.setText("description:");
        descriptionLabel.setName("*");

        clientValueLabel.setText("...");

        clientLabel.setText("client:");
        clientLabel.setName("*");

        ticketLabel.setText("ticket:");
        ticketLabel.setName("*");

        ticketValueLabel.setText("...");

        dateLabel.setText("date:");
        dateLabel.setName("*");

        dateValueLabel.setText("...");

        // Placeholder text; it is replaced by the controller's return total after each accepted
        // item.
        totalValueLabel.setText("total");

        returnedScroll.setViewportView(returnedTable);

        detailsScroll.setViewportView(detailsTable);

        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(detailsScroll)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(descriptionLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(descriptionField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(ticketLabel, GroupLayout.Alignment.TRAILING)
                            .addComponent(clientLabel, GroupLayout.Alignment.TRAILING))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(ticketValueLabel, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                                .addGap(188, 188, 188)
                                .addComponent(dateLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(dateValueLabel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                            .addComponent(clientValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(toolbar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(totalValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(returnedScroll))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(toolbar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(ticketLabel)
                            .addComponent(ticketValueLabel)
                            .addComponent(dateValueLabel)
                            .addComponent(dateLabel))
                        .addGap(9, 9, 9)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(clientLabel)
                            .addComponent(clientValueLabel))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(descriptionLabel)
                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(detailsScroll, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(returnedScroll, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        this.pack();
    }

    private void onSaveClicked(ActionEvent evt)
    {
        this.save();
    }

    /**
     * A return with no items is refused with a message. Because returnedModel is filled only from
     * controller items, a non-zero row count also means create() has already run, so update and
     * commit always act on an existing return. If either throws, the error is shown and the dialog
     * stays open with its items.
     */
    protected void save()
    {
        try{
            if( this.returnedModel.getRowCount() == 0 )
            {
                JOptionPane.showMessageDialog(rootPane, Message.messages.translate("add a least one product"));
                return;
            }

            // Raw map of properties keyed by the names the controller reads; only the description
            // is supplied at save time.
            HashMap props = new HashMap();
            props.put("description", this.descriptionField.getText());
            this.returnController.update(props);
            this.returnController.commit();

            JOptionPane.showMessageDialog(rootPane, Message.messages.translate("the devolution was made"));
            this.dispose();

        }catch(AppException ex){ExMessage.show(rootPane, ex);}
    }

    /**
     * Cancels the pending return before the base close runs; if cancel throws, super.onClose is
     * skipped and the error is shown instead.
     */
    @Override
    protected void onClose()
    {
        try{
            this.returnController.cancel();
            super.onClose();
        }catch (AppException ex){ExMessage.show(rootPane, ex);}
    }

    /**
     * Row and column come from the table selection, not from the click point, so the first click
     * of a double-click must already have selected the cell.
     */
    private void onTableClicked(MouseEvent evt)
    {
        int row = detailsTable.getSelectedRow();
        int col = detailsTable.getSelectedColumn();

        // Single clicks only select; only a click count of two or more goes on to the quantity
        // prompt.
        if( evt.getClickCount() <= 1 )
            return;

        switch(col)
        {
        // a double click on this column asks for the quantity to return
        case 6:
            this.quantityDialog.setEntry("refund", "quantity");
            this.quantityDialog.setVisible(true);
            BigDecimal qt = this.quantityDialog.getAmount();

            // Nothing happens when the prompt was not confirmed or the amount equals zero (so 0.00
            // is also ignored).
            if( !this.quantityDialog.isReady() || (qt.compareTo(BigDecimal.ZERO) == 0 ) )
                return;

            VentaDet sd = this.detailsModel.getDetail(row);

            // Lines of a cancelled sale cannot be returned.
            if( sd.getSale().isCancelled() )
            {
                JOptionPane.showMessageDialog(rootPane, Message.messages.translate("cant perform this operation"));
                return;
            }

            // Example: with 2 units available, entering 2 is accepted and entering 3 shows
            // "quantity not available".
            if( qt.compareTo(sd.getAvailableQuantity()) > 0  )
            {
                JOptionPane.showMessageDialog(rootPane, Message.messages.translate("quantity not available"));
                return;
            }

            try{

                // The return header is created only on the first accepted item, taking the client
                // and paid flag from the sale; later items are added to that same return.
                if( this.returnController.getCurrent() == null )
                {
                    HashMap props = new HashMap<>();
                    props.put("client", this.sale.getClient());
                    props.put("is paid", this.sale.isPaid());
                    this.returnController.create(props);
                }

                // addItem returns the new return line; its sale detail is written back into
                // detailsModel so the row shows the detail object the return now refers to.
                ClienteDevolucionDet retDet = (ClienteDevolucionDet) this.returnController.addItem(new ReturnItem(qt, sd));
                this.detailsModel.updateDetail(retDet.getSaleDetail());
                // The returned list is rebuilt from all of the controller's items rather than
                // appended to.
                this.returnedModel.setRows(this.returnController.getItems());

                // A whole-model event makes each table redraw every row after the change.
                this.detailsTable.tableChanged(new TableModelEvent(this.detailsModel));
                this.returnedTable.tableChanged(new TableModelEvent(this.returnedModel));
                // The total is shown through BigDecimal.toString, with no formatting.
                this.totalValueLabel.setText(this.returnController.getReturnTotal().toString());
            }catch(AppException ex){ExMessage.show(rootPane, ex);}
            break;
        }
    }

    /**
     * Fills the header labels, then the detail rows. If the detail lookup throws, the error is
     * shown and the details table stays empty, so no line can be picked.
     */
    private void loadSale()
    {
        try{
            this.ticketValueLabel.setText(this.sale.getTicket().toString());
            this.clientValueLabel.setText(this.sale.getClient().toString());
            // The sale date is shown as day/month/year with 24-hour hours and minutes.
            this.dateValueLabel.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(this.sale.getDate()));

            this.detailsModel.setRows(VentaDet.findBySale(this.sale));
            this.detailsTable.tableChanged(new TableModelEvent(this.detailsModel));
        }catch(AppException ex){ExMessage.show(rootPane, ex);}
    }

    protected String getWindowTitle()
    {
        return Basic.labels.translate("client return");
    }
}
