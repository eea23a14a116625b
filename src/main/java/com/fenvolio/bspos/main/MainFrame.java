/*
 * Builds the main desktop window: every menu option is a path string ("area->group->option")
 * mapped to an action in one ordered map, and the constructor turns each path into nested menus
 * plus a clickable item whose name is that path. The path is the single key used everywhere. It
 * finds the item again, checks it against the signed-in user's permissions, titles internal frames
 * and tags the user-log entry written when a screen opens and closes. Clicks run the mapped action
 * and show any exception in a message instead of letting it escape. Static fields hold the
 * desktop, menu bar and keepalive thread, so the static helpers work only after the constructor
 * has run.
 */
package com.fenvolio.bspos.main;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import com.fenvolio.bspos.advertising.AdvertisingListDialog;
import com.fenvolio.bspos.company.CompanyDialog;
import com.fenvolio.bspos.discount.DiscountRuleListPanel;
import com.fenvolio.bspos.envase.EnvaseRelacionFrame;
import com.fenvolio.bspos.envase.EnvaseSearch;
import com.fenvolio.bspos.financing.FinancingPlanBrowser;
import com.fenvolio.bspos.membershiptype.MembershipTypeBrowser;
import com.fenvolio.bspos.notification.NotificationFrame;
import com.fenvolio.bspos.plazos.TermList;
import com.fenvolio.bspos.settings.SettingsFrame;
import com.fenvolio.bspos.tag.TagList;
import com.fenvolio.bspos.unit.UnitList;
import com.fenvolio.bspos.variety.VarietyManager;
import com.fenvolio.bspos.category.tree.ProductCategoryFrame;
import com.fenvolio.bspos.conversion.ConversionFrame;
import com.fenvolio.bspos.department.tree.DepartmentProductsFrame;
import com.fenvolio.bspos.dragdrop.ProductLocationPanel;
import com.fenvolio.bspos.offers.OffersFrame;
import com.fenvolio.bspos.price.PriceCheckerFrame;
import com.fenvolio.bspos.price.PriceListFrame;
import com.fenvolio.bspos.pricing.PriceListPanel;
import com.fenvolio.bspos.pricing2.ProductLookupPanel;
import com.fenvolio.bspos.printing.BarcodePrintDialog;
import com.fenvolio.bspos.printing.LabelPrintDialog;
import com.fenvolio.bspos.printing.PriceListPrintDialog;
import com.fenvolio.bspos.printing.ProductImportDialog;
import com.fenvolio.bspos.product.ProductSearchPanel;
import com.fenvolio.bspos.query.stock.StockQueryPanel;
import com.fenvolio.bspos.stockview.OtherBranchesDialog;
import com.fenvolio.bspos.stockview.StockQueryFrame;
import com.fenvolio.bspos.inventory.revision.RevisionFrame;
import com.fenvolio.bspos.kardex.RouteKardexPanel;
import com.fenvolio.bspos.kardex.WarehouseKardexPanel;
import com.fenvolio.bspos.report.kardex.KardexReportFrame;
import com.fenvolio.bspos.stock.matrix.StockMatrixPanel;
import com.fenvolio.bspos.transfer.send.TransferSendFrame;
import com.fenvolio.bspos.transfer2.ProductRequestDialog;
import com.fenvolio.bspos.employee.EmployeeSearchPanel;
import com.fenvolio.bspos.employeeloan.EmployeeAccountFrame;
import com.fenvolio.bspos.employeeloan.LoanFormDialog;
import com.fenvolio.bspos.extrawork.ExtraWorkDialog;
import com.fenvolio.bspos.password.AuthorizationPanel;
import com.fenvolio.bspos.password.ChangePasswordDialog;
import com.fenvolio.bspos.password.GroupProgramPanel;
import com.fenvolio.bspos.password.ProgramPermissionPanel;
import com.fenvolio.bspos.payroll.view.PayrollListPanel;
import com.fenvolio.bspos.payroll.view.PayrollPanel;
import com.fenvolio.bspos.attendance.AttendanceReport;
import com.fenvolio.bspos.attendance.ClockInFrame;
import com.fenvolio.bspos.benefits.BenefitsFrame;
import com.fenvolio.bspos.benefits.BonusDialog;
import com.fenvolio.bspos.billing2.BillImportDialog;
import com.fenvolio.bspos.billing2.BillListFrame;
import com.fenvolio.bspos.billing2.BillPaymentFrame;
import com.fenvolio.bspos.billing2.GlobalBillPanel;
import com.fenvolio.bspos.billing2.InvoiceFrame;
import com.fenvolio.bspos.billing2.PaymentListPanel;
import com.fenvolio.bspos.creditnote.ClientAmountCreditDialog;
import com.fenvolio.bspos.creditnote.ClientCreditNoteDialog;
import com.fenvolio.bspos.creditnote.CustomerNotesDialog;
import com.fenvolio.bspos.notes.CancelNotesFrame;
import com.fenvolio.bspos.notes.CreditNoteDialog;
import com.fenvolio.bspos.notes.DebitNoteDialog;
import com.fenvolio.bspos.payment2.CancelPurchaseDialog;
import com.fenvolio.bspos.payment2.CancelSaleDialog;
import com.fenvolio.bspos.client.ClientSearchFrame;
import com.fenvolio.bspos.clientstatus.ClientStatusSearch;
import com.fenvolio.bspos.credittype.CreditTypeBrowser;
import com.fenvolio.bspos.currency.CurrencySearchDialog;
import com.fenvolio.bspos.keepalive.ConnectionWatchdog;
import com.fenvolio.bspos.location.LocationQuery;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.login.SessionStarter;
import com.fenvolio.bspos.partner.SocioDialog;
import com.fenvolio.bspos.portal.PortalRegistrar;
import com.fenvolio.bspos.post.PostSearch;
import com.fenvolio.bspos.pricelist.PriceListLookup;
import com.fenvolio.bspos.providerreturn.NewProviderReturnDialog;
import com.fenvolio.bspos.providerreturn.PurchaseReturnDialog;
import com.fenvolio.bspos.purchase.ProviderPaymentDialog;
import com.fenvolio.bspos.purchase.PurchaseDetailDialog;
import com.fenvolio.bspos.purchase.provider.ProviderBrowser;
import com.fenvolio.bspos.purchases.PurchasesPanel;
import com.fenvolio.bspos.purchase2.ManualReceptionFrame;
import com.fenvolio.bspos.purchase2.PurchaseInvoiceImportFrame;
import com.fenvolio.bspos.progress.ProgressDialog;
import com.fenvolio.bspos.route2.RouteBrowser;
import com.fenvolio.bspos.delivery2.DeliveryListPanel;
import com.fenvolio.bspos.route.RouteListFrame;
import com.fenvolio.bspos.routetree.RouteTreeFrame;
import com.fenvolio.bspos.routevisit.RouteVisitSearch;
import com.fenvolio.bspos.warehouse.WarehouseBrowser;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.lifecycle.AppCleanup;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.Sesion;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Menu;
import com.fenvolio.propsui.text.Message;

