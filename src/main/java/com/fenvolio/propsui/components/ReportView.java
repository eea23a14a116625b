package com.fenvolio.propsui.components;

import java.awt.BorderLayout;
import javax.swing.JPanel;

/**
 * Panel que aloja la vista de un reporte dentro de una ventana.
 */
public class ReportView extends JPanel {

    public ReportView() {
        // Using BorderLayout lets a view added without constraints go to CENTER and fill the
        // panel.
        super(new BorderLayout());
    }
}
