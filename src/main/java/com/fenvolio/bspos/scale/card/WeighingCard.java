/*
 * A button on the weighing board showing one weighing's folio, time, client and net kilograms. The
 * kilograms are the sum of the "limpio" values of all its detail lines. Clicking an open weighing
 * opens its WeighingWindow and then refreshes the board. Closed weighings are shown disabled.
 */
package com.fenvolio.bspos.scale.card;

import com.fenvolio.bspos.ad.weighing.WeighingBoard;
import com.fenvolio.bspos.ad.weighing.WeighingWindow;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Peso;
import com.fenvolio.propsbs.persist.PesoDet;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

import javax.swing.JButton;

/** Tarjeta de una pesada en el tablero: su cliente, hora y kilos limpios; al tocarla se continua la pesada. */
@SuppressWarnings("serial")
public class WeighingCard extends JButton {

    public WeighingCard(Peso peso, WeighingBoard board, Color color) {
        BigDecimal clean = BigDecimal.ZERO;
        for (PesoDet det : peso.getDetalles()) {
            // Example: details of 12.5 and 7.255 kg add up to 19.755, which is shown as 19.76 kg
            // after the HALF_UP rounding below.
            clean = clean.add(det.getLimpio());
        }
        setText("<html><b>" + peso + " " + new SimpleDateFormat("HH:mm").format(peso.getFecha()) + "</b><br>"
                + peso.getCliente() + "<br>" + clean.setScale(2, RoundingMode.HALF_UP) + " kg</html>");
        setName("weighing " + peso.getId());
        setBackground(color);
        setPreferredSize(new Dimension(220, 90));
        // A disabled button fires no action events, so closed weighings cannot be reopened from
        // the board.
        setEnabled(!peso.isClosed());
        addActionListener(e -> {
            try {
                new WeighingWindow(peso, board).setVisible(true);
                // Runs only after setVisible returns, so the board reloads after the window call.
                // If the window or the refresh throws AppException, the error is shown over this
                // card.
                board.refresh();
            } catch (AppException ex) {
                ExMessage.show(this, ex);
            }
        });
    }
}
