package com.fenvolio.propsui.components;

import com.github.lgooddatepicker.components.DatePickerSettings;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JFormattedTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Campo de fecha. Su valor (getValue/setValue) es un java.util.Date; el texto
 * se interpreta con el patron del campo (dd/MM/yyyy si no se indica otro). Un
 * texto vacio es una fecha nula. Empieza con la fecha de hoy.
 */
public class DateField extends JFormattedTextField {

    private static final String DEFAULT_PATTERN = "dd/MM/yyyy";

    private DatePickerSettings settings;

    public DateField() {
        super();
        setFont(FontSettings.FIELD_FONT);
        // The pattern is set before the first value, so today is shown through the nullable
        // formatter. At this point setPattern restores a null value.
        setPattern(DEFAULT_PATTERN);
        setValue(new Date());
        // ChangeListeners are driven from the "value" property, so only committed values notify
        // them, not typing.
        addPropertyChangeListener("value", e -> fireStateChanged());
    }

    /**
     * Formateador de fechas que acepta el texto vacio como fecha nula. Lee un ano de dos digitos en el siglo
     * cercano (05/03/24: 2024, no el ano 24) y rechaza el texto que sobra y los anos de uno o tres digitos.
     */
    private static class NullableDateFormatter extends DateFormatter {

        private final SimpleDateFormat parser;

        NullableDateFormatter(SimpleDateFormat format) {
            super(format);
            // A "yy" parser reads exactly two digits in the century around today: 05/03/24 gives
            // 2024. Other digit counts are taken literally: 2024 stays 2024, and 024 becomes year
            // 24. Only patterns containing "yyyy" are rewritten.
            parser = new SimpleDateFormat(format.toPattern().replace("yyyy", "yy"));
            // Strict parsing makes 31/02/2024 fail instead of rolling over into March.
            parser.setLenient(false);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            // Blank or whitespace-only text is a null date, not an error.
            if (text == null || text.trim().isEmpty()) {
                return null;
            }
            String clean = text.trim();
            ParsePosition position = new ParsePosition(0);
            Date date = parser.parse(clean, position);
            // Parsing stops at the first character it cannot use, so leftover text such as
            // "05/03/2024x" is rejected here.
            if (date == null || position.getIndex() < clean.length()) {
                throw new ParseException(clean, Math.max(position.getErrorIndex(), position.getIndex()));
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Rejects years read literally from one or three digits, such as year 24 from "024".
            if (calendar.get(Calendar.YEAR) < 1000) {
                throw new ParseException(clean, 0);
            }
            return date;
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            // A null value shows as empty text, matching stringToValue.
            return value == null ? "" : super.valueToString(value);
        }
    }

    /** Cambia el patron con que se muestra y se captura la fecha. */
    public void setPattern(String pattern) {
        // The current value is kept across the formatter swap and set again, so the text is
        // redrawn in the new pattern.
        Object value = getValue();
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        NullableDateFormatter formatter = new NullableDateFormatter(format);
        // Typing inserts characters instead of overwriting them.
        formatter.setOverwriteMode(false);
        setFormatterFactory(new DefaultFormatterFactory(formatter));
        setValue(value);
    }

    public void setFormat(String pattern) {
        setPattern(pattern);
    }

    public void setDateFormat(String pattern) {
        setPattern(pattern);
    }

    /**
     * Opciones de calendario (LGoodDatePicker). Si las opciones no permiten
     * fechas vacias, una fecha vacia se toma como hoy.
     */
    public void setSettings(DatePickerSettings settings) {
        this.settings = settings;
    }

    /**
     * Fecha del campo como LocalDate: la que tiene el texto si es valida, o la
     * ultima fecha aceptada; null si esta vacio.
     */
    public LocalDate getDate() {
        // Only valid pending text is committed. Invalid text leaves the last accepted value in
        // place.
        if (isEditValid()) {
            try {
                commitEdit();
            } catch (ParseException ex) {
                // se conserva el ultimo valor aceptado
            }
        }
        Object value = getValue();
        // Only when the settings forbid empty dates does an empty field become today, and that
        // date is written back into the field.
        if (value == null && settings != null && !settings.getAllowEmptyDates()) {
            setDate(LocalDate.now());
            value = getValue();
        }
        if (value instanceof Date) {
            // Uses the system default zone, the same one setDate uses, so a date round-trips
            // unchanged.
            return ((Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        }
        return null;
    }

    /** Pone la fecha (sin hora); null deja el campo vacio. */
    public void setDate(LocalDate date) {
        // Stored as midnight in the system default zone.
        setValue(date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    /** Avisa a los ChangeListener cada vez que cambia el valor. */
    public void addChangeListener(ChangeListener listener) {
        // Listeners share JComponent's listener list and are notified from the "value" property
        // change.
        listenerList.add(ChangeListener.class, listener);
    }

    protected void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }
}
