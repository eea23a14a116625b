/*
 * Form panel that edits a single route: its name, description, phone, active flag, sale copies and
 * read-client-code flag. Construction builds the widgets and then copies the route, if there is
 * one, into them. save() checks the name, sends the field values together with the current company
 * and the held route to RouteService, and keeps the route it returns, which getEntity() then hands
 * back. Without a route the panel starts blank for creating a new one.
 */
package com.fenvolio.bspos.route2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.service.RouteService;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class RoutePanel extends JPanel implements FormPanel {
	
	private CheckBox activeCheckBox;
	private TextField descriptionField;
	private CaptionLabel2 descriptionLabel;
	private CaptionLabel2 saleCopiesLabel;
	private CaptionLabel2 phoneLabel;
	private CaptionLabel nameLabel;
	private NameField nameField;
	private TextField phoneField;
	private CheckBox readClientCodeCheckBox;
	private IntegerField saleCopiesField;
	
	// Route being edited
	private Ruta route;

	public RoutePanel() {
		super();
		init();
	}

	public RoutePanel(Ruta r) {
		super();
		this.route = r;
		init();
	}

	private void init() {
		// Widgets must exist before fillFields writes into them, so these two calls cannot be
		// swapped.
		initComponents();
		fillFields();
	}

	private void initComponents() {

		nameField = new NameField();
		descriptionLabel = new CaptionLabel2();
		saleCopiesLabel = new CaptionLabel2();
		descriptionField = new TextField();
		saleCopiesField = new IntegerField();
		activeCheckBox = new CheckBox();
		readClientCodeCheckBox = new CheckBox();
		nameLabel = new CaptionLabel();
		phoneLabel = new CaptionLabel2();
		phoneField = new TextField();

		descriptionLabel.setText("description:");

		saleCopiesLabel.setText("sale copies:");

		saleCopiesField.setText("integerFieldC1");

		// New routes start as active; fillFields overrides this when a route is loaded.
		activeCheckBox.setSelected(true);
		activeCheckBox.setText("active");

		readClientCodeCheckBox.setText("read client code");

		// The leading asterisk marks name as the one field that save() requires.
		nameLabel.setText("*name:");

		phoneLabel.setText("phone:");

		// Horizontally, captions sit right-aligned in one column and inputs in the next: name and
		// description are 374 wide, sale copies 50 and phone 200, and a stretchable gap pushes the
		// read-client-code box to the right.
		GroupLayout l = new GroupLayout(this);
		this.setLayout(l);
		l.setHorizontalGroup(
			l.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(l.createSequentialGroup().addGap(36, 36, 36)
			.addGroup(l.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addGroup(l.createSequentialGroup().addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(descriptionLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
									.addComponent(saleCopiesLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
									.addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
									.addComponent(phoneLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(nameField, GroupLayout.PREFERRED_SIZE, 374, GroupLayout.PREFERRED_SIZE)
									.addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, 374, GroupLayout.PREFERRED_SIZE)
									.addGroup(l.createSequentialGroup().addGroup(l.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(saleCopiesField, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
							.addComponent(phoneField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
							.addComponent(readClientCodeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))).addContainerGap(60, 32767)));
		// Vertically the rows run name, active box, description, phone, and then sale copies
		// sharing a row with the read-client-code box.
		l.setVerticalGroup(
			l.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, l.createSequentialGroup().addGap(24, 24, 24)
			.addGroup(l.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(nameField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18)
						.addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(l.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
									.addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addGroup(l.createParallelGroup(GroupLayout.Alignment.CENTER)
												.addComponent(phoneField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
												.addComponent(phoneLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(l.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(saleCopiesLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
									.addComponent(saleCopiesField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(readClientCodeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addContainerGap(28, 32767)));
	}

	// <editor-fold defaultstate="collapsed" desc="Funtions Form persist and load data">

	@Override
	public void save() throws AppException {
		// Only an empty name is rejected, and the check comes before any service call, so nothing
		// is stored when it fails.
		if(nameField.getText().isEmpty())
			throw new RequiredFieldException("need fill required fields");
		
		// A null route is passed for a new record; otherwise the held one is passed along. The
		// returned route replaces the held one, so the next save passes that result instead of the
		// earlier value.
		route = RouteService.save(
				nameField.getText(),
				descriptionField.getText(),
				phoneField.getText(),
				activeCheckBox.isSelected(),
				saleCopiesField.getIntValue(), 
				readClientCodeCheckBox.isSelected(),
				AppContext.instance.company,
				route
		);
	}

	/**
	 * Copies the held route into the widgets; with no route it returns at once and leaves the
	 * defaults in place.
	 */
	public void fillFields() {
		if(route==null)
			return;
		nameField.setText(route.getName());
		descriptionField.setText(route.getDescription());
		phoneField.setText(route.getPhone());
		activeCheckBox.setSelected(route.getActive());
		saleCopiesField.setIntValue(route.getSaleCopies());
		// A missing read-client-code value is shown as unchecked.
		readClientCodeCheckBox.setSelected(route.getReadClientCode()==null?false:route.getReadClientCode());
	}
	
	// </editor-fold>

	public Object getEntity() {
		// Before save() this is the route given to the constructor, or null for a new one; after
		// save() it is the route the service returned.
		return route;
	}
	
	
}
