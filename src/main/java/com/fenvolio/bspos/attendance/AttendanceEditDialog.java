/*
 * A dialog for one employee's attendance on one day. The first constructor edits a stored record,
 * and the second starts a new one for an employee and date. Both share the same form layout.
 * Accepting parses the check-in and check-out times as HH:mm on the dialog's date and validates
 * them. It then saves the record inside one persistence call: it reloads an existing record by id,
 * or creates and persists a new one for the reloaded employee. The saved entity is kept for
 * getResult, which stays null unless the save succeeds.
 */
package com.fenvolio.bspos.attendance;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Asistencia;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Captura o corrige un dia de asistencia de un empleado: la hora de entrada, la de salida (vacia si no ha
 * salido) y la incidencia. Guarda el registro al aceptar; {@link #getResult()} lo regresa (null si se cancelo).
 */
public class AttendanceEditDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Used to show times as two-digit HH:mm; parsing uses H:mm, so "8:05" and "08:05" are both
     * accepted.
     */
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Null when the dialog was opened for a new entry.
     */
    private final Asistencia record;
    private final Empleado employee;
    /**
     * The day that every typed time is combined with, taken from the record or from the date
     * passed in.
     */
    private final LocalDate date;
    /**
     * Set only after a successful save; closing or cancelling leaves it null.
     */
    private Asistencia result;

    private final TextField checkInField = new TextField();
    private final TextField checkOutField = new TextField();
    private final TextField incidentField = new TextField();

    /** Corrige un registro guardado. */
    public AttendanceEditDialog(Asistencia record) {
        this.record = record;
        // Employee and date come from the stored record, not from the caller.
        this.employee = record.getEmployee();
        this.date = record.getDate();
        initialize();
        // Stored times are shown as HH:mm; missing values show as empty fields.
        checkInField.setText(record.getCheckIn() == null ? "" : record.getCheckIn().format(HOUR));
        checkOutField.setText(record.getCheckOut() == null ? "" : record.getCheckOut().format(HOUR));
        incidentField.setText(record.getIncident() == null ? "" : record.getIncident());
    }

    /** Captura la asistencia del empleado en el dia de la fecha. */
    public AttendanceEditDialog(LocalDateTime date, Empleado employee) {
        this.record = null;
        this.employee = employee;
        // Only the calendar day is kept; the time part of the argument is discarded.
        this.date = date.toLocalDate();
        initialize();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("assistance");
    }

    private void initialize() {
        // Closing the window disposes the dialog without saving, so getResult stays null.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        checkInField.setName("checkIn");
        checkOutField.setName("checkOut");
        incidentField.setName("incident");
        checkInField.setColumns(6);
        checkOutField.setColumns(6);
        incidentField.setColumns(20);

        // The label/value pairs fill a two-column grid that gains one row per pair.
        JPanel form = new JPanel(new GridLayout(0, 2, 8, 6));
        form.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        form.add(new CaptionLabel2(Basic.bundle.translate("employee") + ":"));
        form.add(new ValueLabel(employee == null ? "" : employee.getName()));
        form.add(new CaptionLabel2(Basic.bundle.translate("date") + ":"));
        // EEEE gives the full weekday name in the default locale, for example "Monday 03/06/2024".
        form.add(new ValueLabel(date == null ? "" : date.format(DateTimeFormatter.ofPattern("EEEE dd/MM/yyyy"))));
        form.add(new CaptionLabel2(Basic.bundle.translate("input hour") + " (HH:mm):"));
        form.add(checkInField);
        form.add(new CaptionLabel2(Basic.bundle.translate("output hour") + " (HH:mm):"));
        form.add(checkOutField);
        form.add(new CaptionLabel2(Basic.bundle.translate("incident") + ":"));
        form.add(incidentField);

        ActionButton acceptButton = new ActionButton(Basic.bundle.translate("accept"));
        ActionButton cancelButton = new ActionButton(Basic.bundle.translate("cancel"));
        acceptButton.setName("accept");
        cancelButton.setName("cancel");
        acceptButton.addActionListener(e -> accept());
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        buttons.add(cancelButton);

        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in any field triggers accept.
        getRootPane().setDefaultButton(acceptButton);
        pack();
        setLocationRelativeTo(null);
    }

    /** Guarda el registro y cierra; si un dato no es valido lo dice y deja el dialogo abierto. */
    @Override
    protected void accept() {
        try {
            LocalDateTime checkIn = time(checkInField.getText(), "input hour");
            // Check-in time is required; check-out is optional.
            if (checkIn == null) {
                throw new AppException("input hour is required");
            }
            LocalDateTime checkOut = time(checkOutField.getText(), "output hour");
            // Check-out must be strictly after check-in on the same date, so 22:00 in and 06:00
            // out is rejected, and so is 08:00 in with 08:00 out.
            if (checkOut != null && !checkOut.isAfter(checkIn)) {
                throw new AppException("the output hour must be after the input hour");
            }
            // A blank incident is stored as null; any other text is trimmed.
            String incident = incidentField.getText() == null || incidentField.getText().isBlank() ? null
                    : incidentField.getText().trim();
            // A one-element array carries the saved entity out of the lambda, whose locals must be
            // effectively final.
            Asistencia[] saved = new Asistencia[1];
            AppContext.persistence.execute(em -> {
                // A new entity is created when there is no record or the record has no id;
                // otherwise the stored row is reloaded, and it can be null if it no longer exists.
                Asistencia target = record == null || record.getId() == null ? new Asistencia()
                        : em.find(Asistencia.class, record.getId());
                if (target == null) {
                    throw new AppException("the record does not exist");
                }
                // The employee is attached only to a new entity, and is reloaded by id inside this
                // call.
                if (target.getId() == null) {
                    target.setEmployee(em.find(Empleado.class, employee.getId()));
                }
                target.setCheckIn(checkIn);
                target.setCheckOut(checkOut);
                target.setIncident(incident);
                // Only a new entity needs persist; a reloaded one is changed in place.
                if (target.getId() == null) {
                    em.persist(target);
                }
                saved[0] = target;
            });
            // The result is taken from the array only after the persistence call returns without
            // an exception.
            result = saved[0];
            dispose();
        } catch (AppException ex) {
            // A validation or save error is shown, and the dialog stays open for correction.
            ExMessage.show(rootPane, ex);
        }
    }

    /** La hora capturada (HH:mm) en el dia del registro; null si esta vacia. */
    private LocalDateTime time(String text, String field) throws AppException {
        // An empty or blank field means "no time" rather than an error.
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            // The trimmed text must match H:mm with two minute digits; "8:5" or "25:00" fails, and
            // the error names the translated field plus the text typed.
            return LocalDateTime.of(date, LocalTime.parse(text.trim(), DateTimeFormatter.ofPattern("H:mm")));
        } catch (DateTimeParseException ex) {
            throw new AppException(Basic.bundle.translate(field) + ": " + text.trim());
        }
    }

    /** El registro guardado; null si se cancelo. */
    public Asistencia getResult() {
        // Callers read this after the dialog closes; it holds the entity returned by the
        // persistence call.
        return result;
    }
}
