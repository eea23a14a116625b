/*
 * Dialog showing one production detail line: the product name, its cost at two decimals, and a
 * table of the components it used. The constructor stores the ProduccionDet and then runs init.
 * init builds the Swing layout, binds a ProductionComponentTableModel, translates captions, packs
 * and centres the window, and only at the end loads data. The values are shown through labels and
 * the table; nothing here writes them back.
 */
package com.fenvolio.bspos.production;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ProduccionDet;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.math.RoundingMode;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

public class ProductionDetailFrame extends BaseDialog
{

    /**
     * Created in init after buildLayout, because detailTable must already exist to receive it.
     */
    private ProductionComponentTableModel detailModel;
    /**
     * Source of everything shown. It is set once in the constructor and read by loadData.
     */
    private ProduccionDet produccionDet;
    private TextLabel costValueLabel;
    private CashCutTable detailTable;
    private JScrollPane tableScrollPane;
    private CaptionLabel2 costLabel;
    private TextLabel productLabel;

    public ProductionDetailFrame(ProduccionDet prodDet) throws AppException
    {
        // Must be assigned before init, since loadData at the end of init dereferences it.
        produccionDet = prodDet;
        init();
    }

    private void init()
    {
        // The components are created here, so any later step that touches detailTable or the
        // labels has to follow this call.
        buildLayout();
        detailModel = new ProductionComponentTableModel();
        detailTable.setModel(detailModel);
        // Column order stays fixed, matching the index-based switch in
        // ProductionComponentTableModel.
        detailTable.getTableHeader().setReorderingAllowed(false);
        
        // Runs after every component exists but before loadData, so the product name and cost
        // written later are not passed through it.
        Basic.translateComponents(getComponents());
        pack();
        // Passing null centres the dialog on the screen.
        setLocationRelativeTo(null);
        loadData();
    }

    private void buildLayout()
    {

        productLabel = new TextLabel();
        costLabel = new CaptionLabel2();
        costValueLabel = new TextLabel();
        tableScrollPane = new JScrollPane();
        detailTable = new CashCutTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Placeholder texts; loadData overwrites the product and cost value labels, while
        // costLabel keeps its caption.
        productLabel.setText("product");
        costLabel.setText("cost:");
        costValueLabel.setText("cost");
        tableScrollPane.setViewportView(detailTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The top row holds the product name at the left, with the cost caption and value pushed
        // right by a stretchable gap. The table spans the full width below, defaulting to 509
        // pixels wide.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(costLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(costValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
                );
        // The three labels share a baseline, and the table is fixed at a preferred height of 292
        // pixels.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(costLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(costValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScrollPane, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        pack();
    }

    protected void save()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void loadData()
    {
        // Requires the detail to carry a product and a cost; both are dereferenced here.
        productLabel.setText(produccionDet.getProduct().getName());
        // Cost is shown at two decimals, rounded half up: 12.345 becomes 12.35, and 7 becomes
        // 7.00.
        costValueLabel.setText(produccionDet.getCost().setScale(2, RoundingMode.HALF_UP).toString());
        // Replaces the model's rows with this detail's component list.
        detailModel.setRows(produccionDet.getComponents());
        // A whole-table change event makes the table reread its row count and cells after setRows.
        detailTable.tableChanged(new TableModelEvent(detailModel));
    }

    /**
     * Title text comes from the resource bundle key "production detail".
     */
    protected String getWindowTitle()
    {
        return (Basic.bundle.getText("production detail"));
    }
}
