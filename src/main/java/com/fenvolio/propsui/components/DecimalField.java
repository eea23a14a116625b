package com.fenvolio.propsui.components;

/**
 * Campo decimal para cantidades y medidas: igual que NumericField pero
 * muestra el valor tal cual (sin completar a dos decimales: 2.5, no 2.50).
 */
public class DecimalField extends NumericField {

    public DecimalField() {
        // Only the constructor argument differs from NumericField.
        super(0);
    }
}
