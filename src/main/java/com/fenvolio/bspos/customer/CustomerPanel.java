/*
 * Edits one member record as a Swing form backed by a SocioController, which holds the member
 * being edited and receives every change. Construction builds the widgets, fills the country list
 * from the catalogue with its default preselected, then copies the controller's member, if there
 * is one, into the fields. Photo and footprint captures go to the controller as soon as they are
 * accepted, while the typed fields reach it only when save is called, after the name has been
 * checked. getEntity hands the controller's member back to the editor that hosts the panel.
 */
package com.fenvolio.bspos.customer;

import com.fenvolio.propsbs.persist.CatPais;
import com.fenvolio.propsbs.persist.Socio;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.control.SocioController;
import com.fenvolio.propsui.border.ImageBorder;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.bspos.camera.PhotoCaptureDialog;
import com.fenvolio.bspos.footprint.FootprintReadingFrame;
import com.fenvolio.common.error.AppException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class CustomerPanel extends JPanel implements FormPanel {
	
	/**
	 * Shared by every handler here: it supplies the member for loadCustomer and getEntity, takes
	 * photo and footprint data as soon as they are captured, and receives the field values in
	 * save.
	 */
	private SocioController controller;
    private CheckBox activeBox;
    private TextField colonyField;
    private ComboBox countryField;
    private TextField emailField;
    private TextField exteriorField;
    private ActionButton2 footprintButton;
    /**
     * Shows whether a footprint is known; save never reads it, so its state comes only from
     * loadCustomer and onFootprint.
     */
    private CheckBox footprintBox;
    /**
     * Shows the member's photo as an ImageBorder rather than as an icon; its text stays "..." and
     * its size comes from the photo panel layout.
     */
    private JLabel photoLabel;
    private TextField interiorField;
    private JPanel photoPanel;
    private CaptionLabel2 noteLabel;
    private CaptionLabel2 postalCodeLabel;
    private CaptionLabel2 exteriorLabel;
    private CaptionLabel2 localityLabel;
    private CaptionLabel2 stateLabel;
    private CaptionLabel2 movilLabel;
    private CaptionLabel2 interiorLabel;
    private CaptionLabel2 streetLabel;
    private CaptionLabel2 referenceLabel;
    private CaptionLabel2 colonyLabel;
    private CaptionLabel2 townLabel;
    private CaptionLabel2 phoneLabel;
    private CaptionLabel2 countryLabel;
    private CaptionLabel2 emailLabel;
    private TextField localityField;
    private TextField movilField;
    private NameField nameField;
    private TextField noteField;
    private TextField phoneField;
    private TextField postalCodeField;
    private TextField referenceField;
    private TextField stateField;
    private TextField streetField;
    private ActionButton2 takePhotoButton;
    private CaptionLabel nameLabel;
    private TextField townField;
    
	/**
	 * New member: no Socio is passed to the controller, so loadCustomer may find none and the form
	 * keeps its build-time defaults of active ticked and the default country.
	 */
	public CustomerPanel() {
		controller = new SocioController(AppContext.persistence);
		initialize();
	}
    /**
     * Existing member: the controller is given the record, and initialize then copies its values
     * into the fields.
     */
    public CustomerPanel(Socio customer) {
    	controller = new SocioController(customer, AppContext.persistence);
    	initialize();
    }
    /**
     * Order matters: the combo box must exist before its model is set, and the country list must
     * be in place before loadCustomer so a stored country replaces the default selection. An
     * AppException at any step skips the rest and is shown over this panel, so a failed catalogue
     * lookup also leaves the member's data unloaded.
     */
    private void initialize(){
    	try{
	        buildComponents();
			// The model holds the catalogue entries as plain objects; save casts the selection
			// back to CatPais.
			countryField.setModel(new DefaultComboBoxModel<>(CatPais.findAll().toArray()));
			// Preselects the catalogue default, which loadCustomer then overrides for an existing
			// member.
			countryField.setSelectedItem(CatPais.getDefault());
	        loadCustomer();
    	} catch (AppException e){
    		ExMessage.show(this, e);
    	}
    }
    /**
     * Creates every widget first and only then sets texts, listeners and layouts, so both
     * GroupLayouts can refer to any component. The form is a label column aligned against a field
     * column, with the photo panel and its buttons on the right and the note row across the
     * bottom.
     */
    private void buildComponents() {
        photoPanel = new JPanel();
        photoLabel = new JLabel();
        streetLabel = new CaptionLabel2();
        referenceLabel = new CaptionLabel2();
        colonyLabel = new CaptionLabel2();
        townLabel = new CaptionLabel2();
        phoneLabel = new CaptionLabel2();
        countryLabel = new CaptionLabel2();
        emailLabel = new CaptionLabel2();
        noteLabel = new CaptionLabel2();
        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeBox = new CheckBox();
        streetField = new TextField();
        exteriorField = new TextField();
        interiorLabel = new CaptionLabel2();
        interiorField = new TextField();
        postalCodeLabel = new CaptionLabel2();
        postalCodeField = new TextField();
        exteriorLabel = new CaptionLabel2();
        referenceField = new TextField();
        colonyField = new TextField();
        townField = new TextField();
        phoneField = new TextField();
        countryField = new ComboBox();
        localityLabel = new CaptionLabel2();
        localityField = new TextField();
        stateLabel = new CaptionLabel2();
        movilField = new TextField();
        stateField = new TextField();
        movilLabel = new CaptionLabel2();
        emailField = new TextField();
        noteField = new TextField();
        takePhotoButton = new ActionButton2();
        footprintButton = new ActionButton2();
        footprintBox = new CheckBox();

        photoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("photography"));

        // Placeholder text shown until a photo is drawn as the label's border.
        photoLabel.setText("...");

        // The photo label fills the panel inside the container gaps, with a preferred size of 338
        // by 235 and no upper limit in either direction.
        GroupLayout photoPanelLayout = new GroupLayout(photoPanel);
        photoPanel.setLayout(photoPanelLayout);
        photoPanelLayout.setHorizontalGroup(
            photoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(photoPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(photoLabel, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
                .addContainerGap())
        );
        photoPanelLayout.setVerticalGroup(
            photoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(photoPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(photoLabel, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
                .addContainerGap())
        );

        streetLabel.setText("street:");

        referenceLabel.setText("reference:");

        colonyLabel.setText("colony:");

        townLabel.setText("town:");

        phoneLabel.setText("phone:");

        countryLabel.setText("country:");

        emailLabel.setText("e-mail:");

        noteLabel.setText("note:");

        // The asterisk marks the only field save insists on.
        nameLabel.setText("*name:");

        // A new member starts active unless the box is cleared; loadCustomer replaces this with
        // the stored flag.
        activeBox.setSelected(true);
        activeBox.setText("active");

        interiorLabel.setText("# interior:");

        postalCodeLabel.setText("postal code:");

        exteriorLabel.setText("# exterior:");

        localityLabel.setText("locality:");

        stateLabel.setText("state:");

        movilLabel.setText("movil:");

        takePhotoButton.setText("take");
        takePhotoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onTakePhoto(evt);
            }
        });

        footprintButton.setText("footprint");
        footprintButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onFootprint(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally: a 3-pixel margin, the label column with each label on its trailing edge, a
        // 6-pixel gap, the field column, then the photo column. Exterior and interior number
        // fields are fixed at 80 pixels and the name field at 411, while most other fields
        // stretch; phone, town and colony share a column with locality, state and movil to their
        // right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(exteriorLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(streetLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(referenceLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(colonyLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(townLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(phoneLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(countryLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(emailLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(noteLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(noteField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(streetField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(exteriorField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(interiorLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(interiorField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(postalCodeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(postalCodeField, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE))
                    .addComponent(countryField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(emailField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(activeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 411, GroupLayout.PREFERRED_SIZE))
                    .addComponent(referenceField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(phoneField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                            .addComponent(townField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(colonyField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(localityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(stateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(movilLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(localityField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(stateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(movilField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(footprintButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(footprintBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(takePhotoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(photoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically: the name row, the active box and the address rows stack beside the photo
        // panel, each row baseline-aligned so labels line up with their fields. The note row with
        // the footprint and take buttons comes after whichever of the two stacks is taller, its
        // items centred on one line.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(activeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(streetLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(streetField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(exteriorField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(interiorLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(interiorField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(postalCodeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(postalCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(exteriorLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(referenceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(referenceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(colonyLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(colonyField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(localityField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(localityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(townLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(townField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(stateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(stateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(phoneLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(phoneField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(movilField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(movilLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(countryLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(countryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(emailLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(photoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(takePhotoButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(footprintButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(footprintBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(noteField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Opens the capture dialog and reads its result once setVisible returns. Cancelling changes
     * nothing; on acceptance the stream, even a null one, goes to the controller, and the preview
     * is redrawn only for a non-null stream, so a null result leaves the old picture shown.
     */
    private void onTakePhoto(ActionEvent evt) {
		PhotoCaptureDialog dialog = new PhotoCaptureDialog();
		dialog.setVisible(true);
		if(dialog.isAccepted()){
			ByteArrayOutputStream stream = dialog.getPhotoStream();
			controller.setPhoto(stream);
			if(stream != null)
				photoLabel.setBorder(new ImageBorder(stream.toByteArray()));
		}
    }
    /**
     * Opens the footprint reader and stores its image in the controller only when the reading is
     * accepted. Any exception, from the reader or from the controller, is caught and shown over
     * this panel, and the checkbox is then left as it was.
     */
    private void onFootprint(ActionEvent evt) {
    	try{
			FootprintReadingFrame frame = new FootprintReadingFrame();
			frame.setVisible(true);
			if(frame.isAccepted()){
				controller.setFootprint(frame.getImageStream());
			}
			// checked when a footprint was just read or the member already has one stored
			footprintBox.setSelected(frame.getImageStream()!=null ||  
					(controller.getSocio()!=null && controller.getSocio().getFootprint()!=null));
    	} catch(Exception ex) {
    		ExMessage.show(this, ex);
    	}
    }
    /**
     * Rejects an empty name with RequiredFieldException before touching the controller; a name of
     * only spaces is not empty and passes. Values go to controller.save in the order of its
     * parameters, so adding or moving a field means changing both sides. The footprint checkbox is
     * not sent, since photo and footprint already reached the controller when captured.
     */
    public void save() throws AppException {
    	if(nameField.getText().isEmpty())
    		throw new RequiredFieldException("need fill required fields");
    	// Text is passed exactly as typed, with no trimming; the country cast matches the
    	// CatPais.findAll entries loaded into the combo model in initialize.
    	controller.save(
    			nameField.getText(), 
    			activeBox.isSelected(), 
    			streetField.getText(), 
    			exteriorField.getText(), 
    			interiorField.getText(), 
    			referenceField.getText(), 
    			colonyField.getText(), 
    			localityField.getText(), 
    			postalCodeField.getText(), 
    			townField.getText(), 
    			stateField.getText(), 
    			(CatPais)countryField.getSelectedItem(), 
    			phoneField.getText(), 
    			movilField.getText(), 
    			emailField.getText(), 
    			noteField.getText());
    }
    /**
     * Copies the controller's member into the widgets and returns at once when there is none,
     * leaving the build-time defaults. Calling it again overwrites every field, but a member
     * without a photo keeps whatever preview the label already shows, since this method only sets
     * the border and never clears it.
     */
    public void loadCustomer(){
    	Socio customer = controller.getSocio();
    	if(customer == null) return;
        nameField.setText(customer.getName());
        activeBox.setSelected(customer.isActive()); 
        streetField.setText(customer.getStreet()); 
        exteriorField.setText(customer.getExteriorNumber()); 
        interiorField.setText(customer.getInteriorNumber()); 
        referenceField.setText(customer.getReference()); 
        colonyField.setText(customer.getColony()); 
        localityField.setText(customer.getLocality()); 
        postalCodeField.setText(customer.getPostalCode()); 
        townField.setText(customer.getTown());
        stateField.setText(customer.getState());
        countryField.setSelectedItem(customer.getCountry());
        phoneField.setText(customer.getPhone());
        movilField.setText(customer.getMobile());
        emailField.setText(customer.getEmail());
        noteField.setText(customer.getNote()); 
        // The checkbox mirrors only whether a footprint is stored; the image itself is not shown.
        footprintBox.setSelected(customer.getFootprint()!=null);
        if(customer.getPhoto() != null)
        	photoLabel.setBorder(new ImageBorder(customer.getPhoto()));
    }
	@Override
	public Object getEntity() {
		// The hosting editor gets the member from the controller, not from the fields; typed
		// values enter the controller only through save.
		return controller.getSocio();
	}
}
