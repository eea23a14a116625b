/*
 * Shows one layaway record read-only: header fields, a table of its detail lines and their summed
 * total. The constructor stores the record and runs setUp, which builds the widgets, attaches the
 * detail table model, wires a double-click handler and calls loadData to fill everything from the
 * record. Double-clicking the second column of a row shows that line's observation in a message
 * box. The toolbar button opens a separate payments frame for the same record. The dialog has no
 * confirm behaviour of its own.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.persist.ApartadoDet;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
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
 * All widget fields are created in buildComponents, so no method may touch them before it has run.
 */
public class ApartadoDetailDialog extends BaseDialog {
    /**
     * Created in setUp only after buildComponents, because the table it is attached to does not
     * exist before then.
     */
    private LayawayDetailModel detailModel;
    /**
     * The record every label, the total and the payments frame are read from; it is set once in
     * the constructor and never replaced.
     */
    private Apartado apartado;
    private TextLabel clientValue;
    private ActionButton compostButton;
    private TextLabel dateValue;
    private CashCutTable detailTable;
    private TextLabel expiresValue;
    private TextLabel idValue;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    private CaptionLabel2 idLabel;
    private CaptionLabel2 clientLabel;
    private CaptionLabel2 userLabel;
    private CaptionLabel2 observationLabel;
    private CaptionLabel2 dateLabel;
    private CaptionLabel2 expiresLabel;
    private CaptionLabel2 statusLabel;
    private TextLabel observationValue;
    private TextLabel statusValue;
    private ValueLabel totalLabel;
    private TextLabel userValue;
    

    /**
     * setUp reads the record at once through loadData, so the record and its client, user, dates
     * and detail list must be populated before construction.
     */
    public ApartadoDetailDialog(Apartado apartado) {
        this.apartado=apartado;
        setUp();
    }
    
