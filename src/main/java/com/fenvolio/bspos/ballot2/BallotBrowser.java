/*
 * Swing window that lists the current branch's ballots (Boleta) in a table and totals their loan,
 * total and outstanding balance. It is its own FilterDataSource: the attached QueryPanel gets
 * fields, combo values and fixed conditions from it, and onApply runs Boleta.find on the panel's
 * built filter, refills the model and rewrites the count and sum labels. Subclasses change a view
 * by overriding createTableModel, createDefaultFilter, createExtraFilter and getFields. A
 * double-click opens a BallotDialog, and the location button moves the selected ballot to another
 * Ubicacion; both then reload through onApply.
 */
package com.fenvolio.bspos.ballot2;

import com.fenvolio.bspos.ballot.BallotDialog;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.propsbs.persist.Boleta;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.process.ballot.LocationChange;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ConditionLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class BallotBrowser extends FormFrame implements FilterDataSource{

    /**
     * Running sums that onApply resets to zero and rebuilds on each reload; they only feed the
     * loan, total and balance labels.
     */
    private BigDecimal totalLoan;
    private BigDecimal total;
    private BigDecimal balance;
    /**
     * Comes from the overridable createTableModel, so subclasses can swap the column set; its
     * items are Boleta objects.
     */
    private BaseTableModel model;
    private ValueLabel balanceLabel;
    private ConditionLabel conditionLabel;
    private ValueLabel countLabel;
    private CashCutTable table;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    private ValueLabel loanLabel;
    private ActionButton locationButton;
    /**
     * Protected so subclass constructors can enable its inputs; those constructors run after
     * initialize, so the panel already exists.
     */
    protected QueryPanel searchPanel;
    private CaptionLabel balanceCaptionLabel;
    private CaptionLabel totalCaptionLabel;
    private CaptionLabel loanCaptionLabel;
    private ValueLabel totalLabel;
    
    /**
     * initialize runs inside this constructor, so a subclass's createTableModel override runs
     * before that subclass's own constructor body; the overrides shown read no subclass state.
     */
    public BallotBrowser() {
        initialize();
    }

    private void initialize(){
        // Widgets must exist before the model is set on the table and this window is attached to
        // the search panel.
        initComponents();
        model = createTableModel();
        table.setModel(model);
        model.bindTo(table);
        // Registers this window as the panel's data source, so the panel can call back into
        // getFields, getValues, getFilters and getLabel.
        searchPanel.attach(this);
        // The location button is shown only when the current settings enable locations.
        locationButton.setVisible(AppContext.current.settings.isLocationEnabled());
        // Runs Basic's translation over the components, which still carry the literal texts set in
        // initComponents.
        Basic.translateAll(getComponents());
        pack();
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click only selects; the second click of a double-click opens the
                // ballot.
                if(e.getClickCount() < 2) return;
                openSelected();
            }
        });
    }
    
    /**
     * Creates every widget and lays them out with GroupLayout; the literal texts set here are
     * placeholders until translation and the first onApply replace them.
     */
    private void initComponents() {

        searchPanel = new QueryPanel();
        toolBar = new JToolBar();
        locationButton = new ActionButton();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        balanceLabel = new ValueLabel();
        totalLabel = new ValueLabel();
        loanLabel = new ValueLabel();
        countLabel = new ValueLabel();
        conditionLabel = new ConditionLabel();
        balanceCaptionLabel = new CaptionLabel();
        totalCaptionLabel = new CaptionLabel();
        loanCaptionLabel = new CaptionLabel();

        toolBar.setRollover(true);

        locationButton.setFocusable(false);
        locationButton.setHorizontalTextPosition(SwingConstants.CENTER);
        locationButton.setText("location");
        locationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        locationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onLocationClick(evt);
            }
        });
        toolBar.add(locationButton);

        scrollPane.setViewportView(table);

        // The value labels show these literals until onApply writes the count and the rounded
        // sums.
        balanceLabel.setText("balance");

        totalLabel.setText("total");

        loanLabel.setText("loan");

        countLabel.setText("count");

        conditionLabel.setText("condition");

        balanceCaptionLabel.setText("balance:");

        totalCaptionLabel.setText("total:");

        loanCaptionLabel.setText("loan:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the search panel sits at the left of the top row and the toolbar at the
        // right, with the table below. A bottom row holds the count, the 500-px-wide condition
        // label, and the loan, total and balance caption/value pairs, which a stretchable gap
        // pushes to the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(searchPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 459, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(countLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(loanCaptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(loanLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(totalCaptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(balanceCaptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(balanceLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the top row (toolbar fixed at 35 px high) sits above the table, which
        // prefers 500 px and takes any extra height, and the bottom labels are aligned on their
        // baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(searchPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(balanceLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(loanLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(countLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(balanceCaptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalCaptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(loanCaptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Sizes the frame now; initialize packs again after translation may have changed text
        // widths.
        pack();
    }

    /**
     * Lets the user pick a new Ubicacion for the selected ballot from the current branch's list,
     * applies it through LocationChange and reloads the list. Any AppException from the lookup or
     * the change is shown in a message dialog.
     */
    private void onLocationClick(ActionEvent evt) {
        try {
            // getSelectedRow returns -1 when nothing is selected, so the user is asked to pick a
            // row first.
            if(table.getSelectedRow() < 0){
                JOptionPane.showMessageDialog(rootPane,Message.TEXT.translate("select document"));
                return;
            }
            // The view row index is used directly as the model index, so the table's row order
            // must match the model's.
            Boleta b = (Boleta)model.getItem(table.getSelectedRow());
            List l = Ubicacion.findByBranch(AppContext.current.branch);
            // Each location becomes an option button labelled by its toString, and the ballot's
            // current location is the initial choice. The call returns the chosen index into l, or
            // -1 (CLOSED_OPTION) when the dialog is closed.
            int i = JOptionPane.showOptionDialog(rootPane,
                    Message.TEXT.translate("ballot")+" "+b.getFolio(),
                    Message.TEXT.translate("location"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    frameIcon,
                    l.toArray(),
                    b.getLocation());
            if(i < 0) return;
            new LocationChange(b, AppContext.current).apply((Ubicacion) l.get(i));
            // Reloads so the list reflects the new location.
            onApply();
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }
    
    /**
     * Reloads the table from Boleta.find with the panel's built filter and recomputes the three
     * sums in the same pass. Example: two ballots with loans 100 and 250.5, amounts due 120 and
     * 300, and paid 20 and 0 give a loan label of 350.50 and a balance of 100 + 300 = 400.00.
     */
    @Override
    public void onApply() {
        try {
            // Clearing the model and zeroing the sums first keeps a reload from adding onto the
            // previous results.
            model.clear();
            totalLoan = BigDecimal.ZERO;
            total = BigDecimal.ZERO;
            balance = BigDecimal.ZERO;
            // The double cast through a raw List lets the untyped find result be iterated as
            // Boleta; every element must be a Boleta.
            for (Boleta b : (List<Boleta>) (List) Boleta.find(searchPanel.buildFilter())) {
                totalLoan = totalLoan.add(b.getLoan());
                total = total.add(b.getTotal());
                // Per-ballot balance is amount due minus amount paid, the same value
                // BallotTableModel shows in its balance column.
                balance = balance.add(b.getAmountDue().subtract(b.getAmountPaid()));
                model.addItem(b);
            }
            // Tells the table that the whole model changed, so it redraws all rows.
            table.tableChanged(new TableModelEvent(model));
            countLabel.setText("" + model.getItemCount());
            // HALF_UP scaling to two decimals applies only to the display; the sums keep full
            // precision. For example, 10.005 shows as 10.01.
            loanLabel.setText(totalLoan.setScale(2, RoundingMode.HALF_UP).toString());
            totalLabel.setText(total.setScale(2, RoundingMode.HALF_UP).toString());
            balanceLabel.setText(balance.setScale(2, RoundingMode.HALF_UP).toString());
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * The base view offers status and folio as user-selectable filter fields.
     */
    @Override
    public List<FilterField> getFields() {
        List<FilterField> lffc = new ArrayList<>();
        lffc.add(new FilterField(String.class, "A.estatus", 
                Basic.TEXT.translate("status")));
        lffc.add(new FilterField(Integer.class, "A.folio", Basic.TEXT.translate("folio")));
        return lffc;
    }

    /**
     * Returns the fixed status choices for Id 0 and an empty list for any other Id. Each ComboItem
     * pairs the stored status key with its translated label, and the Arrays.asList result is
     * fixed-size.
     */
    @Override
    public List<ComboItem> getValues(int Id) {
        List<ComboItem> lci = new ArrayList<>();
        switch(Id){
            case 0 :
                return Arrays.asList(
                        new ComboItem("in force", Inside.TEXT.translate("in force")),
                        new ComboItem("countersigned", Inside.TEXT.translate("countersigned")),
                        new ComboItem("alienated", Inside.TEXT.translate("alienated")),
                        new ComboItem("paid", Inside.TEXT.translate("paid")),
                        new ComboItem("separate", Inside.TEXT.translate("separate")),
                        new ComboItem("sold", Inside.TEXT.translate("sold")),
                        new ComboItem("canceled", Inside.TEXT.translate("canceled")));
        }
        return lci;
    }

    /**
     * Builds the conditions added to every query: ballot date between the panel's from and to
     * dates, branch equal to the current branch, then the subclass's default and extra conditions.
     */
    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> l = new ArrayList<>();
        // Each date ComboItem holds the Date as its value and its dd/MM/yyyy text as its label.
        l.add(new FilterCondition(
                new FilterField(false, Date.class, "A.fecha", Basic.TEXT.translate("date")), 
                    "between", 
                    new ComboItem(searchPanel.getFromDate(),new SimpleDateFormat("dd/MM/yyyy").format(searchPanel.getFromDate())),
                    new ComboItem(searchPanel.getToDate(),new SimpleDateFormat("dd/MM/yyyy").format(searchPanel.getToDate()))));
        l.add(new FilterCondition(
                new FilterField(false, Integer.class,"A.sucursal_id", Basic.TEXT.translate("branch")),
                   "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
        // Each factory is called once for the null check and again for the value that is added; an
        // override that returns null drops its condition.
        if(createDefaultFilter() != null) l.add(createDefaultFilter());
        if(createExtraFilter() != null) l.add(createExtraFilter());
        return l;
    }

    /**
     * No option panel is supplied for any field.
     */
    @Override
    public CellInfo getOptionPanel(int Id) {
        return null;
    }

    /**
     * Hands the caller the bottom-row condition label.
     */
    @Override
    public ConditionLabel getLabel() {
        return conditionLabel;
    }
    
    /**
     * Opens the selected ballot in a BallotDialog and then reloads. The reload runs as soon as
     * setVisible returns, so it reflects edits made in the dialog only when that dialog is modal.
     */
    private void openSelected(){
        Boleta b = (Boleta)model.getItem(table.getSelectedRow());
        new BallotDialog(b).setVisible(true);
        onApply();
    }
    /**
     * Called once from initialize; the phone-column views override it.
     */
    protected BaseTableModel createTableModel(){
        return new BallotTableModel();
    }
    /**
     * By default the base view shows only "in force" ballots; this condition uses the FilterField
     * constructor without the leading false argument that the subclass versions pass.
     */
    protected FilterCondition createDefaultFilter(){
        return new FilterCondition(
                new FilterField (String.class, "A.estatus", Basic.TEXT.translate("status")),
                "=",
                new ComboItem("in force", Inside.TEXT.translate("in force")));
    }
    /**
     * No extra condition by default; getFilters skips a null.
     */
    protected FilterCondition createExtraFilter(){
        return null;
    }
}
