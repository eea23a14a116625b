/*
 * Modal form that collects business details, sends them to the portal on a background thread and
 * records how the dialog ended. Fields are prefilled from the stored business data, except the
 * contact name. The send path checks required fields, turns the form into a request body, calls
 * the portal off the event thread and maps the reply to a RegistrationResult. The result starts as
 * EXIT and changes only on success, on a 409 reply or when the user picks "later" after a failure.
 * After the dialog closes, callers read getResult and getToken.
 */
package com.fenvolio.bspos.portal;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.URI;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/**
 * Modal dialog that registers the business with the portal: it collects the
 * business data, sends it to the registration endpoint and receives the token
 * of the installation.
 */
public class PortalRegistrationDialog extends BaseDialog {

    /** Final state of the dialog. */
    public enum RegistrationResult {
        /** The business was registered and the token is ready to persist. */
        REGISTERED,
        /** Identification postponed; it will be offered again later. */
        POSTPONED,
        /** The user left without being identified. */
        EXIT
    }

    /**
     * Sent as its string form in every request body.
     */
    private final UUID installationId;
    private final JTextField businessField = new JTextField(32);
    private final JTextField contactField = new JTextField(32);
    private final JTextField phoneField = new JTextField(15);
    private final JTextField emailField = new JTextField(32);
    private final JTextField cityField = new JTextField(20);
    private final JTextField stateField = new JTextField(20);
    /**
     * Accepts 0 to 1000 in steps of 1.
     */
    private final JSpinner terminalsSpinner;
    private final JButton sendButton = new JButton(Message.instance.get("portal send"));
    private final JButton exitButton = new JButton(Message.instance.get("portal exit"));

    /**
     * Stays EXIT if the window is closed by any route that does not set it.
     */
    private RegistrationResult result = RegistrationResult.EXIT;
    /**
     * Null until a successful reply carries a token.
     */
    private String token;

    public PortalRegistrationDialog(UUID installationId, PortalStore.BusinessData initialData) {
        this.installationId = installationId;
        // SpinnerNumberModel throws IllegalArgumentException when the stored terminal count is
        // outside 0 to 1000.
        this.terminalsSpinner = new JSpinner(new SpinnerNumberModel(
                initialData.getTerminals(), 0, 1000, 1));

        // orEmpty turns a null stored value into an empty field.
        this.businessField.setText(orEmpty(initialData.getBusinessName()));
        this.phoneField.setText(orEmpty(initialData.getPhone()));
        this.emailField.setText(orEmpty(initialData.getEmail()));
        this.cityField.setText(orEmpty(initialData.getCity()));
        this.stateField.setText(orEmpty(initialData.getState()));

        buildUi();
    }

    private void buildUi() {
        JTextArea intro = new JTextArea(Message.instance.get("portal intro"));
        intro.setEditable(false);
        intro.setLineWrap(true);
        intro.setWrapStyleWord(true);
        intro.setOpaque(false);
        intro.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        // A fixed preferred size gives the wrapped text a width to wrap against when pack sizes
        // the dialog.
        intro.setPreferredSize(new Dimension(460, 72));

        JPanel form = new JPanel(new GridBagLayout());
        // addRow returns the next free row, so the seven rows take grid rows 0 to 6.
        int row = 0;
        row = addRow(form, row, "portal business", businessField);
        row = addRow(form, row, "portal contact", contactField);
        row = addRow(form, row, "portal phone", phoneField);
        row = addRow(form, row, "portal email", emailField);
        row = addRow(form, row, "portal city", cityField);
        row = addRow(form, row, "portal state", stateField);
        addRow(form, row, "portal terminals", terminalsSpinner);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(exitButton);
        buttons.add(sendButton);
        sendButton.addActionListener(e -> submit());
        exitButton.addActionListener(e -> exit());

        // The underlined, coloured link text is placed into the message's first placeholder. The
        // html wrapper makes the button render that markup.
        JButton privacyButton = new JButton("<html>" + MessageFormat.format(
                Message.instance.get("portal privacy"),
                "<u><font color=\"#0b5cad\">"
                        + Message.instance.get("portal privacy link")
                        + "</font></u>") + "</html>");
        // Removing the border, fill and margin and adding a hand cursor makes the button look like
        // a link.
        privacyButton.setBorderPainted(false);
        privacyButton.setContentAreaFilled(false);
        privacyButton.setMargin(new Insets(0, 0, 0, 0));
        privacyButton.setHorizontalAlignment(SwingConstants.LEADING);
        privacyButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        privacyButton.addActionListener(e -> openPrivacyNotice());

        JPanel footer = new JPanel(new BorderLayout());
        footer.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        footer.add(privacyButton, BorderLayout.NORTH);
        footer.add(buttons, BorderLayout.SOUTH);

        JPanel root = new JPanel(new BorderLayout());
        root.setBorder(BorderFactory.createEmptyBorder(16, 16, 12, 16));
        root.add(intro, BorderLayout.NORTH);
        root.add(form, BorderLayout.CENTER);
        root.add(footer, BorderLayout.SOUTH);
        setContentPane(root);
        // Enter triggers submit, which is why submit checks that the button is enabled.
        getRootPane().setDefaultButton(sendButton);
        pack();
        // A null argument centres the dialog on the screen.
        setLocationRelativeTo(null);
    }