    /**
     * Order matters here: the table must exist before the model is set on it, columns are
     * configured only after setModel, and loadData runs last so the model and labels are in place.
     * The dialog is centred using the size from the pack inside buildComponents. The final pack
     * then resizes it to fit the loaded texts while keeping the top-left corner where centring put
     * it.
     */
    private void setUp() {
        
        this.buildComponents();
        
        detailModel = new LayawayDetailModel();
        detailTable.setModel(detailModel);
        // Column setup goes through the model after it is installed, so it applies to this table's
        // column model rather than a default one.
        detailModel.configureColumns(detailTable);
        
        Basic.translate(this.getComponents());
        this.setLocationRelativeTo(null);
        
        detailTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Single clicks only move the selection. The detail action fires from the second
                // click on, so a triple click fires it again.
                if(e.getClickCount() < 2) return;
                openSelectedDetail();
            }
        });
        
        loadData();
        
        this.pack();
    }

    /**
     * Left empty, so this dialog has no accept action.
     */
    @Override
    protected void confirm() {
    }

    @Override
    protected String getDialogTitle() {
        // The title is looked up under the "separate" key rather than written literally.
        return Basic.INSTANCE.get("separate");
    }

    /**
     * Creates every widget and lays it out with a GroupLayout, then packs. The literal texts given
     * to the value labels are placeholders that loadData overwrites.
     */
    private void buildComponents()
    {
        toolBar = new JToolBar();
        compostButton = new ActionButton();
        idLabel = new CaptionLabel2();
        clientLabel = new CaptionLabel2();
        userLabel = new CaptionLabel2();
        observationLabel = new CaptionLabel2();
        idValue = new TextLabel();
        clientValue = new TextLabel();
        userValue = new TextLabel();
        observationValue = new TextLabel();
        dateLabel = new CaptionLabel2();
        expiresLabel = new CaptionLabel2();
        statusLabel = new CaptionLabel2();
        dateValue = new TextLabel();
        expiresValue = new TextLabel();
        statusValue = new TextLabel();
        scrollPane = new JScrollPane();
        detailTable = new CashCutTable();
        totalLabel = new ValueLabel();

        // Closing disposes the dialog, so a new instance is needed to show it again.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        compostButton.setFocusable(false);
        compostButton.setHorizontalTextPosition(SwingConstants.CENTER);
        // The button text and the caption texts below are plain words set on the components before
        // Basic.translate is applied to the dialog's components in setUp.
        compostButton.setText("compost");
        compostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        compostButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCompostClicked(evt);
            }
        });
        toolBar.add(compostButton);

        idLabel.setText("id");

        clientLabel.setText("client:");

        userLabel.setText("user:");

        observationLabel.setText("observation:");

        idValue.setText("id");

        clientValue.setText("client");

        userValue.setText("user");

        observationValue.setText("observation");

        dateLabel.setText("date:");

        expiresLabel.setText("expires:");

        statusLabel.setText("status:");

        dateValue.setText("date");

        expiresValue.setText("expires");

        statusValue.setText("status");

        scrollPane.setViewportView(detailTable);

        totalLabel.setText("total");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout, left to right: right-aligned captions, then a column with idValue
        // over a block pairing each value with the caption of the second column, then the date,
        // expires and status values, and the toolbar pushed right by a stretchable gap. Below
        // these, the scroll pane spans the full width with a preferred width of 644 and can grow
        // without limit. The total label is pushed to the right edge by a zero-minimum gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(idLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(clientLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(userLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(observationLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(idValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(observationValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                        .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    ).addGroup(layout.createSequentialGroup()
                                        .addComponent(userValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                        .addComponent(expiresLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    ).addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(clientValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addGap(175, 175, 175)
                                        .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    )
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(dateValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(expiresValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(statusValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                )
                            )
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    )
                    .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, -1, 644, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    )
                )
                .addContainerGap())
        );
        // Vertical layout: the id row and the client/date row sit beside the toolbar, which is
        // fixed at 35 high. Then come the user/expires and observation/status rows, the table with
        // a preferred height of 331 that takes all extra height, and finally the total. Each text
        // row is baseline-aligned so captions and values line up.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(idValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(clientValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(dateValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        )
                    ).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(expiresLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(expiresValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(observationValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()
            )
        );

        this.pack();
    }

    /**
     * Each click builds and shows a new payments frame for the same record, so repeated clicks
     * open several frames.
     */
    private void onCompostClicked(ActionEvent evt)
    {
        LayawayPaymentsFrame paymentsFrame = new LayawayPaymentsFrame(apartado);
        paymentsFrame.setVisible(true);
    }

    /**
     * Copies the record's fields into the labels and fills the table. Client and user are shown
     * through their toString. Both dates use the day/month/year pattern, and the status code is
     * looked up in Inside before display.
     */
    private void loadData()
    {
        idValue.setText(apartado.getId().toString());
        clientValue.setText(apartado.getClient().toString());
        userValue.setText(apartado.getUser().toString());
        observationValue.setText(apartado.getObservation());
        dateValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(apartado.getDate()));
        expiresValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(apartado.getExpirationDate()));
        statusValue.setText(Inside.INSTANCE.get(apartado.getStatus()));

        // The total is summed from each detail's own total, not recomputed from quantity and
        // price. Every detail in the list is included, with no removed-line filter. For example,
        // details of 10.125 and 5 sum to 15.125, shown as 15.13 after HALF_UP rounding to two
        // places.
        BigDecimal total = BigDecimal.ZERO;
        // The double cast through the raw List is unchecked. An element of another type fails with
        // ClassCastException only when the loop reaches it.
        for (ApartadoDet ad : (List<ApartadoDet>) (List) apartado.getDetails()) {
            total = total.add(ad.getTotal());
        }
        totalLabel.setText(total.setScale(2, RoundingMode.HALF_UP).toString());

        // The model gets the same detail list that was just summed, so the table rows and the
        // total describe the same lines.
        detailModel.setRows(apartado.getDetails());
        // Tells the table directly that all of its data may have changed, so it repaints with the
        // new rows.
        detailTable.tableChanged(new TableModelEvent(detailModel));
    }

    /**
     * Works on the selected cell, which the preceding double click has just set. The selected row
     * is used as an index into the model's rows, and the selected column picks the action.
     */
    private void openSelectedDetail() {
        int columnIndex = detailTable.getSelectedColumn();
        int rowIndex = detailTable.getSelectedRow();
        
        ApartadoDet det = (ApartadoDet) detailModel.getRow(rowIndex);
        
        // Only column 1 has an action, showing the line's observation in a message dialog; double
        // clicks on any other column do nothing.
        switch (columnIndex) {
            case 1:
                JOptionPane.showMessageDialog(rootPane, det.getObservation());
                break;
            default:
                break;
        }
    }
}
