/*
 * Edits one membership type: its name, active flag, type, price, visits and days of validity, plus
 * a table of venues that can be linked to it. Construction builds the widgets, binds a venue table
 * model, fills the type list and loads any given membership into the fields. A new membership is
 * saved the first time the name field loses focus, which lets the venue table list venues for it
 * and link them; later calls to buildMembership pass that same entity back to
 * MembershipTypeService.save. The membership reference is held by both this form and the venue
 * model, so when it changes from null the model is handed the new one. The order of items in the
 * type combo is shared by the switch in buildMembership and the index test in toggleVisitFields.
 */
package com.fenvolio.bspos.membershiptype;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.membership.MembershipTypeService;
import com.fenvolio.propsbs.membership.VenueItem;
import com.fenvolio.propsbs.persist.MembresiaTipo;
import com.fenvolio.propsbs.persist.MembresiaTipoRecinto;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

/**
 * Membership type form editor
 */
public class MembershipTypeForm extends JPanel implements FormPanel
{
    // Membership table model
    private MembershipVenueTableModel venueModel;

    // Modified entity
    private MembresiaTipo membership;

    private CheckBox activeCheckBox;
    /**
     * Days of validity; shown, with its label, only while the by-visit type is selected, yet its
     * value is passed to save on every build.
     */
    private IntegerField daysField;
    private CaptionLabel2 daysLabel;

    // List of included venues
    private CashCutTable venueTable;
    private JScrollPane scrollPane;
    private CaptionLabel2 priceLabel;
    private CaptionLabel2 typeLabel;
    private NameField nameField;
    private NumericField priceField;
    private CaptionLabel nameLabel;
    /**
     * Holds five entries added in initialize; indexes 0 to 4 map to the keys monthly, weekly,
     * daily, annual and by visit, and index 4 drives the visits and days fields.
     */
    private ComboBox typeCombo;
    private IntegerField visitsField;
    private CaptionLabel2 visitsLabel;

    /**
     * Form for a membership type not yet saved; membership stays null until the name field loses
     * focus with valid data and the save succeeds.
     */
    public MembershipTypeForm()
    {
        // Init null
        this.membership = null;

        initialize();
    }

    /**
     * Form for an existing membership; the venue model is built with it, so toggling a venue links
     * it straight to this entity.
     */
    MembershipTypeForm(MembresiaTipo mt)
    {
        // Store membership
        this.membership = mt;

        initialize();
    }

    /**
     * Initialize components
     */
    private void initialize()
    {
        // The widgets must exist before the venue model is bound to venueTable and before
        // loadMembership writes into them.
        initComponents();

        // Intantiate venue table model
        venueModel = new MembershipVenueTableModel(membership);

        // Bind table to the model
        venueTable.setModel(venueModel);

        // Define venue table behavior
        venueModel.configure(venueTable);

        // Create combo inside list
        typeCombo.addItem(Inside.instance.get("monthly"));
        // The order of these additions is the index order (monthly 0, weekly 1, daily 2, annual 3,
        // by visit 4) that buildMembership and toggleVisitFields rely on. loadMembership runs
        // after them so it can find the stored type among these same translated texts.
        typeCombo.addItem(Inside.instance.get("weekly"));
        typeCombo.addItem(Inside.instance.get("daily"));
        typeCombo.addItem(Inside.instance.get("annual"));
        typeCombo.addItem(Inside.instance.get("by visit"));

        // Load membership if exists
        loadMembership();
    }

