/*
 * Lets the user pick one partial withdrawal (RetiroParcial) from a table filtered by a date range.
 * The dialog registers itself as the data source of a QueryPanel. Applying the query calls
 * onApply, which loads the given user's withdrawals at the current branch between the panel's two
 * dates into a PartialTableModel. Accepting is passed to the base dialog only when a row is
 * selected, and callers then read the choice through getSelectedRetiro.
 */
package com.fenvolio.bspos.cashcut;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.propsbs.persist.RetiroParcial;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.HeaderLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

/**
 * Of the FilterDataSource methods, only onApply does any work here; the others return null.
 */
public class PartialCutDialog extends BaseDialog implements FilterDataSource{
    /**
     * Holds the rows shown in table. All of its rows are replaced on each onApply and read back by
     * row index in getSelectedRetiro.
     */
    private PartialTableModel retiroModel;
    /**
     * Withdrawals are searched for this user only, and the user stays the same for the dialog's
     * lifetime.
     */
    private final Usuario user;

    public PartialCutDialog(Usuario user) {
        super();
        this.user = user;
        initialize();
    }

    /**
     * Order matters: createComponents must run first because attach, setModel and applyTexts use
     * the components it builds, and the table must already show the model when configure receives
     * it.
     */
    private void initialize() {
        createComponents();
        // From here on, applying the query panel calls back into onApply.
        dateRangePanel.attach(this);
        retiroModel = new PartialTableModel();
        table.setModel(retiroModel);
        retiroModel.configure(table);
        Basic.applyTexts(getComponents());
        setLocationRelativeTo(null);
        pack();
    }

    private CashCutTable table;
    
    private JScrollPane scrollPane;
    
    private JToolBar toolBar;
    
    private QueryPanel dateRangePanel;
    
    private ActionButton acceptButton;
    
    
    private void createComponents() {

        dateRangePanel = new QueryPanel();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        scrollPane = new JScrollPane();
        table = new CashCutTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        scrollPane.setViewportView(table);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The date panel and the toolbar share the top row, with a stretchable gap between them;
        // the table's scroll pane spans the full width below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 64, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(scrollPane, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        // The top row is centred vertically, and the table gets a preferred height of 351 pixels,
        // with any extra height left as a gap below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 351, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void onAccept(ActionEvent evt) {
        accept();
    }

    protected void accept() {
        // getSelectedRow returns -1 when nothing is selected; then a message is shown and the base
        // accept is never reached.
        if(table.getSelectedRow()<0){
            JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("must select partial"));
            return;
        }
        super.accept();
    }
    
    protected String getWindowTitle() {
        return Basic.LABELS.translate("select cut");
    }
    
    @Override
    public void onApply() {
        try {
            // Replaces all rows with the withdrawals between the panel's from and to dates for the
            // stored user and the current branch.
            retiroModel.setRows(RetiroParcial.findBetween(dateRangePanel.getFromDate(), dateRangePanel.getToDate(),user, AppContext.current.branch));
            // A TableModelEvent built from the model alone tells the table that all row data
            // changed, so every row is redrawn.
            table.tableChanged(new TableModelEvent(retiroModel));
        } catch (AppException ex) {
            // On a query failure the error is shown and the table keeps its previous rows.
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public List<FilterField> getFields() {
        return null;
    }

    @Override
    public List<ComboItem> getValues(int idx) {
        return null;
    }

    @Override
    public List<FilterCondition> getFilters() {
        return null;
    }

    @Override
    public CellInfo getOptionPanel(int idx) {
        return null;
    }

    @Override
    public HeaderLabel getLabel() {
        return null;
    }

    /**
     * Returns the withdrawal at the table's selected row; meaningful once accept has passed its
     * selection check.
     */
    public RetiroParcial getSelectedRetiro() {
        return (RetiroParcial) retiroModel.getRow(table.getSelectedRow());
    }
}
