/*
 * Edits one employee record in a form. populate builds the Swing components and loads the position
 * list and branch name, then fillFields copies an existing Empleado's properties into the fields.
 * All reads and writes go through employeeModel, a LoanDeleter that either starts without an
 * employee or wraps the Empleado passed in, and whether it holds one decides if the password
 * fields can be used. save checks the name and, for a new employee, the two password entries
 * before handing every field value to employeeModel.update. Two buttons open side windows: one
 * captures a footprint image into the model, and the other creates a position and appends it to
 * the combo.
 */
package com.fenvolio.bspos.employee;

import com.fenvolio.bspos.post.PostDialog;
import com.fenvolio.bspos.footprint.FootprintReadingFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsand.main.Basics;
import com.fenvolio.propsbs.ledger.LoanDeleter;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.Puesto;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.PasswordField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Implements FormPanel so the editor base can call save, fillFields and getEntity on it;
 * EmployeeDialog passes an instance of this class to EntityEditorBase.
 */
public class EmployeePanel extends JPanel implements FormPanel {

    /**
     * Holds the employee being edited, if any. A null getEmployee() marks a new record, and
     * populate, save and fillFields each test it to switch behaviour. It is assigned once in a
     * constructor, before populate runs.
     */
    private LoanDeleter employeeModel;

    /**
     * Blank form: the model is built from AppContext.current with no employee, and populate is
     * called only after the model is assigned because populate reads it.
     */
    EmployeePanel() {
        this.employeeModel = new LoanDeleter(AppContext.current);
        populate();
    }

    /**
     * Form for an existing employee: the Empleado goes to the model together with the same
     * context, and populate then copies its values into the fields.
     */
    EmployeePanel(final Empleado employee) {
        this.employeeModel = new LoanDeleter(employee, AppContext.current);
        populate();
    }

    private void populate() {
        // The steps run in a fixed order. The components must exist before anything sets them, and
        // the combo must hold the positions before fillFields selects the employee's post. The
        // branch text is written here because fillFields never touches it.
        try {
            initComponents();
            // Passwords can be typed only when the model holds no employee. For an existing
            // employee both fields stay disabled and save sends a null hash.
            newPasswordField.setEnabled(employeeModel.getEmployee() == null);
            confirmPasswordField.setEnabled(employeeModel.getEmployee() == null);
            List<Puesto> posts = Puesto.findAll();
            // The null first entry gives the combo a no-position choice, which save casts and
            // passes to update as a null Puesto.
            positionComboBox.addItem(null);
            for (Object object : posts) {
                positionComboBox.addItem(object);
            }
            // Shows the branch of the current context, not any branch stored on the employee, and
            // save also passes AppContext.current.branch. initComponents disables the field, so it
            // is display only.
            branchField.setText(AppContext.current.branch.getName());
            fillFields();
        } catch (AppException ex) {
            // An AppException from loading positions or filling fields is shown in an error dialog
            // over this panel instead of propagating. The constructor still returns, possibly with
            // some fields left unfilled.
            ExMessage.showError(this, ex);
        }
    }

