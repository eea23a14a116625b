/*
 * Shows one transfer request: its id, date, supplied date, branch, status and requester as labels,
 * and its detail lines in a table. The constructor stores the request. initComponents then builds
 * the layout, installs a ProductTableModel, packs, centers the dialog on screen and finally copies
 * the request into the fields with populateFields. With a null request, the placeholder texts set
 * in buildLayout stay in place. The base dialog takes its title from dialogTitle; onLoad does
 * nothing, since all filling happens during construction.
 */
package com.fenvolio.bspos.transfer2;

import com.fenvolio.propsbs.persist.TraspasoSolicitud;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ValueLabel2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

public class TransferRequestDialog extends BaseDialog {
    
    /**
     * Read by populateFields during construction; it may be null, in which case nothing is filled
     * in.
     */
    private final TraspasoSolicitud request;
    /**
     * Created after buildLayout, because the table it is set on does not exist before then.
     */
    private ProductTableModel detailModel;
    
    public TransferRequestDialog(TraspasoSolicitud request) {
        // Must be assigned before initComponents, since populateFields reads it at the end of that
        // call.
        this.request = request;
        initComponents();
    }
    
    private void initComponents() {
        buildLayout();
        detailModel = new ProductTableModel();
        itemTable.setModel(detailModel);
        Basic.translateAll(this.getComponents());
        // pack and centering run before populateFields, so the layout is sized to the placeholder
        // texts, not the request's values.
        pack();
        // Passing null centers the dialog on the screen rather than on a parent window.
        this.setLocationRelativeTo(null);
        populateFields();
    }

    
    /**
     * Creates all components with placeholder texts such as "id" and "status", which
     * populateFields overwrites when a request is given.
     */
    private void buildLayout() {

        idLabel = new CaptionLabel2();
        branchLabel = new CaptionLabel2();
        requestLabel = new CaptionLabel2();
        idValue = new ValueLabel2();
        branchValue = new ValueLabel2();
        requestValue = new ValueLabel2();
        itemScroll = new JScrollPane();
        itemTable = new CashCutTable();
        suppliedValue = new ValueLabel2();
        statusValue = new ValueLabel2();
        suppliedLabel = new CaptionLabel2();
        statusLabel = new CaptionLabel2();
        dateValue = new ValueLabel2();
        dateLabel = new CaptionLabel2();

        // Closing the window disposes the dialog instead of hiding it, so each request gets a new
        // dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        idLabel.setText("id:");

        branchLabel.setText("branch:");

        requestLabel.setText("request:");

        idValue.setText("id");

        branchValue.setText("branch");

        requestValue.setText("request");

        itemScroll.setViewportView(itemTable);

        suppliedValue.setText("supplied");

        statusValue.setText("status");

        suppliedLabel.setText("supplied:");

        statusLabel.setText("status:");

        dateValue.setText("date");

        dateLabel.setText("date:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Left block: the request, branch and id captions right-aligned next to their values. A
        // flexible gap pushes the date caption and value toward the middle, then after 31 px come
        // the status and supplied captions and values. The table spans the full width, preferred
        // 607 px.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(requestLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(branchLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(idLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(requestValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(branchValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(idValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(dateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dateValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(31, 31, 31)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(statusLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(suppliedLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(suppliedValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(statusValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(itemScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Three label rows (id with supplied and date, branch with status, then request), followed
        // by the table, which takes the remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(idLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(idValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(suppliedValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(suppliedLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(branchLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(branchValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(requestLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(requestValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(itemScroll)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Id, date, branch and requester are used without null checks, so a shown request must have
     * them set. Only the supplied date may be missing; it then shows as blank.
     */
    private void populateFields() {
        if(request == null) {
            return;
        }
        idValue.setText(request.getId().toString());
        // Dates are shown as two-digit day and month and a four-digit year, separated by slashes.
        dateValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(request.getDate()));
        if(request.getSuppliedDate() != null) {
            suppliedValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(request.getSuppliedDate()));
        } else {
            suppliedValue.setText("");
        }
        branchValue.setText(request.getBranch().toString());
        // The status string is shown as stored, without translation.
        statusValue.setText(request.getStatus());
        requestValue.setText(request.getRequester().toString());
        // The request's detail lines go straight to the table model, and the table is then told
        // that all rows changed.
        detailModel.setRows(request.getDetails());
        itemTable.tableChanged(new TableModelEvent(detailModel));
    }

    /**
     * Component fields, all assigned in buildLayout.
     */
    private CaptionLabel2 branchLabel;
    private ValueLabel2 branchValue;
    private CashCutTable itemTable;
    private JScrollPane itemScroll;
    private CaptionLabel2 dateLabel;
    private ValueLabel2 dateValue;
    private CaptionLabel2 idLabel;
    private ValueLabel2 idValue;
    private CaptionLabel2 requestLabel;
    private ValueLabel2 requestValue;
    private CaptionLabel2 statusLabel;
    private ValueLabel2 statusValue;
    private CaptionLabel2 suppliedLabel;
    private ValueLabel2 suppliedValue;
    @Override
    protected void onLoad() {

    }
    @Override
    protected String dialogTitle() {
        return Basic.texts.translate("request transfer");
    }
}
