/*
 * Shows one client order as a bordered card, with header labels for id, date, client, status, user
 * and delivery date above a list of the order's items for one process code. The constructor stores
 * the order id and the two WorkProcess references, builds the layout, wires listeners and ends
 * with refresh, which loads the order and its items through the process order service reached from
 * ReportService. Depending on deliverOnSelect, the item list either advances an item when it is
 * selected or offers a right-click menu that reverts it. Both paths write the returned stage back
 * onto the OrderItem and show the order's new status. Clicking the status label runs deliver, and
 * clicking the user label opens an OrderFrame and then reloads the card.
 */
package com.fenvolio.bspos.order.ui;

import com.fenvolio.bspos.orders.OrderFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.processorder.model.OrderStatus;
import com.fenvolio.propsbs.processorder.model.dto.item.OrderItem;
import com.fenvolio.propsbs.processorder.model.dto.item.OrderItemUpdate;
import com.fenvolio.propsbs.processorder.model.dto.order.ClientOrder;
import com.fenvolio.propsbs.processorder.model.dto.order.OrderState;
import com.fenvolio.propsbs.processorder.model.dto.order.OrderUpdate;
import com.fenvolio.propsbs.processservice.core.model.WorkProcess;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.components.ListBox;
import com.fenvolio.propsui.model.ItemListModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProcessOrderPanel2 extends JPanel{

    /**
     * Backing model of itemList, created in initialize after the components exist; refresh empties
     * and refills it, and so does deliver when it starts a pending order.
     */
    private ItemListModel itemModel;
    
    /**
     * Only the ids of clientRef and userRef are read here, and they are passed to the advance,
     * revert and start calls; clientRef is also handed to OrderFrame.
     */
    private final WorkProcess clientRef;
    private final WorkProcess userRef;
    /**
     * Each panel gets its own ReportService on AppContext.DEFAULT, and every server call in this
     * class goes through its process order service.
     */
    private final ReportService reportService = new ReportService(AppContext.DEFAULT);
    /**
     * canEdit is not read here except to forward it to OrderFrame in openEditor.
     */
    private final boolean canEdit;
    /**
     * Read once in initialize to choose which item listeners are installed, so changing the
     * behaviour means building a new panel.
     */
    private final boolean deliverOnSelect;
    /**
     * Passed to findItems, so the list holds only the items this process code returns for the
     * order.
     */
    private final String processCode;
    /**
     * When orderId is null, refresh returns before any server call and the labels keep the
     * placeholder texts from layoutComponents.
     */
    private final Integer orderId;
    
    /**
     * The constructor only assigns fields and then builds the panel; when orderId is set,
     * construction makes a findOrder and a findItems call through the final refresh in initialize.
     */
    public ProcessOrderPanel2(String processCode, boolean canEdit, boolean deliverOnSelect, WorkProcess clientRef, WorkProcess userRef, Integer orderId) { 
        this.processCode = processCode;
        this.canEdit = canEdit;
        this.deliverOnSelect = deliverOnSelect;
        this.clientRef = clientRef;
        this.userRef = userRef;
        this.orderId = orderId;
        initialize();
    }

    private void initialize() {
        // layoutComponents must run first because it creates every label and the list that the
        // following lines configure; configuring them earlier would throw NullPointerException.
        layoutComponents();
        // A monospaced font with a fixed 45-pixel row height gives every item row the same size,
        // so the list does not measure each cell.
        itemList.setFont(new Font("Courier New", Font.PLAIN, 14));
        itemList.setFixedCellHeight(45);
        // The popup is built in both modes but is only shown by the right-click handler; it is
        // final so that anonymous listener can capture it.
        final JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem removeItem = new JMenuItem("Atras");
        popupMenu.add(removeItem);
        setBorder(new LineBorder(Color.BLACK));
        itemModel = new ItemListModel();        
        itemList.setModel(itemModel);
        idLabel.setForeground(Color.BLUE);  
        // Runs after the layout so the components it receives from getComponents() already exist
        // with their initial texts.
        Basic.translateComponents(getComponents());
        // Pressing the status label runs deliver, which asks the server for the current state
        // instead of trusting the label's text.
        statusLabel.addMouseListener(new MouseAdapter(){
            @Override
            public void mousePressed(MouseEvent e) {
                deliver();
            }            
        });
        userLabel.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                openEditor();
            }
        });
        if (deliverOnSelect) {
            // Selecting an item advances it to its next stage
            itemList.addListSelectionListener(new ListSelectionListener(){
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Intermediate events are skipped while the selection is still adjusting, so
                    // one click advances the item once rather than once per event.
                    if (!e.getValueIsAdjusting()){
                        try {
                            OrderItem selectedItem = (OrderItem) itemList.getSelectedValue();
                            // The clearSelection call below fires another selection event;
                            // getSelectedValue is then null, and this check stops that event from
                            // advancing anything.
                            if (selectedItem != null) {
                                // The server picks the next stage. The returned update carries the
                                // item's new stage and stage info plus the status of the whole
                                // order after the change.
                                OrderItemUpdate result = reportService.getProcessOrderService().advanceItem(clientRef.getId(), userRef.getId(), selectedItem.getId(), orderId);
                                // The OrderItem already held by the model is changed in place
                                // rather than replaced with a new element.
                                selectedItem.setStage(result.getStage());
                                selectedItem.setStageInfo(result.getStageInfo());
                                statusLabel.setText(Inside.INSTANCE.translate(result.getOrderStatus().name()));
                                // When an advance finishes the order, the card takes the finished
                                // colour at once, as refresh would show it.
                                if (result.getOrderStatus().equals(OrderStatus.FINISHED)) {
                                    setBackground(Colors.FINISHED);
                                }
                                // Clearing the selection lets the same item be clicked again to
                                // advance it another stage, because reselecting an item that is
                                // already selected raises no event.
                                itemList.clearSelection();
                            }
                        } catch (AppException ex) {
                            // On a server error the message is shown and the item keeps its
                            // previous stage and info.
                            ExMessage.show(ex);
                        }
                    }
                }            
            });
        }
        else {
            // A right click first selects the row under the pointer, so the menu action works on
            // that row and not on an older selection.
            itemList.addMouseListener(new MouseAdapter(){
                @Override
                public void mousePressed(MouseEvent e) {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        // locationToIndex gives -1 when the list has no rows; a click below the
                        // last row maps to the nearest row.
                        int index = itemList.locationToIndex(e.getPoint());
                        if (index != -1) {
                            itemList.setSelectedIndex(index);
                            popupMenu.show(itemList, e.getX(), e.getY());
                        }
                    }
                }            
            });
            // Moves the selected item back one stage
            removeItem.addActionListener(e->{
                // Reads the selection that the right-click handler set just before the menu
                // opened.
                OrderItem selected = (OrderItem) itemList.getSelectedValue(); 
                if (selected != null) {
                    try {
                        // revertItem returns the same kind of update as advanceItem; unlike the
                        // advance path, this path does not change the background colour.
                        OrderItemUpdate result = reportService.getProcessOrderService().revertItem(clientRef.getId(), userRef.getId(), selected.getId(), orderId);
                        selected.setStage(result.getStage());
                        selected.setStageInfo(result.getStageInfo());
                        statusLabel.setText(Inside.INSTANCE.translate(result.getOrderStatus().name()));
                        // Clearing the selection afterwards lets the next right click select any
                        // row, including this one, and fire the action again.
                        itemList.clearSelection();
                    } catch (AppException ex) {
                        ExMessage.show(ex);
                    }
                }
            });
        }
        // refresh runs last because it fills itemModel, which must already be installed on the
        // list.
        refresh();
    }
    
    /**
     * Creates the components and places them with GroupLayout. Three rows of label pairs (id and
     * date, client and status, user and delivery date) sit above the scrolling item list, and a
     * stretchable gap in each row pushes the right-hand label to the right edge.
     */
    private void layoutComponents() {
        idLabel = new CaptionLabel();
        clientLabel = new CaptionLabel2();
        userLabel = new CaptionLabel();
        dateLabel = new CaptionLabel();
        statusLabel = new CaptionLabel();
        scrollPane = new JScrollPane();
        itemList = new ListBox();
        deliverDateTitle = new CaptionLabel2();
        deliverDateValue = new CaptionLabel2();

        // These texts are placeholders that refresh replaces once the order is loaded;
        // deliverDateValue keeps its placeholder when the order has no delivery date.
        idLabel.setText("id");

        clientLabel.setText("client");

        userLabel.setText("user");

        dateLabel.setText("date");

        statusLabel.setText("status");

        scrollPane.setViewportView(itemList);

        deliverDateTitle.setText("deliver date:");

        deliverDateValue.setText("deliver date");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(deliverDateTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deliverDateValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deliverDateTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deliverDateValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(8, Short.MAX_VALUE))
        );
    }
    
    // Delivers a finished order, or starts a pending one and reloads its items
    private void deliver(){
        try {
            // The state is fetched fresh, so the branch taken does not depend on the status label
            // or on an earlier refresh.
            OrderState status = reportService.getProcessOrderService().getOrderState(orderId);
            if (status.getStatus().equals(OrderStatus.FINISHED)) {
                // With YES_NO_OPTION, showConfirmDialog returns 0 (YES_OPTION) only for yes; any
                // other answer, including closing the dialog, leaves the order untouched.
                if (JOptionPane.showConfirmDialog(this, Message.INSTANCE.translate("sure is deliver"), Message.INSTANCE.translate("deliver"), JOptionPane.YES_NO_OPTION) == 0) {
                    OrderUpdate result = reportService.getProcessOrderService().deliverOrder(orderId);    
                    statusLabel.setText(Inside.INSTANCE.translate(result.getStatus().name()));
                }
            } else {
                if (status.getStatus().equals(OrderStatus.DELIVERED)) {
                    // A delivered order only produces an informational message, and nothing is
                    // sent to the server.
                    JOptionPane.showMessageDialog(null, Message.INSTANCE.translate("this document is delivered"));
                } else {
                    if (status.getStatus().equals(OrderStatus.PENDING)) {
                        // Starting a pending order updates the status label, and the items are
                        // then reloaded so the list shows the server's state after the start.
                        OrderUpdate result = reportService.getProcessOrderService().startOrder(clientRef.getId(), userRef.getId(), orderId);                        
                        statusLabel.setText(Inside.INSTANCE.translate(result.getStatus().name()));
                        itemModel.removeAllItems();
                        List<OrderItem> items = reportService.getProcessOrderService().findItems(processCode, orderId);                        
                        for(OrderItem item : items){
                            itemModel.addItem(item);
                        }
                    } else {
                        // Every status other than FINISHED, DELIVERED and PENDING ends here with a
                        // message, and the order is not changed.
                        JOptionPane.showMessageDialog(null, Message.INSTANCE.translate("this document is starter"));
                    }
                }
            }
        } catch (AppException ex) {
            // An AppException from any of the calls is shown to the user; labels or items set
            // before the failing call keep their new values.
            ExMessage.show(ex);
        }
    }
    
    /**
     * Loads the order header and its items into the labels and the model, and picks the card
     * colour from the status and the delivery date.
     */
    private void refresh() {
        try {
            if (orderId == null) {
                return;
            }
            ClientOrder clientOrder = reportService.getProcessOrderService().findOrder(orderId);
            Date deliverDate;
            // A missing delivery date falls back to today, so the overdue test below compares
            // today with today.
            if (clientOrder.getDeliverDate() != null) {
                // startOfDay gets a new Date built from getTime(), so the Date object held by the
                // order is not passed to DateUtil.
                deliverDate = DateUtil.startOfDay(DateUtil.startOfDay(new Date(clientOrder.getDeliverDate().getTime())));
            } else {
                deliverDate = DateUtil.today();
            }
            Date today = DateUtil.today();
            // Orders still in process past their delivery date are shown in red
            if (clientOrder.getStatus().equals(OrderStatus.FINISHED)) {
                setBackground(Colors.FINISHED);
            } else {
                // Only an IN_PROCESS order whose delivery date is strictly before today is
                // coloured; the red has alpha 125 of 255, so it is about half transparent. Other
                // statuses keep the existing background.
                if (deliverDate.before(today) && clientOrder.getStatus().equals(OrderStatus.IN_PROCESS)) {
                    setBackground(new Color(255, 0, 0, 125));
                }
            }
            idLabel.setText(String.valueOf(clientOrder.getId()));
            if (clientOrder.getDeliverDate() != null) {
                deliverDateValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(clientOrder.getDeliverDate()));
            } 
            dateLabel.setText(new SimpleDateFormat("dd/MM/yyyy").format(clientOrder.getDate()));
            // The client label is the client id and the client name joined by one space.
            clientLabel.setText(clientOrder.getClientId().toString() + " " + clientOrder.getClientName());
            statusLabel.setText(Inside.INSTANCE.translate(clientOrder.getStatus().name()));
            userLabel.setText(clientOrder.getUserName());
            // The model is emptied before it is refilled, so calling refresh again, as openEditor
            // does, does not duplicate items.
            itemModel.removeAllItems();
            List<OrderItem> items = reportService.getProcessOrderService().findItems(processCode, orderId);
            for(OrderItem item : items){
                itemModel.addItem(item);
            }
        } catch (AppException ex) {
            ExMessage.show(ex);
        }
    }
    
    /**
     * Opens the order editor with this panel's edit flag, client reference and order id. refresh
     * runs as soon as setVisible returns.
     */
    private void openEditor() {
        new OrderFrame(this.canEdit, this.clientRef, this.orderId).setVisible(true);
        refresh();
    }
    
	/**
	 * Created in layoutComponents; they are null until it runs.
	 */
	private CaptionLabel2 clientLabel;
	private CaptionLabel dateLabel;
	private CaptionLabel2 deliverDateValue;
	private ListBox itemList;
	private CaptionLabel idLabel;
	private JScrollPane scrollPane;
	private CaptionLabel2 deliverDateTitle;
	private CaptionLabel statusLabel;
	private CaptionLabel userLabel;
}
