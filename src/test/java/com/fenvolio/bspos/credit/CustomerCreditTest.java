/*
 * Each test starts the program with tax catalogues, an issuer RFC, stamping credentials, a branch
 * email, a client with fiscal data and a credit sale of 1000. It then starts a local StampServer
 * and points the stamp URL, print folder and mail settings at it, at a temporary folder and at
 * GreenMail's SMTP port. The first test pays the sale in full from the credits panel with
 * invoicing ticked. It checks the payment, sale, cash and invoice rows, the emptied list and
 * totals, one printed file and one mailed message. The second test adds older and other-client
 * sales to compare the menu's list with one client's statement.
 */
package com.fenvolio.bspos.credit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.propsbs.billing.StampServer;
import com.fenvolio.propsbs.branch.BranchMailer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Customer credit (sales->client->credits): Juan's credit sale A 10 of 1000, paid and invoiced from the list (the payment
 * stamped by the PAC stand-in, its invoice mailed through GreenMail); a client's statement.
 */
class CustomerCreditTest {

    /**
     * GreenMail serves SMTP on its test port with a login that matches the mailer user and
     * password put in the settings below.
     */
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("tienda@example.com", "secret"));

    /**
     * JUnit supplies a fresh folder for each test; it becomes the print folder so printed files
     * can be counted.
     */
    @TempDir
    Path printed;

    private StampServer server;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO cat_reg_impuesto(clave, descripcion) VALUES ('601', 'General'), ('612', 'Personas fisicas');"
                + " INSERT INTO cat_uso_cfdi(clave, descripcion) VALUES ('CP01', 'Pagos');"
                + " INSERT INTO rfcs(rfc, activo, razon_social, cat_reg_impuesto_id, codigo_postal) VALUES ('EKU9003173C9', true, 'ESCUELA KEMPER', 1, '26015');"
                + " INSERT INTO pac(usuario, contrasena) VALUES ('stamper', 'secret');"
                + " UPDATE sucursal SET email = 'tienda@example.com';"
                + " INSERT INTO cliente(nombre, rfc, razon_social, codigo_postal_fiscal, cat_reg_impuesto_id, cat_uso_cfdi_id, email, activo, sucursal_id)"
                + " VALUES ('Juan Perez', 'PEJJ800101AB1', 'JUAN PEREZ', '64000', 2, 1, 'juan@example.com', true, 1);"
                + " INSERT INTO venta(fecha, serie, folio, condicion, estatus, cliente_id, sucursal_id, total, monto_pagado)"
                + " VALUES (now(), 'A', 10, 'credit', 'active', 1, 1, 1000, 0)");
        // The credentials match the pac row inserted above, and the real port is read back with
        // getPort to build the stamp URL.
        server = new StampServer(0, "stamper", "secret");
        server.start();
        AppContext.settings.put("stamp url", "http://localhost:" + server.getPort());
        AppContext.settings.put("print folder", printed.toString());
        AppContext.settings.put("invoice payment enabled", "true");
        AppContext.settings.put(BranchMailer.HOST_SETTING, "localhost");
        AppContext.settings.put(BranchMailer.PORT_SETTING, String.valueOf(mail.getSmtp().getPort()));
        AppContext.settings.put(BranchMailer.USER_SETTING, "tienda@example.com");
        AppContext.settings.put(BranchMailer.PASSWORD_SETTING, "secret");
    }

    @AfterEach
    void stop() {
        Program.stop();
        server.stop();
        // Every setting put in start is set back to null, so none of them carries over through the
        // shared AppContext.settings.
        for (String setting : new String[] {"stamp url", "print folder", "invoice payment enabled", BranchMailer.HOST_SETTING,
                BranchMailer.PORT_SETTING, BranchMailer.USER_SETTING, BranchMailer.PASSWORD_SETTING}) {
            AppContext.settings.put(setting, null);
        }
    }

    private String[] printedAs(String prefix) {
        // File.list returns the names in the print folder that start with the prefix, or null if
        // the folder cannot be read.
        return printed.toFile().list((dir, name) -> name.startsWith(prefix));
    }

    @Test
    void aCreditSaleIsPaidInvoicedAndMailed() throws Exception {
        CustomerBalancePanel panel = Program.open("sales->client->credits", CustomerBalancePanel.class);
        JTable table = Program.field(panel, "table");
        Ui.onEdt(() -> {
            assertEquals(1, table.getRowCount());
            // Columns 1, 2, 3 and 8 are expected to read the client's name, the series, the folio
            // and the balance, joined by spaces.
            assertEquals("Juan Perez A 10 1000.00", table.getValueAt(0, 1) + " " + table.getValueAt(0, 2) + " " + table.getValueAt(0, 3)
                    + " " + table.getValueAt(0, 8));
            // Selects the only row, the sale the payment button then acts on.
            table.setRowSelectionInterval(0, 0);
        });
        Ui.click(panel, "payment");
        PaymentDialog dialog = Ui.await(PaymentDialog.class, d -> true);
        JTable lines = Program.field(dialog, "table");
        JTextComponent editor = Program.field(dialog, "cashField");
        // One event-thread task ticks invoice payment and opens cell (0,1) for editing. It sets
        // the cash field, which is used as the editor, to 1000, then stops editing so the amount
        // is committed to the table model before accept.
        Ui.onEdt(() -> {
            Program.<CheckBox>field(dialog, "invoicePaymentCheckBox").setSelected(true);
            lines.changeSelection(0, 1, false, false);
            lines.editCellAt(0, 1);
            editor.setText("1000");
            lines.getCellEditor().stopCellEditing();
        });
        Ui.click(dialog, "accept");
        // With invoicing ticked, accept ends in the send-bill message, answered with OK.
        assertEquals("send bill", Ui.answer(JOptionPane.OK_OPTION));

        // Exactly one payment row is read: a sale payment of 1000, marked electronic; round gives
        // two decimals in the text.
        assertEquals("sale payment 1000.00 true", TestDatabase.value("select tipo || ' ' || round(total, 2) || ' ' || electronico from pago"));
        // The sale is fully paid, with a paid amount of 1000, pagada true, and a linked venta_pago
        // row of 1000.
        assertEquals("1000.00 true 1000.00", TestDatabase.value("select round(v.monto_pagado, 2) || ' ' || v.pagada || ' ' || round(p.monto, 2)"
                + " from venta v join venta_pago p on p.venta_id = v.id"));
        // The cash register gets a detail row of 1000 of the sale payment type.
        assertEquals("1000.00 sale payment", TestDatabase.value("select round(importe, 2) || ' ' || tipo from caja_det"));
        // The invoice linked to the payment has a uuid, which comes back from the stamp server.
        assertEquals(true, TestDatabase.value("select uuid is not null from factura f join factura_pago p on p.factura_id = f.id"));
        // the paid sale leaves the list and its count and balance, and a new search does not bring it back
        Ui.onEdt(() -> {
            assertEquals(0, table.getRowCount());
            assertEquals("0 0.00", Program.<JLabel>field(panel, "countField").getText() + " " + Program.<JLabel>field(panel, "balanceField").getText());
            // onApply runs the search again, and the paid sale must still be missing.
            panel.onApply();
            assertEquals(0, table.getRowCount());
        });
        // One printed file for payment 1.
        assertEquals(1, printedAs("payment-1").length);
        // The mail may arrive after the checks above, so the test waits up to 30 s for one
        // message.
        assertTrue(mail.waitForIncomingEmail(30_000, 1));
        MimeMessage received = mail.getReceivedMessages()[0];
        assertEquals("juan@example.com", received.getAllRecipients()[0].toString());
        // The received message is expected to be multipart with three parts.
        assertEquals(3, ((MimeMultipart) received.getContent()).getCount());
    }

    /** From the menu the list is today's and asks for a client to print; a client's own list has all its documents. */
    @Test
    void aClientsStatementHasItsOlderDocuments() throws Exception {
        // Adds a second client without fiscal data, a 500 credit sale from 40 days ago with 200
        // paid for client 1, and today's 80 credit sale for client 2.
        TestDatabase.execute("INSERT INTO cliente(nombre, activo, sucursal_id) VALUES ('Ana', true, 1);"
                + " INSERT INTO venta(fecha, serie, folio, condicion, estatus, cliente_id, sucursal_id, total, monto_pagado) VALUES"
                + " (now() - interval '40 days', 'A', 9, 'credit', 'active', 1, 1, 500, 200), (now(), 'A', 11, 'credit', 'active', 2, 1, 80, 0)");
        CustomerBalancePanel all = Program.open("sales->client->credits", CustomerBalancePanel.class);
        // The menu's list holds only today's two sales: 1000 + 80 = 1080.
        assertEquals("2 1080.00", Program.<JLabel>field(all, "countField").getText() + " " + Program.<JLabel>field(all, "balanceField").getText());
        Ui.click(all, "print");
        // Printing this list without a client gives this message.
        assertEquals("select client", Ui.answer(JOptionPane.OK_OPTION));

        Cliente juan = Cliente.findById(1);
        CustomerBalancePanel[] own = new CustomerBalancePanel[1];
        // Builds the panel for client 1 on the event thread; the one-element array lets the lambda
        // hand the instance out.
        Ui.onEdt(() -> MainFrame.openFrame(own[0] = new CustomerBalancePanel(juan), "sales->client->credits"));
        // The client's own list includes the old sale at its balance: 1000 + (500 - 200) = 1300.
        assertEquals("2 1300.00", Program.<JLabel>field(own[0], "countField").getText() + " " + Program.<JLabel>field(own[0], "balanceField").getText());
        Ui.click(own[0], "print");
        // Polls up to 100 times at 100 ms, about 10 s, for the statement file to appear.
        for (int i = 0; i < 100 && printedAs("credito_cliente").length == 0; i++) {
            Ui.sleep(100);
        }
        assertEquals(1, printedAs("credito_cliente").length);
    }
}
