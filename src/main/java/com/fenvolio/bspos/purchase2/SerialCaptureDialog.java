/*
 * Collects serial numbers for received pieces, one per Enter in the text field. Each entry is
 * trimmed and checked by the callback. It is then compared with the serials already captured in
 * this dialog and appended to the list. Reaching count accepts the dialog automatically, and the
 * accept button can accept it earlier. capture builds and shows the dialog, then returns the
 * captured serials if it was accepted or null otherwise.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** Captura (escaneo) de los numeros de serie de las piezas que se reciben, uno por pieza. */
public class SerialCaptureDialog extends BaseDialog {

    private final SerialCaptureCallback callback;
    /**
     * The number of pieces to capture. Reaching it accepts the dialog.
     */
    private final int count;
    private final DefaultListModel<String> serials = new DefaultListModel<>();
    private final TextField serialField = new TextField();

    /**
     * Private, so instances only come from capture.
     */
    private SerialCaptureDialog(String title, SerialCaptureCallback callback, int count) {
        this.callback = callback;
        this.count = count;
        setTitle(Basic.labels.get(title));
        ActionButton acceptButton = new ActionButton();
        acceptButton.setText(Basic.labels.get("accept"));
        acceptButton.addActionListener(e -> accept());
        serialField.addActionListener(e -> onSerialEntered());
        getContentPane().add(serialField, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(new JList<>(serials)), BorderLayout.CENTER);
        getContentPane().add(acceptButton, BorderLayout.SOUTH);
        setSize(300, 300);
        setLocationRelativeTo(null);
    }

    /** Agrega el numero capturado; al completar las piezas, acepta. */
    private void onSerialEntered() {
        // Trimming keeps surrounding spaces from making a distinct serial, and blank entries are
        // ignored without a message.
        String serial = serialField.getText().trim();
        if (serial.isEmpty()) {
            return;
        }
        try {
            callback.check(serial);
            // Catches repeats within this capture, which the callback cannot see: typing "A1"
            // twice is rejected the second time even though it is not registered yet.
            if (serials.contains(serial)) {
                throw new AppException("the serial already exists");
            }
            serials.addElement(serial);
            // The field is cleared only after a successful add, so a rejected serial stays in the
            // field to be corrected.
            serialField.setText("");
            // With count 3, the third accepted serial accepts the dialog. With count 0 or less,
            // the first one does.
            if (serials.size() >= count) {
                accept();
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /** Los numeros capturados (quizas menos de count si se acepto antes), o null si se cancelo. */
    public static List<String> capture(String title, SerialCaptureCallback callback, int count) {
        SerialCaptureDialog dialog = new SerialCaptureDialog(title, callback, count);
        dialog.setVisible(true);
        // Collections.list returns the serials in the order they were entered.
        return dialog.isAccepted() ? Collections.list(dialog.serials.elements()) : null;
    }
}
