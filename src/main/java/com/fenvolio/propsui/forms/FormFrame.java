package com.fenvolio.propsui.forms;

import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Base de las pantallas internas que la ventana principal abre en su escritorio
 * ({@code MainFrame.openFrame(frame, menuPath)}).
 * <p>
 * Al pedir el cierre (boton de cerrar) el marco pregunta {@link #canClose()}; si la respuesta es
 * afirmativa deshace la operacion en curso y llama a los ganchos de cierre en este orden:
 * {@code cancelOperation, cancelInvoice, saveTransfer, saveBeforeClose, applyType, onCancel, onReset,
 * onClosing}, y se libera. Ya cerrado, detiene los refrescos ({@code stopRefresh, stop}) y avisa con
 * {@code onClose, onClosed}. Al abrirse por primera vez llama a {@link #refresh()}.
 */
public abstract class FormFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    public FormFrame() {
        this("");
    }

    public FormFrame(String title) {
        super(title, true, true, true, true);
        // The close button only fires internalFrameClosing, so the frame stays open unless
        // requestClose passes canClose and disposes it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameOpened(InternalFrameEvent e) {
                refresh();
            }

            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                // The result is ignored. A veto simply leaves the frame open because of
                // DO_NOTHING_ON_CLOSE.
                requestClose();
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                // These run from the closed event that dispose fires, so they always come after
                // every before-close hook.
                stopRefresh();
                stop();
                onClose();
                onClosed();
            }
        });
    }

    /** Cierra el marco como lo haria su boton de cerrar: pregunta, corre los ganchos de cierre y lo libera. */
    public boolean requestClose() {
        // The veto is asked before any hook, so a false answer leaves the screen untouched.
        if (!canClose()) {
            return false;
        }
        // The hooks run in this fixed order on the calling thread. An exception in one skips the
        // rest and dispose, and the frame stays open.
        cancelOperation();
        cancelInvoice();
        saveTransfer();
        saveBeforeClose();
        applyType();
        onCancel();
        onReset();
        onClosing();
        // Disposing fires internalFrameClosed, which runs stopRefresh, stop, onClose and onClosed.
        dispose();
        return true;
    }

    // ------------------------------------------------------------------ antes de cerrar

    /** Veto del cierre: falso deja el marco abierto. Por omision pregunta {@link #confirmCancel()}. */
    protected boolean canClose() {
        return confirmCancel();
    }

    /** Confirma que puede abandonarse la operacion en curso. */
    protected boolean confirmCancel() {
        return true;
    }

    /** Deshace la operacion en curso antes de cerrar. */
    protected void cancelOperation() {
    }

    /** Cancela el documento (factura) en edicion antes de cerrar. */
    protected void cancelInvoice() {
    }

    /** Guarda o descarta el traspaso en edicion antes de cerrar. */
    protected void saveTransfer() {
    }

    /** Guarda los datos pendientes antes de cerrar. */
    protected void saveBeforeClose() {
    }

    /** Aplica el tipo o estado pendiente del documento antes de cerrar. */
    protected void applyType() {
    }

    /** El usuario abandona la pantalla. */
    protected void onCancel() {
    }

    /** Deja el estado de la pantalla limpio (descarta el documento en edicion). */
    protected void onReset() {
    }

    /** Ultimo gancho antes de liberar el marco. */
    protected void onClosing() {
    }

    // ------------------------------------------------------------------ despues de cerrar

    /** Detiene el refresco automatico. */
    protected void stopRefresh() {
    }

    /** Detiene los hilos de la pantalla. */
    protected void stop() {
    }

    /** El marco se cerro. */
    protected void onClose() {
    }

    /** El marco se cerro, despues de {@link #onClose()}. */
    protected void onClosed() {
    }

    // ------------------------------------------------------------------ otros

    /** Vuelve a cargar los datos de la pantalla; se llama al abrirse. */
    public void refresh() {
    }

    /**
     * Imprime la pantalla: su contenido, escalado a la pagina, en la impresora que el usuario elija en el
     * dialogo de impresion. Las pantallas con documento propio lo sobrescriben.
     */
    protected void print() {
        final java.awt.Container content = getContentPane();
        java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
        job.setJobName(getTitle() != null ? getTitle() : getClass().getSimpleName());
        // Always a single page; any later page index reports NO_SUCH_PAGE.
        job.setPrintable((graphics, format, page) -> {
            if (page > 0) {
                return java.awt.print.Printable.NO_SUCH_PAGE;
            }
            java.awt.Graphics2D g = (java.awt.Graphics2D) graphics;
            g.translate(format.getImageableX(), format.getImageableY());
            // The scale only shrinks, never enlarges. Math.max(1, ...) avoids division by zero for
            // content with no size yet. Example: content 1000x500 on a 500x400 area gives min(1,
            // 0.5, 0.8) = 0.5.
            double scale = Math.min(1.0, Math.min(format.getImageableWidth() / Math.max(1, content.getWidth()),
                    format.getImageableHeight() / Math.max(1, content.getHeight())));
            g.scale(scale, scale);
            content.printAll(g);
            return java.awt.print.Printable.PAGE_EXISTS;
        });
        // False means the user cancelled the dialog, and nothing is printed.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (java.awt.print.PrinterException ex) {
                // Printer errors are shown to the user, not thrown to the caller.
                javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(),
                        javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Confirma la venta en curso (pantallas de venta). */
    protected void confirmSale() {
    }
}
