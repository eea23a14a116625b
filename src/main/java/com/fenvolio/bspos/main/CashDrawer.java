package com.fenvolio.bspos.main;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import com.fenvolio.bspos.device.LabelPrinter;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.print.PrintJob;
import com.lowagie.text.pdf.Barcode128;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * La fachada de impresion del programa ({@code MainFrame.cashDrawer}): arma cada documento (tickets,
 * reportes, etiquetas) con JasperReports y lo entrega a la impresora de la terminal.
 */
public class CashDrawer {

    private static final String CLIENT_LABEL = "/com/fenvolio/bspos/report/client_label.jrxml";

    /** Imprime la etiqueta del cliente del controlador: su numero como codigo de barras Code128 y su nombre. */
    public void printBarcode(PlazoFactory customerController) throws PrintException {
        Cliente client = customerController == null ? null : customerController.getCustomer();
        if (client == null || client.getId() == null) {
            throw new PrintException("save the client first");
        }
        String code = String.valueOf(client.getId());
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CLIENT_ID", code);
        parameters.put("CLIENT_NAME", client.getName());
        parameters.put("BARCODE", code128(code));
        JasperPrint print = PrintJob.fill(CLIENT_LABEL, parameters, new JREmptyDataSource(1));
        LabelPrinter.print("client-label", print, 1);
    }

    /** El codigo de barras Code128 del texto: 2 pixeles por modulo, con zona de silencio de 10 modulos. */
    private static BufferedImage code128(String text) {
        byte[] bars = Barcode128.getBarsCode128Raw(Barcode128.getRawText(text, false));
        int module = 2;
        int quiet = 10;
        int width = quiet * 2;
        for (byte bar : bars) {
            width += bar;
        }
        BufferedImage image = new BufferedImage(width * module, 60, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        int x = quiet;
        for (int k = 0; k < bars.length; k++) {
            // los anchos alternan barra y espacio, empezando por barra
            if (k % 2 == 0) {
                g.fillRect(x * module, 0, bars[k] * module, image.getHeight());
            }
            x += bars[k];
        }
        g.dispose();
        return image;
    }
}