/**
 * Ventana principal: el escritorio donde se abren las pantallas y el menu con
 * sus opciones. Cada opcion se llama con su ruta ("area->grupo->opcion"), que
 * tambien es el permiso que la habilita.
 */
public class MainFrame extends JFrame {

    /**
     * Created in the constructor and then used by every openFrame call; until a MainFrame is built
     * this is null, so opening an internal frame before that fails.
     */
    public static JDesktopPane desktop;
    /**
     * Holds the whole menu tree built by addItem and findMenu; findItem treats a null bar as "no
     * such item", so permission checks and activateFrame return quietly before the constructor
     * runs.
     */
    public static JMenuBar menuBar;

    /** La fachada de impresion: tickets, reportes, etiquetas y el cajon de dinero */
    public static final CashDrawer cashDrawer = new CashDrawer();
    /**
     * A second name for the same CashDrawer instance, not a separate object; both fields are
     * final, so code using either name always reaches the one shared object.
     */
    public static final CashDrawer DocumentPrinter = cashDrawer;

    /** Acciones de las opciones del menu, por ruta */
    private static final Map<String, MenuAction> ACTIONS = new LinkedHashMap<>();

    /** La transaccion de la notificacion que eligio la opcion (null si la eligio el menu) */
    private static Integer transactionId;

    /**
     * Set by the constructor and cleared by releaseResources; the null check there makes a second
     * release skip stopping it again.
     */
    private static ConnectionWatchdog watchdog;
    /**
     * Kept alongside the watchdog so releaseResources can interrupt the thread after asking the
     * runnable to stop; it is not reset to null afterwards.
     */
    private static Thread watchdogThread;

    /** La raiz de la ventana, para los dialogos que abren sus tareas */
    final JRootPane rootPane;

    /** La accion de una opcion del menu. */
    interface MenuAction {
        /**
         * May throw any exception; the item listener in addItem catches it, logs it as SEVERE and
         * shows it over the root pane, so an action need not handle its own errors.
         */
        void run(MainFrame frame) throws Exception;
    }

