package com.fenvolio.common.mail;

import com.fenvolio.common.error.AppException;

/**
 * El correo no puede enviarse por la configuracion o los datos (sin servidor de correo, sin remitente, sin
 * destinatario, sin adjuntos legibles). Los errores del servidor SMTP llegan como
 * {@code javax.mail.MessagingException}. El mensaje es la clave del texto que {@code ExMessage.show} traduce.
 */
public class MailException extends AppException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is a text key, not final text. Use the form with a cause to keep the underlying
     * error.
     */
    public MailException(String message) {
        super(message);
    }

    public MailException(String message, Throwable cause) {
        super(message, cause);
    }
}
