package com.fenvolio.propsui.dialog;

import com.fenvolio.propsbs.context.AppContext;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Base de los dialogos modales de la aplicacion.
 * <p>
 * El dialogo pertenece a la ventana principal ({@code AppContext.mainWindow.getFrame()}), es modal y
 * toma su titulo del gancho {@link #getDialogTitle()} (o de cualquiera de sus alias) al terminar la
 * construccion ({@code completeSetup()} y alias) o, a mas tardar, cuando se empaqueta o se muestra.
 * <p>
 * Cerrar la ventana (boton X) o pulsar Escape sigue la cadena
 * {@code onWindowClosing -> onClosing -> exit -> cancel -> onClose -> hideDialog}; cada eslabon puede
 * sobrescribirse. {@link #isConfirmed()} es falso cuando el dialogo se cancelo.
 */
public abstract class BaseDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** Falso cuando el usuario cancelo el dialogo (cancel(), Escape o el boton de cerrar). */
    protected boolean confirmed = true;
    /** Lo ponen en verdadero las subclases al aceptar (o al preparar una captura); cancel() lo borra. */
    protected boolean accepted;
    /** Igual que {@link #accepted}, con el nombre que usan los dialogos de captura de cantidades. */
    protected boolean ready;
    /** Objeto elegido en los dialogos de busqueda. */
    protected Object selection;

    private boolean titleApplied;
    private boolean prepared;
    private boolean shownOnce;

    public BaseDialog() {
        // AppContext.mainWindow must exist before any dialog is built. Being modal,
        // setVisible(true) blocks until the dialog is hidden.
        super(ownerFrame(), true);
        // The window does not close by itself, so the X button goes through onWindowClosing and
        // subclasses can refuse to close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                onOpen();
                onOpened();
                afterShown();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                onWindowClosing();
            }
        });
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has the focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "baseDialog.escape");
        getRootPane().getActionMap().put("baseDialog.escape", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Escape follows the same chain as the close button, so it also ends in cancel().
                onWindowClosing();
            }
        });
    }

    private static Frame ownerFrame() {
        return AppContext.mainWindow.getFrame();
    }

    // ------------------------------------------------------------------ titulo

    /** Titulo del dialogo; los alias siguientes delegan uno en otro. */
    protected String getDialogTitle() {
        return getWindowTitle();
    }

    protected String getWindowTitle() {
        return getTitleText();
    }

    protected String getTitleText() {
        return dialogTitle();
    }

    protected String dialogTitle() {
        return getScreenTitle();
    }

    protected String getScreenTitle() {
        return getFormTitle();
    }

    protected String getFormTitle() {
        return defaultTitle();
    }

    protected String defaultTitle() {
        return getDisplayName();
    }

    protected String getDisplayName() {
        return getDocumentName();
    }

    protected String getDocumentName() {
        return getHelpKey();
    }

    /** Clave (ruta de menu traducida) del tema de ayuda; a falta de titulo, sirve de titulo. */
    protected String getHelpKey() {
        return null;
    }

    // ------------------------------------------------------------------ fin de la construccion

    /** Aplica el titulo del gancho {@link #getDialogTitle()} y centra el dialogo sobre su ventana. */
    protected void applyTitle() {
        String title = getDialogTitle();
        if (title != null) {
            setTitle(title);
        }
        // Marked as applied even when the title is null, so addNotify and setVisible do not ask
        // again.
        titleApplied = true;
    }

    /** Termina la construccion: titulo, tamano y posicion. Lo llaman las subclases al final del constructor. */
    protected void completeSetup() {
        applyTitle();
        // An explicit setSize made before this call is kept; pack runs only when there is no size
        // yet.
        if (getWidth() == 0 || getHeight() == 0) {
            pack();
        }
        // Centering comes after pack so the final size is used.
        setLocationRelativeTo(getOwner());
    }

    protected void completeInit() {
        completeSetup();
    }

    protected void applyDialogSettings() {
        completeSetup();
    }

    protected void configureWindow() {
        completeSetup();
    }

    protected void initWindow() {
        completeSetup();
    }

    protected void applyDefaults() {
        completeSetup();
    }

    protected void applyBounds() {
        completeSetup();
    }

    /** Deja el dialogo listo y centrado; se muestra con setVisible(true). */
    protected void showCentered() {
        completeSetup();
    }

    /** Termina la construccion; la tecla Escape ya cierra el dialogo como su boton de cerrar. */
    protected void installKeyBindings() {
        completeSetup();
    }

    protected void finishSetup() {
        completeSetup();
    }

    protected void finishInitialization() {
        completeSetup();
    }

    protected void setupDialog() {
        completeSetup();
    }

    protected void initDialog() {
        completeSetup();
    }

    protected void finishInit() {
        completeSetup();
    }

    protected void applySettings() {
        completeSetup();
    }

    @Override
    public void addNotify() {
        // pack() also calls addNotify, so packing alone applies the title.
        super.addNotify();
        if (!titleApplied) {
            applyTitle();
        }
    }

    // ------------------------------------------------------------------ ciclo de vida

    /** Antes de la primera vez que se muestra. */
    protected void onPrepare() {
    }

    /** Antes de la primera vez que se muestra, despues de {@link #onPrepare()}. */
    protected void onInit() {
    }

    /** Antes de la primera vez que se muestra: carga de datos. */
    protected void onLoad() {
    }

    /** Cada vez que vuelve a mostrarse, para dejar el formulario en su estado inicial. */
    protected void onReset() {
    }

    /** Al abrirse la ventana. */
    protected void onOpen() {
    }

    /** Al abrirse la ventana, despues de {@link #onOpen()}. */
    protected void onOpened() {
    }

    /** Al abrirse la ventana, cuando ya es visible. */
    protected void afterShown() {
    }

    @Override
    public void setVisible(boolean visible) {
        // Runs only when going from hidden to visible; calling setVisible(true) again while shown
        // reruns nothing.
        if (visible && !isVisible()) {
            // Cleared on each showing so an earlier cancel does not carry over. accepted is not
            // reset here.
            confirmed = true;
            if (!titleApplied) {
                applyTitle();
            }
            // The first showing runs onPrepare, onInit and onLoad once, in that order. Every later
            // showing runs onReset instead.
            if (!prepared) {
                prepared = true;
                onPrepare();
                onInit();
                onLoad();
            } else if (shownOnce) {
                onReset();
            }
            shownOnce = true;
        }
        // Hooks run before display. For this modal dialog the call returns only after it is
        // hidden.
        super.setVisible(visible);
    }

    // ------------------------------------------------------------------ aceptar

    public boolean isConfirmed() {
        return confirmed;
    }

    /** Se guardo lo que el dialogo pedia: no se cancelo. */
    public boolean isSaved() {
        return isConfirmed();
    }

    /** Verdadero si la subclase marco el dialogo como aceptado y no se cancelo despues. */
    public boolean isAccepted() {
        // Either flag counts; cancel() clears both.
        return accepted || ready;
    }

    public boolean isReady() {
        return isAccepted();
    }

    /** El objeto elegido en un dialogo de busqueda (null si no se eligio ninguno). */
    public Object getSelectedProduct() {
        return selection;
    }

    /** Acepta el dialogo y lo cierra. Las subclases lo sobrescriben con su accion de aceptar. */
    protected void confirm() {
        acceptAndClose();
    }

    protected void accept() {
        acceptAndClose();
    }

    protected void save() {
        acceptAndClose();
    }

    protected void onSave() {
        acceptAndClose();
    }

    protected void onAccept() {
        acceptAndClose();
    }

    protected void finish() {
        acceptAndClose();
    }

    private void acceptAndClose() {
        // Set before hiding, because the modal caller resumes as soon as the dialog is hidden and
        // reads these flags.
        confirmed = true;
        accepted = true;
        hideDialog();
    }

    // ------------------------------------------------------------------ cerrar / cancelar

    /** El usuario pidio cerrar la ventana (boton de cerrar o Escape). */
    protected void onWindowClosing() {
        onClosing();
    }

    protected void onClosing() {
        exit();
    }

    protected void exit() {
        cancel();
    }

    /** Cancela el dialogo: {@link #isConfirmed()} queda en falso y el dialogo se cierra. */
    protected void cancel() {
        // The X button and Escape both end here through onWindowClosing, onClosing and exit.
        confirmed = false;
        accepted = false;
        ready = false;
        onClose();
    }

    protected void cancelDialog() {
        cancel();
    }

    /** Cierra el dialogo. */
    protected void onClose() {
        hideDialog();
    }

    protected void close() {
        closeDialog();
    }

    protected void closeDialog() {
        hideDialog();
    }

    /** Oculta y libera el dialogo. */
    protected void hideDialog() {
        setVisible(false);
        // dispose releases native resources. A later setVisible(true) shows the dialog again and
        // runs onReset.
        dispose();
    }
}
