package com.fenvolio.propsui.components;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Campo numerico con flechas (enteros, desde cero, de uno en uno, salvo que se
 * le ponga otro modelo).
 */
public class SpinnerField extends JSpinner {

    public SpinnerField() {
        // Null bounds allow any value, negatives included; the step is 1 from 0.
        super(new SpinnerNumberModel(0, null, null, 1));
        setFont(FontSettings.FIELD_FONT);
    }
}
