package com.fenvolio.bspos.reports;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;

/** Escritorio de la vista de un reporte: la vista ocupa todo el escritorio y no se mueve ni cambia de tamano. */
public class ReportDesktopManager extends DefaultDesktopManager {

    /**
     * Left empty, so dragging never moves the view.
     */
    @Override
    public void dragFrame(JComponent frame, int x, int y) {
    }

    /**
     * Left empty, so resize requests are ignored and the view keeps the whole desktop.
     */
    @Override
    public void resizeFrame(JComponent frame, int x, int y, int width, int height) {
    }
}
