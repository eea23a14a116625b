package com.fenvolio.propsui.components;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import javax.swing.JTextField;

/**
 * Campo de captura de importes y cantidades decimales. El texto se interpreta
 * como BigDecimal (se aceptan separadores de miles, signo de pesos y de por
 * ciento); los getters regresan null si el campo esta vacio o no es un numero.
 * Al perder el foco, un valor valido se vuelve a mostrar con su formato.
 */
public class NumericField extends JTextField {

    /** Decimales que se muestran como minimo. */
    private int decimals = 2;

    public NumericField() {
        super();
        setHorizontalAlignment(RIGHT);
        setFont(FontSettings.FIELD_FONT);
        // Reformatting on focus loss means the typed text is replaced once the user leaves the
        // field.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Temporary focus loss, such as switching windows or opening a popup, leaves the
                // text as typed.
                if (!e.isTemporary()) {
                    applyFormat();
                }
            }
        });
    }

    protected NumericField(int decimals) {
        this();
        // Assigned after this(), but the focus listener reads it only when focus is lost, so the
        // new count applies.
        this.decimals = decimals;
    }

    /** Interpreta un texto como numero; null si esta vacio o no es valido. */
    private static BigDecimal parse(String text) {
        if (text == null) {
            return null;
        }
        // Separators, currency and percent signs and inner spaces are dropped first; "$1,000.5"
        // becomes "1000.5".
        String clean = text.replace(",", "").replace("$", "").replace("%", "").replace(" ", "").trim();
        // solo digitos con signo y punto decimal: BigDecimal tambien aceptaria exponentes ("1e3" = 1000)
        if (!clean.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) {
            return null;
        }
        try {
            return new BigDecimal(clean);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** Texto con el que se muestra un numero (al menos los decimales del campo). */
    protected String format(BigDecimal value) {
        if (value == null) {
            return "";
        }
        // The scale only grows, so digits are never rounded away. 12.500 shows as "12.50" and
        // 3.14159 stays "3.14159".
        BigDecimal shown = value.stripTrailingZeros();
        if (shown.scale() < decimals) {
            // 1200 strips to 1.2E+3, with scale -1, then becomes 1200.00; toPlainString avoids
            // exponent notation.
            shown = shown.setScale(decimals, RoundingMode.HALF_UP);
        }
        return shown.toPlainString();
    }

    /** Valor capturado, o null si el campo esta vacio o no contiene un numero. */
    public BigDecimal getNumber() {
        return parse(getText());
    }

    public BigDecimal getDecimal() {
        return getNumber();
    }

    public BigDecimal getDecimalValue() {
        return getNumber();
    }

    public BigDecimal getAmount() {
        return getNumber();
    }

    public BigDecimal getValue() {
        return getNumber();
    }

    /** Muestra un numero con el formato del campo; null deja el campo vacio. */
    public void setNumber(Number value) {
        setText(format(toDecimal(value)));
    }

    public void setDecimal(Number value) {
        setNumber(value);
    }

    public void setDecimalValue(Number value) {
        setNumber(value);
    }

    public void setAmount(Number value) {
        setNumber(value);
    }

    public void setNumericValue(Number value) {
        setNumber(value);
    }

    public void setValue(Number value) {
        setNumber(value);
    }

    /** Solo muestra un numero: otro texto deja el campo vacio. */
    @Override
    public void setText(String text) {
        // Anything that does not parse is replaced by an empty string; the text is otherwise kept
        // as given, so "1,234" stays "1,234" until reformatted.
        super.setText(parse(text) == null ? "" : text);
    }

    /** Pone el campo en cero. */
    public void resetValue() {
        setNumber(BigDecimal.ZERO);
    }

    /** Vuelve a mostrar el valor actual con el formato del campo (si es un numero). */
    public void applyFormat() {
        BigDecimal value = getNumber();
        if (value != null) {
            String text = format(value);
            // Skips setText when the text is already formatted, so no document change is fired.
            if (!text.equals(getText())) {
                setText(text);
            }
        }
    }

    /** Alineacion y formato iniciales de un campo creado en codigo. */
    public void initFormat() {
        setHorizontalAlignment(RIGHT);
        applyFormat();
    }

    /** Fuente grande para pantallas tactiles. */
    public void enableTouchMode() {
        setFont(FontSettings.TOUCH_FONT);
    }

    /** Verdadero si el campo no tiene texto. */
    public boolean isEmpty() {
        String text = getText();
        // True only for blank text; isEmptyValue is also true for text that is not a number.
        return text == null || text.trim().isEmpty();
    }

    public boolean isBlank() {
        return isEmpty();
    }

    /** Verdadero si el campo no contiene un numero valido. */
    public boolean isEmptyValue() {
        return getNumber() == null;
    }

    private static BigDecimal toDecimal(Number value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            // Integer types convert exactly through long.
            return BigDecimal.valueOf(value.longValue());
        }
        // Other types go through toString, so a double 0.1 becomes 0.1 and not its binary
        // expansion.
        return new BigDecimal(value.toString());
    }
}
