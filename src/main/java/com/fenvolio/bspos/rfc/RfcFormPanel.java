/*
 * Builds and runs the Swing form for one RFC record: its identity, tax regime, tax residence
 * address, and FIEL key, certificate, password and approval year. Construction lays out the
 * components, fills the regime list from CatRegImpuesto.findAll and defaults the year to the
 * current one. It then copies any given Rfcs into the fields through fillFields. The two file
 * buttons read a chosen .key or .cer file into byte buffers held on the panel. createRfc checks
 * the required fields and hands every field, the buffers and the current record to
 * PlazoFactory.createRfcs, whose result getEntity returns.
 */
package com.fenvolio.bspos.rfc;

import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsbs.persist.CatRegImpuesto;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.PasswordField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.common.error.AppException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Keeps the edited record and the loaded file bytes between user actions; the button handlers run
 * on the Swing event thread, so the file reads happen there.
 */
public class RfcFormPanel extends javax.swing.JPanel implements FormPanel {

    /**
     * Record shown in the form: null for a new RFC, the passed Rfcs when editing, and after
     * createRfc the object PlazoFactory.createRfcs returned. It is also the last argument of that
     * call, so editing passes the existing record in.
     */
    private Rfcs currentRfcs;
    /**
     * Contents of the last .key file approved in the chooser; stays null until then and is passed
     * to createRfcs as it stands, so saving without choosing a file passes null.
     */
    private ByteArrayOutputStream keyBytes;
    /**
     * Same role as keyBytes for the .cer file.
     */
    private ByteArrayOutputStream certificateBytes;

    /**
     * Open the .key and .cer choosers through loadKeyFile and loadCertificateFile.
     */
    private ActionButton2 keyButton;
    private ActionButton2 certificateButton;

    /**
     * Creates an empty form for a new RFC; currentRfcs stays null, so fillFields leaves the
     * defaults in place, with active checked and the approval year set to the current year.
     */
    public RfcFormPanel() {
        initialize();
    }

    /**
     * Package-private constructor for editing; currentRfcs must be set before initialize so that
     * fillFields, called at its end, finds the record.
     */
    RfcFormPanel(Rfcs oRfc) {
        currentRfcs = oRfc;
        initialize();
    }

    /**
     * Order matters: buildLayout creates every component, so the spinner and combo calls after it
     * would hit null fields if it ran later. The year default is written before fillFields so a
     * stored approval year can replace it. The regime list is loaded before fillFields so the
     * stored regime can be selected from it.
     */
    private void initialize() {
        try {
            buildLayout();
            approvementYearSpinner.setValue(Calendar.getInstance().get(Calendar.YEAR));
            // The combo's items are the objects findAll returns, which is why createRfc can cast
            // the selected item to CatRegImpuesto.
            regimeCombo.setModel(new DefaultComboBoxModel(CatRegImpuesto.findAll().toArray()));
            fillFields();
        } catch (AppException ex) {
            // Reached when the regime lookup throws; the message is shown over this panel and
            // fillFields is skipped, so the fields keep their defaults even when a record was
            // given.
            ExMessage.show(this, ex);
        }
    }

    /**
     * Creates every component, sets captions and borders, wires the two file buttons and arranges
     * three GroupLayouts: the tax residence panel, the FIEL panel, and the outer panel holding
     * both below the identity rows. Captions starting with an asterisk mark exactly the seven
     * fields createRfc refuses to accept empty: rfc, business name, street, town, state, country
     * and postal code.
     */
    private void buildLayout() {

        taxResidencePanel = new javax.swing.JPanel();
        streetLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        exteriorLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        colonyLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        townLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        countryLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        referenceLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        streetField = new com.fenvolio.propsui.components.TextField();
        exteriorField = new com.fenvolio.propsui.components.TextField();
        colonyField = new com.fenvolio.propsui.components.TextField();
        townField = new com.fenvolio.propsui.components.TextField();
        countryField = new com.fenvolio.propsui.components.TextField();
        referenceField = new com.fenvolio.propsui.components.TextField();
        interiorLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        localityLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        stateLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        postalCodeLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        interiorField = new com.fenvolio.propsui.components.TextField();
        localityField = new com.fenvolio.propsui.components.TextField();
        stateField = new com.fenvolio.propsui.components.TextField();
        postalCodeField = new com.fenvolio.propsui.components.TextField();
        fielPanel = new javax.swing.JPanel();
        keyCheckBox = new com.fenvolio.propsui.components.CheckBox();
        certificateCheckBox = new com.fenvolio.propsui.components.CheckBox();
        keyButton = new com.fenvolio.propsui.components.ActionButton2();
        certificateButton = new com.fenvolio.propsui.components.ActionButton2();
        passwordLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        approvementYearLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        passwordField = new com.fenvolio.propsui.components.PasswordField();
        approvementYearSpinner = new com.fenvolio.propsui.components.SpinnerField();
        businessNameLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        activeCheckBox = new com.fenvolio.propsui.components.CheckBox();
        rfcField = new com.fenvolio.propsui.components.NameField();
        rfcLabel = new com.fenvolio.propsui.components.CaptionLabel();
        regimeLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        businessNameField = new com.fenvolio.propsui.components.TextField();
        regimeCombo = new com.fenvolio.propsui.components.ComboBox();
        moralPersonCheckBox = new com.fenvolio.propsui.components.CheckBox();

        // Address group; the left column holds street, exterior, colony, town, country and
        // reference, and the right column holds interior, locality, state and postal code.
        taxResidencePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("tax residence"));

