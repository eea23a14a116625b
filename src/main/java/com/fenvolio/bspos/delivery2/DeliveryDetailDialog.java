/*
 * A read-only dialog that shows one delivery: its id, date, delivered flag, delivering user and
 * branch, seller and seller branch, plus its product lines in a table. The constructor stores the
 * delivery and then builds the widgets. It attaches a DeliveryDetailTableModel to the table,
 * adjusts the labels, copies the delivery's values into the widgets and sizes and centers the
 * window. The placeholder texts set while building stay visible only when the delivery is null,
 * because fillFields then returns before writing anything.
 */
package com.fenvolio.bspos.delivery2;

import com.fenvolio.propsbs.persist.Entrega;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

/**
 * Dialogo que muestra informacion detallada de una entrega
 */
public class DeliveryDetailDialog extends BaseDialog 
{

    /** 
     * Crea un nuevo dialogo que muestra informacion detallada de la entrega
     * indicada como parametro
     * @param delivery 
     */
    public DeliveryDetailDialog(Entrega delivery) 
    {
        // The delivery must be stored before initComponents runs, because fillFields reads this
        // field during construction.
        this.delivery = delivery;
        initComponents();
    
    }
    
    
    /**
     * Inicializa el dialogo y llena los campos.
     */
    private void initComponents()
    {
        // Widgets must exist before the model is attached and before fillFields writes into them,
        // and detailModel must exist before fillFields calls setRows on it.
        createComponents();
        detailModel = new DeliveryDetailTableModel();
        detailTable.setModel(detailModel);
        // Called after setModel, so it acts on the table that now uses this model.
        detailModel.applyColumns(detailTable);
        
        // propaga el ajuste de etiquetas
        Basic.adjustLabels(this.getComponents());
        // Filling before pack lets pack compute preferred sizes from the real texts rather than
        // the placeholders.
        fillFields();
        pack();
        // A null argument centers the dialog on the screen.
        setLocationRelativeTo(null);
    }

    private void createComponents()
    {
        scrollPane = new JScrollPane();
        detailTable = new CashCutTable();
        idLabel = new CaptionLabel2();
        idValue = new TextLabel();
        deliverCheckBox = new CheckBox();
        deliverLabel = new CaptionLabel2();
        deliverValue = new TextLabel();
        branchLabel = new CaptionLabel2();
        branchValue = new TextLabel();
        dateValue = new TextLabel();
        sellerLabel = new CaptionLabel2();
        sellerBranchLabel = new CaptionLabel2();
        sellerValue = new TextLabel();
        sellerBranchValue = new TextLabel();

        // Closing disposes the dialog. showDetail creates a new instance for every detail view, so
        // nothing is reused after close.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Placing the table in a scroll pane shows its column headers and lets long detail lists
        // scroll.
        scrollPane.setViewportView(detailTable);

        idLabel.setText("id:");

        // Placeholder texts like this one are replaced by fillFields unless the delivery is null.
        idValue.setText("id");

        // The check box is display only. It is disabled so the delivered flag cannot be toggled
        // here, and its state comes from isDelivered.
        deliverCheckBox.setEnabled(false);
        deliverCheckBox.setText("deliver");

        deliverLabel.setText("deliver:");

        deliverValue.setText("deliver");

        branchLabel.setText("branch:");

        branchValue.setText("branch");

        dateValue.setText("date");

        sellerLabel.setText("seller:");

        sellerBranchLabel.setText("branch:");

        sellerValue.setText("seller");

        sellerBranchValue.setText("branch");

        // Horizontally, the top row holds idValue, dateValue and the check box, with idLabel in
        // its own trailing group. Below that, deliver and branch labels with their values sit
        // left, a stretchable gap follows, and the seller labels and values sit right. The scroll
        // pane spans the full width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(deliverLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(branchLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(deliverValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(branchValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(sellerLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(sellerBranchLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(sellerValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(sellerBranchValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(49, 49, 49)
                        .addComponent(idValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(dateValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(deliverCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                        .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(483, 483, 483)))
                .addContainerGap())
        );
        // Vertically the rows run id/date/checkbox, then deliver/seller, then branch/seller
        // branch, then the table. The scroll pane has a preferred height of 267 and no upper
        // limit, so it takes all extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(idValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(deliverCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(dateValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(sellerValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(deliverLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(deliverValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(sellerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(branchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(branchValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(sellerBranchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(sellerBranchValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 267, Short.MAX_VALUE)
                .addContainerGap())
        );

        // This first pack sizes from placeholder texts; initComponents packs again after
        // fillFields.
        pack();
    }                              

    /**
     * Left empty, since all content is loaded in the constructor.
     */
    protected void onOpen()
    {
    }

    protected String getDialogTitle()
    {
        // The title comes from the shared resource bundle under the key "deliver".
        return Basic.bundle.get("deliver");
    }
    
  // Pobla los campos con la informacion
    private void fillFields()
    {
        // With no delivery, the placeholders stay and the detail table keeps no rows.
        if (this.delivery == null)
        {
            return;
        }
        // The id, delivery branch, user and branch are dereferenced through toString, so each must
        // be non-null here.
        this.idValue.setText(this.delivery.getId().toString());
        // Shown as day/month/four-digit year followed by 24-hour time.
        this.dateValue.setText((new SimpleDateFormat("dd/MM/yyyy HH:mm")).format(this.delivery.getDate()));
        this.deliverCheckBox.setSelected(this.delivery.isDelivered());
        // String.valueOf is used, so a missing delivery user shows as the text "null" instead of
        // throwing.
        this.deliverValue.setText(String.valueOf(this.delivery.getDeliveryUser()));
        this.branchValue.setText(this.delivery.getDeliveryBranch().toString());
        this.sellerValue.setText(this.delivery.getUser().toString());
        this.sellerBranchValue.setText(this.delivery.getBranch().toString());
        // After replacing the rows, a TableModelEvent built from only the model tells the table
        // that all row data changed, so it requeries the row count and values.
        detailModel.setRows(this.delivery.getDetails());
        this.detailTable.tableChanged(new TableModelEvent(this.detailModel));
        
        return;
    }
    

    // modelo de la tabla de detalles
    private DeliveryDetailTableModel detailModel;
    /**
     * The delivery being shown; it may be null, in which case fillFields leaves the widgets
     * untouched.
     */
    private Entrega delivery;

    private TextLabel branchValue;
    private TextLabel dateValue;
    private CheckBox deliverCheckBox;
    private CaptionLabel2 deliverLabel;
    private TextLabel deliverValue;
    /**
     * Shows the delivery's product lines through detailModel.
     */
    private CashCutTable detailTable;
    private TextLabel idValue;
    private JScrollPane scrollPane;
    private CaptionLabel2 idLabel;
    private CaptionLabel2 branchLabel;
    private CaptionLabel2 sellerLabel;
    private CaptionLabel2 sellerBranchLabel;
    private TextLabel sellerBranchValue;
    private TextLabel sellerValue;
}