    private void openPrivacyNotice() {
        String url = PortalClient.baseUrl() + "/aviso-de-privacidad";
        try {
            // Opens the browser only where the platform supports browsing. If browsing is
            // unsupported or fails, the address is shown in a read-only text field so it can be
            // copied.
            if (Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(URI.create(url));
                return;
            }
        } catch (Exception e) {
            Logger.getGlobal().log(Level.WARNING,
                    "The browser could not open the privacy notice", e);
        }
        JTextField value = new JTextField(url);
        value.setEditable(false);
        JOptionPane.showMessageDialog(this, new Object[] {
                Message.instance.get("portal privacy address"),
                value
        }, dialogTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Puts the label, right-aligned, in column 0 and the field in column 1. The field's weightx of
     * 1 gives that column all extra width.
     */
    private static int addRow(JPanel form, int row, String labelKey, Component field) {
        GridBagConstraints label = new GridBagConstraints();
        label.gridx = 0;
        label.gridy = row;
        label.anchor = GridBagConstraints.LINE_END;
        label.insets = new Insets(4, 0, 4, 8);
        form.add(new JLabel(Message.instance.get(labelKey)), label);

        GridBagConstraints value = new GridBagConstraints();
        value.gridx = 1;
        value.gridy = row;
        value.anchor = GridBagConstraints.LINE_START;
        value.fill = GridBagConstraints.HORIZONTAL;
        value.weightx = 1;
        value.insets = new Insets(4, 0, 4, 0);
        form.add(field, value);
        return row + 1;
    }

    protected String dialogTitle() {
        return Message.instance.get("portal title");
    }

    public RegistrationResult getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    protected void submit() {
        // While a request runs the button is disabled, so Enter cannot start a second one.
        if (!sendButton.isEnabled()) {
            return;
        }
        // Fields are checked in the listed order, and the first blank one gets focus. The terminal
        // count is not checked.
        JTextField[] required = {businessField, contactField, phoneField,
                emailField, cityField, stateField};
        for (JTextField field : required) {
            if (field.getText().isBlank()) {
                JOptionPane.showMessageDialog(this,
                        Message.instance.get("portal required"));
                field.requestFocusInWindow();
                return;
            }
        }
        // The body is built here on the event thread because it reads Swing components.
        final Map<String, Object> body = buildRequestBody();
        sendButton.setEnabled(false);
        // Disabling exit as well keeps the user from leaving mid-request, and exit() checks the
        // same flag.
        exitButton.setEnabled(false);
        sendButton.setText(Message.instance.get("portal sending"));
        new SwingWorker<PortalClient.Response, Void>() {
            @Override
            protected PortalClient.Response doInBackground() throws Exception {
                // Runs on a worker thread so the UI stays responsive during the network call.
                return new PortalClient(10000).register(body, null);
            }

            @Override
            protected void done() {
                // done() runs on the event thread. Buttons are re-enabled before the reply is
                // handled so that a retry from showRetryDialog passes submit's guard.
                sendButton.setEnabled(true);
                exitButton.setEnabled(true);
                sendButton.setText(Message.instance.get("portal send"));
                try {
                    // get() rethrows any failure from doInBackground wrapped in
                    // ExecutionException, and every such failure leads to the retry prompt.
                    handleResponse(get());
                } catch (Exception exception) {
                    Logger.getGlobal().log(Level.WARNING,
                            "The portal could not be reached", exception);
                    showRetryDialog();
                }
            }
        }.execute();
    }

    /**
     * A successful reply with a token registers and closes. 400 and 429 show a message and leave
     * the form open for correction. 409 shows a message and closes as POSTPONED, so a 409 without
     * message shows the unreachable text first. Every other outcome, including success without a
     * token, goes to the retry prompt.
     */
    private void handleResponse(PortalClient.Response response) {
        if (response.isSuccess() && response.getString("token") != null) {
            token = response.getString("token");
            result = RegistrationResult.REGISTERED;
            JOptionPane.showMessageDialog(this, Message.instance.get("portal sent"));
            close();
            return;
        }
        String message = response.getMessage();
        if (response.getStatus() == 400 || response.getStatus() == 429) {
            JOptionPane.showMessageDialog(this,
                    message != null ? message : Message.instance.get("portal required"));
        } else if (response.getStatus() == 409) {
            JOptionPane.showMessageDialog(this,
                    message != null ? message : Message.instance.get("portal unreachable"));
            result = RegistrationResult.POSTPONED;
            close();
        } else {
            showRetryDialog();
        }
    }

    /**
     * Retry calls submit again with the current form. Later closes as POSTPONED. Dismissing the
     * prompt with neither leaves the form open with result unchanged.
     */
    private void showRetryDialog() {
        Object[] options = {
                Message.instance.get("portal retry"),
                Message.instance.get("portal later")
        };
        int option = JOptionPane.showOptionDialog(this,
                Message.instance.get("portal unreachable"),
                dialogTitle(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[0]);
        if (option == JOptionPane.YES_OPTION) {
            submit();
        } else if (option == JOptionPane.NO_OPTION) {
            result = RegistrationResult.POSTPONED;
            close();
        }
    }

    @Override
    protected void exit() {
        if (!exitButton.isEnabled()) {
            return;
        }
        int confirm = JOptionPane.showConfirmDialog(this,
                Message.instance.get("portal exit confirm"),
                dialogTitle(),
                JOptionPane.YES_NO_OPTION);
        if (confirm == JOptionPane.YES_OPTION) {
            result = RegistrationResult.EXIT;
            // Also clears the inherited confirmed flag.
            confirmed = false;
            close();
        }
    }

    /**
     * Hides and then disposes, which ends the modal wait of the caller that showed the dialog.
     */
    protected void close() {
        setVisible(false);
        dispose();
    }

    private Map<String, Object> buildRequestBody() {
        // LinkedHashMap keeps the keys in this insertion order. Text values are stripped of
        // leading and trailing whitespace.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("installationId", installationId.toString());
        body.put("businessName", businessField.getText().strip());
        body.put("contactName", contactField.getText().strip());
        body.put("phone", phoneField.getText().strip());
        body.put("email", emailField.getText().strip());
        body.put("city", cityField.getText().strip());
        body.put("state", stateField.getText().strip());
        // The spinner value is read as a Number and sent as an int.
        body.put("terminals", ((Number) terminalsSpinner.getValue()).intValue());
        body.put("version", "1.1299");
        // May be null when the local host name cannot be resolved.
        body.put("hostname", getHostname());
        // OS name and version are joined with a single space.
        body.put("os", System.getProperty("os.name") + " "
                + System.getProperty("os.version"));
        body.put("fingerprint", AppContext.fingerprint);
        return body;
    }

    private static String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return null;
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
