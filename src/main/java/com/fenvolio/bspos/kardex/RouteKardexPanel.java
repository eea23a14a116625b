/*
 * Shows a kardex report for one product on one route over a date range, for the current branch.
 * The constructor builds the layout and registers this form as listener of the product search and
 * as data source of the QueryPanel. It also fills the route combo once. A product change or an
 * apply request runs onApply. onApply checks that a product and a route are chosen, computes the
 * opening balance at the from date, and has MainFrame.cashDrawer build a report view from the
 * QueryPanel's filter. That view then replaces whatever the desktop pane held. getFilters supplies
 * the fixed date, branch, product and route conditions.
 */
package com.fenvolio.bspos.kardex;

import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.KardexRuta;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.StatusLabel;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle.ComponentPlacement;

public class RouteKardexPanel extends FormFrame implements ProductEntryListener, FilterDataSource {

    /**
     * Holds the single report view; onApply empties it and adds the new view each time.
     */
    private JDesktopPane desktop;
    private ProductSearch productSelector;
    private CaptionLabel2 codeLabel;
    private QueryPanel dateRange;
    private ComboBox routeCombo;

    /**
     * init catches any AppException raised while loading routes and shows it, so the form still
     * opens, with the route combo left unloaded.
     */
    public RouteKardexPanel() throws AppException {
        init();
    }

    /**
     * buildLayout must run first, because it creates the fields the next calls use; reversing the
     * order would dereference null fields.
     */
    private void init() {
        try {
            buildLayout();
            productSelector.setProductListener(this);
            dateRange.attach(this);
            // Routes are read only here, at construction, so a route added later does not appear
            // until a new form is opened.
            routeCombo.setModel(new DefaultComboBoxModel<>(Ruta.findAll().toArray()));
            // Styling runs after every component is created, so all of them receive it.
            Basic.applyStyle(getComponents());
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void buildLayout() {

        desktop = new JDesktopPane();
        productSelector = new ProductSearch();
        dateRange = new QueryPanel();
        codeLabel = new CaptionLabel2();
        routeCombo = new ComboBox();

        GroupLayout desktopLayout = new GroupLayout(desktop);
        desktop.setLayout(desktopLayout);
        // The desktop starts at 901 by 454 pixels and may grow without limit, so the report area
        // takes up the extra space when the frame is enlarged.
        desktopLayout.setHorizontalGroup(
                desktopLayout.createParallelGroup(Alignment.LEADING).addGap(0, 901, Short.MAX_VALUE)
        );
        desktopLayout.setVerticalGroup(
                desktopLayout.createParallelGroup(Alignment.LEADING).addGap(0, 454, Short.MAX_VALUE)
        );

        codeLabel.setText("code:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // One row holds the caption, the product search at a fixed 320 pixels, the route combo at
        // 176 pixels and the date panel. The desktop sits below and spans the full width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(productSelector, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(routeCombo, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(dateRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(desktop, Alignment.TRAILING))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                                        .addComponent(dateRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(productSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(routeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(desktop)
                                .addContainerGap())
        );
        // pack sizes the frame to the preferred sizes set above.
        pack();
    }

    /**
     * Confirming a product does nothing here, because the report is already rebuilt on every
     * product change.
     */
    @Override
    public void onProductConfirmed() {
    }

    @Override
    public void onProductChanged() {
        // Every product change reruns the report at once. If the product is cleared, onApply shows
        // the "select product" message instead.
        onApply();
    }

    @Override
    public void onIdEntered(Integer pId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onApply() {
        try {
            Producto product = productSelector.getProduct();
            Ruta route = (Ruta) routeCombo.getSelectedItem();
            // The product is checked before the route, so when both are missing the user is told
            // about the product first and focus returns to its input.
            if (product == null) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.text("select product"));
                productSelector.focusInput();
                return;
            }
            if (route == null) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.text("select route"));
                return;
            }
            // The opening figure depends on the from date, the product, the route and the current
            // branch. Despite its variable name, it is passed to the report as its starting
            // amount.
            BigDecimal price = KardexRuta.getOpeningBalance(dateRange.getFromDate(), product, route, AppContext.current.branch);
            PrintJob report = MainFrame.cashDrawer.createRouteKardexView(price, dateRange.buildFilter());
            // The view is sized once to the desktop's current bounds.
            report.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
            report.setVisible(true);
            // The old report is removed only after the new view was built. If the balance lookup
            // or the view creation throws, the previous report stays visible.
            desktop.removeAll();
            desktop.add(report);

        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public List<FilterField> getFields() {
        return null;
    }

    @Override
    public List<ComboItem> getValues(int pField) {
        return null;
    }

    /**
     * The date condition keeps the raw Date values for the query and dd/MM/yyyy strings for
     * display. For example, a from date of 1 March 2024 is shown as 01/03/2024.
     */
    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> conds = new ArrayList<>();
        conds.add(new FilterCondition(
                new FilterField(false, Date.class, "A.fecha", Basic.bundle.text("date")),
                "between",
                new ComboItem(dateRange.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRange.getFromDate())),
                new ComboItem(dateRange.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRange.getToDate()))
        ));
        // The branch condition always comes from AppContext.current, so the user cannot pick
        // another branch here.
        conds.add(new FilterCondition(
                new FilterField(false, Integer.class, "A.sucursal_id", Basic.bundle.text("branch")),
                "=",
                new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())
        ));
        // The product and route conditions are added only when a value is selected. With neither
        // selected, the filter spans all products and routes of the branch for the dates.
        Producto product = productSelector.getProduct();
        if (product != null) {
            conds.add(new FilterCondition(
                    new FilterField(false, Integer.class, "C.id", Basic.bundle.text("product")),
                    "=",
                    new ComboItem(product.getId(), product.getName())
            ));
        }
        Ruta route = (Ruta) routeCombo.getSelectedItem();
        if (route != null) {
            conds.add(new FilterCondition(
                    new FilterField(false, Integer.class, "B.id", Basic.bundle.text("route")),
                    "=",
                    new ComboItem(route.getId(), route.getName())
            ));
        }
        return conds;
    }

    @Override
    public CellInfo getOptionPanel(int pField) {
        return null;
    }

    @Override
    public StatusLabel getLabel() {
        return null;
    }
}
