/*
 * Picks one employee from a text field, a label, a search button and an add button. Enter looks up
 * the typed number. F3 or the search button opens a name search, and "+" opens the employee
 * editor. Each of these paths ends in setEmployee, which updates the field and the label and
 * notifies every registered listener. The selected employee and the listener list are the only
 * state kept.
 */
package com.fenvolio.bspos.employee2;

import com.fenvolio.bspos.employee.EmployeeDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

/**
 * Selector de empleado: su numero (Enter lo busca), su nombre, el boton de busqueda (o F3) y el boton
 * "+" que da de alta un empleado. Avisa a sus escuchas cada vez que cambia el empleado elegido.
 */
public class EmployeePicker extends JPanel {

    private TextField idField;
    private CaptionLabel nameLabel;
    private ActionButton2 searchButton;
    private ActionButton2 addButton;
    /**
     * Listeners notified on each change; null entries and duplicates are never added.
     */
    private final List<EmployeeSelectionListener> listeners = new ArrayList<>();
    /**
     * The selected employee, or null when none is selected.
     */
    private Empleado employee;

    public EmployeePicker() {
        // buildLayout creates the field and the buttons, so it must run before the bindings below
        // use them.
        buildLayout();
        AbstractAction search = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openSearch();
            }
        };
        idField.setName("NOT ENTER ACTION");
        // F3 triggers the search only while the id field has focus.
        idField.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("F3"), "search");
        idField.getActionMap().put("search", search);
        // Enter in the field looks up the typed number.
        idField.addActionListener(e -> lookupEmployee());
        idField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selecting all on focus lets new typing replace the old number.
                idField.selectAll();
            }
        });
        searchButton.addActionListener(search);
        addButton.addActionListener(e -> addEmployee());
    }

    private void buildLayout() {
        idField = new TextField();
        nameLabel = new CaptionLabel();
        searchButton = new ActionButton2();
        addButton = new ActionButton2();
        nameLabel.setText("...");
        searchButton.setText("...");
        // The buttons are not focusable, so Tab moves from the id field without stopping on them.
        searchButton.setFocusable(false);
        addButton.setText("+");
        addButton.setFocusable(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The id field is fixed at 80 pixels and the name label takes the remaining width.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(idField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
    }

    /** Busca el empleado con el numero capturado. */
    private void lookupEmployee() {
        String text = idField.getText().trim();
        if (text.isEmpty()) {
            // Empty text clears the selection and still notifies the listeners.
            setEmployee(null);
            return;
        }
        try {
            // Non-numeric text such as "12a" makes Integer.valueOf throw and ends in the not-found
            // message.
            Empleado found = Empleado.findById(Integer.valueOf(text));
            if (found == null) {
                // Turning a missing employee into an exception lets one catch show the message and
                // clear the selection.
                throw new AppException("employee not found");
            }
            setEmployee(found);
        } catch (NumberFormatException ex) {
            ExMessage.show(this, new AppException("employee not found"));
            setEmployee(null);
        } catch (AppException ex) {
            ExMessage.show(this, ex);
            setEmployee(null);
        }
    }

    private void openSearch() {
        // A disabled id field locks the picker, so searching does nothing.
        if (!idField.isEnabled()) {
            return;
        }
        String text = idField.getText().trim();
        // Text made only of digits is treated as an id, not a name, so "123" starts a blank search
        // and "ana" searches "ana".
        EmployeeSearchDialog dialog = new EmployeeSearchDialog(text.matches("\\d+") ? "" : text);
        dialog.setVisible(true);
        // Cancelling the search keeps the current employee.
        if (dialog.getSelection() != null) {
            setEmployee((Empleado) dialog.getSelection());
        }
    }

    private void addEmployee() {
        // A locked picker cannot add an employee either.
        if (!idField.isEnabled()) {
            return;
        }
        EmployeeDialog dialog = new EmployeeDialog();
        dialog.setVisible(true);
        // The new employee becomes the selection only if the editor returned one.
        if (dialog.getResult() != null) {
            setEmployee((Empleado) dialog.getResult());
        }
    }

    /** El empleado elegido, o null. */
    public Empleado getEmployee() {
        return employee;
    }

    /** Elige el empleado (null: ninguno) y avisa a los escuchas. */
    public void setEmployee(Empleado employee) {
        this.employee = employee;
        // An employee without an id, or no employee, leaves the field empty.
        idField.setText(employee == null || employee.getId() == null ? "" : employee.getId().toString());
        nameLabel.setText(employee == null ? "..." : employee.getName());
        // Iterating over a copy lets a listener add or remove listeners while being notified.
        for (EmployeeSelectionListener listener : new ArrayList<>(listeners)) {
            listener.onEmployeeChanged();
        }
    }

    /** Quita el empleado elegido. */
    public void clear() {
        setEmployee(null);
    }

    /** El escucha del selector (reemplaza a los anteriores). */
    public void setListener(EmployeeSelectionListener listener) {
        // Removes every earlier listener; a null listener then leaves the list empty.
        listeners.clear();
        addSelectionListener(listener);
    }

    /** Agrega un escucha del selector. */
    public void addSelectionListener(EmployeeSelectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** El campo del numero de empleado (para el orden del foco o para bloquearlo). */
    public TextField getIdField() {
        return idField;
    }

    /** Muestra u oculta el boton que da de alta un empleado. */
    public void setShowAddButton(Boolean show) {
        // A null value shows the button; only false hides it.
        addButton.setVisible(show == null || show);
    }
}
