package com.fenvolio.bspos.ballot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.ballot2.BallotBrowser;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Pawn tickets: browse them from the menu with their totals, open one and alienate it. */
class BallotTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO categoria(nombre, activo) VALUES ('Oro', true);"
                + " INSERT INTO ubicacion(nombre, activo, sucursal_id) VALUES ('Caja 1', true, 1);"
                + " INSERT INTO cliente(nombre) VALUES ('Ana');"
                + " INSERT INTO boleta(folio, cliente_id, categoria_id, ubicacion_id, plazo, estatus, fecha, fecha_vencimiento,"
                + " fecha_comercializacion, prestamo, interes, almacenaje, gastos, iva, total, importe_adeudo, importe_pagado,"
                + " precio_venta, usuario_id, sucursal_id) SELECT 7, max(c.id), 1, 1, 1, 'in force', now(), current_date + 30,"
                + " current_date + 30, 1000, 50, 10, 5, 10.4, 1075.4, 1075.4, 0, 1500, 1, 1 FROM cliente c;"
                + " INSERT INTO boleta_det(boleta_id, descripcion, avaluo, prestamo, precio) VALUES (1, 'Anillo', 1500, 1000, 1500)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void browseAndAlienate() throws Exception {
        Program.menu("sales->ballot->ballots");
        JInternalFrame[] frame = new JInternalFrame[1];
        for (int i = 0; i < 100 && frame[0] == null; i++) {
            Ui.sleep(100);
            Ui.onEdt(() -> frame[0] = Arrays.stream(MainFrame.desktop.getAllFrames()).filter(BallotBrowser.class::isInstance)
                    .findFirst().orElse(null));
        }
        BallotBrowser browser = (BallotBrowser) frame[0];
        Ui.onEdt(browser::onApply);
        assertEquals("1000.00", ((ValueLabel) Program.field(browser, "loanLabel")).getText());
        JTable table = Program.field(browser, "table");
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        BallotDialog dialog = Ui.await(BallotDialog.class, d -> d.isShowing());
        Ui.click(dialog, "alienate");
        for (int i = 0; i < 50 && !"alienated".equals(TestDatabase.value("SELECT estatus FROM boleta WHERE id = 1")); i++) {
            Ui.sleep(100);
        }
        assertEquals("alienated", TestDatabase.value("SELECT estatus FROM boleta WHERE id = 1"));
    }
}