    static {
        // Insertion order in this LinkedHashMap is the menu order: each menu appears where its
        // path prefix is first seen and each item is appended in turn. For example "sales" and
        // "sales->client" are created here, so the later "sales->catalogs->pay form" adds its
        // "catalogs" menu under sales after "client". Options opened with setVisible directly,
        // like this one, bypass openFrame, so this class neither places them on the desktop nor
        // writes a user-log entry for them.
        ACTIONS.put("sales->client->catalogs->client", frame -> new ClientSearchFrame().setVisible(true));
        ACTIONS.put("sales->client->catalogs->client status", frame -> new ClientStatusSearch().setVisible(true));
        ACTIONS.put("sales->client->catalogs->credit type", frame -> new CreditTypeBrowser().setVisible(true));
        ACTIONS.put("sales->client->catalogs->advertising", frame -> new AdvertisingListDialog().setVisible(true));
        ACTIONS.put("sales->client->catalogs->financing plan", frame -> new FinancingPlanBrowser().setVisible(true));
        ACTIONS.put("sales->client->catalogs->term", frame -> new TermList().setVisible(true));
        ACTIONS.put("sales->catalogs->pay form", frame -> new com.fenvolio.bspos.payform.PayFormSearch().setVisible(true));
        // Options routed through openFrame land on the desktop, get the translated path as a
        // default title and are logged in the user session log; the literal path repeated here
        // must match the key so the log and title match the menu entry.
        ACTIONS.put("sales->client->manual credit", frame -> openFrame(new ClientAmountCreditDialog(), "sales->client->manual credit"));
        ACTIONS.put("sales->client->credit note", frame -> new ClientCreditNoteDialog().setVisible(true));
        ACTIONS.put("sales->client->notes", frame -> openFrame(new CustomerNotesDialog(), "sales->client->notes"));
        ACTIONS.put("sales->client->account", frame -> openFrame(new com.fenvolio.bspos.ledger.view.CustomerAccountFrame(), "sales->client->account"));
        ACTIONS.put("sales->separate->separate", frame -> openFrame(new com.fenvolio.bspos.checkout.NewLayawayForm(), "sales->separate->separate"));
        ACTIONS.put("sales->separate->touch separate", frame -> openFrame(new com.fenvolio.bspos.checkout.CreditSaleForm(), "sales->separate->touch separate"));
        // The same panel class is registered under two paths with opposite boolean arguments, so
        // each path keeps its own permission while sharing one implementation.
        ACTIONS.put("sales->separate->payment", frame -> openFrame(new com.fenvolio.bspos.checkout.SeparateListPanel(true), "sales->separate->payment"));
        ACTIONS.put("sales->separate->administration", frame -> openFrame(new com.fenvolio.bspos.checkout.SeparateListPanel(false), "sales->separate->administration"));
        ACTIONS.put("sales->client->credits", frame -> openFrame(new com.fenvolio.bspos.credit.CustomerBalancePanel(), "sales->client->credits"));
        ACTIONS.put("sales->ballot->receipt", frame -> openFrame(new com.fenvolio.bspos.receipt.ReceiptListPanel(), "sales->ballot->receipt"));
        ACTIONS.put("sales->ballot->balance", frame -> openFrame(new com.fenvolio.bspos.charge.balance.BalancePanel(), "sales->ballot->balance"));
        ACTIONS.put("sales->bill->extract", frame -> openFrame(new BillListFrame(), "sales->bill->extract"));
        ACTIONS.put("sales->bill->unpaid", frame -> openFrame(new BillPaymentFrame(), "sales->bill->unpaid"));
        ACTIONS.put("sales->bill->billing", frame -> openFrame(new InvoiceFrame(), "sales->bill->billing"));
        ACTIONS.put("sales->bill->global bill", frame -> openFrame(new GlobalBillPanel(), "sales->bill->global bill"));
        ACTIONS.put("sales->bill->import", frame -> new BillImportDialog().setVisible(true));
        ACTIONS.put("sales->bill->invoice payment", frame -> openFrame(new PaymentListPanel(), "sales->bill->invoice payment"));
        ACTIONS.put("sales->bill->rfc", frame -> new com.fenvolio.bspos.rfc.RfcSearch().setVisible(true));
        ACTIONS.put("sales->quot->quot", frame -> openFrame(new com.fenvolio.bspos.quotation.QuotEditor(), "sales->quot->quot"));
        ACTIONS.put("sales->quot->touch quot", frame -> openFrame(new com.fenvolio.bspos.quotation.NewQuotEditor(), "sales->quot->touch quot"));
        ACTIONS.put("sales->quot->query", frame -> openFrame(new com.fenvolio.bspos.quotation.QuotPanel(), "sales->quot->query"));
        ACTIONS.put("sales->quot->estimate", frame -> openFrame(new com.fenvolio.bspos.quote.QuoteDialog(), "sales->quot->estimate"));
        ACTIONS.put("sales->sale->sale", frame -> openFrame(new com.fenvolio.bspos.sale.SaleDocumentController(), "sales->sale->sale"));
        ACTIONS.put("sales->sale->cancel", frame -> openFrame(new com.fenvolio.bspos.sale.SaleCancelFrame(false), "sales->sale->cancel"));
        ACTIONS.put("sales->sale->see sale", frame -> openFrame(new com.fenvolio.bspos.sale.SaleCancelFrame(true), "sales->sale->see sale"));
        ACTIONS.put("sales->ballot->ballots", frame -> openFrame(new com.fenvolio.bspos.ballot2.BallotBrowser(), "sales->ballot->ballots"));
        ACTIONS.put("sales->ballot->valid", frame -> openFrame(new com.fenvolio.bspos.ballot2.ValidBallotsView(), "sales->ballot->valid"));
        ACTIONS.put("sales->ballot->expired", frame -> openFrame(new com.fenvolio.bspos.ballot2.ExpiredBallotsView(), "sales->ballot->expired"));
        ACTIONS.put("sales->ballot->alienated", frame -> openFrame(new com.fenvolio.bspos.ballot2.AlienatedBallotsView(), "sales->ballot->alienated"));
        ACTIONS.put("sales->ballot->paid", frame -> openFrame(new com.fenvolio.bspos.ballot2.PaidBallotsView(), "sales->ballot->paid"));
        ACTIONS.put("sales->ballot->sold", frame -> openFrame(new com.fenvolio.bspos.ballot2.SoldBallotsView(), "sales->ballot->sold"));
        // The monitor is opened on the desktop first and then also run as a Runnable on its own
        // thread; the thread is a daemon so it does not by itself keep the JVM running, and
        // nothing here stops it when the frame closes.
        ACTIONS.put("sales->sale->monitor", frame -> {
            com.fenvolio.bspos.sale.ui.SaleListPanel monitor = new com.fenvolio.bspos.sale.ui.SaleListPanel();
            openFrame(monitor, "sales->sale->monitor");
            Thread refresh = new Thread(monitor, "sale monitor");
            refresh.setDaemon(true);
            refresh.start();
        });
        ACTIONS.put("sales->sale->query", frame -> openFrame(new com.fenvolio.bspos.sales.SalesPanel(), "sales->sale->query"));
        ACTIONS.put("sales->sale->daily summary", frame -> openFrame(new com.fenvolio.bspos.sales2.SalesSummaryFrame(), "sales->sale->daily summary"));
        ACTIONS.put("sales->order->query", frame -> openFrame(new com.fenvolio.bspos.sales.OrderListFrame(), "sales->order->query"));
        ACTIONS.put("sales->client->statement", frame -> openFrame(new com.fenvolio.bspos.sales.CustomerStatementDialog(), "sales->client->statement"));
        ACTIONS.put("sales->client->credit request", frame -> openFrame(new com.fenvolio.bspos.sales.CreditRequestPanel(), "sales->client->credit request"));
        ACTIONS.put("sales->client->advance payment", frame -> new com.fenvolio.bspos.sales.AdvancePaymentDialog().setVisible(true));
        ACTIONS.put("sales->sale->cancel payment", frame -> new CancelSaleDialog(false).setVisible(true));
        ACTIONS.put("sales->sale->payment receipt", frame -> new CancelSaleDialog(true).setVisible(true));
        ACTIONS.put("sales->restaurant->tables", frame -> openFrame(new com.fenvolio.bspos.billing.RestaurantFrame(false), "sales->restaurant->tables"));
        ACTIONS.put("sales->restaurant->takeout", frame -> openFrame(new com.fenvolio.bspos.billing.RestaurantFrame(true), "sales->restaurant->takeout"));
        ACTIONS.put("sales->restaurant->waiters", frame -> new com.fenvolio.bspos.billing.waiter.WaiterFinder().setVisible(true));
        // Same pattern as the sale monitor: show the panel, then start its own daemon refresh
        // thread named for thread dumps.
        ACTIONS.put("sales->order->monitor", frame -> {
            com.fenvolio.bspos.orderpanel.OrderListPanel monitor = new com.fenvolio.bspos.orderpanel.OrderListPanel();
            openFrame(monitor, "sales->order->monitor");
            Thread refresh = new Thread(monitor, "order monitor");
            refresh.setDaemon(true);
            refresh.start();
        });
        ACTIONS.put("sales->process order->process service", frame -> new com.fenvolio.bspos.processservice.ui.ProcessServiceBrowser().setVisible(true));
        ACTIONS.put("sales->process order->board", frame -> openFrame(new com.fenvolio.bspos.order.ui.ProcessOrderPanel(), "sales->process order->board"));
        // Third panel that is both an internal frame and a Runnable; opening it before starting
        // the thread means the board is already on the desktop when the refresh loop begins.
        ACTIONS.put("sales->process order->live board", frame -> {
            com.fenvolio.bspos.order.ui.LiveProcessOrderPanel board = new com.fenvolio.bspos.order.ui.LiveProcessOrderPanel();
            openFrame(board, "sales->process order->live board");
            Thread refresh = new Thread(board, "process order live board");
            refresh.setDaemon(true);
            refresh.start();
        });
        ACTIONS.put("sales->process order->consult", frame -> openFrame(new com.fenvolio.bspos.orders.OrderListPanel(), "sales->process order->consult"));
        ACTIONS.put("sales->order->touch order", frame -> openFrame(new com.fenvolio.bspos.orders2.SaleWindow(), "sales->order->touch order"));
        ACTIONS.put("sales->order->order", frame -> openFrame(new com.fenvolio.bspos.orders2.TomaPedidoSaleWindow(false), "sales->order->order"));
        ACTIONS.put("sales->order->request", frame -> openFrame(new com.fenvolio.bspos.orders2.TomaPedidoSaleWindow(true), "sales->order->request"));
        ACTIONS.put("sales->order->take order", frame -> openFrame(new com.fenvolio.bspos.takeorder.TakeOrderDialog(), "sales->order->take order"));
        ACTIONS.put("sales->membership->member", frame -> new SocioDialog().setVisible(true));
        ACTIONS.put("sales->membership->membership type", frame -> new MembershipTypeBrowser().setVisible(true));
        ACTIONS.put("sales->delivery route->route", frame -> new RouteBrowser().setVisible(true));
        ACTIONS.put("sales->delivery route->calendar", frame -> openFrame(new RouteListFrame(), "sales->delivery route->calendar"));
        ACTIONS.put("sales->delivery route->visit", frame -> new RouteVisitSearch().setVisible(true));
        ACTIONS.put("sales->delivery route->clients", frame -> openFrame(new RouteTreeFrame(), "sales->delivery route->clients"));
        ACTIONS.put("sales->sale->deliveries", frame -> openFrame(new DeliveryListPanel(), "sales->sale->deliveries"));
        // The touch-sale screen is opened centered through openWindow, which also logs it, and
        // only then handed to the factory's static open method, so that call sees a frame that is
        // already on the desktop.
        ACTIONS.put("sales->sale->touch sale", frame -> {
            com.fenvolio.bspos.sale.SaleDialogFactory sale = new com.fenvolio.bspos.sale.SaleDialogFactory();
            openWindow(sale, "sales->sale->touch sale", true);
            com.fenvolio.bspos.sale.SaleDialogFactory.open(sale);
        });
        ACTIONS.put("sales->sale->weighing", frame -> openFrame(new com.fenvolio.bspos.ad.weighing.WeighingBoard(), "sales->sale->weighing"));
        ACTIONS.put("sales->exchange->currency", frame -> new CurrencySearchDialog().setVisible(true));
        ACTIONS.put("sales->exchange->buy", frame -> new com.fenvolio.bspos.exchange.ExchangeDialog(true).setVisible(true));
        ACTIONS.put("sales->exchange->sell", frame -> new com.fenvolio.bspos.exchange.ExchangeDialog(false).setVisible(true));
        ACTIONS.put("sales->exchange->totals", frame -> new com.fenvolio.bspos.exchange.ExchangeTotalsDialog().setVisible(true));
        ACTIONS.put("sales->cut->monthly", frame -> openFrame(new com.fenvolio.bspos.j.cashreport.MonthlyCashDialog(), "sales->cut->monthly"));
        ACTIONS.put("sales->cut->capital entry", frame -> new com.fenvolio.bspos.cashcut.CapitalEntryDialog().setVisible(true));
        ACTIONS.put("sales->cut->withdrawall", frame -> new com.fenvolio.bspos.cashcut.WithdrawalDialog().setVisible(true));
        ACTIONS.put("sales->cut->detail", frame -> openFrame(new com.fenvolio.bspos.cashcut.CashCutDialog(false), "sales->cut->detail"));
        ACTIONS.put("sales->cut->range detail", frame -> openFrame(new com.fenvolio.bspos.cashcut.CashCutDialog(true), "sales->cut->range detail"));
        ACTIONS.put("sales->cut->partial", frame -> new com.fenvolio.bspos.cashcut.PartialCutFrame().setVisible(true));
        ACTIONS.put("sales->cut->print", frame -> openFrame(new com.fenvolio.bspos.cashcut.PartialReportView(), "sales->cut->print"));
        ACTIONS.put("sales->cut->balance", frame -> openFrame(new com.fenvolio.bspos.cashcut.CashBalancePanel(), "sales->cut->balance"));
        ACTIONS.put("inventory->catalogs->price list", frame -> new PriceListLookup().setVisible(true));
        ACTIONS.put("inventory->catalogs->location", frame -> new LocationQuery().setVisible(true));
        ACTIONS.put("inventory->catalogs->warehouse", frame -> new WarehouseBrowser().setVisible(true));
        ACTIONS.put("inventory->catalogs->tag", frame -> new TagList().setVisible(true));
        ACTIONS.put("inventory->catalogs->variety", frame -> new VarietyManager().setVisible(true));
        ACTIONS.put("inventory->catalogs->unit", frame -> new UnitList().setVisible(true));
        ACTIONS.put("inventory->catalogs->product", frame -> new ProductSearchPanel().setVisible(true));
        ACTIONS.put("inventory->catalogs->product import", frame -> openFrame(new ProductImportDialog(), "inventory->catalogs->product import"));
        ACTIONS.put("inventory->catalogs->category", frame -> openFrame(new ProductCategoryFrame(), "inventory->catalogs->category"));
        ACTIONS.put("inventory->catalogs->department", frame -> openFrame(new DepartmentProductsFrame(), "inventory->catalogs->department"));
        ACTIONS.put("inventory->catalogs->location tree", frame -> openFrame(new ProductLocationPanel(), "inventory->catalogs->location tree"));
        ACTIONS.put("inventory->price->checker", frame -> new PriceCheckerFrame().setVisible(true));
        ACTIONS.put("inventory->price->lookup", frame -> openFrame(new ProductLookupPanel(), "inventory->price->lookup"));
        ACTIONS.put("inventory->price->prices", frame -> openFrame(new PriceListPanel(), "inventory->price->prices"));
        ACTIONS.put("inventory->price->report", frame -> openFrame(new PriceListFrame(), "inventory->price->report"));
        ACTIONS.put("inventory->price->offers per period", frame -> openFrame(new OffersFrame(), "inventory->price->offers per period"));
        ACTIONS.put("inventory->print->barcode", frame -> openFrame(new BarcodePrintDialog(), "inventory->print->barcode"));
        ACTIONS.put("inventory->print->label", frame -> openFrame(new LabelPrintDialog(), "inventory->print->label"));
        ACTIONS.put("inventory->print->price tag", frame -> openFrame(new PriceListPrintDialog(), "inventory->print->price tag"));
        ACTIONS.put("inventory->conversion", frame -> new ConversionFrame().setVisible(true));
        ACTIONS.put("inventory->stock", frame -> openFrame(new StockQueryFrame(), "inventory->stock"));
        ACTIONS.put("inventory->existence->query", frame -> openFrame(new StockQueryPanel(), "inventory->existence->query"));
        ACTIONS.put("inventory->existence->revision", frame -> openFrame(new RevisionFrame(), "inventory->existence->revision"));
        ACTIONS.put("inventory->existence->kardex", frame -> openFrame(new WarehouseKardexPanel(), "inventory->existence->kardex"));
        ACTIONS.put("inventory->existence->route kardex", frame -> openFrame(new RouteKardexPanel(), "inventory->existence->route kardex"));
        ACTIONS.put("inventory->existence->kardex query", frame -> openFrame(new KardexReportFrame(), "inventory->existence->kardex query"));
        ACTIONS.put("inventory->existence->stock matrix", frame -> openFrame(new StockMatrixPanel(), "inventory->existence->stock matrix"));
        ACTIONS.put("inventory->existence->branches", frame -> new OtherBranchesDialog().setVisible(true));
        ACTIONS.put("inventory->price->discount rule", frame -> new DiscountRuleListPanel().setVisible(true));
        ACTIONS.put("inventory->wrapping->relation", frame -> openFrame(new EnvaseRelacionFrame(), "inventory->wrapping->relation"));
        ACTIONS.put("inventory->wrapping->movements", frame -> openFrame(new EnvaseSearch(), "inventory->wrapping->movements"));
        ACTIONS.put("purchase->provider->catalogs->provider", frame -> new ProviderBrowser().setVisible(true));
        ACTIONS.put("purchase->provider->credit note", frame -> new CreditNoteDialog().setVisible(true));
        ACTIONS.put("purchase->provider->debit note", frame -> new DebitNoteDialog().setVisible(true));
        ACTIONS.put("purchase->provider->cancel notes", frame -> new CancelNotesFrame().setVisible(true));
        ACTIONS.put("purchase->provider->cancel payment", frame -> new CancelPurchaseDialog(false).setVisible(true));
        ACTIONS.put("purchase->provider->payment receipt", frame -> new CancelPurchaseDialog(true).setVisible(true));
        ACTIONS.put("purchase->provider->credits", frame -> openFrame(new PurchasesPanel(null), "purchase->provider->credits"));
        ACTIONS.put("purchase->provider->statement", frame -> openFrame(new ProviderPaymentDialog(), "purchase->provider->statement"));
        // askPurchase returns null when the prompt is cancelled or no purchase matches, and in
        // that case no detail dialog is opened.
        ACTIONS.put("purchase->provider->purchase payments", frame -> { Compra c = askPurchase(frame); if (c != null) new PurchaseDetailDialog(c).setVisible(true); });
        ACTIONS.put("purchase->provider->return", frame -> openFrame(new NewProviderReturnDialog(), "purchase->provider->return"));
        // Shares the purchase prompt with "purchase payments"; only the dialog built from the
        // found purchase differs.
        ACTIONS.put("purchase->provider->purchase return", frame -> { Compra c = askPurchase(frame); if (c != null) new PurchaseReturnDialog(c).setVisible(true); });
        ACTIONS.put("purchase->order->manual", frame -> new ManualReceptionFrame().setVisible(true));
        ACTIONS.put("purchase->order->import invoice", frame -> new PurchaseInvoiceImportFrame().setVisible(true));
        ACTIONS.put("purchase->provider->purchase", frame -> openFrame(new com.fenvolio.bspos.purchase3.PurchaseFrame(), "purchase->provider->purchase"));
        ACTIONS.put("purchase->provider->cancel purchase", frame -> openFrame(new com.fenvolio.bspos.purchase3.PurchaseCancelFrame(), "purchase->provider->cancel purchase"));
        ACTIONS.put("purchase->transfer->receiv", frame -> openFrame(new com.fenvolio.bspos.transfer.TransferDialog(true), "purchase->transfer->receiv"));
        ACTIONS.put("purchase->transfer->conciliate", frame -> openFrame(new com.fenvolio.bspos.transfer.TransferDialog(false), "purchase->transfer->conciliate"));
        ACTIONS.put("purchase->transfer->send", frame -> openFrame(new TransferSendFrame(), "purchase->transfer->send"));
        ACTIONS.put("purchase->transfer->request", frame -> openFrame(new ProductRequestDialog(), "purchase->transfer->request"));
        ACTIONS.put("purchase->order->generate", frame -> openFrame(new com.fenvolio.bspos.purchaseorder.ui.PurchaseOrderFrame(), "purchase->order->generate"));
        // transactionId is set by the item listener just before this runs: when the click came
        // with a notification's transaction id the form is built with it, otherwise with the
        // no-argument constructor.
        ACTIONS.put("purchase->expense->general", frame -> (transactionId == null ? new com.fenvolio.bspos.expense.PurchaseExpenseForm()
                : new com.fenvolio.bspos.expense.PurchaseExpenseForm(transactionId)).setVisible(true));
        ACTIONS.put("purchase->expense->cancel", frame -> openFrame(new com.fenvolio.bspos.expense.CancelExpensesPanel(), "purchase->expense->cancel"));
        ACTIONS.put("purchase->order->receiv", frame -> openFrame(new com.fenvolio.bspos.purchaseorder.PurchaseOrderFrame("active"), "purchase->order->receiv"));
        ACTIONS.put("purchase->order->justify", frame -> openFrame(new com.fenvolio.bspos.purchaseorder.PurchaseOrderFrame("supply"), "purchase->order->justify"));
        ACTIONS.put("purchase->order->consult", frame -> openFrame(new com.fenvolio.bspos.purchase2.PurchaseOrderConsultDialog(), "purchase->order->consult"));
        ACTIONS.put("purchase->production->manufacturing", frame -> openFrame(new com.fenvolio.bspos.production.ManufacturingDetailFrame(), "purchase->production->manufacturing"));
        ACTIONS.put("reports->sales->sales", frame -> openFrame(new com.fenvolio.bspos.reports.SalesReport(), "reports->sales->sales"));
        ACTIONS.put("reports->sales->sales detail", frame -> openFrame(new com.fenvolio.bspos.reports.SalesDetailReport(), "reports->sales->sales detail"));
        ACTIONS.put("reports->sales->net sales detail", frame -> openFrame(new com.fenvolio.bspos.reports.NetSalesDetailReport(), "reports->sales->net sales detail"));
        ACTIONS.put("reports->sales->sales by product", frame -> openFrame(new com.fenvolio.bspos.reports.SalesByProductReport(), "reports->sales->sales by product"));
        ACTIONS.put("reports->sales->sales profit", frame -> openFrame(new com.fenvolio.bspos.reports.SalesProfitReport(), "reports->sales->sales profit"));
        ACTIONS.put("reports->sales->daily totals", frame -> openFrame(new com.fenvolio.bspos.reports.DailyTotalsReport(), "reports->sales->daily totals"));
        ACTIONS.put("reports->sales->product totals", frame -> openFrame(new com.fenvolio.bspos.reports.ProductTotalsReport(), "reports->sales->product totals"));
        ACTIONS.put("reports->sales->sorted product totals", frame -> openFrame(new com.fenvolio.bspos.reports.SortedProductTotalsReport(), "reports->sales->sorted product totals"));
        ACTIONS.put("reports->sales->return", frame -> openFrame(new com.fenvolio.bspos.reports.ReturnReport(), "reports->sales->return"));
        ACTIONS.put("reports->credit->credit", frame -> openFrame(new com.fenvolio.bspos.reports.CreditReport(), "reports->credit->credit"));
        ACTIONS.put("reports->credit->credit detail", frame -> openFrame(new com.fenvolio.bspos.reports.CreditDetailReport(), "reports->credit->credit detail"));
        ACTIONS.put("reports->credit->credit payment", frame -> openFrame(new com.fenvolio.bspos.reports.CreditPaymentReport(), "reports->credit->credit payment"));
        ACTIONS.put("reports->credit->credit total by client", frame -> openFrame(new com.fenvolio.bspos.reports.CreditTotalByClientReport(), "reports->credit->credit total by client"));
        ACTIONS.put("reports->credit->credit total by provider", frame -> openFrame(new com.fenvolio.bspos.reports.CreditTotalByProviderReport(), "reports->credit->credit total by provider"));
        ACTIONS.put("reports->credit->overdue", frame -> openFrame(new com.fenvolio.bspos.reports.OverdueReport(), "reports->credit->overdue"));
        ACTIONS.put("reports->credit->collection", frame -> openFrame(new com.fenvolio.bspos.reports.CollectionReport(), "reports->credit->collection"));
        ACTIONS.put("reports->purchase->purchase", frame -> openFrame(new com.fenvolio.bspos.reports.PurchaseReport(), "reports->purchase->purchase"));
        ACTIONS.put("reports->purchase->purchase payments", frame -> openFrame(new com.fenvolio.bspos.reports.PurchasePaymentsReport(), "reports->purchase->purchase payments"));
        ACTIONS.put("reports->purchase->purchase order received", frame -> openFrame(new com.fenvolio.bspos.reports.PurchaseOrderReceivedReport(), "reports->purchase->purchase order received"));
        ACTIONS.put("reports->purchase->purchase order expense", frame -> openFrame(new com.fenvolio.bspos.reports.PurchaseOrderExpenseReport(), "reports->purchase->purchase order expense"));
        ACTIONS.put("reports->purchase->purchase order profit", frame -> openFrame(new com.fenvolio.bspos.reports.PurchaseOrderProfitReport(), "reports->purchase->purchase order profit"));
        ACTIONS.put("reports->purchase->purchase order profit totals", frame -> openFrame(new com.fenvolio.bspos.reports.PurchaseOrderProfitTotalsReport(), "reports->purchase->purchase order profit totals"));
        ACTIONS.put("purchase->production->conditioning", frame -> openFrame(new com.fenvolio.bspos.production.ConditioningDetailFrame(), "purchase->production->conditioning"));
        ACTIONS.put("purchase->production->consult", frame -> openFrame(new com.fenvolio.bspos.production.ProductionListPanel(), "purchase->production->consult"));
        ACTIONS.put("purchase->production->order->manufacturing", frame -> openFrame(new com.fenvolio.bspos.production2.ProductionOrderFrame("manufacturing"), "purchase->production->order->manufacturing"));
        ACTIONS.put("purchase->production->order->conditioning", frame -> openFrame(new com.fenvolio.bspos.production2.ProductionOrderFrame("conditioning"), "purchase->production->order->conditioning"));
        ACTIONS.put("inventory->ullage->ullage", frame -> openFrame(new com.fenvolio.bspos.ullage.SaleFrame(), "inventory->ullage->ullage"));
        ACTIONS.put("inventory->ullage->cancel", frame -> openFrame(new com.fenvolio.bspos.ullage.SaleCancelFrame(), "inventory->ullage->cancel"));
        ACTIONS.put("reports->sales->profit statement", frame -> new com.fenvolio.bspos.report.SalesProfitDialog().setVisible(true));
        ACTIONS.put("reports->inventory->inventory", frame -> openFrame(new com.fenvolio.bspos.reports.InventoryReport(), "reports->inventory->inventory"));
        ACTIONS.put("reports->inventory->inventory by route", frame -> openFrame(new com.fenvolio.bspos.reports.InventoryByRouteReport(), "reports->inventory->inventory by route"));
        ACTIONS.put("reports->inventory->inventory by purchase order", frame -> openFrame(new com.fenvolio.bspos.reports.InventoryByOrderReport(), "reports->inventory->inventory by purchase order"));
        ACTIONS.put("reports->inventory->investment", frame -> openFrame(new com.fenvolio.bspos.reports.InvestmentReport(), "reports->inventory->investment"));
        ACTIONS.put("reports->inventory->investment by date", frame -> openFrame(new com.fenvolio.bspos.reports.InvestmentByDateReport(), "reports->inventory->investment by date"));
        ACTIONS.put("reports->inventory->revision", frame -> openFrame(new com.fenvolio.bspos.reports.RevisionReport(), "reports->inventory->revision"));
        ACTIONS.put("reports->inventory->waste", frame -> openFrame(new com.fenvolio.bspos.reports.WasteReport(), "reports->inventory->waste"));
        ACTIONS.put("reports->inventory->production", frame -> openFrame(new com.fenvolio.bspos.reports.ProductionReport(), "reports->inventory->production"));
        ACTIONS.put("reports->inventory->conversion log", frame -> openFrame(new com.fenvolio.bspos.reports.ConversionLogReport(), "reports->inventory->conversion log"));
        ACTIONS.put("reports->inventory->transfer", frame -> openFrame(new com.fenvolio.bspos.reports.TransferReport(), "reports->inventory->transfer"));
        ACTIONS.put("reports->inventory->route transfers", frame -> openFrame(new com.fenvolio.bspos.reports.TransferReport2(), "reports->inventory->route transfers"));
        ACTIONS.put("reports->inventory->warehouse transfer", frame -> openFrame(new com.fenvolio.bspos.reports.WarehouseTransferReport(), "reports->inventory->warehouse transfer"));
        ACTIONS.put("reports->cash->cash delivery", frame -> openFrame(new com.fenvolio.bspos.reports.CashDeliveryReport(), "reports->cash->cash delivery"));
        ACTIONS.put("reports->cash->contribution", frame -> openFrame(new com.fenvolio.bspos.reports.ContributionReport(), "reports->cash->contribution"));
        ACTIONS.put("reports->cash->general expense", frame -> openFrame(new com.fenvolio.bspos.reports.GeneralExpenseReport(), "reports->cash->general expense"));
        ACTIONS.put("reports->cash->income statement", frame -> openFrame(new com.fenvolio.bspos.reports.IncomeStatementReport(), "reports->cash->income statement"));
        ACTIONS.put("reports->cash->monthly balance", frame -> openFrame(new com.fenvolio.bspos.reports2.MonthlyBalanceReport(), "reports->cash->monthly balance"));
        ACTIONS.put("reports->audit->authorizations", frame -> openFrame(new com.fenvolio.bspos.reports.AuthorizationReport(), "reports->audit->authorizations"));
        ACTIONS.put("reports->audit->user log", frame -> openFrame(new com.fenvolio.bspos.reports.UserLogReport(), "reports->audit->user log"));
        ACTIONS.put("reports->audit->partner attendance", frame -> openFrame(new com.fenvolio.bspos.reports.PartnerAttendanceReport(), "reports->audit->partner attendance"));
        ACTIONS.put("reports->sales->profit by document", frame -> openFrame(new com.fenvolio.bspos.reports2.MovementReport(), "reports->sales->profit by document"));
        ACTIONS.put("reports->sales->profit by product", frame -> openFrame(new com.fenvolio.bspos.reports2.UtilityByProductPanel(), "reports->sales->profit by product"));
        ACTIONS.put("employee->catalogs->employee", frame -> new EmployeeSearchPanel().setVisible(true));
        ACTIONS.put("employee->loan->loan", frame -> new LoanFormDialog().setVisible(true));
        ACTIONS.put("employee->loan->account", frame -> openFrame(new EmployeeAccountFrame(), "employee->loan->account"));
        ACTIONS.put("employee->payroll->extra work", frame -> new ExtraWorkDialog().setVisible(true));
        ACTIONS.put("employee->payroll->payroll", frame -> openFrame(new PayrollPanel(), "employee->payroll->payroll"));
        ACTIONS.put("employee->payroll->consult", frame -> openFrame(new PayrollListPanel(), "employee->payroll->consult"));
        ACTIONS.put("employee->assistance->clock in", frame -> openFrame(new ClockInFrame(), "employee->assistance->clock in"));
        ACTIONS.put("employee->assistance->weekly", frame -> openFrame(new AttendanceReport(), "employee->assistance->weekly"));
        ACTIONS.put("employee->benefits->benefits", frame -> openFrame(new BenefitsFrame(), "employee->benefits->benefits"));
        ACTIONS.put("employee->benefits->christmas bonus", frame -> new BonusDialog().setVisible(true));
        ACTIONS.put("employee->catalogs->post", frame -> new PostSearch().setVisible(true));
        // Reads the company from AppContext.current, which the constructor filled by calling open,
        // so the dialog shows the company of the current session.
        ACTIONS.put("administration->settings->company", frame -> new CompanyDialog(AppContext.current.company).setVisible(true));
        ACTIONS.put("administration->settings->terminal", frame -> new SettingsFrame().setVisible(true));
        ACTIONS.put("administration->user->notifications", frame -> new NotificationFrame().setVisible(true));
        ACTIONS.put("administration->user->change password", frame -> new ChangePasswordDialog().setVisible(true));
        ACTIONS.put("administration->user->programs", frame -> openFrame(new GroupProgramPanel(), "administration->user->programs"));
        ACTIONS.put("administration->user->permissions", frame -> openFrame(new ProgramPermissionPanel(), "administration->user->permissions"));
        ACTIONS.put("administration->user->authorizations", frame -> openFrame(new AuthorizationPanel(), "administration->user->authorizations"));
        // Fully qualified because the imported LoginDialog is a different class from another
        // package, the one used by resumeSession.
        ACTIONS.put("administration->maintenance->pac", frame -> new com.fenvolio.bspos.login3.LoginDialog().setVisible(true));
        // Runs on a fresh, non-daemon thread so the event thread stays responsive while the task
        // runs; exceptions thrown inside that thread are not caught by the menu listener.
        ACTIONS.put("administration->maintenance->update", frame -> new Thread(new GClosure166(frame)).start());
        ACTIONS.put("administration->maintenance->backup", frame -> MaintenanceTasks.makeBackup());
        ACTIONS.put("administration->maintenance->sat catalog", frame -> MaintenanceTasks.uploadSatCatalog());
        // Method references whose signatures match MenuAction; both options stay enabled whatever
        // the user's permissions, as applyPermissions shows.
        ACTIONS.put("administration->session->resume session", MainFrame::resumeSession);
        ACTIONS.put("administration->exit", MainFrame::exit);
    }

