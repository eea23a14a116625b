package com.fenvolio.bspos.purchase2;

import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Muestra el resultado de una importacion: los productos que no se encontraron y el archivo importado. */
public class ImportResultDialog extends BaseDialog {

    private final JTextArea resultArea = new JTextArea(20, 60);

    public ImportResultDialog() {
        // Read-only: the area only shows results added through append.
        resultArea.setEditable(false);
        getContentPane().add(new JScrollPane(resultArea));
        setupDialog();
    }

    /** Agrega el texto en su propio renglon. */
    public void append(String text) {
        // The line break keeps messages on separate lines, for example one per missing product.
        resultArea.append(text + "\n");
    }

    @Override
    protected String getDialogTitle() {
        return Basic.INSTANCE.text("import");
    }
}
