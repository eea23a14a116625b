package com.fenvolio.bspos.quotation;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.dialogs.DiscountDialog;
import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.dialogs.PromptDialog;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment.SaleWindow;
import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.bspos.sale.SaleDialogView;
import com.fenvolio.propsbs.service.quotation.QuotService;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.Cotizacion;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public abstract class BaseQuotEditor extends SaleWindow {
    private QuotService quotService;
    private boolean editingExisting=false;
    
    //quotation
    public BaseQuotEditor(SaleDialogView form) throws AppException {
        super(new QuotService(AppContext.current), form);
        initWindow();
        quotService=(QuotService)super.sale;
        
        form.getDateField().setEnabled(false);
        Calendar cal=Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, AppContext.current.settings.getQuotValidityDays());
        form.getDateField().setValue(cal.getTime());
        
        loadQuotation();
    }
    
    //quotation
    public BaseQuotEditor(Cotizacion quot, SaleDialogView form) throws AppException {
        super(new QuotService(AppContext.current), form);
        initWindow();
        super.sale=new QuotService(quot, AppContext.current);
        quotService=(QuotService)super.sale;
        
        form.getInfoPanel().setEditable(false);
        form.getTotalField().setVisible(false);
        loadQuotation();
    }

    @Override
    protected void setupForm() {
        super.form.getPriceField().setText("save");
        super.form.getCreditField().setVisible(false);
        super.form.getClientNameField().setVisible(false);
        super.form.getClientAddressField().setVisible(false);
        super.form.getChangeLabel().setVisible(false);
        super.form.getChangeField().setVisible(false);
        super.searcher.setSearchFields(AppContext.current.searchConfig.getSearchFields());
    }

    @Override
    protected PriceUpdater createQuantityDialog() {
        return new AmountInputDialog();
    }

    @Override
    protected PromptDialog createObservationDialog() {
        return new LabelInputDialog();
    }

    @Override
    protected BaseTableModel createLineModel() {
        return new QuotLinesPriceModel();
    }
    
    @Override
    protected void pay() {
        try {
            super.form.getDateField().commitEdit();
            
        } catch (ParseException ex) {//these exceptions are not handled
        }
        try {
            HashMap<String, Object> data=new HashMap<>();
            data.put("expires", super.form.getDateField().getValue());
            data.put("client", super.clientSelector.getClient());
            data.put("price list", super.form.getDiscountField().getSelectedItem());
            quotService.commit(data);
            
            try {
                if (!editingExisting)
                {
                    boolean ticketFormat;
                    switch (AppContext.current.settings.getPrintFormat()) {
                        case "ticket":
                            ticketFormat=true;
                            break;
                        case "letter":
                            ticketFormat=false;
                            break;
                        default:
                            ticketFormat=JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure ticket format"), Message.bundle.get("print type"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION;
                    }
                    
                    if (AppContext.current.settings.isFinancingEnabled()) {
                        String period=null;
                        switch (super.form.getPaymentField().getSelectedIndex()) {
                            case 1:
                                period="week";
                                break;
                            case 2:
                                period="biweek";
                                break;
                            case 3:
                                period="month";
                                break;
                        }
                        CatPlanFinanciamiento planFinanciamiento=(CatPlanFinanciamiento)form.getTaxField().getSelectedItem();
                        BigDecimal total=sale.computeTotal(sale.getDocument().getAmount());
                        quotService.applyFinancing(total, period, planFinanciamiento);
                    }
                                        
                    MainFrame.cashDrawer.print(ticketFormat, true, quotService.getQuot());
                }
            } finally {
                clearSale();
                if (editingExisting) {
                    editingExisting=false;
                    dispose();
                }
            }
            
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    
    @Override
    protected void closeSale() {
        if (editingExisting) {
            //an existing quotation is saved instead of discarded
            this.pay();
        } else {
            try {
                if (this.quotService.getQuot()!=null) {
                    this.quotService.discard();
                    super.closeSale();
                }
            } catch (AppException ex) {
                ExMessage.show(rootPane, ex);
            }
        }
    }

    @Override
    protected void saveDocumentObservation(String label) {
        try {
            this.quotService.setObservation(label);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected ItemValue addLine(ItemKey itemKey) throws AppException {
        return (ItemValue)this.quotService.addItem(itemKey);
    }

    @Override
    protected void setRowObservation(String label, ItemValue item) throws AppException {
        this.quotService.setItemObservation(label, item);
    }

    @Override
    protected void setRowQuantity(BigDecimal quantity, ItemValue item) throws AppException {
        this.quotService.setItemQuantity(quantity, item);
    }

    @Override
    protected void setRowPrice(BigDecimal price, ItemValue item) throws AppException {
        this.quotService.setItemPrice(price, item);
    }

    @Override
    protected void applyRowDiscount(boolean bDiscount, BigDecimal value, ItemValue item) throws AppException {
        this.quotService.applyItemDiscount(bDiscount, value, item);
    }

    @Override
    protected void clearRowDiscount(ItemValue item) throws AppException {
        this.quotService.clearItemDiscount(item);
    }
    
    @Override
    protected void prepareNewSale() throws AppException {
        HashMap<String, Object> data=new HashMap<>();
        data.put("expires", super.form.getDateField().getValue());
        data.put("client", super.clientSelector.getClient());
        data.put("price list", super.form.getDiscountField().getSelectedItem());
        this.quotService.create(data);
    }

    @Override
    protected void printDocument() {
    }

    @Override
    protected Color getBackgroundColor() {
        return new Color(162, 210, 255);
    }

    @Override
    protected Color getBorderColor() {
        return null;
    }
    
    @Override
    protected void clearSale() {
        super.clearSale();
        Calendar cal=Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, AppContext.current.settings.getQuotValidityDays());
        form.getDateField().setValue(cal.getTime());
    }
    
    private void loadQuotation() throws AppException {
        Cotizacion quot=quotService.getQuot();
        if (quot==null) return;//new sale
        if (!quot.getStatus().equals("active")) {throw new AppException("document is not active");}
        editingExisting=true;
        clientSelector.setClient(quot.getClient());
        form.getClientLabel().setText("#: "+quot.getNumber());
        form.getDiscountField().setSelectedItem(quot.getPriceList());
        form.getDateField().setValue(quot.getExpires());
        if (quot.getPaymentPeriod()!=null) {
            super.form.getPaymentField().setSelectedItem(Inside.bundle.get(quot.getPaymentPeriod().getName()));
        }
        lines.setRows(quot.getDetails());
        refreshSale();
    }
    
    @Override
    protected JMenuBar createMenuBar() {
        JMenuBar menuBar=new JMenuBar();
        JMenu menuOperations=new JMenu("operations");
        menuOperations.setFont(FontSettings.menuFont);
        
        JMenuItem menuApplyDiscount=new JMenuItem ("discount");
        menuApplyDiscount.setFont(FontSettings.menuFont);
        menuOperations.add(menuApplyDiscount);
        menuApplyDiscount.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK));
        menuApplyDiscount.addActionListener(new ActionListener () {
            @Override
            public void actionPerformed(ActionEvent evt) {
                applyDiscount2();
            }
        });        
        
        JMenuItem menuRemoveDiscount=new JMenuItem ("take off discount");
        menuRemoveDiscount.setFont(FontSettings.menuFont);
        menuOperations.add(menuRemoveDiscount);
        menuRemoveDiscount.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK|InputEvent.CTRL_MASK));
        menuRemoveDiscount.addActionListener(new ActionListener () {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeDiscount2();
            }
        });
        
        menuBar.add(menuOperations);
        
        return menuBar;
    }
    
    private void applyDiscount2() {
        try {
            if (this.quotService.getQuot()==null) {return;}  //no hay ticket activo
            
            DiscountDialog discountDialog=new DiscountDialog();
            discountDialog.setVisible(true);
            
            if (!LoginDialog.hasPermission(Basic.bundle.get("quot")+" ID:"+ sale.getId()+", "+Basic.bundle.get("discount")+", "+(discountDialog.isPercentage()?"%":"$")+": "+discountDialog.getAmount(), "on sale, make discount"))  { return; }
            
            if (!discountDialog.isAccepted()) {return;}//if not ok
            if (AppContext.current.discountPolicy.isAllowed(discountDialog.isPercentage(), discountDialog.getAmount(), null))  {
                    this.quotService.applyDiscount(discountDialog.isPercentage(), discountDialog.getAmount());
                    refreshSale();
            } else {
                JOptionPane.showMessageDialog(this.rootPane, Message.bundle.get("have not allowed this percentage"));
            }
        } catch (AppException ex) {
            ExMessage.show(this.rootPane, ex);
        }
    }
    
    private void removeDiscount2() {
        try {
            if (this.quotService.getQuot()==null) {return;}  //no hay ticket activo
            this.quotService.removeDiscount();
            refreshSale();
        } catch (AppException ex) {
            ExMessage.show(this.rootPane, ex);
        }
    }

    @Override
    public void onIdEntered(Integer aID) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
