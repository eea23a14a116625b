/*
 * Builds a point-of-sale window on SaleWindow in which line edits, payment and printing all go
 * through the one SaleController held in sale2. Products enter from onProductConfirmed or a loaded
 * weighing and pass through beforeAddLine, addLine and afterAddLine into the controller.
 * notifyChanged, onCreditChanged and onSaleToggled keep the client, price list, CFDI use and
 * financing controls in step with the chosen payment condition. pay checks the condition and the
 * client's credit, then either saves the sale for the cash register in cashier mode or shows the
 * subclass's payment dialog, closes the sale and hands off to printAndRecordSale. Saving,
 * printing, paying and cancelling each end in clearSale once their main step succeeds, and
 * clearSale also checks the controller's cash limit.
 */
package com.fenvolio.bspos.sale;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.inventory.InventoryDetPicker;
import com.fenvolio.bspos.inventory.OrderLinePicker;
import com.fenvolio.bspos.pickers.PendingSalePicker;
import com.fenvolio.bspos.pickers.PriceListPicker;
import com.fenvolio.bspos.pickers.QuotePicker;
import com.fenvolio.bspos.pickers.RfcPicker;
import com.fenvolio.bspos.serials.SerialPicker;
import com.fenvolio.bspos.ad.weighing.WeighingBoard;
import com.fenvolio.bspos.billing2.BillListFrame;
import com.fenvolio.bspos.billing2.InvoiceDialog;
import com.fenvolio.bspos.credit.CustomerBalancePanel;
import com.fenvolio.bspos.dialogs.DiscountDialog;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.order.ui2.OrderDetailFrame;
import com.fenvolio.bspos.order.ui2.OrderSelectionFrame;
import com.fenvolio.bspos.payment.SaleWindow;
import com.fenvolio.bspos.payment.TicketPanel;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.price.PriceListFrame;
import com.fenvolio.bspos.sale.ui.packaging.EnvaseChooser;
import com.fenvolio.bspos.sales.SalesPanel;
import com.fenvolio.propsbs.catalog.ProductType;
import com.fenvolio.propsbs.catalog.Serial;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.Bebida;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.CatUsoCfdi;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Cotizacion;
import com.fenvolio.propsbs.persist.Entrega;
import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsbs.persist.InventarioDet;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Peso;
import com.fenvolio.propsbs.persist.PlanFinanciamiento;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.sales.SaleController;
import com.fenvolio.propsbs.sales.SaleStartException;
import com.fenvolio.propsbs.sales.UserException;
import com.fenvolio.propsbs.stock.InsufficientStockException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsbs.billing.InvoicePayment;
import com.fenvolio.propsbs.sale.SaleContext;
import com.fenvolio.propsbs.validation.ValidationException;
import com.fenvolio.propsui.components.AmountLabel;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Menu;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public abstract class AbstractSaleFrame extends SaleWindow{
	
	/**
	 * Weighing board passed in by loadWeighedSale, and null until then; canClose calls its
	 * layoutCards once a sale with lines passes the close permission checks.
	 */
	private WeighingBoard cancelHandler;
	/**
	 * Typed view of the superclass's controller; the initializer runs after the superclass
	 * constructor has stored it, and notifyChanged reads it again so it follows the controller the
	 * superclass currently holds.
	 */
	protected SaleController sale2 = (SaleController) sale;
	
	/**
	 * Creates a fresh controller bound to the application's current context.
	 */
	public AbstractSaleFrame(SaleDialogView form){
		super(new SaleController(AppContext.current), form);
	}
	
	public AbstractSaleFrame(SaleController sale, SaleDialogView form) {
		super(sale, form);
	}

	/**
	 * Hides the status and date controls, colours column 1 through SaleRowRenderer, takes the
	 * search option from settings and shows the note field only when the restaurant feature is on.
	 */
	@Override
	protected void setupForm() {
		form.getStatusLabel().setVisible(false);
		form.getDateField().setVisible(false);
		// Only column 1 uses the row renderer, so the red text for highlighted categories shows in
		// that column alone.
		form.getDetailsTable().getColumnModel().getColumn(1).setCellRenderer(new SaleRowRenderer());
		searcher.setSearchOption(AppContext.current.settings.getSearchOption());
		// With DO_NOTHING_ON_CLOSE the close button alone does not dispose the window.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		form.getNoteField().setVisible(AppContext.features.isEnabled("business restaurant"));
	}
	
	/**
	 * A TicketPanel form gets the simpler line model; every other form gets the full sale-details
	 * model.
	 */
	@Override
	protected BaseTableModel createLineModel() {
		return (form instanceof TicketPanel) ? new SimpleSaleDetailsTableModel(): new SaleDetailsTableModel();
	}
	
	/**
	 * Colours a cell by its row's product category: red text when the category is highlighted,
	 * black when it is not or there is no category. Before the superclass call it sets light grey
	 * for a selected row; unselected rows alternate, so row 0 is white and row 1 takes the table
	 * background.
	 */
	class SaleRowRenderer extends DefaultTableCellRenderer{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if(((VentaDet)lines.getRow(row)).getProduct().getCategory() != null && ((VentaDet)lines.getRow(row)).getProduct().getCategory().isHighlighted())
				setForeground(Color.RED);
			else
				setForeground(Color.BLACK);
			if(isSelected)
				setBackground(Color.LIGHT_GRAY);
			else{
				if(row % 2 == 0)
					setBackground(Color.WHITE);
				else
					setBackground(table.getBackground());
			}
	        return super.getTableCellRendererComponent(table, value, isSelected,hasFocus, row, column);
		}
	}
	
	@Override
	protected void pay() {
        try{
            if(lines.getRowCount()==0)
            	return;
            // The client address checkbox is what marks a sale as credit throughout this class;
            // printDocument and saveSale read the same box, and loadWeighedSale and
            // openPendingSale set it.
            boolean credit = form.getClientAddressField().isSelected();
            // Index 1 of the credit field means an invoice is issued, which then needs a CFDI use;
            // onSaleToggled forces this index when invoicing on credit is required.
            boolean v33 = form.getCreditField().getSelectedIndex() == 1 ? true : false;
            CatUsoCfdi usoCfdi = (CatUsoCfdi) form.getChangeField().getSelectedItem();
            if(v33 && usoCfdi == null){
            	JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("select the cfdi use"));
            	return;
            }
            // The total is parsed from the text shown in the amount label rather than taken from
            // the controller, so that label has to reflect the current lines before paying.
            BigDecimal saleTotal = new BigDecimal(((AmountLabel)form.getUnitLabel()).getValueText());
            Cliente customer = sale2.getClient();
            if(!credit && !customer.getClientType().allowsCashSale()){
            	JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("cant be sold to counted"));
            	return;
            }
            if(credit && !customer.getClientType().allowsCreditSale()){
            	JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("cant be sold to credit"));
            	return;
            }
            // With financing enabled, a credit sale needs a period chosen in the payment field
            // before going further.
            if(credit && AppContext.current.options.isFinancingEnabled() && form.getPaymentField().getSelectedItem() == null){
            	JOptionPane.showMessageDialog(null, Message.MESSAGES.translate("select a period"));
            	return;
            }
            if(credit){
                try{
	                // A client without an available-credit figure is checked against credit terms,
	                // the limit and overdue days through PlazoFactory. A client with a figure only
	                // needs it to cover the total, so 500 available against a 650 total is
	                // refused.
	                if(customer.getAvailableCredit() == null){
	                	if(customer.getCreditTerms() == null){
		            		JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("client has not credit"));
		            		// Selecting the client name box puts the condition control back on the
		            		// cash option.
		            		form.getClientNameField().setSelected(true);
		            		return;
		            	}
		            	// exceedsCreditLimit returns PlazoFactory's within-limit answer, so a
		            	// false result here is what stops the sale.
		            	if(!exceedsCreditLimit(saleTotal, customer)){
		            		JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("client exceed credit limit"));
		            		form.getClientNameField().setSelected(true);
		            		return;
		                }
	                	if(exceedsCreditDays(customer)){
		            		JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("client exceed credit days"));
		            		form.getClientNameField().setSelected(true);
		            		return;
		                }
	                }
	                else{
	                    if(customer.getAvailableCredit().compareTo(saleTotal)<0){
	                       JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("not enough credit"));
	                       return;
	                    }
	                }
            	}catch(AppException ex){
               		 ExMessage.show(rootPane, ex);
               		 return;
               	}
            }
            // In cashier mode the sale is only saved and paid at the cash register
            if(AppContext.current.cashierMode){
            	// The sale is saved with its condition and series but not closed. The finally
            	// block clears the window even when sending or printing fails, while a failure in
            	// saveSale jumps straight to the error message and leaves the lines in place.
            	try {
	            	HashMap<String, Object> params = new HashMap<>();
	            	params.put("pay condition", credit ? "credit" : "counted");
	    			params.put("serie", form.getSearchField().getText());
	    			sale2.saveSale(params);
	    			try{
		    			JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.format("go to cash register", sale2.getSale().getTicketNumber()));
		    			// Without direct print, the sale goes to the cash register with its total
		    			// rounded half-up to cents, so 99.995 becomes 100.00; with direct print it
		    			// is marked printed and printed here.
		    			if(!AppContext.current.settings.isDirectPrint())
		    				MainFrame.cashDrawer.sendToCashRegister(sale2.getSale(), saleTotal.setScale(2, RoundingMode.HALF_UP));
		    			else{
		    				sale2.markPrinted();
		    				boolean printFormat;
				            // A configured format of ticket or letter is used as is; any other
				            // value asks the user, and Yes chooses the ticket format.
				            switch(AppContext.current.options.getPrintFormat()){
				            	case "ticket":printFormat = true;
				            	break;
				            	case "letter":printFormat = false;
				            	break;
				            	default:printFormat = JOptionPane.showConfirmDialog(rootPane, Message.MESSAGES.translate("sure ticket format"), 
				            			Message.MESSAGES.translate("print type"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION;
				            }
				            // Credit and cash sales each use their own configured copy count.
				            int copies = credit ? AppContext.current.settings.getCreditCopies() : AppContext.current.settings.getCashCopies();
				            Venta sale = sale2.getSale();
				            MainFrame.cashDrawer.printSale(printFormat, true, copies, sale.getDocumentSeries().getId(), sale.getId(), sale.getFolio(), sale.getDocumentSeries().getTemplate());
		    			}
	            	}
	            	finally{
	               		 clearSale();
	               		}
	            } catch (AppException ex) {
	               		 ExMessage.show(rootPane, ex);
	            }
            	return;
            }
            // Shows the total on the customer display as a 40-character line: the translated label
            // right-aligned in 28 characters, followed by the amount right-aligned in 12 with two
            // decimals.
            writeDisplay(String.format("%28s%12.2f", Basic.WORDS.translate("total")+" $", saleTotal.floatValue()));
            // Opens the observation editor when at least one coupon applies, measured as the
            // integer part of the total divided by the coupon amount. With an amount of 100, a
            // total of 350.75 gives 3 and opens it, while 99.90 gives 0 and skips it.
            if(AppContext.current.settings.isCouponEnabled() && AppContext.current.settings.getCouponAmount() != null &&
            		(saleTotal.intValue() / AppContext.current.settings.getCouponAmount()) > 0)
            			super.editDocumentObservation();
            // The subclass builds the dialog from the amount still to pay, which the controller
            // derives from the total, together with the total and the sale context.
            PaymentDialog paymentPad = createSummaryDialog(sale2.getAmountToPay(saleTotal), credit, saleTotal, sale2.getSaleContext());
            // The dialog's copy counts start from whether the sale was already printed.
            paymentPad.resetCopies(sale2.isPrinted());
            paymentPad.setVisible(true);
// The labelled block runs only when the dialog was accepted and the sale is on credit, has a total
// of zero or less, or received some payment. break payment leaves it without closing the sale, so
// the lines stay in the window.
payment:
	        if(paymentPad.isAccepted() && (credit || 
	        							saleTotal.compareTo(BigDecimal.ZERO) <= 0 || 
	        		   					paymentPad.getPaidTotal().compareTo(BigDecimal.ZERO) > 0)){
	        	Rfcs rfc = null;
	        	String receiverTaxRegime = null;
	        	String paymentForm = null;
	        	String paymentMethod = null;
	        	if(v33){
		        	// A configured default RFC wins; otherwise the user picks one. When no RFC
		        	// exists or none is chosen, the sale is not closed.
		        	if(AppContext.current.settings.getDefaultRfc() != null)
		        		rfc = AppContext.current.settings.getDefaultRfc();
		        	else{
		        		RfcPicker picker = new RfcPicker();
			        	if(!picker.isEmpty()){
			            	picker.setVisible(true);
			            	if(picker.getSelected()!=null)
			            		rfc = (Rfcs) picker.getSelected();
			        	}
		        	}
		        	if(rfc == null){
		        		JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("not RFC indicate"));
				    	break payment;
		        	}
		        	// Cash invoices take the payment form ids from the dialog and method pue.
		        	// Credit invoices use the credit payment code and method ppd, with the
		        	// receiver tax regime read from an invoice dialog locked to ppd; cancelling
		        	// that dialog abandons the close.
		        	if(!credit){
		        		paymentForm = paymentPad.getPaymentIds();
		        		paymentMethod = "pue";
		        	}
		        	else{
			        	InvoiceDialog dialog = new InvoiceDialog(false, true, customer);
			        	dialog.lockToPpd();
			        	dialog.setVisible(true);
			        	if(!dialog.isAccepted())
			    			break payment;
			        	paymentForm = CashPaymentKind.CREDIT.getCode();
			        	paymentMethod = "ppd";
			        	receiverTaxRegime = dialog.getPaymentFormCode();
		        	}
	        	}
	        	String period = null;
	        	CatPlanFinanciamiento financingPlan = null;
	        	if(AppContext.current.options.isFinancingEnabled() && credit){
	        		// Payment field indexes 1 to 3 map to week, biweek and month; index 0 or any
	        		// other index leaves the period null.
	        		switch(form.getPaymentField().getSelectedIndex()){
		        		case 1:
		        			period = "week";
		        			break;
		        		case 2:
		        			period = "biweek";
		        			break;
		        		case 3:
		        			period = "month";
		        			break;
		        	}
	        		financingPlan = (CatPlanFinanciamiento) form.getTaxField().getSelectedItem();
	        	}
	        	// The invoice details travel with the dialog's payments in one InvoicePayment
	        	// passed through the params map. Without an invoice, the RFC, form, regime and
	        	// method stay null.
	        	InvoicePayment payment = 
	        			new InvoicePayment(v33, rfc, paymentForm, receiverTaxRegime, paymentMethod, paymentPad.getPayments());
	        	HashMap<String, Object> params = new HashMap<>();
	        	params.put("pay condition", credit ? "credit" : "counted");
    			params.put("serie", form.getSearchField().getText());
    			params.put("cfdi use", usoCfdi);
    			params.put("period", period);
    			params.put("financing plan", financingPlan);
	    		params.put("new payment", payment);
	    		// closeSale persists the sale; if it throws, the finally below is never reached
	    		// and the lines stay in the window.
	    		sale2.closeSale(params);
    			try{
		        	if(v33)
		        		JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.format("the bill has been generated", sale2.getSale().getBill()));
		        	if(AppContext.features.isEnabled("open cash drawer"))
		        		MainFrame.cashDrawer.openDrawer();
	        		int copies = 0;
	        		try{
	        			// Printing errors are shown but do not stop the clear-up. The returned
	        			// format is also passed to the optional delivery dialog.
	        			boolean printFormat = printAndRecordSale(paymentPad.getCopies(),paymentPad.getPaymentCopies(), paymentPad.getDrinkCopies(), paymentPad.getCommandCopies(), v33, credit, saleTotal, paymentPad.getChangeAmount());
	        			if(AppContext.current.options.isDeliveryDialogEnabled())
		        			new DeliverOrderDialog(printFormat, sale2.getSale()).setVisible(true);
	        		}catch(Exception ex){
	        			ExMessage.show(rootPane, ex);
	        		}
    			}
    			finally{
    				clearSale();
    			}
    			// The paid amount and change go to the display only after the window has been
    			// cleared.
    			showTotalOnDisplay(paymentPad.getPaidTotal(), paymentPad.getChangeAmount());
	        }
        }catch(InsufficientStockException ex){
            // Stock errors name the item's code and label and the quantity rounded to two
            // decimals.
            ExMessage.show(rootPane, ex, ex.getItem().getCode()+ " " + ex.getItem().getLabel(),  ex.getQuantity().setScale(2, RoundingMode.HALF_UP).toString() );
        }catch(AppException ex){
            ExMessage.show(rootPane, ex);
        }
	}

	/**
	 * Subclasses supply the payment dialog; pay passes the amount to pay, the credit flag, the
	 * full total and the sale context, in that order.
	 */
	protected abstract PaymentDialog createSummaryDialog(BigDecimal ammount,
			boolean credit, BigDecimal total, SaleContext salesPerson);

	/**
	 * This method and the row edits below return silently for a printed sale when the user lacks
	 * the change-printed-sale permission, so the change is simply not applied.
	 */
	@Override
	protected void saveDocumentObservation(String observation) throws AppException {
		if(sale2.isPrinted() && !LoginDialog.hasPermission("", "sale, change printed sale"))
			return;
		sale2.setObservation(observation);
	}
	
	/**
	 * Unlike the other edits, adding a line to a printed sale without authorization throws a
	 * UserException naming the permission, so the caller never adds the row.
	 */
	@Override
	protected ItemValue addLine(ItemKey key) throws AppException {
		if(sale2.isPrinted() && !LoginDialog.isAuthorized(true, "", "sale, change printed sale"))
			throw new UserException(Message.MESSAGES.translate("not permission to")+": "+Menu.ITEMS.translate("sale, change printed sale"));
		return (ItemValue) sale2.addItem(key);
	}

	@Override
	protected void removeLine(OrderItem row) throws AppException {
		if(sale2.isPrinted() && !LoginDialog.hasPermission("", "sale, change printed sale"))
			return;
		super.removeLine(row);
	}
	
	@Override
	protected void setRowObservation(String observation,
			ItemValue row) throws AppException{
		if(sale2.isPrinted() && !LoginDialog.hasPermission("", "sale, change printed sale"))
			return;
		sale2.setItemObservation(observation, row);
	}
	
	@Override
	protected void setRowQuantity(BigDecimal quantity, ItemValue row) throws AppException{
		if(sale2.isPrinted() && !LoginDialog.hasPermission("", "sale, change printed sale"))
			return;
		sale2.setItemQuantity(quantity, row);
	}
	
	@Override
	protected void setRowPrice(BigDecimal price, ItemValue row) throws AppException{
		if(sale2.isPrinted() && !LoginDialog.hasPermission("", "sale, change printed sale"))
			return;
		sale2.setItemPrice(price, row);
	}
	
	@Override
	protected void applyRowDiscount(boolean percentage, BigDecimal discount, ItemValue row)throws AppException{
		if(sale2.isPrinted() && !LoginDialog.hasPermission("", "sale, change printed sale"))
			return;
		sale2.applyItemDiscount(percentage, discount, row);
	}
	
	@Override
	protected void clearRowDiscount(ItemValue row)throws AppException{
		if(sale2.isPrinted() && !LoginDialog.hasPermission("", "sale, change printed sale"))
			return;
		sale2.clearItemDiscount(row);
	}
	
	/**
	 * Both checks describe the sale, the item and its quantity at two decimals. A sale built from
	 * an order also needs the order-end permission before a line can go.
	 */
	@Override
	protected boolean canRemoveLine(OrderItem row)throws AppException{
		String description = Basic.WORDS.translate("sale")+" "+sale2+", "+row.getItem()+", "+
							row.getQuantity().setScale(2, RoundingMode.HALF_UP).toString();
		if(!LoginDialog.hasPermission(description, "on sale, delete product"))
			return false;
		if (sale2.isFromOrder() && !LoginDialog.hasPermission(description, "order, order end")) {
			return false;
		}
		return true;
	}
	
	/**
	 * When lot selection is required and the product tracks inventory, the user picks an order
	 * line and then an inventory detail within that line's document, and the chosen detail is
	 * stored on the line before it is added. Cancelling either picker throws, so the product is
	 * not added.
	 */
	@Override
	protected void beforeAddLine(ItemKey p) throws AppException{
		PriceOverride orderLine = (PriceOverride) p;
		Producto product = orderLine.getProduct();
		if(AppContext.current.settings.isLotSelectionRequired() && !orderLine.getProduct().isWithoutInventory()){
			// For serialized items the product is taken from the first picked serial.
			if(orderLine.getSerials() != null && !orderLine.getSerials().isEmpty())
				product = ((Serial) orderLine.getSerials().get(0)).getProduct();
			InventarioDet inventoryDetail = null;
			OrderLinePicker orderLinePicker = new OrderLinePicker(product, orderLine.getQuantity());
        	orderLinePicker.setVisible(true);
        	if(orderLinePicker.getSelected()==null)
            	throw new UserException("no order was selected");
        	if(orderLinePicker.getSelected()!=null){
        		InventarioDet inventario = (InventarioDet) orderLinePicker.getSelected();
	        	InventoryDetPicker inventoryDetPicker = new InventoryDetPicker(inventario.getInventory().getDocument(), product, orderLine.getQuantity());
	        	inventoryDetPicker.setVisible(true);
	        	if(inventoryDetPicker.getSelected()==null)
	            	throw new UserException("no order was selected");
	        	inventoryDetail = (InventarioDet) inventoryDetPicker.getSelected();
        	}
        	orderLine.setInventoryDetail(inventoryDetail);
		}
	}
	
	/**
	 * The permission prompt shows the old and the requested quantity at two decimals, for example
	 * 2.00 to 5.00.
	 */
	@Override
	protected boolean canChangeQuantity(BigDecimal requiredQuantity, OrderItem row)throws AppException{
		String label = Basic.WORDS.translate("sale")+" "+sale2+", "+row.getItem()+", "+
				row.getQuantity().setScale(2, RoundingMode.HALF_UP).toString()
						+" "+Basic.WORDS.translate("to")+" "+requiredQuantity.setScale(2, RoundingMode.HALF_UP).toString();
		if(!LoginDialog.hasPermission(label, "on sale, modify quantity"))
			return false;
		return true;
	}
	
	@Override
	protected void afterAddLine(ItemKey p)throws AppException{
		// Runs after each added line and for every line of a loaded weighing. The extra container
		// line is built from the box count, the relation's container and the original quantity,
		// and the controller's returned row is added to the table directly.
		PriceOverride orderLine = (PriceOverride) p;
		// Adds the container as its own line when it is not included in the product
		if(orderLine.getRelation() != null && !orderLine.getRelation().isContainerIncluded() && orderLine.getBoxCount() != null && orderLine.getBoxCount().compareTo(BigDecimal.ZERO) > 0)
			lines.addRow(sale2.addItem(new PriceOverride(orderLine.getBoxCount(), 
					orderLine.getRelation().getContainer(),
					orderLine.getQuantity())));
	}
	
	/**
	 * Stores the weighing board even when there is no weighing. Otherwise it sets the weighing's
	 * client and loads its lines through the controller, running afterAddLine on each so
	 * containers are added. It then marks the sale as credit and refreshes the window.
	 */
	public void loadWeighedSale(Peso weighed, WeighingBoard cancelHandler)throws AppException{
		this.cancelHandler = cancelHandler;
		if(weighed == null)
			return;
		clientSelector.setClient(weighed.getClient());
		// The double cast treats the controller's list as PriceOverride elements without checking;
		// a different element type would fail with ClassCastException inside the loop.
		for(PriceOverride p : (List<PriceOverride>) (List) sale2.loadWeighing(weighed))
			afterAddLine(p);
		form.getClientAddressField().setSelected(true);
		refreshSale();
	}
	
	/**
	 * Saves the sale with its condition and series, marks it printed and prints it in ticket
	 * format with the credit or cash copy count. The window is cleared even if printing fails, but
	 * not when saving fails.
	 */
	@Override
	protected void printDocument(){
		try{
			boolean credit = form.getClientAddressField().isSelected();
			HashMap<String, Object> params = new HashMap<>();
        	params.put("pay condition", credit ? "credit" : "counted");
			params.put("serie", form.getSearchField().getText());
			sale2.saveSale(params);
        	try{
        		sale2.markPrinted();
        		int copies = credit ? AppContext.current.settings.getCreditCopies() : AppContext.current.settings.getCashCopies();
            	Venta sale = sale2.getSale();
            	MainFrame.cashDrawer.printSale(true, true, copies, sale.getDocumentSeries().getId(), sale.getId(), sale.getFolio(), sale.getDocumentSeries().getTemplate());
            }finally{
        		clearSale();
        	}
		}catch(AppException ex){
	       	ExMessage.show(rootPane, ex);
		}
	}
	
	/**
	 * Builds a line from the searcher's product and quantity. For serialized products the serial
	 * picker gets the integer part of the quantity, so 3.7 asks for 3, and cancelling it throws.
	 * Products with container relations use the only relation or the one chosen in a dialog; they
	 * ask for a box count only when the relation counts by box and otherwise use one box.
	 */
	@Override
	public void onProductConfirmed(){
		try{
			BigDecimal quantity = searcher.getQuantity();
            Producto product = searcher.getProduct();
            List serials = null;
            if(product.getType().equals(ProductType.SERIALIZED)){
            	serials = SerialPicker.pick("Select captured serials", 
            			quantity.intValue(), product, 
            			AppContext.current.store);
                if(serials == null)
                	throw new UserException("select serials");
            }
            List<EnvaseRelacion> relations = EnvaseRelacion.findByProduct(product);
            if(!relations.isEmpty()){
            	EnvaseRelacion relation = null;
            	BigDecimal boxCount = null;
            	if(relations.size()>1){
	            	EnvaseChooser dialog = new EnvaseChooser(relations);
	            	dialog.setVisible(true);
	            	if(!dialog.isAccepted())
	            		return;
	            	relation = (EnvaseRelacion) dialog.getSelected();	
            	}
            	else
            		relation = relations.get(0);
            	if(relation.isCountedByBox()){
            		quantityDialog.setLabels("quantity", "boxes");
                    quantityDialog.setVisible(true);
                    boxCount = quantityDialog.getQuantity();
            	}
            	else
            		boxCount = BigDecimal.ONE;
            	// The container path builds its line from the box count, the relation and the
            	// quantity, without the serials list.
            	addScannedProduct(true, 
            			new PriceOverride(boxCount, 
            					relation, null, quantity, product, 
            					null));
            }
            else{
            	PriceOverride price = new PriceOverride(quantity, product);
            	price.setSerials(serials);
            	addScannedProduct(true,  
            			price);
            }
            	
		}catch(InsufficientStockException ex){
			ExMessage.show(rootPane, ex, ex.getItem().getCode()+ " " + ex.getItem().getLabel(),  ex.getQuantity().setScale(2, RoundingMode.HALF_UP).toString() );
		}
		catch(AppException | ValidationException ex){
			ExMessage.show(rootPane, ex);
		}
	}
	
	/**
	 * Runs when the client changes. A missing client stops the update, and an inactive one is
	 * replaced by the default client. Otherwise it resets the search and shows the credits control
	 * only when the client has credits. It locks the price list to the client's own list when
	 * there is one and applies the client's CFDI use. Finally it reapplies the current condition's
	 * setup and passes client, price list and CFDI use to the controller.
	 */
	@Override
	public void notifyChanged(){
		try{
			sale2 = (SaleController) sale;
			Cliente cliente = clientSelector.getClient();
			if(cliente == null){
				JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("select client"));
				return;
			}
			if (!cliente.isActive()) {
				JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("client not active"));
				clientSelector.setClient(AppContext.current.defaultClient);
				return;
			}
			searcher.reset();
            form.getAmountField().setVisible(sale2.hasCredits(cliente));
			form.getDiscountField().setEnabled(cliente.getPriceList()==null);
			if(cliente.getPriceList()!=null)
				form.getDiscountField().setSelectedItem(cliente.getPriceList());
			form.getChangeField().setSelectedItem(cliente.getCfdiUse());
            // The condition handlers run before the price list is read back, so whatever list they
            // select is the one sent to the controller.
            if(form.getClientNameField().isSelected())
            	onCreditChanged();
            else
            	onSaleToggled();
            ListaDePrecio priceList = (ListaDePrecio) form.getDiscountField().getSelectedItem();
            CatUsoCfdi cfdiUse = (CatUsoCfdi) form.getChangeField().getSelectedItem();
			sale2.setClient(cliente, priceList, cfdiUse);
		}
		catch(AppException ex){
			ExMessage.show(rootPane, ex);
		}
	}
	
	/**
	 * After clearing and refreshing totals, the controller's cash limit result decides what
	 * follows: warn shows a reminder to deliver cash, exceeded shows a message and disposes the
	 * window, and any other value does nothing.
	 */
	@Override
	protected void clearSale(){
		super.clearSale();
		refreshTotals();
		try {
			switch(((SaleController)sale).checkCashLimit()){
			case "warn": JOptionPane.showMessageDialog(rootPane,Message.MESSAGES.translate("must deliver cash"));
				break;
			case "exceeded": JOptionPane.showMessageDialog(rootPane,Message.MESSAGES.translate("exceed cash limit"));
				dispose();
				break;
			}
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}
	
	/**
	 * An empty table or a sale not yet opened closes freely. Otherwise the user needs the
	 * cancel-sale permission, plus the change-printed-sale permission for a printed sale. If a
	 * check throws, closing is allowed.
	 */
	@Override
	protected boolean canClose(){
		try {
			if(lines.getRowCount() <= 0)
				return true;
			else if(sale2.getSale() == null)
				return true;
			else{
				String title = Basic.WORDS.translate("sale")+" "+sale2+", "+
						Basic.WORDS.translate("client")+": "+sale2.getSaleContext();
				if(!LoginDialog.hasPermission(title, "on sale, cancel sale"))
					return false;
				else if(sale2.isPrinted() && !LoginDialog.hasPermission(title, 
						"sale, change printed sale"))
					return false;
				// The weighing board lays out its cards again before the window closes.
				if(cancelHandler != null)
					cancelHandler.layoutCards();
				return true;
			}
		} catch (AppException ex) {
			return true;
		}
	}
	
	/**
	 * Applies the cash-condition setup when the client name box is selected: it optionally ends
	 * the order sale, disables the plan and period fields, and re-enables the invoice choice at
	 * index 0. It picks the configured cash price list, but the client's own list wins because it
	 * is set last.
	 */
	@Override
	protected void onCreditChanged(){
		if(!form.getClientNameField().isSelected())
			return;
		Cliente customer = clientSelector.getClient();
		if(AppContext.current.settings.isEndOrderOnConditionChange())
			endOrderSale();
		form.getTaxField().setEnabled(false);
		form.getPaymentField().setEnabled(false);
		form.getCreditField().setEnabled(true);
		form.getCreditField().setSelectedIndex(0);
    	form.getDiscountField().setEnabled(customer.getPriceList() == null);
    	if(AppContext.current.settings.getCashPriceList() != null)
    		form.getDiscountField().setSelectedItem(AppContext.current.settings.getCashPriceList());
    	if(customer.getPriceList()!=null)
			form.getDiscountField().setSelectedItem(customer.getPriceList());
	}

	/**
	 * Applies the credit-condition setup when the client address box is selected: it optionally
	 * ends the order sale, forces invoicing if configured, fixes a default financing plan or lets
	 * the user choose one, enables the period, and locks the price list to the selected plan's
	 * list.
	 */
	@Override
	protected void onSaleToggled(){
		if(!form.getClientAddressField().isSelected())
			return;
		if(AppContext.current.settings.isEndOrderOnConditionChange())
			endOrderSale();
		if(AppContext.current.settings.isInvoiceForcedOnCredit()){
			form.getCreditField().setSelectedIndex(1);
			form.getCreditField().setEnabled(false);
		}
		CatPlanFinanciamiento plan = AppContext.current.settings.getDefaultFinancingPlan();
		if(plan != null){
			form.getTaxField().setSelectedItem(plan);
			form.getTaxField().setEnabled(false);
		}
		else{
			form.getTaxField().setEnabled(true);
		}
		form.getPaymentField().setEnabled(true);
		// The plan is read back from the field, so a plan the user chose earlier also locks the
		// price list.
		plan = (CatPlanFinanciamiento) form.getTaxField().getSelectedItem();
		if(plan != null){
			form.getDiscountField().setSelectedItem(plan.getPriceList());
			form.getDiscountField().setEnabled(false);
		}
	}

	/**
	 * Keeps the price list tied to the selected plan; with no plan selected, the list field is
	 * left as it was.
	 */
	@Override
	protected void onPaymentPlanSelected(){
		CatPlanFinanciamiento plan = (CatPlanFinanciamiento) form.getTaxField().getSelectedItem();
		if(plan != null){
			form.getDiscountField().setSelectedItem(plan.getPriceList());
			form.getDiscountField().setEnabled(false);
		}
	}

	/**
	 * Opens the client credits panel when the user has access, reusing a frame already open for
	 * the menu path; the credits control is hidden afterwards in every case.
	 */
	@Override
	protected void onSpecialAction(){
		String menu = "sales->client->credits";
		try{
			if(AppContext.current.user.hasAccess(menu)){
				if(!MainFrame.activateFrame(menu))
					MainFrame.openFrame(new CustomerBalancePanel(clientSelector.getClient()), menu);
			}
			else
				JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("not permission to")+": "+
							MainFrame.translatePath(menu));
		}catch(AppException ex){
			ExMessage.show(rootPane, ex);
		}
		form.getAmountField().setVisible(false);
	}
	
	/**
	 * Opens a controller sale from the selected client, price list and CFDI use, and shows its
	 * label when the controller created one; SaleStartException reaches the caller unchanged.
	 */
	@Override
	protected void prepareNewSale() throws AppException{
		HashMap<String, Object> params = new HashMap<>();
		params.put("client", clientSelector.getClient());
		params.put("price list", (ListaDePrecio) form.getDiscountField().getSelectedItem());
		params.put("cfdi use", (CatUsoCfdi) form.getChangeField().getSelectedItem());
		try{
			sale2.openSale(params);
			if(sale2.getSale() != null)
				form.getClientLabel().setText(sale2.getSale().getLabel());
		}catch(SaleStartException ex){
			throw ex;
		}
	}
	
	@Override
	protected Color getBackgroundColor(){
		return null;
	}
	
	@Override
	protected Color getBorderColor(){
		return AppContext.current.settings.getSaleColor();
	}
	
	/**
	 * Builds the operations menu with Alt+V for pending sales, Alt+P for orders, Alt+C for quotes,
	 * Alt+D for a discount, Ctrl+Alt+D to remove it and Ctrl+G to save.
	 */
	@Override
	protected JMenuBar createMenuBar(){
		JMenuBar menuBar = new JMenuBar();
		JMenu operationsMenu = new JMenu("operations");
		operationsMenu.setFont(FontSettings.MENU_FONT);
		JMenuItem newItem = new JMenuItem("open sale");
		newItem.setFont(FontSettings.MENU_FONT);
		operationsMenu.add(newItem);
		newItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, InputEvent.ALT_MASK));
		newItem.addActionListener(new ActionListener(){
	           	@Override
				public void actionPerformed(ActionEvent ev) {
					try{
						// When there are no pending sales, the user is told so without opening the
						// picker; a cancelled pick does nothing.
						PendingSalePicker picker = new PendingSalePicker();
						if(picker.isEmpty()){
							JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("not pending sale"));
							return;
						}
						picker.setVisible(true);
						if(picker.getSelected() == null)
			    			return;
	    				openPendingSale((Venta) picker.getSelected());
					}
					catch(AppException ex){
						ExMessage.show(rootPane, ex);
					}
				}
			});
		JMenuItem openOrderItem = new JMenuItem("open order");
		openOrderItem.setFont(FontSettings.MENU_FONT);
		operationsMenu.add(openOrderItem);
		openOrderItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, InputEvent.ALT_MASK));
		openOrderItem.addActionListener(new ActionListener(){
	           	@Override
				public void actionPerformed(ActionEvent ev) {
	           		openOrder();
				}
			});
		JMenuItem openQuotItem = new JMenuItem("open quot");
		openQuotItem.setFont(FontSettings.MENU_FONT);
		operationsMenu.add(openQuotItem);
		openQuotItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, InputEvent.ALT_MASK));
		openQuotItem.addActionListener(new ActionListener(){
	           	@Override
				public void actionPerformed(ActionEvent ev) {
					openQuote();
				}
			});
		JMenuItem item1 = new JMenuItem("discount");
		item1.setFont(FontSettings.MENU_FONT);
		operationsMenu.add(item1);
		item1.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_D, InputEvent.ALT_MASK));
		item1.addActionListener(new ActionListener(){
           	@Override
			public void actionPerformed(ActionEvent ev) {
       			applyDiscount3();
			}
		});
		JMenuItem item2 = new JMenuItem("take off discount");
		item2.setFont(FontSettings.MENU_FONT);
		operationsMenu.add(item2);
		item2.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_D, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		item2.addActionListener(new ActionListener(){
           	@Override
			public void actionPerformed(ActionEvent ev) {
           		removeDiscount3();
			}
		});
		JMenuItem saveItem = new JMenuItem("save sale");
		saveItem.setFont(FontSettings.MENU_FONT);
		operationsMenu.add(saveItem);
		saveItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_G, InputEvent.CTRL_MASK));
		saveItem.addActionListener(new ActionListener(){
           	@Override
			public void actionPerformed(ActionEvent ev) {
           		saveSale();
			}
		});
		menuBar.add(operationsMenu);
		return menuBar;
	}

	/**
	 * Only sales with status save open. In cashier mode the user may reprint a reloaded copy once
	 * in ticket format. Otherwise, after confirmation, the sale is appended to non-empty lines, or
	 * it is loaded with its client, label, series and condition, where counted selects the cash
	 * box and any other value the credit box. Any failure shows a message and clears the window.
	 */
	private void openPendingSale(Venta sale){
		if(!sale.getStatus().equals("save")){
			JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("this sale is not pending"));
			return;
		}
		try{
			if(AppContext.current.cashierMode){
				if(JOptionPane.showConfirmDialog(rootPane, Message.MESSAGES.translate("print sale"), 
            			Message.MESSAGES.translate("sale"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
            		Venta r = Venta.reload(sale);
            		MainFrame.cashDrawer.printSale(true, true, 1, r.getDocumentSeries().getId(), r.getId(), r.getFolio(), r.getDocumentSeries().getTemplate());
            	}
			}
			else{
				if(!lines.getRows().isEmpty()){
		            if(JOptionPane.showConfirmDialog(rootPane, Message.MESSAGES.translate("do you want add the sale to current sale"), 
		            		Message.MESSAGES.translate("add sale"), 
		                    JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
		            	return;
		            sale2.appendSale(sale);
		        }
		        else{
		        	clientSelector.setClient(sale.getClient());
		        	sale2.loadSale(sale);
		            form.getClientLabel().setText(sale.getLabel());
		            form.getSearchField().setText(sale.getSerie());
		            if(sale.getPayCondition().equals("counted"))
		            	form.getClientNameField().setSelected(true);
		            else
		            	form.getClientAddressField().setSelected(true);
		        }
		        refreshSale();
		        clearDisplay();
			}
		}catch(AppException ex){
			JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("cant open sale"));
			clearSale();
		}
	}
	
	/**
	 * Refuses while the current sale comes from an order. The user picks an order and its client
	 * is set; if the detail frame is not accepted, the default client is restored. Otherwise a new
	 * sale is opened and the order loaded, and any item text the controller reports as not found
	 * is shown in an error dialog.
	 */
	private void openOrder(){
		try {
			if(sale2 != null && sale2.getOrder() != null){
				JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("is necessary end the actual sale generate by order"));
				return;
			}
			OrderSelectionFrame dialogWorker = new OrderSelectionFrame();
			dialogWorker.setVisible(true);
			if(dialogWorker.isAccepted()){
				if(dialogWorker.getOrder() == null)
					return;
				clientSelector.setClient(dialogWorker.getClient());
				OrderDetailFrame frame = new OrderDetailFrame(false, dialogWorker.getOrder());
				frame.setVisible(true);
				if(!frame.isAccepted()){
					clientSelector.setClient(AppContext.current.defaultClient);
					return;
				}
				prepareNewSale();
				String notFound = sale2.loadOrder(frame.getOrder());
		           if(!notFound.isEmpty())
		               JOptionPane.showMessageDialog(rootPane, notFound ,Basic.WORDS.translate("missing"), JOptionPane.ERROR_MESSAGE);
		        refreshSale();
			}
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}
	
	/**
	 * Needs an empty sale and at least one quote for the current client. A quote whose expiration
	 * date is before now is rejected and its date shown as dd/MM/yyyy; otherwise its lines are
	 * loaded and the window refreshed.
	 */
	private void openQuote(){
		if(!lines.getRows().isEmpty()){
           JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("first end current sale"));
           return;
        }
		try {
			QuotePicker frame = new QuotePicker(clientSelector.getClient());
			if (frame.isEmpty()) {
				JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("not quot for this client"));
				return;
			}
			frame.setVisible(true);
			if(frame.getSelected()==null)
				return;
			Cotizacion quot =  (Cotizacion) frame.getSelected();
			Date today = DateUtil.now();
			Date quotDate = quot.getExpirationDate();
			if(quotDate.before(today)){
				JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.format("quot expired", new SimpleDateFormat("dd/MM/yyyy").format(quotDate)));
				return;
			}
			sale2.loadQuote(quot);
			refreshSale();
		}catch(InsufficientStockException ex){
			ExMessage.show(rootPane, ex, ex.getItem().getCode()+ " " + ex.getItem().getLabel(),  ex.getQuantity().setScale(2, RoundingMode.HALF_UP).toString() );
        }catch(AppException ex){
			JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("cant open quot"));
		}
	}

	/**
	 * The permission prompt is built from the dialog's values before acceptance is checked. The
	 * discount applies only after the permission, the dialog's acceptance and the user's allowance
	 * for that type and value all pass.
	 */
	private void applyDiscount3(){
		try {
			if(sale2.getSale() == null)
				return;
			DiscountDialog view = new DiscountDialog();
			view.setVisible(true);
			String label = Basic.WORDS.translate("sale")+" "+sale2+", "+
					Basic.WORDS.translate("discount")+", "+(view.isPercentSelected() ? "%" : "$")
					+": "+view.getDiscountValue();
			if(!LoginDialog.hasPermission(label, "on sale, make discount"))
				return;
			if(!view.isAccepted())
				return;
			if(AppContext.current.user.isDiscountAllowed(view.isPercentSelected(), view.getDiscountValue(), null)){
				sale2.applyDiscount(true, view.getDiscountValue());
				refreshSale();
			}
			else
				JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("have not allowed this percentage"));
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}
	
	private void removeDiscount3(){
		try {
			if(sale2.getSale() == null)
				return;
			sale2.removeDiscount();
			refreshSale();
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}
	
	/**
	 * Saves the open sale as pending with its condition, series and a required description, then
	 * reports its id and clears the window; with no open sale nothing happens.
	 */
	private void saveSale(){
		if(sale2.getSale() == null)
			return;
		try{
			String description = sale2.getSale().getDescription();
			// A saved sale needs an observation, so keep asking until one is given
			if(description == null || description.isEmpty())
	        	do{
	        		observationDialog.show("sale observation", "observation", description);
		        	observationDialog.setVisible(true);
		        	if(observationDialog.isAccepted())
		        		description = observationDialog.getText();
	        	}while(description == null || description.isEmpty());
			boolean credit = form.getClientAddressField().isSelected();
			HashMap<String, Object> params = new HashMap<>();
        	params.put("pay condition", credit ? "credit" : "counted");
			params.put("serie", form.getSearchField().getText());
			params.put("description", description);
			sale2.saveSale(params);
	        JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.format("sale has been save", sale2.getSale().getId()));
	        clearSale();
		}catch(AppException ex){
			ExMessage.show(rootPane, ex);
		}
	}
	
	/**
	 * Cancels the open sale in the controller and clears the window; with no open sale nothing
	 * happens.
	 */
	@Override
	protected void confirmSale(){
		try{
			if(sale2.getSale() != null){
				sale2.cancel();
				clearSale();
	        }
		}catch(AppException ex){
			ExMessage.show(rootPane, ex);
		}
	}
	
	/**
	 * Looks up a sale by the entered id and opens it as a pending sale, so its status must be
	 * save.
	 */
	@Override
	public void onIdEntered(Integer saleId){
		try{
			openPendingSale(Venta.findById(saleId));
		}
    	catch(AppException ex){
    		ExMessage.show(rootPane, ex);
    	}
	}
	
	/**
	 * Ends the order link of the open sale through the controller and refreshes the window; with
	 * no sale nothing happens.
	 */
	private void endOrderSale(){
		if(sale2.getSale() == null)
			return;
        try {
			sale2.endOrder();
			refreshSale();
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}
	
	// Prints the documents of the closed sale; returns whether the ticket format was used
	protected boolean printAndRecordSale(int ticketCopies, int traceabilityLetterCopies,
											int drinkLetterCopies, int drinkCopies
												, boolean v33, boolean credit, BigDecimal total, BigDecimal change){
		// The invoice or ticket, a credit document and coupons print only when ticket copies or
		// credit document copies are positive; the financing plan, statement, payments, price
		// list, drinks and deliveries after that block do not depend on these counts.
		boolean printFormat = false;
		Venta sale = sale2.getSale();
        if(ticketCopies > 0 || AppContext.current.settings.getCreditDocumentCopies() > 0){
	        // An invoice asks for the format and prints the bill. It then renders the bill again
	        // without printing, waits for that job and sends its output together with the bill.
	        if(v33){
	        	try{
		        	printFormat = JOptionPane.showConfirmDialog(rootPane, 
		    				Message.MESSAGES.translate("sure bill ticket format"), 
			                Message.MESSAGES.translate("print type"),
			                JOptionPane.YES_NO_OPTION)== JOptionPane.YES_OPTION;
		        	MainFrame.cashDrawer.printBill(true, !credit, printFormat, ticketCopies, sale2.getSale().getBill());
		        	try{
		        		PrintJob job = MainFrame.cashDrawer.printBill(false, !credit, false, ticketCopies,sale2.getSale().getBill());
			        	job.getThread().join();
			        	BillListFrame.sendBill(job.getOutput(), sale2.getSale().getBill());
		        	}catch(Exception ex){}
	        	}catch(Exception ex){
	        		ExMessage.show(rootPane, ex);
	        	}
	        }
	        else{
	        	// A credit document takes the place of the sale ticket when it is enabled, the
	        	// sale is not settled and copies are configured; otherwise the ticket prints in
	        	// the configured or chosen format.
	        	if(AppContext.current.settings.isCreditDocumentEnabled() && !sale.isSettled() && AppContext.current.settings.getCreditDocumentCopies() > 0){
	        		try {
						MainFrame.cashDrawer.printCreditDocument(AppContext.current.settings.getCreditDocumentCopies(), sale);
					} catch (PrintException ex) {
						ExMessage.show(rootPane, ex);
					}
	        	}
	        	else if(ticketCopies > 0){
	        		switch(AppContext.current.options.getPrintFormat()){
	        		case "ticket":printFormat = true;
			        	break;
			        case "letter":printFormat = false;
			        	break;
			        default:printFormat = JOptionPane.showConfirmDialog(rootPane, Message.MESSAGES.translate("sure ticket format"), 
		                		Message.MESSAGES.translate("print type"), JOptionPane.YES_NO_OPTION)== JOptionPane.YES_OPTION;
	        		}
		        	try {
						MainFrame.cashDrawer.printSale(printFormat, true, ticketCopies, sale.getDocumentSeries().getId(), sale.getId(), sale.getFolio(), sale.getDocumentSeries().getTemplate());
					} catch (Exception ex) {
						ExMessage.show(rootPane, ex);
					}
	        	}
	        }
	        if(AppContext.current.settings.isCouponEnabled() && AppContext.current.settings.getCouponAmount() != null){
	        	try {
					// Coupons are the integer part of the sale total divided by the coupon amount,
					// so 350.75 with an amount of 100 gives 3, cut to 1 when single coupons are
					// set.
					int coupons = sale.getTotal().intValue() / AppContext.current.settings.getCouponAmount();
					if(AppContext.current.singleCoupon && coupons > 0)
						coupons = 1;
					MainFrame.cashDrawer.printCoupons(coupons, sale);
				} catch (PrintException ex) {
					ExMessage.show(rootPane, ex);
				}
	        }
		}
        PlanFinanciamiento plan = sale2.getSale().getFinancingPlan();
    	if(AppContext.current.options.isPrintFinancingPlan() &&  plan != null)
            try {
            	MainFrame.cashDrawer.printFinancingPlan(printFormat, plan);
        	} catch (PrintException ex) {
        		ExMessage.show(rootPane, ex);
        	}
        if(credit && AppContext.current.options.isPrintCreditStatement()){
        	try {
	        	MainFrame.cashDrawer.printCreditStatement(sale);
			} catch (AppException ex) {
				ExMessage.show(rootPane, ex);
			}
        }
        // A cash sale prints one fewer copy per payment, so 2 requested gives 1 and 1 requested
        // gives none.
        if(!credit)
        	traceabilityLetterCopies--;
        if(traceabilityLetterCopies > 0)
	        for(Pago p : (List<Pago>) (List) sale2.getPayments()){
	            try {
					MainFrame.cashDrawer.printPayment(true, true, traceabilityLetterCopies, p, sale2.getSaleContext());
				} catch (AppException ex) {
					Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
				}
	        }
        // When the comment box is ticked, the sale's products are printed against a price list the
        // user picks; cancelling the picker prints nothing.
        if(form.getCommentField().isSelected())
        	try{
        		PriceListPicker picker = new PriceListPicker();
        		picker.setVisible(true);
        		if(picker.getSelected()!=null){
	        		ListaDePrecio priceList = (ListaDePrecio) picker.getSelected();
	        		List rows = PriceListFrame.rowsFromSale(sale, priceList);
		            MainFrame.cashDrawer.printPriceList(true, true, PriceListFrame.buildXml(false, priceList, rows));
        		}
        	}catch(AppException ex){
        		ExMessage.show(rootPane, ex);
        	} catch (ParserConfigurationException ex) {
        		ExMessage.show(rootPane, ex);
        	} catch (TransformerException ex) {
        		ExMessage.show(rootPane, ex);
        	}
    	if(AppContext.current.options.isDrinkPrintEnabled()){
    		try{
	        	Bebida drink = Bebida.fromSale(sale);
	        	if(drink!= null){
		    		// Drink letter, ticket and label prints each depend on their own controller
		    		// flag and are skipped for sales built from orders.
		    		if(sale2.hasDrinkLetter() && !(sale2.isFromOrder()))
		    	        MainFrame.cashDrawer.printDrink(true, drinkLetterCopies,drink.getId());
		    		if(sale2.hasDrinkTicket() && !(sale2.isFromOrder()))
		    			MainFrame.cashDrawer.printDrink(false, drinkCopies, drink.getId());
		    		if(sale2.hasDrinkLabels() && !(sale2.isFromOrder()))
		    			MainFrame.cashDrawer.printDrinkLabels(false, true, AppContext.current.settings.getDrinkLabelCopies(), drink.getId());
	    		}
    		}catch(AppException ex){
    			ExMessage.show(rootPane, ex);
    		}
    	}
    	try{
	        for (Entrega d : (List<Entrega>) (List) sale2.getDeliveries()) {
		        MainFrame.cashDrawer.printDelivery(d);
	    	}
	    } catch (PrintException ex) {
	    	ExMessage.show(rootPane, ex);
	    }
        // Emailing runs on its own thread: the sale is rendered once without printing, in the
        // chosen format, and its output sent. The final copy carries the format into the thread.
        if(sale2.getSaleContext().isEmailEnabled()){
	        final boolean result = printFormat;
	        new Thread(new Runnable(){
	               @Override
	               public void run(){
	           	   		try {
			           		PrintJob job = MainFrame.cashDrawer.printSale(result, false, 1, sale.getDocumentSeries().getId(), sale.getId(), sale.getFolio(), sale.getDocumentSeries().getTemplate());
							job.getThread().join();
							SalesPanel.sendSaleByEmail(job.getOutput(), sale);
						} catch (Exception ex) {}
	               }
	           }).start();
        }
        return printFormat;
	}

	/**
	 * Returns PlazoFactory's within-limit answer for the total under the current settings; pay
	 * treats false as over the limit.
	 */
	protected boolean exceedsCreditLimit(BigDecimal total, Cliente customer) throws AppException {
		return new PlazoFactory(customer, AppContext.current)
				.isWithinLimit(total, AppContext.current.settings);
	}

	/**
	 * Returns whether PlazoFactory finds the client's credit days exceeded under the current
	 * settings.
	 */
	protected boolean exceedsCreditDays(Cliente customer) throws AppException {
		return new PlazoFactory(customer, AppContext.current).exceedsDays(AppContext.current.settings);
	}
}
