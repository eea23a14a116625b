package com.fenvolio.bspos.progress;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Ventana de progreso indeterminado que se muestra mientras dura una tarea
 * (inicio del programa, descarga de la actualizacion, reinicio de sesion).
 */
public class ProgressDialog extends JWindow {

    private final JLabel messageLabel;

    /**
     * A JWindow has no title bar or close button. It is centered on the screen because of the null
     * reference.
     */
    public ProgressDialog(String message) {
        messageLabel = new JLabel(message, SwingConstants.CENTER);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(12, 16, 12, 16)));
        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        setContentPane(panel);
        setSize(320, 80);
        setLocationRelativeTo(null);
    }

    public String getMessage() {
        return messageLabel.getText();
    }

    /** Muestra la ventana. */
    public void start() {
        setVisible(true);
    }

    /**
     * Same as start().
     */
    public void showProgress() {
        start();
    }

    /** Oculta y libera la ventana. */
    public void close() {
        // After dispose the window's native resources are released.
        setVisible(false);
        dispose();
    }

    /**
     * Same as close().
     */
    public void hideProgress() {
        close();
    }
}
