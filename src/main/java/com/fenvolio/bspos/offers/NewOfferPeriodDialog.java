/*
 * Collects the settings for a new period offer (name, start and optional end time, two percentage
 * discounts, an optional price list and an optional branch) and hands them to
 * OfferService.createOffer together with the session user. The constructor builds the Swing form
 * and fills the two combos from the persistence classes, and only then creates the service. After
 * that, every action starts from the Accept button, whose listener runs save. save checks the
 * name, commits the typed text of the date fields and spinners, checks the date order, and
 * disposes the dialog only when creation succeeds. The infinite check box links the two parts: it
 * disables the end date field, and it makes save skip both the end date's commit and the order
 * check.
 */
package com.fenvolio.bspos.offers;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Ofertas;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.service.OfferService;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Dialog form for creating one period offer; the components below are created in buildLayout and
 * are read back only in save.
 */
public class NewOfferPeriodDialog extends BaseDialog {

    // <editor-fold defaultstate="collapsed" desc="Atributos. (Attributes)" >
    private ResourceBundle messages =
            ResourceBundle.getBundle("com.fenvolio.propsui.text.NewOffertPeriodUI");
    /**
     * Assigned in the constructor after initForm returns. save hands it the new offer's values and
     * getOffer reads from it, so this one instance must stay in place for as long as callers may
     * ask for the offer.
     */
    private final OfferService offerService;
    /**
     * Toolbar button whose listener is the only way into save.
     */
    private ActionButton acceptButton;
    /**
     * Like priceListCombo, it begins with a null entry, so choosing no branch sends null to
     * createOffer.
     */
    private ComboBox branchCombo;
    /**
     * Holds a whole percentage from 0 to 99 under the model set in buildLayout; save converts its
     * Integer value to BigDecimal.
     */
    private SpinnerField discountSpinner;
    /**
     * Second percentage, with the same bounds and the same conversion in save as discountSpinner.
     */
    private SpinnerField discountTwoSpinner;
    private CaptionLabel2 endLabel;
    /**
     * Left out of save's commit and order check whenever infiniteCheckBox is selected, and
     * disabled in that state by onInfiniteToggled.
     */
    private DateField endDateField;
    /**
     * Its selection reaches createOffer as the infinite flag. It also decides how save handles the
     * end date and whether endDateField is enabled.
     */
    private CheckBox infiniteCheckBox;
    private JToolBar toolBar;
    private CaptionLabel2 nameLabel;
    private CaptionLabel2 startLabel;
    private CaptionLabel2 priceListLabel;
    private CaptionLabel2 branchLabel;
    private CaptionLabel2 discountLabel;
    private CaptionLabel2 discountTwoLabel;
    /**
     * The only field that save requires. An empty text stops saving, but a text made only of
     * spaces is not empty and passes.
     */
    private TextField nameField;
    /**
     * Index 0 holds a null entry added in initForm, so leaving the combo untouched passes a null
     * price list to createOffer.
     */
    private ComboBox priceListCombo;
    /**
     * Always committed in save. If its value is still null, the order check is skipped and null is
     * what createOffer receives.
     */
    private DateField startDateField;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor(es)" >
    public NewOfferPeriodDialog() {
        // initForm runs before offerService is assigned. This works because nothing in initForm
        // reads the service, and save can run only from a later button click.
        initForm();
        offerService = new OfferService();
    }
    // </editor-fold>

