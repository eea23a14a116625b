package Exceptions;

/**
 * Stand-in for the SW-sapien CFDI SDK's {@code Exceptions.AuthException}: the stamping service refused the
 * account (user or password).
 */
public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }

    public AuthException(int status, String message) {
        super(status + ": " + message);
    }
}
