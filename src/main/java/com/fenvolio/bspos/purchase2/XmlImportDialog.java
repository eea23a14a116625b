/*
 * Lets the user pick an XML invoice file and keeps its whole content in memory. The embedded
 * JFileChooser reports approve or cancel through its action listener. On approve the file is
 * copied into a byte buffer, the dialog is marked accepted and then disposed. On cancel it is
 * disposed with nothing read. getXml returns the buffer afterwards.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.propsbs.util.StreamUtils;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Elige la factura XML (CFDI) de un proveedor cuyos conceptos se cargan al pedido. */
public class XmlImportDialog extends BaseDialog {

    private final JFileChooser chooser = new JFileChooser();
    private ByteArrayOutputStream xml;

    public XmlImportDialog() {
        // Only files ending in .xml are listed, under the description "Factura".
        chooser.setFileFilter(new FileNameExtensionFilter("Factura", "xml"));
        chooser.addActionListener(e -> onChosen(e.getActionCommand()));
        getContentPane().add(chooser);
        setupDialog();
    }

    private void onChosen(String command) {
        // Cancel skips reading and goes straight to dispose, leaving xml and accepted unchanged.
        if (JFileChooser.APPROVE_SELECTION.equals(command)) {
            try (FileInputStream in = new FileInputStream(chooser.getSelectedFile())) {
                xml = new ByteArrayOutputStream();
                StreamUtils.copy(in, xml);
                accepted = true;
            } catch (IOException ex) {
                ExMessage.show(rootPane, ex);
                // When reading fails, the message is shown and the dialog stays open for another
                // choice, without being marked accepted.
                return;
            }
        }
        dispose();
    }

    /** El contenido del archivo elegido. */
    public ByteArrayOutputStream getXml() {
        // Null until a file has been chosen and read.
        return xml;
    }

    @Override
    protected String getDialogTitle() {
        return Basic.INSTANCE.text("load from bill");
    }
}