    private void initForm() {
        // An AppException from either lookup jumps to the catch and skips every later step. For
        // example, if the price list lookup fails, the price list combo holds only its null entry,
        // the branch combo stays empty, and pack, centering and finishSetup are not called.
        try {
            // Must come first: the fields configured in the following lines are null until
            // buildLayout creates them.
            buildLayout();
            // Both date fields use the same pattern: day, month and four-digit year, then 24-hour
            // hours and minutes. What the user types in either field has to follow it.
            startDateField.setPattern("dd/MM/yyyy HH:mm");
            endDateField.setPattern("dd/MM/yyyy HH:mm");
            // A leading null item gives a "no price list" choice; if the user picks nothing,
            // getSelectedItem returns null and save passes that on.
            priceListCombo.addItem(null);
            // The price lists offered depend on the result of the current session's permission
            // check for price lists that need authorization; that result goes straight to
            // findAvailable.
            List<?> plist =
                    ListaDePrecio.findAvailable(Session.current.permissions.check(
                    "price list, list that requires authorization"));
            // Items are added in the order the lookup returns them, and the combo shows each one
            // by its toString text.
            for(Object lp : plist) priceListCombo.addItem(lp);
            branchCombo.addItem(null);
            // Every branch from Sucursal.findAll is listed with no permission check, unlike the
            // price lists above.
            List<?> branchList = Sucursal.findAll();
            for(Object s : branchList) branchCombo.addItem(s);
            // Packed again after the combos are filled, so the preferred sizes account for the
            // items; the pack inside buildLayout ran before any items existed.
            pack();
            // A null argument centers the dialog on the screen.
            setLocationRelativeTo(null);
            finishSetup();
        } catch (AppException ex) {
            // Shows the error against this dialog's root pane; the constructor still completes, so
            // the dialog object exists and can be shown.
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Creates every component, sets its caption from the messages bundle and lays out the form.
     * The bundle is an instance field initialised before the constructor body runs, so it is ready
     * here. Its keys are the English captions themselves, and getString throws
     * MissingResourceException for any key the bundle lacks.
     */
    private void buildLayout() {
        nameField = new TextField();
        nameLabel = new CaptionLabel2();
        startLabel = new CaptionLabel2();
        priceListLabel = new CaptionLabel2();
        priceListCombo = new ComboBox();
        endLabel = new CaptionLabel2();
        branchLabel = new CaptionLabel2();
        endDateField = new DateField();
        branchCombo = new ComboBox();
        startDateField = new DateField();
        discountLabel = new CaptionLabel2();
        discountSpinner = new SpinnerField();
        discountTwoLabel = new CaptionLabel2();
        discountTwoSpinner = new SpinnerField();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        infiniteCheckBox = new CheckBox();
        // Closing with the window button disposes the dialog without calling save, so no offer is
        // created.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        nameLabel.setText(messages.getString("* NAME:"));
        startLabel.setText(messages.getString("START:"));
        priceListLabel.setText(messages.getString("PRICE LIST:"));
        endLabel.setText(messages.getString("END:"));
        branchLabel.setText(messages.getString("BRANCH:"));
        discountLabel.setText(messages.getString("DISCOUNT %:"));
        // Integer model with start value 0, bounds 0 to 99 and step 5. The arrows walk 0, 5, and
        // so on up to 95; the next step, 100, would pass the maximum, so the arrow stops at 95.
        discountSpinner.setModel(new SpinnerNumberModel(0, 0, 99, 5));
        discountTwoLabel.setText(messages.getString("DISCOUNT TWO %:"));
        // Same bounds and step as the first discount, but a separate model, so the two spinners
        // change independently.
        discountTwoSpinner.setModel(new SpinnerNumberModel(0, 0, 99, 5));
        toolBar.setRollover(true);
        acceptButton.setText(messages.getString("ACCEPT"));
        // Not focusable, so a click leaves keyboard focus in the field being edited.
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The anonymous listener only forwards the click, so the behaviour lives in
        // onAcceptClicked and save.
        acceptButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAcceptClicked(evt);
            }
        });
        // The toolbar holds only the Accept button, which the layout right-aligns above the form.
        toolBar.add(acceptButton);
        infiniteCheckBox.setText(messages.getString("INFINITE"));
        // An ItemListener fires on both select and deselect, so clearing the box enables the end
        // field again.
        infiniteCheckBox.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onInfiniteToggled(evt);
            }
        });
        // GroupLayout arranges the content pane as two columns of caption/field pairs. The
        // horizontal and vertical groups below must list the same components, or GroupLayout
        // reports a component missing from one axis.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally: a flexible gap with zero minimum pushes the toolbar to the right, and the
        // left captions align on their trailing edge. The name field spans the full width. The
        // left and right fields sit in non-resizable groups, so each stack shares one width. An 18
        // pixel gap separates the two halves, and the discount spinner and end date field ask for
        // a preferred width of 200.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                   .addGroup(layout.createSequentialGroup()
                                             .addContainerGap()
                                             .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(GroupLayout.Alignment.TRAILING,
                                                                  layout.createSequentialGroup()
                                                                         .addGap(0, 0, Short.MAX_VALUE)
                                                                         .addComponent(toolBar, GroupLayout.PREFERRED_SIZE,
                                                                                       GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                   .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(priceListLabel,
                                                                                                                                                      GroupLayout.PREFERRED_SIZE,
                                                                                                                                                      GroupLayout.DEFAULT_SIZE,
                                                                                                                                                      GroupLayout.PREFERRED_SIZE).addComponent(startLabel,
                                                                                                                                                                                               GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                               GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                               GroupLayout.PREFERRED_SIZE).addComponent(discountLabel,
                                                                                                                                                                                                                                        GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                                                        GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                        GroupLayout.PREFERRED_SIZE).addComponent(nameLabel,
                                                                                                                                                                                                                                                                                 GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                                                                                                 GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                                                 GroupLayout.PREFERRED_SIZE))
                                                                   .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                   .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING,
                                                                                                        false).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(infiniteCheckBox,
                                                                                                                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                GroupLayout.PREFERRED_SIZE).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING,
                                                                                                                                                                                                                                                                                                         false).addComponent(priceListCombo,
                                                                                                                                                                                                                                                                                                                             GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                                                                                             GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                                                                                             Short.MAX_VALUE).addComponent(discountSpinner,
                                                                                                                                                                                                                                                                                                                                                           GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                                                                                                                           200,
                                                                                                                                                                                                                                                                                                                                                           Short.MAX_VALUE).addComponent(startDateField,
                                                                                                                                                                                                                                                                                                                                                                                         GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                                                                                                                                                         GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                                                                                                                                                         Short.MAX_VALUE))
                                                                                                         .addGap(18, 18, 18)
                                                                                                         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(branchLabel,
                                                                                                                                                                                           GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                           GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                           GroupLayout.PREFERRED_SIZE).addComponent(discountTwoLabel,
                                                                                                                                                                                                                                    GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                                                    GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                    GroupLayout.PREFERRED_SIZE).addComponent(endLabel,
                                                                                                                                                                                                                                                                             GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                                                                                             GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                                             GroupLayout.PREFERRED_SIZE))
                                                                                                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING,
                                                                                                                                              false).addComponent(branchCombo,
                                                                                                                                                                  GroupLayout.Alignment.LEADING,
                                                                                                                                                                  GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                  GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                  Short.MAX_VALUE).addComponent(endDateField,
                                                                                                                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                200,
                                                                                                                                                                                                Short.MAX_VALUE).addComponent(discountTwoSpinner,
                                                                                                                                                                                                                              GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                              GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                              Short.MAX_VALUE)))).addComponent(nameField,
                                                                                                                                                                                                                                                              GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                              GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                              Short.MAX_VALUE))
                                                                   .addGap(0, 0, Short.MAX_VALUE)))
                                             .addContainerGap()));
        // Vertically the rows run: toolbar (fixed at 35 pixels high), name, infinite check box,
        // start and end, price list and branch, then the two discounts. The pairs in each row
        // align on their text baseline, and a 24 pixel gap closes the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                 .addGroup(GroupLayout.Alignment.TRAILING,
                                           layout.createSequentialGroup()
                                                   .addContainerGap()
                                                   .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35,
                                                                 GroupLayout.PREFERRED_SIZE)
                                                   .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                   .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(nameLabel,
                                                                                                                                     GroupLayout.PREFERRED_SIZE,
                                                                                                                                     GroupLayout.DEFAULT_SIZE,
                                                                                                                                     GroupLayout.PREFERRED_SIZE).addComponent(nameField,
                                                                                                                                                                              GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                              GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                              GroupLayout.PREFERRED_SIZE))
                                                   .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                   .addComponent(infiniteCheckBox,
                                                                 GroupLayout.PREFERRED_SIZE,
                                                                 GroupLayout.DEFAULT_SIZE,
                                                                 GroupLayout.PREFERRED_SIZE)
                                                   .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                   .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(startLabel,
                                                                                                                                     GroupLayout.PREFERRED_SIZE,
                                                                                                                                     GroupLayout.DEFAULT_SIZE,
                                                                                                                                     GroupLayout.PREFERRED_SIZE).addComponent(endLabel,
                                                                                                                                                                              GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                              GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                              GroupLayout.PREFERRED_SIZE).addComponent(endDateField,
                                                                                                                                                                                                                       GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                                       GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                       GroupLayout.PREFERRED_SIZE).addComponent(startDateField,
                                                                                                                                                                                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                                GroupLayout.PREFERRED_SIZE))
                                                   .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                   .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(priceListLabel,
                                                                                                                                     GroupLayout.PREFERRED_SIZE,
                                                                                                                                     GroupLayout.DEFAULT_SIZE,
                                                                                                                                     GroupLayout.PREFERRED_SIZE).addComponent(priceListCombo,
                                                                                                                                                                              GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                              GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                              GroupLayout.PREFERRED_SIZE).addComponent(branchLabel,
                                                                                                                                                                                                                       GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                                       GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                       GroupLayout.PREFERRED_SIZE).addComponent(branchCombo,
                                                                                                                                                                                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                                GroupLayout.PREFERRED_SIZE))
                                                   .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                   .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(discountLabel,
                                                                                                                                     GroupLayout.PREFERRED_SIZE,
                                                                                                                                     GroupLayout.DEFAULT_SIZE,
                                                                                                                                     GroupLayout.PREFERRED_SIZE).addComponent(discountSpinner,
                                                                                                                                                                              GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                              GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                              GroupLayout.PREFERRED_SIZE).addComponent(discountTwoLabel,
                                                                                                                                                                                                                       GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                                       GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                       GroupLayout.PREFERRED_SIZE).addComponent(discountTwoSpinner,
                                                                                                                                                                                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                                                                                                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                                                                                                                                                                                GroupLayout.PREFERRED_SIZE))
                                                   .addGap(24, 24, 24)));
        // Sizes the window to the empty form; initForm packs once more after the combos are
        // filled.
        pack();
    }

    //<editor-fold defaultstate="collapsed" desc="Comentarios.">
    /*
     * Validar que la hora inicial sea menor a la hora final.
     * Al seleccionar el item infinito debe de desabilitarse el campo hora final.
     */

    //</editor-fold>
    private void onAcceptClicked(ActionEvent evt) {
        // The event is not used. All checks and the creation itself happen in save, which is
        // protected and so can be overridden.
        save();
    }

    private void onInfiniteToggled(ItemEvent evt) {
        // Keeps endDateField enabled exactly when the box is clear. Disabling does not clear the
        // field, and save still passes the field's value to createOffer along with the infinite
        // flag.
        endDateField.setEnabled(!infiniteCheckBox.isSelected());
    }

    /**
     * Returns at the first failed step and leaves the dialog open so the input can be corrected;
     * only a successful createOffer disposes it. The order matters: typed text becomes a field's
     * value only through commitEdit, so the date comparison and the values sent to createOffer
     * both read what was committed just before.
     */
    protected void save() {
        // Validar campos requeridos.
        if (nameField.getText().isEmpty()) {
            // The message text comes from the shared Message bundle, not from this dialog's
            // messages bundle.
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate(
                    "need fill required fields"));
            // Returns before any conversion, so no parse errors are reported while the name is
            // missing.
            return;
        }
        // Realizar conversiones.
        try {
            // commitEdit turns the typed text into the value that getValue returns below, so save
            // works with what the user typed and not an older value.
            startDateField.commitEdit();
            // Skipped for an infinite offer, so unparsable text left in the disabled end field
            // cannot block saving.
            if (!infiniteCheckBox.isSelected()) endDateField.commitEdit();
            // Both spinners are committed as well, so a percentage that was typed but not
            // confirmed is still used.
            discountSpinner.commitEdit();
            discountTwoSpinner.commitEdit();
        } catch (ParseException ex) {
            // A parse failure is logged at SEVERE on the global logger, its message is shown as it
            // is, and save stops without creating anything.
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            JOptionPane.showMessageDialog(rootPane, ex.getMessage());
            return;
        }
        // Validar que la hora final no sea menor a la inicial.
        if (!infiniteCheckBox.isSelected() && startDateField.getValue() != null && endDateField.getValue() != null
                && ((Date) startDateField.getValue()).after((Date) endDateField.getValue())) {
            // Reached only for a finite offer with both dates set and a start strictly later than
            // the end. A start of 10:00 and an end of 09:30 on the same day land here, while equal
            // start and end pass because after is strict.
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate(
                    "the final hour must be after that initial"));
            // Returns before the service call, so no offer is created for a reversed range.
            return;
        }
        try {
            // The service receives both dates even when infinite is true, the name as typed, each
            // spinner's Integer converted exactly to BigDecimal (a spinner at 15 gives 15 with
            // scale zero), the selected combo items or null, and the session user. The Integer
            // casts rely on the int-based SpinnerNumberModels built in buildLayout.
            offerService.createOffer((Date) startDateField.getValue(),
                                         (Date) endDateField.getValue(),
                                         infiniteCheckBox.isSelected(),
                                         nameField.getText(),
                                         new BigDecimal((Integer) discountSpinner.getValue()),
                                         new BigDecimal(
                    (Integer) discountTwoSpinner.getValue()),
                                         (ListaDePrecio) priceListCombo.getSelectedItem(),
                                         (Sucursal) branchCombo.getSelectedItem(),
                                         Session.current.user);
            // Disposed only after the service call has returned, so a caller can then read the
            // result through getOffer.
            this.dispose();
        } catch (AppException ex) {
            // A failed creation keeps the dialog open with the entered values in place for another
            // attempt.
            ExMessage.show(rootPane, ex);
        }
    }

    protected String getDialogTitle() {
        // The title comes from the shared Basic bundle, not this dialog's messages bundle.
        return Basic.bundle.translate("new offert per period");
    }    

    // <editor-fold defaultstate="collapsed" desc="Getters/Setters." >
    public Ofertas getOffer() {
        // Delegates to the service. The dialog keeps no offer of its own, so the result is
        // whatever the service holds, and save changes that only through createOffer.
        return offerService.getOffer();
    }
    // </editor-fold>
}