    /**
     * Order matters: the session context must be opened before devices start and before
     * applyPermissions reads the current user, and the menus must exist before permissions are
     * applied. The window is shown before the keepalive thread starts, and the portal notice comes
     * last so it can appear over the visible frame. An AppException from opening the context or
     * devices stops construction before any window exists.
     */
    public MainFrame(Usuario user, Sucursal branch) throws AppException {
        AppContext.current.open(user, branch);
        SessionStarter.openDevices();
        rootPane = getRootPane();
        desktop = new JDesktopPane();
        menuBar = new JMenuBar();
        // Keys come out in insertion order, so menus and items appear in the order the static
        // block registered them.
        for (String path : ACTIONS.keySet()) {
            addItem(path);
        }
        // Every item starts enabled when created; this pass disables the ones the user may not
        // use.
        applyPermissions();
        setJMenuBar(menuBar);
        setContentPane(desktop);
        setTitle("BS POS - " + branch.getName() + " - " + user.getName());
        // Closing via the title bar does nothing by default; the listener below routes it through
        // exit, so the keepalive and resources are always released before the JVM ends.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit(MainFrame.this);
            }
        });
        setMinimumSize(new Dimension(800, 600));
        setExtendedState(MAXIMIZED_BOTH);
        // Registers this frame in the shared context so other code can reach the main window
        // through AppContext.mainWindow.
        AppContext.mainWindow.setFrame(this);
        setVisible(true);
        // The keepalive runs as a daemon thread; releaseResources stops and interrupts it on exit.
        watchdog = new ConnectionWatchdog();
        watchdogThread = new Thread(watchdog, "keepalive");
        watchdogThread.setDaemon(true);
        watchdogThread.start();
        PortalRegistrar.checkPortalNotice(this);
    }

    /** Agrega la opcion de la ruta, con los menus que la contienen. */
    private void addItem(String path) {
        // For "sales->client->catalogs->client" the parts are [sales, client, catalogs, client];
        // the loop walks the first three, building menu paths "sales", "sales->client" and
        // "sales->client->catalogs", and the last part becomes the item label. Every key in
        // ACTIONS has at least one separator, so the loop always sets menu before the item is
        // added.
        String[] parts = path.split("->");
        JMenu menu = null;
        String menuPath = "";
        for (int i = 0; i < parts.length - 1; i++) {
            // Menus are looked up by their full path, not by their translated label, so
            // "sales->catalogs" and "sales->client->catalogs" stay separate menus even though both
            // show the same word.
            menuPath = i == 0 ? parts[0] : menuPath + "->" + parts[i];
            menu = findMenu(menu, menuPath, parts[i]);
        }
        JMenuItem item = new JMenuItem(Menu.instance.translate(parts[parts.length - 1]));
        // The item's component name is the full path; findItem and applyPermissions locate items
        // only by this name.
        item.setName(path);
        item.addActionListener(e -> {
            try {
                // When the event source carries the notification transaction-id client property
                // its value is used, otherwise transactionId becomes null. It is static and stays
                // set until the next click, so actions must read it during their own run.
                transactionId = e.getSource() instanceof javax.swing.JComponent ? (Integer) ((javax.swing.JComponent) e.getSource())
                        .getClientProperty(com.fenvolio.propsbs.persist.Notificacion.TRANSACCION_ID) : null;
                // Looked up at click time by the captured path; any exception from building or
                // showing the screen is logged and shown to the user rather than propagated.
                ACTIONS.get(path).run(this);
            } catch (Exception ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                com.fenvolio.propsui.text.ExMessage.show(rootPane, ex);
            }
        });
        menu.add(item);
    }

    /**
     * Searches only the direct children of the given parent, or the top level of the menu bar when
     * parent is null, for a JMenu named with the same path. If none matches, a new translated menu
     * is created, named with that path and appended at the end, so a later lookup with the same
     * path reuses it.
     */
    private static JMenu findMenu(JMenu parent, String menuPath, String name) {
        java.awt.Component[] children = parent == null ? menuBar.getComponents() : parent.getMenuComponents();
        for (java.awt.Component child : children) {
            if (child instanceof JMenu && menuPath.equals(child.getName())) {
                return (JMenu) child;
            }
        }
        JMenu menu = new JMenu(Menu.instance.translate(name));
        menu.setName(menuPath);
        if (parent == null) {
            menuBar.add(menu);
        } else {
            parent.add(menu);
        }
        return menu;
    }

    /** Habilita las opciones que el grupo del usuario firmado tiene permitidas. */
    public void applyPermissions() {
        // Recomputes the enabled state of every registered item on each call, so it can be run
        // again after the user changes; with no user, every item except the two always-on ones is
        // disabled.
        Usuario user = AppContext.current.user;
        for (String path : ACTIONS.keySet()) {
            JMenuItem item = findItem(path);
            if (item != null) {
                // Exit and resume session are enabled regardless of permissions so a user can
                // always leave or sign in again; every other path must pass user.hasPermission for
                // that exact path string.
                item.setEnabled(path.equals("administration->exit")
                        || path.equals("administration->session->resume session")
                        || (user != null && user.hasPermission(path)));
            }
        }
    }

    private static JMenuItem findItem(String path) {
        // Returns null while the menu bar has not been built, so callers see an absent item rather
        // than an exception.
        return menuBar == null ? null : findItem(path, menuBar.getComponents());
    }

    /**
     * Depth-first search through the menu tree. JMenu is itself a JMenuItem, so menus are checked
     * first to descend into them with getMenuComponents; only leaf items are matched by name.
     * Returns the first match or null.
     */
    private static JMenuItem findItem(String path, java.awt.Component[] components) {
        for (java.awt.Component component : components) {
            if (component instanceof JMenu) {
                JMenuItem found = findItem(path, ((JMenu) component).getMenuComponents());
                if (found != null) {
                    return found;
                }
            } else if (component instanceof JMenuItem && path.equals(component.getName())) {
                return (JMenuItem) component;
            }
        }
        return null;
    }

    /** El texto de la ruta del menu, p. ej. "sales->cut->partial". */
    public static String translatePath(String path) {
        // Translates each path segment separately and joins them with " - ": "sales->cut->partial"
        // becomes the three translated words joined as "A - B - C". A null path gives null and a
        // path without separators gives one translated word.
        if (path == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String part : path.split("->")) {
            if (text.length() > 0) {
                text.append(" - ");
            }
            text.append(Menu.instance.translate(part));
        }
        return text.toString();
    }

    /**
     * Same result as translatePath for the same path.
     */
    public static String menuText(String path) {
        return translatePath(path);
    }

    /**
     * Same result as translatePath for the same path.
     */
    public static String menuTitle(String path) {
        return translatePath(path);
    }

    /**
     * Ejecuta la opcion del menu con esa ruta, si el usuario la tiene
     * permitida; regresa falso si no.
     */
    public static boolean activateFrame(String path) {
        // An absent or disabled item returns false, so permissions set by applyPermissions also
        // gate programmatic opening. doClick fires the item's listener on the calling thread, so
        // the action, including any error message, has already run when this returns true.
        JMenuItem item = findItem(path);
        if (item == null || !item.isEnabled()) {
            return false;
        }
        item.doClick();
        return true;
    }

    /** Muestra la pantalla en el escritorio; su titulo por omision es el de la ruta. */
    public static void openFrame(JInternalFrame frame, String path) {
        openFrame(frame, path, false);
    }

    /**
     * @param center centra la pantalla en el escritorio
     */
    public static void openFrame(JInternalFrame frame, String path, boolean center) {
        // Tags the frame with its menu path under the "menu path" client property, the same string
        // used as permission and user-log key.
        frame.putClientProperty("menu path", path);
        // A title the screen set for itself is kept; only a null or empty title is replaced by the
        // translated path.
        if (frame.getTitle() == null || frame.getTitle().isEmpty()) {
            frame.setTitle(translatePath(path));
        }
        // Needs the desktop from the constructor; the frame is added before positioning so
        // centering uses the current desktop size.
        desktop.add(frame);
        if (center) {
            // Uses the sizes at this moment: with a 1200x800 desktop and a 600x400 frame the frame
            // goes to (300, 200); a frame larger than the desktop is clamped to 0 rather than
            // given negative coordinates.
            frame.setLocation(Math.max(0, (desktop.getWidth() - frame.getWidth()) / 2),
                    Math.max(0, (desktop.getHeight() - frame.getHeight()) / 2));
        }
        frame.setVisible(true);
        try {
            // Selection can be vetoed; the veto is logged at FINE and the frame stays open, just
            // not focused.
            frame.setSelected(true);
        } catch (PropertyVetoException ex) {
            Logger.getGlobal().log(Level.FINE, null, ex);
        }
        // Logging happens after the frame is shown, so a failure to log never prevents the screen
        // from opening.
        logScreen(frame, path);
    }

    /** Registra en el log de usuarios la entrada a la pantalla y, al cerrarla, su salida. */
    private static void logScreen(JInternalFrame frame, String path) {
        // Without an open session id nothing is written and no close listener is added.
        if (AppContext.current.sessionId == null) {
            return;
        }
        try {
            // The entry id returned here is captured by the listener below, so the exit is
            // recorded against the same log row when the frame is closed. If logEntry fails no
            // listener is added and the failure is only a warning.
            Integer entry = Sesion.logEntry(AppContext.current.sessionId, path, AppContext.persistence);
            frame.addInternalFrameListener(new InternalFrameAdapter() {
                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    try {
                        Sesion.logExit(entry, AppContext.persistence);
                    } catch (AppException ex) {
                        Logger.getGlobal().log(Level.WARNING, ex.getMessage(), ex);
                    }
                }
            });
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Same as the three-argument openFrame; the frame is also tagged, titled and logged.
     */
    public static void openWindow(JInternalFrame frame, String path, boolean center) {
        openFrame(frame, path, center);
    }

    /** Pide el id de una compra y la busca; null si se cancelo o no existe (lo avisa). */
    private static Compra askPurchase(MainFrame frame) throws AppException {
        // Returns null when the user cancels. A blank answer yields no purchase but still shows
        // the "does not exist" message, because only a cancel skips it. Non-numeric text makes
        // Integer.valueOf throw NumberFormatException, which reaches the menu listener and is
        // shown as an error.
        String id = JOptionPane.showInputDialog(frame.rootPane, Basic.bundle.translate("id"));
        Compra purchase = id == null || id.isBlank() ? null : Compra.find(Integer.valueOf(id.trim()));
        if (id != null && purchase == null) {
            JOptionPane.showMessageDialog(frame.rootPane, Message.bundle.translate("document does not exist"));
        }
        return purchase;
    }

    /** Detiene el keepalive, termina la sesion y cierra el acceso a la base de datos. */
    public static void releaseResources() {
        // Asks the runnable to stop and interrupts the thread so a sleep or wait in it ends early;
        // clearing the field makes repeat calls skip this block, while AppCleanup is still called
        // every time.
        if (watchdog != null) {
            watchdog.stop();
            watchdogThread.interrupt();
            watchdog = null;
        }
        AppCleanup.closeResources();
    }

    /** Firma de nuevo al usuario despues de que se bloqueo la sesion. */
    private static void resumeSession(MainFrame frame) throws AppException {
        // After the login dialog closes, a true isValid result starts a progress dialog and hands
        // the frame, dialog and progress to a new thread, so the session restart runs off the
        // event thread. Any other result leaves the session as it was.
        LoginDialog dialog = new LoginDialog(Basic.bundle.translate("start session"), true, false);
        dialog.setVisible(true);
        if (dialog.isValid()) {
            ProgressDialog progress = new ProgressDialog(Basic.bundle.translate("start session"));
            progress.start();
            new Thread(new GClosure167(frame, dialog, progress)).start();
        }
    }

    /**
     * Releases the keepalive and resources before disposing the window, then System.exit ends the
     * JVM even if non-daemon threads, such as an update task, are still running.
     */
    private static void exit(MainFrame frame) {
        releaseResources();
        frame.dispose();
        System.exit(0);
    }
}