    /**
     * Creates every component, gives the labels their captions, wires the two buttons and lays
     * everything out. All the private component fields are assigned here and are null before this
     * method runs.
     */
    private void initComponents() {

        idLabel = new CaptionLabel2();
        addressLabel = new CaptionLabel2();
        colonyLabel = new CaptionLabel2();
        townLabel = new CaptionLabel2();
        rfcLabel = new CaptionLabel2();
        emailLabel = new CaptionLabel2();
        postLabel = new CaptionLabel2();
        branchLabel = new CaptionLabel2();
        nameLabel = new CaptionLabel();
        nameField = new com.fenvolio.propsui.components.NameField();
        activeCheckBox = new com.fenvolio.propsui.components.CheckBox();
        idField = new ValueLabel();
        addressField = new TextField();
        colonyField = new TextField();
        townField = new TextField();
        rfcField = new TextField();
        emailField = new TextField();
        postalCodeLabel = new CaptionLabel2();
        stateLabel = new CaptionLabel2();
        phoneLabel = new CaptionLabel2();
        postalCodeField = new TextField();
        stateField = new TextField();
        phoneField = new TextField();
        positionComboBox = new ComboBox();
        addPositionButton = new ActionButton2();
        branchField = new TextField();
        footprintCheckBox = new com.fenvolio.propsui.components.CheckBox();
        footprintButton = new ActionButton2();
        curpLabel = new CaptionLabel2();
        curpField = new TextField();
        localityLabel = new CaptionLabel2();
        localityField = new TextField();
        confirmPasswordField = new PasswordField();
        newPasswordField = new PasswordField();
        admissionDateLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        infonavitLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        admissionDateField = new com.fenvolio.propsui.components.DateField();
        newPasswordLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        confirmPasswordLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        infonavitField = new NumericField();
        salaryLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        salaryField = new NumericField();
        calculatedSalaryField = new com.fenvolio.propsui.components.NumericField();

        idLabel.setText("id:");
        addressLabel.setText("address:");
        colonyLabel.setText("colony:");
        townLabel.setText("town:");
        rfcLabel.setText("rfc:");
        emailLabel.setText("e-mail:");
        postLabel.setText("post:");
        branchLabel.setText("branch:");

        // The leading asterisk marks the name as the one field that save checks as required.
        nameLabel.setText("*name:");

        // Selected by default, so a new employee is saved as active unless the box is cleared.
        // fillFields overwrites this for an existing employee.
        activeCheckBox.setSelected(true);
        activeCheckBox.setText("active");

        // Placeholder text that fillFields replaces with the real id. For a new employee it stays
        // as set here.
        idField.setText("id");
        idField.setName("*");

        postalCodeLabel.setText("postal code:");

        stateLabel.setText("state:");

        phoneLabel.setText("phone:");

        addPositionButton.setText("+");
        // Both buttons reach the private handlers below through anonymous listeners, which keeps
        // the Swing event wiring apart from the logic.
        addPositionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAddPosition(evt);
            }
        });

        // Disabled because populate fills it from the application context, and save never reads it
        // back.
        branchField.setEnabled(false);

        footprintButton.setText("footprint");
        footprintButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFootprintClick(evt);
            }
        });

        curpLabel.setText("curp:");

        localityLabel.setText("locality:");

        newPasswordLabel.setText("new password:");

        confirmPasswordLabel.setText("confirm password:");

        admissionDateLabel.setText("date of admission:");

        infonavitLabel.setText("infonavit:");

        infonavitField.setText("numericFieldC1");

        salaryLabel.setText("salary:");

        salaryField.setText("numericFieldC1");

        calculatedSalaryField.setText("numericFieldC1");
        // Read-only display of the selected position's salary, filled only in fillFields. save
        // never reads it, so it has no effect on what is stored.
        calculatedSalaryField.setEnabled(false);

        // GroupLayout needs every component placed in both a horizontal and a vertical group, so
        // adding or removing a field means editing both trees below.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the left captions share one trailing-aligned group so their text ends in a
        // line, and the fields beside them can stretch up to Short.MAX_VALUE. A second
        // caption-and-field column for postal code, state, phone, post and salary sits 18 pixels
        // to the right of the shorter left fields. The password fields prefer a width of 225 and
        // the rfc field 200. The date and infonavit captions follow the password fields after a
        // preferred gap of 52 that can grow.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(newPasswordLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(addressLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(colonyLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(townLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(rfcLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(emailLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(branchLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(curpLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(localityLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(confirmPasswordLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(idField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addComponent(nameField, -1, -1, Short.MAX_VALUE)
                .addComponent(addressField, -1, -1, Short.MAX_VALUE)
                .addComponent(branchField, -1, -1, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(confirmPasswordField, GroupLayout.Alignment.LEADING, -1, 225, Short.MAX_VALUE)
                .addComponent(newPasswordField, GroupLayout.Alignment.LEADING, -1, -1, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 52, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(admissionDateLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(infonavitLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addGroup(layout.createSequentialGroup()
                .addComponent(footprintButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(footprintCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addComponent(admissionDateField, -1, -1, Short.MAX_VALUE)
                .addComponent(infonavitField, -1, -1, Short.MAX_VALUE)))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(emailField, GroupLayout.Alignment.LEADING, -1, -1, Short.MAX_VALUE)
                .addComponent(localityField, GroupLayout.Alignment.LEADING, -1, -1, Short.MAX_VALUE)
                .addComponent(curpField, GroupLayout.Alignment.LEADING, -1, -1, Short.MAX_VALUE)
                .addComponent(colonyField, GroupLayout.Alignment.LEADING, -1, -1, Short.MAX_VALUE)
                .addComponent(townField, GroupLayout.Alignment.LEADING, -1, -1, Short.MAX_VALUE)
                .addComponent(rfcField, GroupLayout.Alignment.LEADING, -1, 200, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(postalCodeLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(stateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(phoneLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(postLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(salaryLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(postalCodeField, -1, -1, Short.MAX_VALUE)
                .addComponent(stateField, -1, -1, Short.MAX_VALUE)
                .addComponent(phoneField, -1, -1, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(positionComboBox, -1, -1, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addPositionButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup()
                .addComponent(salaryField, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(calculatedSalaryField, -1, -1, Short.MAX_VALUE)))))
                .addContainerGap())
                );
        // Vertically, each visual row is a parallel group aligned on the baseline, so caption text
        // and field text share a line. The footprint row, which holds the button, its check box
        // and the new password caption and field, is centre-aligned instead. The closing container
        // gap can grow without limit, so extra height collects below the last row rather than
        // stretching the fields.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(nameField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(activeCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(idField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(addressLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(addressField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(colonyLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(colonyField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(postalCodeLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(postalCodeField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(localityLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(localityField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(townLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(townField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(stateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(stateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(rfcLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(rfcField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(phoneLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(phoneField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(curpLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(curpField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(postLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(positionComboBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(addPositionButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(emailLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(emailField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(salaryLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(salaryField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(calculatedSalaryField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(branchLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(branchField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(footprintButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(footprintCheckBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(newPasswordLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(newPasswordField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(confirmPasswordLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(confirmPasswordField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(admissionDateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(admissionDateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(infonavitLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(infonavitField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(-1, Short.MAX_VALUE))
                );
    }

    /**
     * Opens the footprint capture frame and, only if the frame reports accepted, stores its image
     * stream in the model. The check box is then ticked when the frame returned a stream or the
     * existing employee already has a footprint, so cancelling does not clear the mark for someone
     * who had one.
     */
    private void onFootprintClick(ActionEvent evt) {
        try {
            FootprintReadingFrame frame = new FootprintReadingFrame();
            frame.setVisible(true);
            if (frame.isAccepted()) {
                employeeModel.setFootprint(frame.getImageStream());
            }
            footprintCheckBox.setSelected(frame.getImageStream() != null
                    || (this.employeeModel.getEmployee() != null && this.employeeModel.getEmployee().getFootprint() != null));
        } catch (Exception ex) {
            ExMessage.showError(this, ex);
        }
    }

    /**
     * Opens the position dialog, and when it returns an entity, appends the new position to the
     * combo so it can be picked without reloading. The new position is not selected automatically.
     */
    private void onAddPosition(ActionEvent evt) {

        PostDialog dialogo = new PostDialog();
        dialogo.setVisible(true);
        if (dialogo.getEntity() != null) {
            positionComboBox.addItem(dialogo.getEntity());
        }

    }

    /**
     * Checks the input, then pushes every field to the model. An empty name fails first with a
     * RequiredFieldException; the password checks follow, for a new employee only. Every check
     * throws before setState or update touches the model.
     */
    @Override
    public void save() throws AppException {
        if (nameField.getText().isEmpty()) {
            throw new RequiredFieldException("need fill required fields");
        }
        // Stays null for an existing employee, whose password fields are disabled, and update then
        // receives null.
        String passwordHash = null;
        if (employeeModel.getEmployee() == null) {
            String password1 = new String(newPasswordField.getPassword());
            String password2 = new String(confirmPasswordField.getPassword());
            // Two empty entries pass; otherwise the first entry must be filled and both must
            // match. For example, "" with "abc" fails with enter new password, "abc" with "abd"
            // fails with password not match, and "abc" twice passes.
            if (!password1.isEmpty() || !password2.isEmpty()) {
                if (password1.isEmpty()) {
                    throw new RequiredFieldException("enter new password");
                }
                if (!password1.equals(password2)) {
                    throw new RequiredFieldException("password not match");
                }
            }
            // The first entry, already checked against the confirmation, goes through
            // Basics.getPasswordMD5, and only that result is passed to update, never the plain
            // text.
            passwordHash = Basics.getPasswordMD5(password1);
        }
        try {
            // Commits any typed date text into the field's value before getValue is read for
            // update below. A ParseException is caught here and does not stop the save.
            admissionDateField.commitEdit();
        } catch (ParseException ex) {
        }
        // The state goes through setState because update takes no state parameter, so this
        // separate call is the only way the state field reaches the model here.
        employeeModel.setState(stateField.getText());
        // The arguments are positional and must keep update's order: salary, infonavit, name,
        // active flag, address, colony, postal code, town, rfc, phone, email, position, branch,
        // curp, locality, password hash, admission date. The branch is always the context's
        // current branch, and the combo's null entry passes a null position.
        employeeModel.update(
                salaryField.getNumber(),
                infonavitField.getNumber(),
                nameField.getText(),
                activeCheckBox.isSelected(),
                addressField.getText(),
                colonyField.getText(),
                postalCodeField.getText(),
                townField.getText(),
                rfcField.getText(),
                phoneField.getText(),
                emailField.getText(),
                (Puesto) positionComboBox.getSelectedItem(),
                AppContext.current.branch,
                curpField.getText(),
                localityField.getText(),
                passwordHash,
                (Date) admissionDateField.getValue()
        );

    }

    /**
     * Copies the model's employee into the fields. For a new employee it returns at once, so the
     * defaults from initComponents remain. getId().toString() needs the stored employee to have a
     * non-null id.
     */
    @Override
    public void fillFields() {
        Empleado employee = employeeModel.getEmployee();
        if (employee == null) {
            return;
        }
        nameField.setText(employee.getName());
        idField.setText(employee.getId().toString());
        activeCheckBox.setSelected(employee.isActive());
        addressField.setText(employee.getAddress());
        colonyField.setText(employee.getColony());
        postalCodeField.setText(employee.getPostalCode());
        townField.setText(employee.getTown());
        stateField.setText(employee.getState());
        rfcField.setText(employee.getRfc());
        phoneField.setText(employee.getPhone());
        emailField.setText(employee.getEmail());
        salaryField.setNumber(employee.getSalary());
        // Runs after populate has filled the combo, so the post can match one of the loaded items.
        // The calculated salary shows the post's own salary and is left untouched when there is no
        // post.
        positionComboBox.setSelectedItem(employee.getPost());
        if (employee.getPost() != null) {
            calculatedSalaryField.setNumber(employee.getPost().getSalary());
        }
        curpField.setText(employee.getCurp());
        localityField.setText(employee.getLocality());
        admissionDateField.setValue(employee.getAdmissionDate());
        infonavitField.setNumber(employee.getInfonavit());
    }

    /**
     * Returns the Empleado held by employeeModel, the same object that fillFields reads and that
     * populate and save test to tell a new record from an existing one.
     */
    @Override
    public Object getEntity() {
        return this.employeeModel.getEmployee();
    }
    /**
     * Component fields, all assigned only in initComponents; any method that touches them must run
     * after it.
     */
    private com.fenvolio.propsui.components.TextField addressField;
    private com.fenvolio.propsui.components.ActionButton2 addPositionButton;
    private com.fenvolio.propsui.components.CaptionLabel2 addressLabel;
    private com.fenvolio.propsui.components.CheckBox activeCheckBox;
    private com.fenvolio.propsui.components.TextField branchField;
    private com.fenvolio.propsui.components.CaptionLabel2 branchLabel;
    private com.fenvolio.propsui.components.TextField colonyField;
    private com.fenvolio.propsui.components.CaptionLabel2 colonyLabel;
    /**
     * This field and newPasswordField are enabled only when creating an employee, and save
     * compares their contents.
     */
    private PasswordField confirmPasswordField;
    private com.fenvolio.propsui.components.CaptionLabel2 confirmPasswordLabel;
    private com.fenvolio.propsui.components.TextField curpField;
    private com.fenvolio.propsui.components.CaptionLabel2 curpLabel;
    private com.fenvolio.propsui.components.DateField admissionDateField;
    private com.fenvolio.propsui.components.CaptionLabel2 admissionDateLabel;
    private com.fenvolio.propsui.components.NumericField calculatedSalaryField;
    private com.fenvolio.propsui.components.TextField emailField;
    private com.fenvolio.propsui.components.CaptionLabel2 emailLabel;
    private com.fenvolio.propsui.components.ActionButton2 footprintButton;
    private com.fenvolio.propsui.components.CheckBox footprintCheckBox;
    private ValueLabel idField;
    private com.fenvolio.propsui.components.CaptionLabel2 idLabel;
    private NumericField infonavitField;
    private com.fenvolio.propsui.components.CaptionLabel2 infonavitLabel;
    private com.fenvolio.propsui.components.TextField localityField;
    private com.fenvolio.propsui.components.CaptionLabel2 localityLabel;
    private PasswordField newPasswordField;
    private com.fenvolio.propsui.components.CaptionLabel2 newPasswordLabel;
    private com.fenvolio.propsui.components.NameField nameField;
    private com.fenvolio.propsui.components.CaptionLabel nameLabel;
    private com.fenvolio.propsui.components.TextField phoneField;
    private com.fenvolio.propsui.components.CaptionLabel2 phoneLabel;
    private com.fenvolio.propsui.components.ComboBox positionComboBox;
    private com.fenvolio.propsui.components.TextField postalCodeField;
    private com.fenvolio.propsui.components.CaptionLabel2 postalCodeLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 postLabel;
    private NumericField salaryField;
    private com.fenvolio.propsui.components.CaptionLabel2 salaryLabel;
    private com.fenvolio.propsui.components.TextField stateField;
    private com.fenvolio.propsui.components.CaptionLabel2 stateLabel;
    private com.fenvolio.propsui.components.TextField rfcField;
    private com.fenvolio.propsui.components.CaptionLabel2 rfcLabel;
    private com.fenvolio.propsui.components.TextField townField;
    private com.fenvolio.propsui.components.CaptionLabel2 townLabel;
    // End of variables declaration
}