        streetLabel.setText("*street:");

        exteriorLabel.setText("# exterior:");

        colonyLabel.setText("colony:");

        townLabel.setText("*town:");

        countryLabel.setText("*country:");

        referenceLabel.setText("reference:");

        interiorLabel.setText("# interior:");

        localityLabel.setText("locality:");

        stateLabel.setText("*state:");

        postalCodeLabel.setText("*postal code:");

        javax.swing.GroupLayout taxResidencePanelLayout = new javax.swing.GroupLayout(taxResidencePanel);
        taxResidencePanel.setLayout(taxResidencePanelLayout);
        // Street and reference span the full width. The other eight fields sit in two columns of
        // label-field pairs separated by a fixed 60-pixel gap. The left field column takes its
        // preferred width of 125 from the exterior field.
        taxResidencePanelLayout.setHorizontalGroup(
            taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(taxResidencePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(streetLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(exteriorLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(colonyLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(townLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(countryLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(referenceLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(streetField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                    .addGroup(taxResidencePanelLayout.createSequentialGroup()
                        .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(exteriorField, javax.swing.GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)
                            .addComponent(colonyField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(townField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(countryField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                        .addGap(60, 60, 60)
                        .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(interiorLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(localityLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(stateLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(postalCodeLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(interiorField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(localityField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(stateField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(postalCodeField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
                    .addComponent(referenceField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Each row pairs fields across the two columns on a shared baseline: exterior with
        // interior, colony with locality, town with state, and country with postal code. An
        // 8-pixel gap precedes the reference row, and extra height goes below it.
        taxResidencePanelLayout.setVerticalGroup(
            taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(taxResidencePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(streetLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(streetField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(exteriorLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(exteriorField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(interiorLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(interiorField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(colonyLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(colonyField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(localityLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(localityField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(townLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(townField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(stateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(stateField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(countryLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(countryField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(postalCodeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(postalCodeField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8)
                .addGroup(taxResidencePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(referenceLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(referenceField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        // FIEL group with two rows. Each row has a status box and a loader button, and to its
        // right sits either the password or the approval year.
        fielPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("FIEL files"));

        // Disabled because these boxes only report, through fillFields, whether the stored record
        // already has a key or certificate; the user cannot toggle them.
        keyCheckBox.setEnabled(false);
        keyCheckBox.setText("key");

        certificateCheckBox.setEnabled(false);
        certificateCheckBox.setText("certificate");

        keyButton.setText("key .key");
        // Anonymous listeners forward to the private loaders, which ignore the event argument.
        keyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                loadKeyFile(e);
            }
        });

        certificateButton.setText("certificate .cer");
        certificateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                loadCertificateFile(e);
            }
        });

        passwordLabel.setText("password:");

        approvementYearLabel.setText("approvement year:");

        // A default SpinnerNumberModel holds Integer values starting at 0, with no bounds and a
        // step of 1. initialize then sets the current year, and createRfc relies on the value
        // being an Integer for its cast.
        approvementYearSpinner.setModel(new javax.swing.SpinnerNumberModel());

        javax.swing.GroupLayout fielPanelLayout = new javax.swing.GroupLayout(fielPanel);
        fielPanel.setLayout(fielPanelLayout);
        // The password field and the year spinner share one column whose preferred width comes
        // from the spinner's 180; at least 30 pixels are kept on the right.
        fielPanelLayout.setHorizontalGroup(
            fielPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(fielPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(fielPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(certificateCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(keyCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(fielPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(fielPanelLayout.createSequentialGroup()
                        .addComponent(certificateButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(approvementYearLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(fielPanelLayout.createSequentialGroup()
                        .addComponent(keyButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(passwordLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(fielPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(passwordField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                    .addComponent(approvementYearSpinner, javax.swing.GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))
                .addContainerGap(30, Short.MAX_VALUE))
        );
        // Two baseline rows: key box, key button, password label and password field; then
        // certificate box, certificate button, year label and spinner.
        fielPanelLayout.setVerticalGroup(
            fielPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, fielPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(fielPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(keyCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(keyButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(passwordLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(passwordField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(fielPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(certificateCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(certificateButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(approvementYearLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(approvementYearSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        businessNameLabel.setText("*business name:");

        // New records start active; fillFields overwrites this for an existing one.
        activeCheckBox.setSelected(true);
        activeCheckBox.setText("active");

        rfcLabel.setText("*rfc:");

        regimeLabel.setText("regime:");

        moralPersonCheckBox.setText("moral person");

        // Outer layout: a trailing-aligned label column for rfc, business name and regime, with
        // the fields beside it. The active and moral person boxes sit to the right of the rfc and
        // business name fields. Below these, the two group panels stretch to the full width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(businessNameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(rfcLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(regimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(regimeCombo, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(rfcField, javax.swing.GroupLayout.Alignment.LEADING, -1, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(businessNameField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(activeCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(moralPersonCheckBox, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                    .addComponent(taxResidencePanel, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                    .addComponent(fielPanel, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Rows run top to bottom: rfc, an 18-pixel gap, business name, regime, then the tax
        // residence panel and the FIEL panel, with extra height left at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(rfcField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(rfcLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(activeCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(businessNameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(businessNameField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(moralPersonCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(regimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(regimeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(taxResidencePanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fielPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(-1, Short.MAX_VALUE))
        );
    }

    /**
     * Lets the user pick one .key file, then passes its open stream and a new keyBytes buffer to
     * DateUtil.copy. Cancelling or closing the chooser leaves keyBytes as it was. Each approved
     * pick replaces the buffer rather than adding to it, and try-with-resources closes the file
     * stream. FileNameExtensionFilter matches the extension regardless of case, so a .KEY file is
     * listed too.
     */
    private void loadKeyFile(java.awt.event.ActionEvent evt) {
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Llave", "key");
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Elija una Llave");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int numdiag = chooser.showOpenDialog(null);
        if (numdiag == JFileChooser.APPROVE_OPTION) {
            try (FileInputStream fis = new FileInputStream(chooser.getSelectedFile())) {
                keyBytes = new ByteArrayOutputStream();
                DateUtil.copy(fis, keyBytes);
            } catch (FileNotFoundException ex) {
            } catch (IOException ex) {
            }

        }
    }

    /**
     * Same flow as loadKeyFile for a .cer file, filling certificateBytes; no visible component
     * changes when a file is loaded.
     */
    private void loadCertificateFile(java.awt.event.ActionEvent evt) {
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Certificado", "cer");
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Eliga un Certificado");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int numdiag = chooser.showOpenDialog(null);
        if (numdiag == JFileChooser.APPROVE_OPTION) {
            try (FileInputStream fis = new FileInputStream(chooser.getSelectedFile())) {
                certificateBytes = new ByteArrayOutputStream();
                DateUtil.copy(fis, certificateBytes);
            } catch (FileNotFoundException ex) {
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Validates the form and builds the record. If a required field is empty,
     * RequiredFieldException is thrown before anything is built and currentRfcs is unchanged.
     * Otherwise every field, both byte buffers, the password and the year go to
     * PlazoFactory.createRfcs along with the current record, and its result becomes the entity.
     */
    public void createRfc() throws AppException {

        // Only zero-length text counts as missing, so a field holding just spaces passes. For
        // example, a form with everything filled except the postal code fails here, while colony,
        // locality, interior, exterior and reference may all be empty.
        if (rfcField.getText().isEmpty() || businessNameField.getText().isEmpty()
                || streetField.getText().isEmpty() || townField.getText().isEmpty()
                || stateField.getText().isEmpty() || countryField.getText().isEmpty()
                || postalCodeField.getText().isEmpty()) {
            throw new RequiredFieldException("need fill required fields");
        }
        try {
            // Committed before getValue is read below, so the number typed in the spinner's editor
            // is the one passed on; a ParseException is caught and the value the spinner already
            // holds is used.
            approvementYearSpinner.commitEdit();
        } catch (ParseException ex) {

        }
        // The regime cast matches the combo's items from CatRegImpuesto.findAll, and the year cast
        // holds because the spinner model stores Integers. currentRfcs goes in as the last
        // argument, null for a new RFC, and is then replaced by the returned object.
        currentRfcs = PlazoFactory.createRfcs(
                rfcField.getText(), activeCheckBox.isSelected(),
                businessNameField.getText(), (CatRegImpuesto) regimeCombo.getSelectedItem(),
                streetField.getText(), exteriorField.getText(),
                interiorField.getText(), colonyField.getText(),
                localityField.getText(), townField.getText(),
                stateField.getText(), countryField.getText(),
                postalCodeField.getText(), referenceField.getText(), keyBytes, certificateBytes, passwordField.getPassword(),
                (Integer) approvementYearSpinner.getValue(), moralPersonCheckBox.isSelected(), currentRfcs);
    }

    /**
     * Copies currentRfcs into the components; for a new RFC it returns at once and leaves the
     * defaults. Each text field is overwritten, and the regime combo selects the stored regime.
     * The key and certificate boxes show only whether stored bytes exist, not their contents.
     * keyBytes and certificateBytes are not filled from the record.
     */
    public void fillFields() {
        if (currentRfcs == null) {
            return;
        }
        rfcField.setText(currentRfcs.getRfc());
        activeCheckBox.setSelected(currentRfcs.getActive());
        businessNameField.setText(currentRfcs.getBusinessName());

        regimeCombo.setSelectedItem(currentRfcs.getTaxRegime());

        streetField.setText(currentRfcs.getStreet());
        exteriorField.setText(currentRfcs.getExteriorNumber());
        interiorField.setText(currentRfcs.getInteriorNumber());

        colonyField.setText(currentRfcs.getColony());
        localityField.setText(currentRfcs.getLocality());

        townField.setText(currentRfcs.getTown());
        stateField.setText(currentRfcs.getState());

        countryField.setText(currentRfcs.getCountry());
        postalCodeField.setText(currentRfcs.getPostalCode());

        referenceField.setText(currentRfcs.getReference());

        keyCheckBox.setSelected(currentRfcs.getKey() != null);
        certificateCheckBox.setSelected(currentRfcs.getCertificate() != null);
        passwordField.setText(currentRfcs.getPassword());
        // A null approval year keeps the current-year default set in initialize, so a record
        // without a year still shows this year, and createRfc would pass that value on.
        if (currentRfcs.getApprovalYear() != null) {
            approvementYearSpinner.setValue(currentRfcs.getApprovalYear());
        }
        moralPersonCheckBox.setSelected(currentRfcs.getMoralPerson());
    }

    /**
     * Components created in buildLayout; each one is null until that method runs.
     */
    private CheckBox activeCheckBox;
    private SpinnerField approvementYearSpinner;
    private CaptionLabel2 approvementYearLabel;
    private TextField businessNameField;
    private CheckBox certificateCheckBox;
    private TextField colonyField;
    private TextField countryField;
    private TextField exteriorField;
    private TextField interiorField;
    private JPanel fielPanel;
    private JPanel taxResidencePanel;
    private CheckBox keyCheckBox;
    private CaptionLabel2 regimeLabel;
    private CaptionLabel2 interiorLabel;
    private CaptionLabel2 localityLabel;
    private CaptionLabel2 stateLabel;
    private CaptionLabel2 postalCodeLabel;
    private CaptionLabel2 businessNameLabel;
    private CaptionLabel2 passwordLabel;
    private CaptionLabel2 streetLabel;
    private CaptionLabel2 exteriorLabel;
    private CaptionLabel2 colonyLabel;
    private CaptionLabel2 townLabel;
    private CaptionLabel2 countryLabel;
    private CaptionLabel2 referenceLabel;
    private TextField localityField;
    private CheckBox moralPersonCheckBox;
    private PasswordField passwordField;
    private TextField postalCodeField;
    private TextField referenceField;
    private ComboBox regimeCombo;
    private NameField rfcField;
    private TextField stateField;
    private TextField streetField;
    private CaptionLabel rfcLabel;
    private TextField townField;

    /**
     * Returns the record last given to the constructor or built by createRfc; for a new RFC it is
     * null until createRfc succeeds.
     */
    public Object getEntity() {
        return currentRfcs;
    }
}
