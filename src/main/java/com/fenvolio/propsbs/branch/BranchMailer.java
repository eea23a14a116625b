package com.fenvolio.propsbs.branch;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.activation.DataHandler;

import com.fenvolio.common.mail.Attachment;
import com.fenvolio.common.mail.MailException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.prefs.UserPreferences;

/**
 * Envia los correos de la sucursal (listas de precios, ventas, cortes, cotizaciones, facturas) por SMTP.
 * <p>
 * La sucursal no guarda los datos del servidor de correo: se leen de la configuracion
 * ({@link AppContext#settings}):
 * <ul>
 * <li>{@code "mail host"}: el servidor SMTP (obligatorio)</li>
 * <li>{@code "mail port"}: su puerto (25 si falta)</li>
 * <li>{@code "mail user"} y {@code "mail password"}: la cuenta, si el servidor pide autenticacion</li>
 * <li>{@code "mail security"}: {@code "starttls"} o {@code "ssl"}; sin valor, la conexion es simple</li>
 * </ul>
 * El remitente es el correo de la sucursal ({@link Sucursal#getEmail()}) o, si no tiene, la cuenta
 * {@code "mail user"}.
 */
public final class BranchMailer {

    public static final String HOST_SETTING = "mail host";
    public static final String PORT_SETTING = "mail port";
    public static final String USER_SETTING = "mail user";
    public static final String PASSWORD_SETTING = "mail password";
    public static final String SECURITY_SETTING = "mail security";

    /** Milisegundos que se espera al servidor al conectar y en cada respuesta. */
    private static final String TIMEOUT_MILLIS = "30000";

    private BranchMailer() {
    }

    /**
     * Envia un correo de la sucursal.
     *
     * @param branch      la sucursal que envia (su correo es el remitente)
     * @param attachments los archivos adjuntos (puede ser vacia o null)
     * @param body        el texto del correo
     * @param subject     el asunto
     * @param to          los destinatarios, separados por coma o punto y coma
     * @throws MailException      si falta el servidor de correo, el remitente o los destinatarios, o una
     *                            direccion no es valida
     * @throws MessagingException si el servidor no acepta el correo
     *                            ({@code AuthenticationFailedException} si rechaza la cuenta)
     */
    public static void send(Sucursal branch, List<? extends Attachment> attachments, String body, String subject,
            String to) throws MessagingException, MailException {
        UserPreferences settings = AppContext.settings;
        // trim turns blank values into null, so an empty setting counts as missing.
        String host = trim(settings.get(HOST_SETTING));
        if (host == null) {
            throw new MailException("mail server not configured");
        }
        Integer port = settings.getInteger(PORT_SETTING);
        String user = trim(settings.get(USER_SETTING));
        // The password is kept untrimmed because spaces can be part of it.
        String password = settings.get(PASSWORD_SETTING);
        String security = trim(settings.get(SECURITY_SETTING));

        // Sender: the branch email first, then the SMTP account; blank values count as missing.
        String from = branch == null ? null : trim(branch.getEmail());
        if (from == null) {
            from = user;
        }
        if (from == null) {
            throw new MailException("branch without email");
        }
        InternetAddress sender;
        InternetAddress[] recipients;
        try {
            // Strict parsing: a malformed address throws instead of being accepted loosely.
            sender = new InternetAddress(from, true);
            recipients = to == null ? new InternetAddress[0] : InternetAddress.parse(to.replace(';', ','), true);
        } catch (AddressException ex) {
            throw new MailException("invalid email address", ex);
        }
        if (recipients.length == 0) {
            throw new MailException("no email recipient");
        }

        // Only "ssl" selects smtps. Any other value, unknown ones included, uses plain smtp unless
        // it is "starttls".
        String protocol = "ssl".equalsIgnoreCase(security) ? "smtps" : "smtp";
        // With no port setting, SSL uses 465 and everything else uses 25.
        int smtpPort = port != null ? port : ("smtps".equals(protocol) ? 465 : 25);
        Properties props = new Properties();
        props.put("mail.transport.protocol", protocol);
        props.put("mail." + protocol + ".host", host);
        props.put("mail." + protocol + ".port", String.valueOf(smtpPort));
        // Authenticates only when a user is set; the password is ignored otherwise.
        props.put("mail." + protocol + ".auth", String.valueOf(user != null));
        // Properties take strings, hence the millisecond value as text.
        props.put("mail." + protocol + ".connectiontimeout", TIMEOUT_MILLIS);
        props.put("mail." + protocol + ".timeout", TIMEOUT_MILLIS);
        props.put("mail." + protocol + ".writetimeout", TIMEOUT_MILLIS);
        // Checks the server host name against its certificate.
        props.put("mail." + protocol + ".ssl.checkserveridentity", "true");
        if ("starttls".equalsIgnoreCase(security)) {
            // The starttls keys are always under mail.smtp because this branch never uses smtps.
            // "required" makes the send fail when the server does not offer STARTTLS.
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        }
        // Encodes non-ASCII attachment file names.
        props.put("mail.mime.encodefilename", "true");
        // A fresh session built from these properties, not the shared default one.
        Session session = Session.getInstance(props);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(sender);
        message.setRecipients(Message.RecipientType.TO, recipients);
        message.setSubject(subject == null ? "" : subject, "UTF-8");
        message.setSentDate(new Date());

        MimeMultipart content = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body == null ? "" : body, "UTF-8");
        content.addBodyPart(text);
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                // One empty attachment aborts the whole send before any connection is made.
                if (attachment == null || attachment.getData() == null) {
                    throw new MailException("attachment without content");
                }
                String type = attachment.getMimeType() == null ? "application/octet-stream" : attachment.getMimeType();
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.getData(), type)));
                part.setFileName(attachment.getName());
                part.setDisposition(MimeBodyPart.ATTACHMENT);
                content.addBodyPart(part);
            }
        }
        message.setContent(content);
        // Sets the MIME headers before sending.
        message.saveChanges();

        Transport transport = session.getTransport(protocol);
        // Connects outside the try: if the connection fails there is nothing to close.
        transport.connect(host, smtpPort, user, user != null ? password : null);
        try {
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            try {
                transport.close();
            } catch (MessagingException ex) {
                // el correo ya se entrego (o ya fallo): el cierre de la conexion no cambia el resultado
            }
        }
    }

    private static String trim(String value) {
        return value == null || value.isBlank() ? null : value.trim();
    }
}
