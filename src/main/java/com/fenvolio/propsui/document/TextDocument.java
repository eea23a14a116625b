package com.fenvolio.propsui.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento de campos de clave y busqueda: lo que se escribe queda en mayusculas.
 */
public class TextDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        // Applies to typed and pasted text alike. Case rules follow the default locale.
        super.insertString(offset, text.toUpperCase(), attributes);
    }
}
