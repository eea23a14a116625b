/*
 * Lets the user pick the products for a wall estimate and list its measures, then hands them back
 * as a Wall. Eight product search fields, a covered-area spinner and a table of measures backed by
 * an ItemDetailTableModel hold the state. The table is filled through MeasureDialog, which opens
 * from the add button or from a double-click on column 7; a double-click on column 0 deletes a
 * row. The dialog starts empty or is loaded from an existing Wall, sets the inherited accepted
 * flag only when confirm passes, and getEstimate then reads every field into a new Wall. Choosing
 * a product in one field moves focus to the next in a fixed cycle.
 */
package com.fenvolio.bspos.quote;

import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.propsbs.error.DataException;
import com.fenvolio.propsbs.estimate.Wall;
import com.fenvolio.propsbs.quote.Measure;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**
 * Implements ProductEntryListener so the search fields can report back to it; onProductConfirmed
 * is empty and onIdEntered throws, so only onProductChanged acts.
 */
public class MaterialsDialog extends BaseDialog implements ProductEntryListener{

    /**
     * Holds the measure rows shown in materialsTable; getEstimate passes its item list into the
     * new Wall and confirm requires it to be non-empty.
     */
    private ItemDetailTableModel estimateModel;
    /**
     * Wall given to the loading constructor and read only by loadEstimate; it stays null for the
     * no-argument constructor, which never calls loadEstimate.
     */
    private Wall estimate;
    
    private ActionButton2 acceptButton;
    private ActionButton2 addButton;
    private ProductSearch canalField;
    private ProductSearch cornerbackField;
    private SpinnerField coveredAreaSpinner;
    private CashCutTable materialsTable;
    private ProductSearch drywallField;
    private ProductSearch drywallScrewField;
    private ProductSearch frameScrewField;
    private JScrollPane tableScroll;
    private JToolBar toolBar;
    private JToolBar addToolBar;
    private ProductSearch joinTapeField;
    private ProductSearch jointCompoundField;
    private CaptionLabel2 coveredAreaLabel;
    private CaptionLabel2 joinTapeLabel;
    private CaptionLabel2 jointCompoundLabel;
    private CaptionLabel2 cornerbackLabel;
    private CaptionLabel2 drywallLabel;
    private CaptionLabel2 frameScrewLabel;
    private CaptionLabel2 pylonLabel;
    private CaptionLabel2 canalLabel;
    private CaptionLabel2 drywallScrewLabel;
    private ProductSearch pylonField;

    /**
     * Starts an empty dialog with no products, the covered-area spinner at its initial 6 and no
     * measures.
     */
    public MaterialsDialog() {
        super();
        this.estimate=null;
        initUi();
    }

    /**
     * Opens the dialog on an existing wall; initUi must run first because loadEstimate writes into
     * the fields and the model it creates.
     */
    public MaterialsDialog(Wall c) {
        super();
        this.estimate=c;
        initUi();
        loadEstimate();
    }
    
