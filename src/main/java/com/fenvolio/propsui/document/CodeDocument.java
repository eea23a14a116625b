package com.fenvolio.propsui.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento de los campos de codigo de producto: mayusculas, sin espacios ni caracteres de control
 * (los lectores de codigo de barras a veces envian un tabulador o un salto de linea).
 */
public class CodeDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        StringBuilder clean = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Removes tabs, line breaks and spaces, including those sent by scanners. Pasting "ab
            // 12\n" inserts "AB12".
            if (!Character.isWhitespace(c) && !Character.isISOControl(c)) {
                clean.append(Character.toUpperCase(c));
            }
        }
        // Skips the insert when nothing remains, so no empty edit is made.
        if (clean.length() > 0) {
            super.insertString(offset, clean.toString(), attributes);
        }
    }
}
