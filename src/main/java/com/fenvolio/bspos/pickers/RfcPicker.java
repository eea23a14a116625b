package com.fenvolio.bspos.pickers;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** Eleccion del RFC emisor de una factura entre los RFC activos de la empresa (doble clic o aceptar). */
public class RfcPicker extends BaseDialog {

    private final JList<Rfcs> list = new JList<>();
    private Rfcs selected;

    public RfcPicker() {
        List<Rfcs> active = new ArrayList<>();
        try {
            for (Rfcs r : Rfcs.findAll()) {
                if (!Boolean.FALSE.equals(r.getActive())) {
                    active.add(r);
                }
            }
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
        list.setListData(active.toArray(new Rfcs[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (!active.isEmpty()) {
            list.setSelectedIndex(0);
        }
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1) {
                    confirm();
                }
            }
        });
        ActionButton accept = new ActionButton();
        accept.setText(Basic.bundle.translate("accept"));
        accept.addActionListener(e -> confirm());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(accept, BorderLayout.SOUTH);
        setSize(360, 240);
        setLocationRelativeTo(null);
    }

    /** Sin RFC activos no hay que elegir. */
    public boolean isEmpty() {
        return list.getModel().getSize() == 0;
    }

    /** El RFC elegido, o null si se cerro sin elegir. */
    public Object getSelected() {
        return selected;
    }

    @Override
    protected void confirm() {
        selected = list.getSelectedValue();
        dispose();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("rfc");
    }
}