    /**
     * Builds the widgets first, because setModel and attachTo both need materialsTable to exist.
     * Every product field then gets this dialog as its listener, so that picking a product drives
     * the focus cycle in onProductChanged.
     */
    private void initUi(){
        createComponents();
        estimateModel = new ItemDetailTableModel();
        materialsTable.setModel(estimateModel);
        estimateModel.attachTo(materialsTable);
        drywallField.setProductEntryListener(this);
        pylonField.setProductEntryListener(this);
        canalField.setProductEntryListener(this);
        frameScrewField.setProductEntryListener(this);
        drywallScrewField.setProductEntryListener(this);
        joinTapeField.setProductEntryListener(this);
        jointCompoundField.setProductEntryListener(this);
        cornerbackField.setProductEntryListener(this);
        // Only double-clicks act; the first click of the pair has already selected the cell whose
        // row and column editRow reads.
        materialsTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                if(me.getClickCount()<2) return;
                editRow();
            }
            
        });
        // Styling is applied before pack so the packed size reflects the styled components;
        // setLocationRelativeTo(null) then centres the dialog on the screen.
        Basic.applyStyle(this.getComponents());
        this.pack();
        this.setLocationRelativeTo(null);
    }
    
    /**
     * Creates every widget and lays them out with GroupLayout; product fields get details turned
     * off, and only the table, the spinner and the two buttons get further setup.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void createComponents() {

        toolBar = new JToolBar();
        acceptButton = new ActionButton2();
        drywallField = new ProductSearch();
        pylonField = new ProductSearch();
        canalField = new ProductSearch();
        frameScrewLabel = new CaptionLabel2();
        frameScrewField = new ProductSearch();
        drywallScrewLabel = new CaptionLabel2();
        joinTapeLabel = new CaptionLabel2();
        jointCompoundLabel = new CaptionLabel2();
        drywallScrewField = new ProductSearch();
        joinTapeField = new ProductSearch();
        jointCompoundField = new ProductSearch();
        drywallLabel = new CaptionLabel2();
        pylonLabel = new CaptionLabel2();
        canalLabel = new CaptionLabel2();
        tableScroll = new JScrollPane();
        materialsTable = new CashCutTable();
        addToolBar = new JToolBar();
        addButton = new ActionButton2();
        cornerbackLabel = new CaptionLabel2();
        cornerbackField = new ProductSearch();
        coveredAreaLabel = new CaptionLabel2();
        coveredAreaSpinner = new SpinnerField();

        // Closing through the window frame disposes the dialog without passing through confirm, so
        // accepted is never set on that path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        acceptButton.setText("accept");
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        drywallField.setShowDetails(false);

        pylonField.setShowDetails(false);

        canalField.setShowDetails(false);

        frameScrewLabel.setText("frame screw:");

        frameScrewField.setShowDetails(false);

        drywallScrewLabel.setText("drywall screw:");

        joinTapeLabel.setText("join tape:");

        jointCompoundLabel.setText("joint compound:");

        drywallScrewField.setShowDetails(false);

        joinTapeField.setShowDetails(false);

        jointCompoundField.setShowDetails(false);

        drywallLabel.setText("drywall:");

        pylonLabel.setText("pylon:");

        canalLabel.setText("canal:");

        tableScroll.setViewportView(materialsTable);

        addToolBar.setRollover(true);

        addButton.setText("add");
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAdd(evt);
            }
        });
        addToolBar.add(addButton);

        cornerbackLabel.setText("cornerback:");

        coveredAreaLabel.setText("covered area:");

        // Covered area runs from 1 to 30 in steps of 1, starting at 6; the int arguments make the
        // model hold Integer values, which getEstimate casts directly.
        coveredAreaSpinner.setModel(new SpinnerNumberModel(6, 1, 30, 1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the add toolbar sits at the left and the accept toolbar is pushed to the
        // right edge by a stretchable gap. Below them the table spans the width (preferred 666),
        // and a right-aligned column of labels faces a column of stretching fields. The
        // covered-area label and spinner share the joint compound row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(addToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(tableScroll, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 666, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(frameScrewLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(drywallScrewLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(joinTapeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jointCompoundLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(drywallLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(pylonLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(canalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(cornerbackLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(drywallField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(canalField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(frameScrewField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(pylonField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(drywallScrewField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(joinTapeField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(cornerbackField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jointCompoundField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGap(18, 18, 18)
                                        .addComponent(coveredAreaLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(coveredAreaSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                        .addContainerGap())))
        );
        // Vertically, both toolbars are 35 high and the table is fixed at 212. Each label sits
        // centred against its field in its own row, in the same order as the focus cycle in
        // onProductChanged.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(addToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(drywallLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(drywallField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(pylonLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pylonField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(canalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(canalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(frameScrewLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(frameScrewField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(drywallScrewLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(drywallScrewField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(joinTapeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(joinTapeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jointCompoundLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jointCompoundField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(coveredAreaLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(coveredAreaSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(cornerbackField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cornerbackLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>                        

    /**
     * Accept button handler; all the checks live in confirm.
     */
    private void onAccept(ActionEvent evt) {                                          
        this.confirm();
    }                                         

    /**
     * Opens a blank MeasureDialog and reads its result as soon as setVisible returns; a dialog
     * closed without accepting leaves the table untouched.
     */
    private void onAdd(ActionEvent evt) {
        MeasureDialog add = new MeasureDialog();
        add.setVisible(true);
        if(add.isAccepted()){
            estimateModel.addItem(add.getMeasure());
            // Calls tableChanged on the table directly with a whole-table event, so the new row is
            // drawn.
            materialsTable.tableChanged(new TableModelEvent(estimateModel));
        }
    }                                         

    /**
     * Keeps the dialog open, with no message, until at least one measure exists and a drywall
     * screw product is chosen; the other seven product fields may still be empty.
     */
    protected void confirm() {
        if(estimateModel.getItems().isEmpty() || drywallScrewField.getProduct()==null) return;
        try {
            // Pushes typed but uncommitted spinner text into its value before getEstimate reads
            // it; a ParseException is caught, and the dialog still closes as accepted.
            coveredAreaSpinner.commitEdit();
        } catch (ParseException ex) {
        }
        // accepted is set before dispose, so it already reads true when a caller checks it after
        // the dialog closes.
        accepted = true;
        this.dispose();
    }

    /**
     * Returns the Basic.texts entry under the key "new", whichever constructor built the dialog.
     */
    protected String getDialogTitle() {
        return Basic.texts.get("new");
    }

    /**
     * Builds a new Wall from what the widgets hold at the moment of the call. Confirm only
     * guarantees a drywall screw product and at least one measure, so any other empty field passes
     * whatever its getProduct returns. Covered area goes in before cornerback, unlike the order on
     * screen.
     */
    public Wall getEstimate() {
        return new Wall(drywallField.getProduct(),
                pylonField.getProduct(),
                canalField.getProduct(),
                frameScrewField.getProduct(), 
                drywallScrewField.getProduct(),
                joinTapeField.getProduct(), 
                jointCompoundField.getProduct(),
                (Integer) coveredAreaSpinner.getValue(),
                cornerbackField.getProduct(),
                estimateModel.getItems());
    }

    /**
     * After a product changes, moves focus to the next field in the order drywall, pylon, canal,
     * frame screw, drywall screw, join tape, joint compound, cornerback, and from cornerback back
     * to drywall. The input field that still has focus identifies the source. The else-if chain
     * makes at most one move, and none when no field in the chain has focus.
     */
    @Override
    public void onProductChanged() {
        if(drywallField.getInputField().hasFocus()) pylonField.getInputField().requestFocusInWindow();
        else if(pylonField.getInputField().hasFocus()) canalField.getInputField().requestFocusInWindow();
        else if(canalField.getInputField().hasFocus()) frameScrewField.getInputField().requestFocusInWindow();
        else if(frameScrewField.getInputField().hasFocus()) drywallScrewField.getInputField().requestFocusInWindow();
        else if(drywallScrewField.getInputField().hasFocus()) joinTapeField.getInputField().requestFocusInWindow();
        else if(joinTapeField.getInputField().hasFocus()) jointCompoundField.getInputField().requestFocusInWindow();
        else if(jointCompoundField.getInputField().hasFocus()) cornerbackField.getInputField().requestFocusInWindow();
        else if(cornerbackField.getInputField().hasFocus()) drywallField.getInputField().requestFocusInWindow();
    }

    /**
     * Left empty: confirming a product needs no action here.
     */
    @Override
    public void onProductConfirmed() {
        
    }
    
    /**
     * Acts on the double-clicked cell: the selected row picks the measure, and the selected column
     * picks the action.
     */
    private void editRow(){
        int col = materialsTable.getSelectedColumn();
        int row = materialsTable.getSelectedRow();
        // A row of -1 means nothing is selected; the user is asked to pick a row, and nothing else
        // happens.
        if(row<0){
            JOptionPane.showMessageDialog(this, Message.texts.get("select row"));
            return;
        }
        // column 0 removes the row, column 7 reopens the measure for editing
        switch(col){
            case 0:
                estimateModel.removeItem(row);
                break;
            case 7:
                // Rows come from MeasureDialog results and from Wall.getMeasures, and are cast
                // back to Measure so the edit dialog can start from the current values.
                Measure measure = (Measure) estimateModel.getItem(row);
                MeasureDialog measureDialog = new MeasureDialog(measure);
                measureDialog.setVisible(true);
                // The row is replaced only if the edit dialog is accepted; closing it any other
                // way keeps the old measure.
                if(measureDialog.isAccepted()) estimateModel.updateRow(row, measureDialog.getMeasure());
                break;
            // Any other column does nothing, but the table is still refreshed below.
            default:
                
        }
        // A whole-table event covers both a removed row and a replaced one.
        materialsTable.tableChanged(new TableModelEvent(estimateModel));
    }
    
    /**
     * Copies each product, the covered area and the measures from the wall into the widgets, in
     * that order. A DataException at any step skips the remaining steps, so the widgets after the
     * failing one keep their empty defaults. The error is then shown over the dialog's root pane.
     */
    private void loadEstimate(){
        try {
            drywallField.setProduct(estimate.getDrywall());
            pylonField.setProduct(estimate.getPylon());
            canalField.setProduct(estimate.getCanal());
            frameScrewField.setProduct(estimate.getFrameScrew());
            drywallScrewField.setProduct(estimate.getDrywallScrew());
            joinTapeField.setProduct(estimate.getJoinTape());
            jointCompoundField.setProduct(estimate.getJointCompound());
            coveredAreaSpinner.setValue(estimate.getCoveredArea());
            cornerbackField.setProduct(estimate.getCornerback());
            // After the model's items are replaced, the table is refreshed by hand on the next
            // line.
            estimateModel.setItems(estimate.getMeasures());
            materialsTable.tableChanged(new TableModelEvent(estimateModel));
        } catch (DataException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Any caller that reports an entered id to this dialog gets an UnsupportedOperationException.
     */
    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
