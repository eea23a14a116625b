/*
 * Edits one Plazo in a Swing form: a name field and an active checkbox sit above two tabs, term
 * and commissions, which hold twenty-three value fields between them. Construction creates the
 * components and their GroupLayout layouts, then populate copies an existing Plazo into the
 * fields, or does nothing when there is none. save rejects an empty name, then passes every form
 * value by position to PlazoFactory.createOrUpdate, together with the current user, branch and
 * Plazo. It keeps the returned Plazo, which getEntity hands back. save, populate and getFocusOrder
 * walk the fields in one shared order, so a new field has to go into all three, as well as into
 * the layout and the declarations.
 */
package com.fenvolio.bspos.plazos;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.Plazo;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.form.FocusOrder;

/**
 * Keeps all its state in the plazo field and the component fields, and registers no listener. A
 * field therefore changes only through typing or populate, and save reads whatever each field
 * holds at the moment it is called.
 */
public class TermPanel extends javax.swing.JPanel
        implements FormPanel
{
    /**
     * The term being edited. It is null for a new term until a save succeeds, and after that it is
     * the Plazo returned by PlazoFactory. populate reads it, save passes it back as the last
     * argument, and getEntity returns it.
     */
    private Plazo plazo;

    /**
     * For a new term: plazo stays null, so the populate call inside init returns at once. The form
     * keeps its starting texts, with activeCheck selected.
     */
    public TermPanel()
    {
        init();
    }

    /**
     * For an existing term: plazo is assigned before init, so populate, which runs inside init,
     * finds it and fills the fields; with the two lines swapped the form would stay unfilled.
     * Passing null behaves like the no-argument constructor.
     */
    public TermPanel(Plazo plazo)
    {
        this.plazo = plazo;
        init();
    }

    /**
     * populate writes into the component fields, which are null until createComponents has created
     * them. createComponents must therefore run first; in the reverse order populate would throw
     * NullPointerException for any non-null plazo.
     */
    private void init()
    {
        createComponents();
        populate();
    }

    /**
     * Creates each component, sets its starting text, then lays out the term tab, the commissions
     * tab and the outer panel with GroupLayout. GroupLayout needs each component in both a
     * horizontal and a vertical group of its container, or it throws IllegalStateException when
     * laying out. A new field must therefore appear in both groups of its tab, besides save,
     * populate, getFocusOrder and the declarations.
     */
    private void createComponents()
    {
        // tabs receives termTab and then commissionsTab near the end of this method, and that call
        // order fixes which tab comes first. The outer layout then places tabs below the name row
        // and activeCheck.
        tabs = new javax.swing.JTabbedPane();
        termTab = new javax.swing.JPanel();
        // The NumericField components on both tabs are read with getNumber in save and filled with
        // setNumber in populate. Only the two day-count fields use a different component type.
        interestField = new com.fenvolio.propsui.components.NumericField();
        ivaField = new com.fenvolio.propsui.components.NumericField();
        // termDaysField and commercializationDaysField are IntegerField, so save reads them with
        // getInteger and populate fills them with setInteger. Changing either one to NumericField
        // means changing both of those calls for it.
        termDaysField = new com.fenvolio.propsui.components.IntegerField();
        commercializationDaysField = new com.fenvolio.propsui.components.IntegerField();
        commercialValueField = new com.fenvolio.propsui.components.NumericField();
        expensesField = new com.fenvolio.propsui.components.NumericField();
        expenseField = new com.fenvolio.propsui.components.NumericField();
        expenseIvaField = new com.fenvolio.propsui.components.NumericField();
        storageField = new com.fenvolio.propsui.components.NumericField();
        storageField2 = new com.fenvolio.propsui.components.NumericField();
        storageIvaField = new com.fenvolio.propsui.components.NumericField();
        interestArrearsField = new com.fenvolio.propsui.components.NumericField();
        interestArrearsField2 = new com.fenvolio.propsui.components.NumericField();
        // The three total cost fields are plain input fields like the rest. Nothing in this class
        // derives one from another or from the rates, and each is saved exactly as typed.
        totalAnnualCostField = new com.fenvolio.propsui.components.NumericField();
        totalMonthlyCostField = new com.fenvolio.propsui.components.NumericField();
        totalDailyCostField = new com.fenvolio.propsui.components.NumericField();
        annualInterestRateField = new com.fenvolio.propsui.components.NumericField();
        // Captions are tied to fields only by layout: a caption shares a row with a field because
        // both sit in the same BASELINE group of the vertical layout. No setLabelFor link is made,
        // so moving a caption means editing the layout groups.
        ivaLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        interestLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        termDaysLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        commercializationDaysLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        commercialValueLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        expensesLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        expenseLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        expenseIvaLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        ivaPercentLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        interestPercentLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        expensesPercentLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        expenseIvaPercentLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        storageLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        storageLabel2 = new com.fenvolio.propsui.components.CaptionLabel2();
        storageIvaLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        interestArrearsLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        interestArrearsLabel2 = new com.fenvolio.propsui.components.CaptionLabel2();
        totalAnnualCostLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        totalMonthlyCostLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        totalDailyCostLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        annualInterestRateLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        // percentLabel1 to percentLabel4 sit on the storage, storage iva, interest on arrears and
        // total monthly cost rows of the right column, where the vertical layout places them.
        percentLabel1 = new com.fenvolio.propsui.components.CaptionLabel2();
        percentLabel2 = new com.fenvolio.propsui.components.CaptionLabel2();
        percentLabel3 = new com.fenvolio.propsui.components.CaptionLabel2();
        percentLabel4 = new com.fenvolio.propsui.components.CaptionLabel2();
        // These four captions end the right column's last four rows: catLabel beside total annual
        // cost, cmtLabel beside total monthly cost, cdtLabel beside total daily cost and tiaLabel
        // beside annual interest rate. Their texts are shown as written.
        catLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        cmtLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        cdtLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        tiaLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        // commissionsTab holds the six fields created next. save passes their values after all the
        // term-tab values, and populate fills them last.
        commissionsTab = new javax.swing.JPanel();
        commissionStorageField = new com.fenvolio.propsui.components.NumericField();
        appraisalField = new com.fenvolio.propsui.components.NumericField();
        commercializationField = new com.fenvolio.propsui.components.NumericField();
        contractReplacementField = new com.fenvolio.propsui.components.NumericField();
        endeavorField = new com.fenvolio.propsui.components.NumericField();
        administrationField = new com.fenvolio.propsui.components.NumericField();
        // storageTabLabel is the first caption of the commissions tab and belongs to
        // commissionStorageField, not to the term tab's storage fields.
        storageTabLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        appraisalLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        commercializationLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        contractReplacementLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        endeavorLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        administrationLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        appraisalPercentLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        commercializationPercentLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        endeavorPercentLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        // commissionLabelA to commissionLabelF end the six commission rows in order, A on the
        // storage row through F on the administration row.
        commissionLabelA = new com.fenvolio.propsui.components.CaptionLabel2();
        commissionLabelB = new com.fenvolio.propsui.components.CaptionLabel2();
        commissionLabelC = new com.fenvolio.propsui.components.CaptionLabel2();
        commissionLabelD = new com.fenvolio.propsui.components.CaptionLabel2();
        commissionLabelE = new com.fenvolio.propsui.components.CaptionLabel2();
        commissionLabelF = new com.fenvolio.propsui.components.CaptionLabel2();
        // nameLabel is a CaptionLabel, not a CaptionLabel2 like the tab captions, and nameField is
        // a NameField. Both sit above the tabs, outside either tab.
        nameLabel = new com.fenvolio.propsui.components.CaptionLabel();
        nameField = new com.fenvolio.propsui.components.NameField();
        activeCheck = new com.fenvolio.propsui.components.CheckBox();

        // Starting texts for the fields. When a Plazo was given, populate sets every one of these
        // fields again from it; a panel for a new term shows these texts until the user types over
        // them.
        interestField.setText("numericFieldT1");

        ivaField.setText("numericFieldT2");

        termDaysField.setText("integerField1");

        commercializationDaysField.setText("integerField2");

        commercialValueField.setText("numericFieldT3");

        expensesField.setText("numericFieldT4");

        expenseField.setText("numericFieldT5");

        expenseIvaField.setText("numericFieldT6");

        storageField.setText("numericFieldT4");

        storageField2.setText("numericFieldT5");

        storageIvaField.setText("numericFieldT6");

        interestArrearsField.setText("numericFieldT10");

        interestArrearsField2.setText("numericFieldT11");

        totalAnnualCostField.setText("numericFieldT18");

        totalMonthlyCostField.setText("numericFieldT19");

        totalDailyCostField.setText("numericFieldT20");

        annualInterestRateField.setText("numericFieldT21");

        // Caption texts are literal strings, unlike the editor title, which TermEditor runs
        // through Basic.instance.translate.
        ivaLabel.setText("iva:");

        interestLabel.setText("interest:");

        termDaysLabel.setText("term days:");

        commercializationDaysLabel.setText("commercialization days:");

        commercialValueLabel.setText("comercial value:");

        expensesLabel.setText("expenses:");

        expenseLabel.setText("expense:");

        expenseIvaLabel.setText("expense iva:");

        // The four % captions of the left column follow the iva, interest, expenses and expense
        // iva fields, and the vertical layout puts each one in that field's row.
        ivaPercentLabel.setText("%");

        interestPercentLabel.setText("%");

        expensesPercentLabel.setText("%");

        expenseIvaPercentLabel.setText("%");

        // storageLabel and storageLabel2 carry the same text and differ only by the row they
        // share. storageLabel captions storageField, which populate fills from getStorage;
        // storageLabel2 captions storageField2, filled from getStorage2.
        storageLabel.setText("storage:");

        storageLabel2.setText("storage:");

        storageIvaLabel.setText("storage iva:");

        // The two interest on arrears captions also share one text. The first captions
        // interestArrearsField, filled from getInterestArrears; the second captions
        // interestArrearsField2, filled from getInterestArrears2.
        interestArrearsLabel.setText("interest on arrears:");

        interestArrearsLabel2.setText("interest on arrears:");

        totalAnnualCostLabel.setText("total annual cost:");

        totalMonthlyCostLabel.setText("total monthly cost:");

        totalDailyCostLabel.setText("total daily cost:");

        annualInterestRateLabel.setText("annual interest rate:");

        percentLabel1.setText("%");

        percentLabel2.setText("%");

        percentLabel3.setText("%");

        percentLabel4.setText("%");

        catLabel.setText("cat");

        cmtLabel.setText("cmt");

        cdtLabel.setText("cdt");

        tiaLabel.setText("tia");

        // The term tab's horizontal group is one left-to-right sequence of columns: right-aligned
        // left captions, left fields, left % captions, an 18-pixel gap, right captions, right
        // fields, then the right % and extra captions. The closing container gap may grow to
        // Short.MAX_VALUE, so extra width collects at the right edge instead of widening the
        // fields.
        javax.swing.GroupLayout termTabLayout = new javax.swing.GroupLayout(termTab);
        termTab.setLayout(termTabLayout);
        // Left fields are added with minimum and maximum PREFERRED_SIZE around a preferred width
        // of 80, so each is exactly 80 pixels wide. The right field column is a parallel group
        // created with resizable false, and its fields may stretch to Short.MAX_VALUE. Each
        // therefore takes the column's width: the largest preferred width among them, and at least
        // the fixed 80 of annualInterestRateField. In the right caption block, totalDailyCostLabel
        // gets a 29-pixel leading gap. catLabel starts 15 pixels into the % column, while
        // cdtLabel, cmtLabel and tiaLabel follow percentLabel4.
        termTabLayout.setHorizontalGroup(
            termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(termTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(ivaLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(interestLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(termDaysLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commercializationDaysLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commercialValueLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(expensesLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(expenseLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(expenseIvaLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(interestField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ivaField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(termDaysField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commercializationDaysField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commercialValueField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(expensesField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(expenseField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(expenseIvaField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(ivaPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(interestPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(expensesPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(expenseIvaPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(storageLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(storageLabel2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(totalAnnualCostLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(termTabLayout.createSequentialGroup()
                                .addGap(29, 29, 29)
                                .addComponent(totalDailyCostLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addComponent(storageIvaLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(interestArrearsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(interestArrearsLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(totalMonthlyCostLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(annualInterestRateLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(storageField, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(storageField2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(storageIvaField, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(interestArrearsField, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(interestArrearsField2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(totalAnnualCostField, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(totalMonthlyCostField, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(totalDailyCostField, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(annualInterestRateField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(percentLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(percentLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(percentLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(termTabLayout.createSequentialGroup()
                        .addComponent(percentLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(cdtLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(cmtLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(tiaLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(termTabLayout.createSequentialGroup()
                        .addGap(15, 15, 15)
                        .addComponent(catLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Two independent sequential stacks share the tab's height. The right stack has nine rows,
        // from storage down to annual interest rate; the left stack has eight, from iva down to
        // expense iva. Rows on the two sides are not tied to each other. Each row is a BASELINE
        // group, so its caption, field and any % caption share one text baseline. Vertical
        // position comes from this stack order only: iva sits above interest here, although the
        // horizontal group lists interestField first.
        termTabLayout.setVerticalGroup(
            termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(termTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(termTabLayout.createSequentialGroup()
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(storageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(storageField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(percentLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(storageLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(storageField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(storageIvaLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(storageIvaField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(percentLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(interestArrearsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(interestArrearsField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(percentLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(interestArrearsLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(interestArrearsField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(totalAnnualCostLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(totalAnnualCostField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(catLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(totalMonthlyCostLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(totalMonthlyCostField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(percentLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(cmtLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(totalDailyCostLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(totalDailyCostField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(cdtLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(annualInterestRateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(annualInterestRateField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(tiaLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(termTabLayout.createSequentialGroup()
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(ivaLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(ivaField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(ivaPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(interestLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(interestField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(interestPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(termDaysLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(termDaysField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(commercializationDaysLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(commercializationDaysField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(commercialValueLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(commercialValueField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(expensesLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(expensesField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(expensesPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(expenseLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(expenseField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(termTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(expenseIvaLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(expenseIvaField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(expenseIvaPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The term tab is added first, so JTabbedPane selects it when the panel opens. Its title
        // is the literal string term, not a translated one.
        tabs.addTab("term", termTab);

        // Starting texts of the commission fields. When a term was given, populate sets all six
        // from the Plazo's commission getters.
        commissionStorageField.setText("numericFieldT12");

        appraisalField.setText("numericFieldT13");

        commercializationField.setText("numericFieldT14");

        contractReplacementField.setText("numericFieldT15");

        endeavorField.setText("numericFieldT16");

        administrationField.setText("numericFieldT17");

        // This second storage: caption, on the commissions tab, belongs to commissionStorageField.
        // That field is saved and loaded through getCommissionStorage, separately from the term
        // tab's storageField and storageField2.
        storageTabLabel.setText("storage:");

        appraisalLabel.setText("appraisal:");

        commercializationLabel.setText("commercialization:");

        contractReplacementLabel.setText("contract replacement:");

        endeavorLabel.setText("endeavor extemporaneous:");

        administrationLabel.setText("administration:");

        appraisalPercentLabel.setText("%");

        commercializationPercentLabel.setText("%");

        endeavorPercentLabel.setText("%");

        // The letter captions are fixed texts placed beside the rows; nothing in this class reads
        // them back.
        commissionLabelA.setText("11 a");

        commissionLabelB.setText("11 b");

        commissionLabelC.setText("11 c");

        commissionLabelD.setText("11 d");

        commissionLabelE.setText("11 e");

        commissionLabelF.setText("11 f");

        // Commission captions are right-aligned in one column, and the fields are fixed at 80
        // pixels. Then come three sub-columns, each a % caption, an 18-pixel gap and two letter
        // captions. appraisalPercentLabel leads A and B, commercializationPercentLabel leads C and
        // D, and endeavorPercentLabel leads E and F. Each pair therefore starts after the width of
        // its own % caption.
        javax.swing.GroupLayout commissionsTabLayout = new javax.swing.GroupLayout(commissionsTab);
        commissionsTab.setLayout(commissionsTabLayout);
        commissionsTabLayout.setHorizontalGroup(
            commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(commissionsTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(administrationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(endeavorLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(contractReplacementLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commercializationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(appraisalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(storageTabLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(commissionStorageField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(appraisalField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commercializationField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(contractReplacementField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(endeavorField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(administrationField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(commissionsTabLayout.createSequentialGroup()
                        .addComponent(appraisalPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(commissionLabelB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(commissionLabelA, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(commissionsTabLayout.createSequentialGroup()
                        .addComponent(commercializationPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(commissionLabelD, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(commissionLabelC, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(commissionsTabLayout.createSequentialGroup()
                        .addComponent(endeavorPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(commissionLabelF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(commissionLabelE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // Six BASELINE rows from top to bottom: storage, with appraisalPercentLabel and A;
        // appraisal, with B; commercialization, with its % caption and C; contract replacement,
        // with D; endeavor, with its % caption and E; administration, with F. The bottom container
        // gap may grow, so extra height collects below the last row.
        commissionsTabLayout.setVerticalGroup(
            commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(commissionsTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(storageTabLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commissionStorageField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(appraisalPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commissionLabelA, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(appraisalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(appraisalField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commissionLabelB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(commercializationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commercializationField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commercializationPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commissionLabelC, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(contractReplacementLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(contractReplacementField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commissionLabelD, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(endeavorLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(endeavorField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(endeavorPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commissionLabelE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(commissionsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(administrationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(administrationField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(commissionLabelF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Added second, after the term tab, under the literal title commissions.
        tabs.addTab("commissions", commissionsTab);

        // The leading asterisk matches the one check in save, which rejects an empty name.
        nameLabel.setText("*name:");

        // New terms start active; for an existing term, populate overwrites this with the Plazo's
        // isActive.
        activeCheck.setSelected(true);
        activeCheck.setText("active");

        // Horizontally, tabs spans the width between the two container gaps. The name row and
        // activeCheck form a second, trailing-aligned group whose leading gap may grow to
        // Short.MAX_VALUE, which pushes them to the right, with a fixed 36-pixel margin after
        // them. nameField is fixed at 472 pixels wide.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabs)
                .addContainerGap())
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(activeCheck, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(nameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(nameField, javax.swing.GroupLayout.PREFERRED_SIZE, 472, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(36, 36, 36))
        );
        // From top to bottom: the name row, with caption and field on one baseline; an 18-pixel
        // gap; activeCheck; a 12-pixel gap; then tabs above the bottom container gap. tabs is
        // added without size arguments, so it uses its own minimum, preferred and maximum heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(activeCheck, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addComponent(tabs)
                .addContainerGap())
        );
    }

    /**
     * Arguments are passed by position: the name, the active flag, the seventeen term-tab values,
     * the six commission values, then AppContext.current.user, AppContext.current.branch and
     * plazo. The value order matches populate and getFocusOrder. Most values are getNumber results
     * of one type, so swapping two still compiles and stores each under the other's property.
     * plazo is replaced only when createOrUpdate returns; if it throws, plazo keeps its old value
     * and the exception leaves save.
     */
    public void save() throws AppException
    {
        // Only the name is checked, and only for length zero. A name of one space has length 1 and
        // passes, and the numeric fields are not validated here. The exception is thrown before
        // the factory is called, so nothing is created or updated and plazo is unchanged.
        if (nameField.getText().isEmpty())
            throw new RequiredFieldException("need fill required fields");

        // the current term is passed last so an existing one is updated instead of created
        plazo = PlazoFactory.createOrUpdate(nameField.getText(), activeCheck.isSelected(),
                            ivaField.getNumber(),
                            interestField.getNumber(),
                            termDaysField.getInteger(),
                            commercializationDaysField.getInteger(),
                            commercialValueField.getNumber(),
                            expensesField.getNumber(),
                            expenseField.getNumber(),
                            expenseIvaField.getNumber(),
                            storageField.getNumber(),
                            storageField2.getNumber(),
                            storageIvaField.getNumber(),
                            interestArrearsField.getNumber(),
                            interestArrearsField2.getNumber(),
                            totalAnnualCostField.getNumber(),
                            totalMonthlyCostField.getNumber(),
                            totalDailyCostField.getNumber(),
                            annualInterestRateField.getNumber(),
                            commissionStorageField.getNumber(),
                            appraisalField.getNumber(),
                            commercializationField.getNumber(),
                            contractReplacementField.getNumber(),
                            endeavorField.getNumber(),
                            administrationField.getNumber(),
                            AppContext.current.user,
                            AppContext.current.branch,
                            plazo);
    }

    /**
     * Copies each Plazo property into its field in the same order that save reads the fields, so
     * the two lists can be checked against each other line by line. The method is public: a later
     * call reloads from plazo and discards unsaved typing, and after a save it loads the Plazo the
     * factory returned.
     */
    public void populate() {
        // A null plazo means a new term. Returning here keeps activeCheck selected and the
        // starting texts from createComponents.
        if (plazo == null)
            return;

        // getNombre feeds nameField, the one value save requires. TermList searches on the
        // property named nombre.
        nameField.setText(plazo.getNombre());
        activeCheck.setSelected(plazo.isActive());
        ivaField.setNumber(plazo.getIva());
        interestField.setNumber(plazo.getInterest());
        // The two day counts go through setInteger because their fields are IntegerField; every
        // other value field uses setNumber.
        termDaysField.setInteger(plazo.getTermDays());
        commercializationDaysField.setInteger(plazo.getCommercializationDays());
        commercialValueField.setNumber(plazo.getCommercialValue());
        expensesField.setNumber(plazo.getExpenses());
        expenseField.setNumber(plazo.getExpense());
        expenseIvaField.setNumber(plazo.getExpenseIva());
        // storageField and storageField2 take getStorage and getStorage2. The commissions tab's
        // storage value comes from getCommissionStorage further down, into a different field.
        storageField.setNumber(plazo.getStorage());
        storageField2.setNumber(plazo.getStorage2());
        storageIvaField.setNumber(plazo.getStorageIva());
        interestArrearsField.setNumber(plazo.getInterestArrears());
        interestArrearsField2.setNumber(plazo.getInterestArrears2());
        totalAnnualCostField.setNumber(plazo.getTotalAnnualCost());
        totalMonthlyCostField.setNumber(plazo.getTotalMonthlyCost());
        totalDailyCostField.setNumber(plazo.getTotalDailyCost());
        annualInterestRateField.setNumber(plazo.getAnnualInterestRate());
        // The commission values are filled last, matching their place at the end of save's value
        // list.
        commissionStorageField.setNumber(plazo.getCommissionStorage());
        appraisalField.setNumber(plazo.getAppraisal());
        commercializationField.setNumber(plazo.getCommercialization());
        contractReplacementField.setNumber(plazo.getContractReplacement());
        endeavorField.setNumber(plazo.getEndeavor());
        administrationField.setNumber(plazo.getAdministration());
    }

    /**
     * Returns null for a new term until a save succeeds; after that it returns the Plazo from
     * createOrUpdate.
     */
    public Object getEntity() {
        return plazo;
    }

    /**
     * Builds a new FocusOrder on each call, listing 25 components: name and active, the term tab's
     * left column top to bottom, its right column top to bottom, then the six commission fields.
     * Captions and the tab panels are not listed. TermEditor passes the result to
     * setFocusTraversalPolicy, which takes a FocusTraversalPolicy. The order matches save and
     * populate, so a new field belongs at the same position in all three.
     */
    public FocusOrder getFocusOrder()
    {
        FocusOrder fo = new FocusOrder();
        fo.add(nameField);
        fo.add(activeCheck);
        // iva comes before interest, matching the rows of the vertical layout rather than the
        // order of the horizontal group.
        fo.add(ivaField);
        fo.add(interestField);
        fo.add(termDaysField);
        fo.add(commercializationDaysField);
        fo.add(commercialValueField);
        fo.add(expensesField);
        fo.add(expenseField);
        fo.add(expenseIvaField);
        // After expenseIvaField, the last left-column field, the order moves to the top of the
        // right column.
        fo.add(storageField);
        fo.add(storageField2);
        fo.add(storageIvaField);
        fo.add(interestArrearsField);
        fo.add(interestArrearsField2);
        fo.add(totalAnnualCostField);
        fo.add(totalMonthlyCostField);
        fo.add(totalDailyCostField);
        fo.add(annualInterestRateField);
        // The remaining six entries are the commissions-tab fields, in their row order from
        // storage to administration.
        fo.add(commissionStorageField);
        fo.add(appraisalField);
        fo.add(commercializationField);
        fo.add(contractReplacementField);
        fo.add(endeavorField);
        fo.add(administrationField);
        return fo;
    }

    // Variables declaration - do not modify
    private com.fenvolio.propsui.components.CheckBox activeCheck;
    /**
     * administrationField is the last field of the commissions tab and of the focus order. Its
     * value is the last form value passed to createOrUpdate, ahead of user, branch and plazo.
     */
    private com.fenvolio.propsui.components.NumericField administrationField;
    private com.fenvolio.propsui.components.CaptionLabel2 administrationLabel;
    private com.fenvolio.propsui.components.NumericField annualInterestRateField;
    private com.fenvolio.propsui.components.CaptionLabel2 annualInterestRateLabel;
    private com.fenvolio.propsui.components.NumericField appraisalField;
    private com.fenvolio.propsui.components.CaptionLabel2 appraisalLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 appraisalPercentLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 catLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 cdtLabel;
    private com.fenvolio.propsui.components.NumericField commercialValueField;
    private com.fenvolio.propsui.components.CaptionLabel2 commercialValueLabel;
    /**
     * commercializationDaysField is the IntegerField day count on the term tab.
     * commercializationField, declared just below, is the NumericField amount on the commissions
     * tab; the two are saved and loaded through different Plazo accessors.
     */
    private com.fenvolio.propsui.components.IntegerField commercializationDaysField;
    private com.fenvolio.propsui.components.CaptionLabel2 commercializationDaysLabel;
    private com.fenvolio.propsui.components.NumericField commercializationField;
    private com.fenvolio.propsui.components.CaptionLabel2 commercializationLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 commercializationPercentLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 commissionLabelA;
    private com.fenvolio.propsui.components.CaptionLabel2 commissionLabelB;
    private com.fenvolio.propsui.components.CaptionLabel2 commissionLabelC;
    private com.fenvolio.propsui.components.CaptionLabel2 commissionLabelD;
    private com.fenvolio.propsui.components.CaptionLabel2 commissionLabelE;
    private com.fenvolio.propsui.components.CaptionLabel2 commissionLabelF;
    /**
     * commissionStorageField holds the commissions-tab storage amount, read from
     * getCommissionStorage. It is separate from storageField and storageField2 on the term tab.
     */
    private com.fenvolio.propsui.components.NumericField commissionStorageField;
    private javax.swing.JPanel commissionsTab;
    private com.fenvolio.propsui.components.NumericField contractReplacementField;
    private com.fenvolio.propsui.components.CaptionLabel2 contractReplacementLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 cmtLabel;
    private com.fenvolio.propsui.components.NumericField endeavorField;
    private com.fenvolio.propsui.components.CaptionLabel2 endeavorLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 endeavorPercentLabel;
    private com.fenvolio.propsui.components.NumericField expenseField;
    private com.fenvolio.propsui.components.NumericField expenseIvaField;
    private com.fenvolio.propsui.components.CaptionLabel2 expenseIvaLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 expenseIvaPercentLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 expenseLabel;
    private com.fenvolio.propsui.components.NumericField expensesField;
    private com.fenvolio.propsui.components.CaptionLabel2 expensesLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 expensesPercentLabel;
    private com.fenvolio.propsui.components.NumericField interestArrearsField;
    /**
     * interestArrearsField2 is filled from getInterestArrears2 and saved in the position right
     * after interestArrearsField.
     */
    private com.fenvolio.propsui.components.NumericField interestArrearsField2;
    private com.fenvolio.propsui.components.CaptionLabel2 interestArrearsLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 interestArrearsLabel2;
    private com.fenvolio.propsui.components.NumericField interestField;
    private com.fenvolio.propsui.components.CaptionLabel2 interestLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 interestPercentLabel;
    private com.fenvolio.propsui.components.NumericField ivaField;
    private com.fenvolio.propsui.components.CaptionLabel2 ivaLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 ivaPercentLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 percentLabel2;
    private com.fenvolio.propsui.components.CaptionLabel2 percentLabel1;
    private com.fenvolio.propsui.components.CaptionLabel2 percentLabel3;
    private com.fenvolio.propsui.components.CaptionLabel2 percentLabel4;
    /**
     * nameField is the only field that save checks, and its text is the first argument to
     * createOrUpdate.
     */
    private com.fenvolio.propsui.components.NameField nameField;
    private com.fenvolio.propsui.components.CaptionLabel nameLabel;
    private com.fenvolio.propsui.components.NumericField storageField;
    /**
     * storageField2 is filled from getStorage2 and saved right after storageField.
     */
    private com.fenvolio.propsui.components.NumericField storageField2;
    private com.fenvolio.propsui.components.NumericField storageIvaField;
    private com.fenvolio.propsui.components.CaptionLabel2 storageIvaLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 storageLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 storageLabel2;
    /**
     * storageTabLabel captions commissionStorageField; storageLabel and storageLabel2 caption the
     * term-tab storage fields.
     */
    private com.fenvolio.propsui.components.CaptionLabel2 storageTabLabel;
    /**
     * tabs holds termTab at index 0 and commissionsTab at index 1, in the order createComponents
     * adds them.
     */
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JPanel termTab;
    /**
     * termDaysField is one of the two IntegerField components, so it is read with getInteger
     * rather than getNumber.
     */
    private com.fenvolio.propsui.components.IntegerField termDaysField;
    private com.fenvolio.propsui.components.CaptionLabel2 termDaysLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 tiaLabel;
    private com.fenvolio.propsui.components.NumericField totalAnnualCostField;
    private com.fenvolio.propsui.components.CaptionLabel2 totalAnnualCostLabel;
    /**
     * totalDailyCostField is filled from getTotalDailyCost and saved as typed. Nothing in this
     * class derives it from the monthly or annual cost.
     */
    private com.fenvolio.propsui.components.NumericField totalDailyCostField;
    private com.fenvolio.propsui.components.CaptionLabel2 totalDailyCostLabel;
    private com.fenvolio.propsui.components.NumericField totalMonthlyCostField;
    private com.fenvolio.propsui.components.CaptionLabel2 totalMonthlyCostLabel;
    // End of variables declaration
}
