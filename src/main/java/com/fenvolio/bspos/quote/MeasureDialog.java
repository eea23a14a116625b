/*
 * Shows a Swing dialog where the user enters one measure (height, width, quantity, pylon
 * separation, trim level, double face, corners and doors) and builds a Measure from those inputs.
 * Both constructors build the widgets through initUi; the constructor that takes a Measure then
 * copies its values into them. The accept button leads to confirm, which closes the dialog only
 * when height and width are filled in. The caller then calls getMeasure, which reads the widgets
 * again into a new Measure. Pylon separation moves between a combo index and a double: index 0 is
 * 0.61, and any other index is 0.405.
 */
package com.fenvolio.bspos.quote;

import com.fenvolio.propsbs.quote.Measure;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class MeasureDialog extends BaseDialog{

    /**
     * Set only by the Measure constructor and read only by loadMeasure. It stays null for the
     * no-argument constructor. getMeasure never reads or changes it and always builds a new
     * Measure from the widgets.
     */
    private Measure measure;
    
    private ActionButton acceptButton;
    private SpinnerField trimLevelSpinner;
    private SpinnerField doorsSpinner;
    private CheckBox doubleFaceBox;
    private NumericField heightField;
    private JToolBar toolBar;
    private CaptionLabel2 heightLabel;
    private CaptionLabel2 widthLabel;
    private CaptionLabel2 trimLevelLabel;
    private CaptionLabel2 quantityLabel;
    private CaptionLabel2 pylonSeparationLabel;
    private CaptionLabel2 cornersLabel;
    private CaptionLabel2 doorsLabel;
    private ComboBox pylonSeparationBox;
    private SpinnerField cornersSpinner;
    private SpinnerField quantitySpinner;
    private NumericField widthField;

    /**
     * Leaves every widget at the defaults set in createComponents: quantity 1, trim level 0,
     * corners 1, doors 0, and combo index 0.
     */
    public MeasureDialog() {
        super();
        initUi();
    }

    /**
     * loadMeasure must come after initUi because it writes into widgets that createComponents
     * creates. Calling it first would hit null fields.
     */
    public MeasureDialog(Measure e) {
        super();
        this.measure = e;
        initUi();
        loadMeasure();
    }
    
    /**
     * Styling comes after the components exist so that it reaches them. pack runs again after
     * styling because styling can change preferred sizes. The window is then centred on screen,
     * because the location argument is null, using the packed size. finishSetup runs last, once
     * the dialog has its final size and position.
     */
    private void initUi(){
        createComponents();
        Basic.applyStyle(this.getComponents());
        this.pack();
        this.setLocationRelativeTo(null);
        finishSetup();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void createComponents() {

        heightLabel = new CaptionLabel2();
        widthLabel = new CaptionLabel2();
        trimLevelLabel = new CaptionLabel2();
        doubleFaceBox = new CheckBox();
        quantityLabel = new CaptionLabel2();
        quantitySpinner = new SpinnerField();
        heightField = new NumericField();
        widthField = new NumericField();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        pylonSeparationLabel = new CaptionLabel2();
        pylonSeparationBox = new ComboBox();
        trimLevelSpinner = new SpinnerField();
        cornersLabel = new CaptionLabel2();
        cornersSpinner = new SpinnerField();
        doorsLabel = new CaptionLabel2();
        doorsSpinner = new SpinnerField();

        // Closing the window with the title-bar button disposes it without going through confirm,
        // so the accepted flag is not set on that path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        heightLabel.setText("height:");

        widthLabel.setText("width:");

        trimLevelLabel.setText("trim level:");

        doubleFaceBox.setText("double face");

        quantityLabel.setText("quantity:");

        // Quantity runs from 1 to 10 in steps of 1 and starts at 1.
        quantitySpinner.setModel(new SpinnerNumberModel(1, 1, 10, 1));

        heightField.setText("numericFieldC1");

        widthField.setText("numericFieldC2");

        toolBar.setRollover(true);

        acceptButton.setText("accept");
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The accept button is the only control that calls confirm.
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        pylonSeparationLabel.setText("pylon separation:");

        // Index 0 shows "6" and index 1 shows "3". getMeasure and loadMeasure work from the index,
        // not from these labels, so reordering the entries changes the meaning of each choice.
        pylonSeparationBox.setModel(new DefaultComboBoxModel<>(new String[] { "6", "3" }));

        // Trim level runs from 0 to 4 and starts at 0.
        trimLevelSpinner.setModel(new SpinnerNumberModel(0, 0, 4, 1));

        cornersLabel.setText("corners:");

        // Corners has a minimum of 1 and no upper bound, because the maximum is null.
        cornersSpinner.setModel(new SpinnerNumberModel(1, 1, null, 1));

        doorsLabel.setText("doors:");

        // Doors runs from 0 to 5 and starts at 0.
        doorsSpinner.setModel(new SpinnerNumberModel(0, 0, 5, 1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Across the dialog, the toolbar sits at the right edge, with two label-and-field columns
        // below it separated by 18 px and a 24 px margin on each side. Labels align to the right
        // against their fields, and the height and width fields prefer 140 px.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(heightLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(trimLevelLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cornersLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(heightField, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                    .addComponent(cornersSpinner, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(quantitySpinner, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(trimLevelSpinner, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(doubleFaceBox, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(pylonSeparationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(widthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(doorsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(widthField, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                            .addComponent(pylonSeparationBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(doorsSpinner, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addGap(24, 24, 24))
        );
        // From top to bottom: the toolbar, fixed at 35 px tall, then four centred rows: height
        // with width, quantity with pylon separation, trim level with double face, and corners
        // with doors.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(heightLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(heightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(widthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(widthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pylonSeparationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pylonSeparationBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(quantitySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(trimLevelLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(trimLevelSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(doubleFaceBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(cornersSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cornersLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(doorsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(doorsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
        );

        // Sizes the dialog before styling. initUi packs it again after styling.
        pack();
    }// </editor-fold>                        

    private void onAccept(ActionEvent evt) {                                          
        this.confirm();
    }                                         
    
    /**
     * Returns without closing while height or width is empty, so the dialog stays open for
     * correction. commitEdit pushes the spinners' typed text into their models so that getValue
     * sees it. If one text does not parse, the commits after it in this block are skipped and
     * those spinners keep their previous model values. The dialog still closes in that case.
     */
    protected void confirm(){
        if(heightField.isEmptyValue() || widthField.isEmptyValue()) return;
        try {
            cornersSpinner.commitEdit();
            quantitySpinner.commitEdit();
            trimLevelSpinner.commitEdit();
            doorsSpinner.commitEdit();
        } catch (ParseException ex) {
        }
        // Sets the accepted flag inherited from BaseDialog before disposing, so code that runs
        // after the dialog closes can tell accept apart from a window close.
        accepted = true;
        this.dispose();
    }

    /**
     * Uses the "new measure" text key, including when the dialog was opened with an existing
     * Measure.
     */
    protected String getDialogTitle() {
        return Basic.texts.get("new measure");
    }

    /**
     * Reads the live widget state on each call, so it reflects edits whether or not confirm ran.
     * For example, choosing "3" (index 1) gives a pylon value of 0.405. The Integer casts hold
     * because every spinner model was built from int arguments, so its values are Integers.
     */
    public Measure getMeasure() {
        double pylon;
        if(pylonSeparationBox.getSelectedIndex()==0) pylon = 0.61;
        else pylon = 0.405;
        return new Measure(doubleFaceBox.isSelected(),
                heightField.getDecimalValue().doubleValue(),
                widthField.getDecimalValue().doubleValue(),
                (Integer) cornersSpinner.getValue(),
                (Integer) quantitySpinner.getValue(),
                pylon, (Integer) trimLevelSpinner.getValue(),
                (Integer) doorsSpinner.getValue());
    }

    /**
     * Each double becomes an exact BigDecimal and is then rounded to two decimals with HALF_UP.
     * For example, 2.125, which a double holds exactly, shows as 2.13.
     */
    private void loadMeasure() {
        heightField.setDecimalValue(new BigDecimal(measure.getHeight()).
                setScale(2, RoundingMode.HALF_UP));
        widthField.setDecimalValue(new BigDecimal(measure.getWidth()).
                setScale(2, RoundingMode.HALF_UP));
        cornersSpinner.setValue(measure.getCorners());
        // Uses an exact equality test against 0.61. Any other stored value, 0.405 included,
        // selects index 1. A value written by getMeasure maps back to the same index because
        // getMeasure stores this same literal.
        if(measure.getPylonSeparation()==0.61) pylonSeparationBox.setSelectedIndex(0);
        else pylonSeparationBox.setSelectedIndex(1);
        quantitySpinner.setValue(measure.getQuantity());
        doubleFaceBox.setSelected(measure.isDoubleFace());
        trimLevelSpinner.setValue(measure.getTrimLevel());
        doorsSpinner.setValue(measure.getDoors());
    }

}
