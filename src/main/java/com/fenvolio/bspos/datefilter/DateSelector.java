package com.fenvolio.bspos.datefilter;

import com.fenvolio.propsui.components.DateField;

import java.awt.FlowLayout;
import java.util.Date;

import javax.swing.JPanel;

/** Campo de la fecha que consulta una pantalla (empieza en hoy); al cambiarla la pantalla se recarga. */
@SuppressWarnings("serial")
public class DateSelector extends JPanel {

    private final DateField dateField = new DateField();

    public DateSelector() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dateField.setColumns(10);
        add(dateField);
    }

    public Date getDate() {
        dateField.getDate();
        return (Date) dateField.getValue();
    }

    public void setListener(DateRefreshable listener) {
        // Each call adds another change listener; listeners added earlier stay registered.
        dateField.addChangeListener(e -> listener.refresh());
    }
}
