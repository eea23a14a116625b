package com.fenvolio.bspos.payment;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** Las ventanas de venta que otras pantallas abren (la toma de pedidos); cada una sale de la lista al cerrarse. */
public final class OpenSales {

    private static final List<JInternalFrame> FRAMES = new ArrayList<>();

    private OpenSales() {
    }

    public static void add(JInternalFrame frame) {
        FRAMES.add(frame);
        frame.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                FRAMES.remove(frame);
            }
        });
    }
}
