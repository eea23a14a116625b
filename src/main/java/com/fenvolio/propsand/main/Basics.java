package com.fenvolio.propsand.main;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Utilerias de contrasenas. */
public final class Basics {

    private Basics() {
    }

    /** El MD5 de la contrasena en hexadecimal (32 caracteres), como se guarda en la base de datos. */
    public static String getPasswordMD5(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null password throws NullPointerException.
            byte[] digest = md.digest(password.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x pads leading zeros so the result is
            // always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(ex);
        }
    }
}