    private void initComponents()
    {
        priceField = new NumericField();
        visitsField = new IntegerField();
        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeCheckBox = new CheckBox();
        typeLabel = new CaptionLabel2();
        visitsLabel = new CaptionLabel2();
        typeCombo = new ComboBox();
        priceLabel = new CaptionLabel2();
        daysLabel = new CaptionLabel2();
        daysField = new IntegerField();
        scrollPane = new JScrollPane();
        venueTable = new CashCutTable();

        priceField.setText("numericFieldT1");

        visitsField.setText("integerField1");

        nameLabel.setText("*name:");

        // Leaving the name field is the point at which a new membership is first saved; see
        // onNameFocusLost.
        nameField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent evt)
            {
                onNameFocusLost(evt);
            }
        });

        // New memberships default to active; loadMembership overwrites this with the stored flag.
        activeCheckBox.setSelected(true);
        activeCheckBox.setText("active");

        typeLabel.setText("type:");

        visitsLabel.setText("*visits:");

        // Registered before initialize adds the type items, so selection changes made while
        // filling the list or in loadMembership also update the visits and days fields.
        typeCombo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                toggleVisitFields(evt);
            }
        });

        priceLabel.setText("*price:");

        daysLabel.setText("*days of validity:");

        daysField.setText("integerFieldC1");

        scrollPane.setViewportView(venueTable);

        // Uses 24-pixel outer margins with labels right-aligned in two columns; the type combo and
        // visits field are fixed at 200 pixels, while the price field prefers 139 and grows with
        // the panel.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 494, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(typeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(visitsLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(visitsField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                        .addGap(18, 18, Short.MAX_VALUE)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(daysLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(priceLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(priceField, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
                                            .addComponent(daysField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                    .addComponent(nameField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))))
                .addGap(24, 24, 24))
        );
        // Rows run name, active box, type with price, visits with days, then the venue table,
        // which prefers 144 pixels and takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(typeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(visitsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(visitsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(daysLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(daysField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * Runs on every combo item event, for both deselection and selection; it reads the current
     * index rather than the event, so both events give the same result. Example: choosing annual
     * (index 3) hides visits and days, and choosing by visit (index 4) shows both pairs.
     */
    private void toggleVisitFields(ItemEvent evt)
    {
        // Toggle visible if visit selected
        if(typeCombo.getSelectedIndex() == 4)
        {
            visitsLabel.setVisible(true);
            visitsField.setVisible(true);

            daysLabel.setVisible(true);
            daysField.setVisible(true);
        }
        else
        {
            // Hiding affects only display; values already typed stay in the fields and are still
            // sent by buildMembership.
            visitsLabel.setVisible(false);
            visitsField.setVisible(false);

            daysLabel.setVisible(false);
            daysField.setVisible(false);
        }

    }

    // Method is invoked once name field has focus loss
    private void onNameFocusLost(FocusEvent evt)
    {
        // Build membership if not exists
        if(membership == null)
        {
            // Reached only while no membership exists, so the price and venue checks in
            // buildMembership are skipped and a name is enough, plus visits and days when by visit
            // is selected.
            try
            {
                // This must succeed before venueModel.setMembership and listVenues, which both
                // need the saved entity; the model still holds the null it was built with, and
                // toggling a venue would otherwise pass null to MembershipVenueService.add.
                buildMembership();

                // Get default membership venues
                venueModel.setMembership(membership);
                // Each listed VenueItem counts as linked when its relation is set, which is what
                // the table's checkbox column shows.
                venueModel.setEntities(MembresiaTipoRecinto.listVenues(membership));
                // A TableModelEvent built from only the model signals that every row may have
                // changed, so the table redraws with the new list.
                venueTable.tableChanged(new TableModelEvent(venueModel));
            }
            catch (AppException ex)
            {
                // Errors are shown to the user; if the save itself failed, membership is still
                // null and the next focus loss tries again.
                ExMessage.show(ex);
            }
        }
    }
    
    /**
     * Creates a new entity or updates an already existing one
     * 
     * @throws AppException when required fields are missing or saving fails
     */
    @Override
    public void buildMembership() throws AppException
    {
        // Check for valid data
        if(nameField.getText().isEmpty() ||
                // Price is required once the membership exists
                (isExisting() && priceField.isEmpty()) ||
                // By visit type requires visits and days of validity
                (typeCombo.getSelectedIndex() == 4 && (
                    visitsField.getInteger() == null ||
                    daysField.getInteger() == null)) ||
                (isExisting() && !hasSelectedVenues()))
            // Throw required exception
            throw new RequiredFieldException("need fill required fields");

        // Turns the combo index into the type key stored on the entity, while the combo displays
        // the Inside translations of these same keys. The key and all field values then go to
        // MembershipTypeService.save with the current membership, and the returned entity replaces
        // it.
        String inside;

        // Find type of membership
        switch(typeCombo.getSelectedIndex())
        {
            case 0:
                inside = "monthly";
                break;
            case 1:
                inside = "weekly";
                break;
            case 2:
                inside = "daily";
                break;
            case 3:
                inside = "annual";
                break;
            // Index 4 and any other value fall here, including -1 when nothing is selected; for -1
            // the by-visit check above did not run, so visits and days may be null.
            default:
                inside = "by visit";
                break;
        }

        // Build membership type entity
        membership = MembershipTypeService.save(nameField.getText(),
            activeCheckBox.isSelected(),
            inside,
            priceField.getNumber(),
            visitsField.getInteger(),
            daysField.getInteger(),
            membership);
    }

    /**
     * Load existing membership
     */
    @Override
    public void loadMembership()
    {
        // Nothing to load when there is no membership
        try
        {
            // Null means a new membership: the fields keep their defaults and no venues are
            // fetched until the first save.
            if(membership == null)
                return;

            // Load membership properties
            nameField.setText(membership.getNombre());
            // The type is then selected by its translated text, which matches only because
            // initialize filled the combo with the same Inside lookups before calling this; that
            // selection also fires toggleVisitFields.
            activeCheckBox.setSelected(membership.getActivo());

            // Set inside
            typeCombo.setSelectedItem(Inside.instance.get(membership.getTipo()));

            priceField.setNumber(membership.getPrecio());
            // Visits and days are loaded for every type, even when their fields end up hidden.
            visitsField.setInteger(membership.getVisitas());
            daysField.setInteger(membership.getDiasVigencia());

            // Get default membership venues
            venueModel.setEntities(MembresiaTipoRecinto.listVenues(membership));
            venueTable.tableChanged(new TableModelEvent(venueModel));
        }
        catch (AppException ex)
        {
            // Failures here are only logged, not shown, leaving any fields already set and the
            // venue table as they were.
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Returns the created or updated membership
     *
     * @return The modified membership
     */
    @Override
    public Object getEntity()
    {
        // Null until the first successful save of a new membership.
        return membership;
    }

    /**
     * Returns whether or not the membership type has selected venues
     * 
     * @return True if at least one venue is selected
     */
    private boolean hasSelectedVenues()
    {
        // Return true as soon as a selected venue is found
        for(VenueItem venue : (List<VenueItem>) (List) venueModel.getEntities())
            if(venue.getRelation() != null)
                return true;

        // A venue counts as selected when its relation is set; an empty list gives false, which
        // blocks saving an existing membership.
        return false;
    }

    // Whether or not membership exists
    private boolean isExisting()
    {
        // True once a membership was passed in or the first save succeeded; it switches on the
        // price and venue checks in buildMembership.
        return membership != null;
    }
}
