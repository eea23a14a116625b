package Exceptions;

/**
 * Stand-in for the SW-sapien CFDI SDK's {@code Exceptions.GeneralException}: the stamping service could not
 * stamp or cancel (bad document, unknown UUID, service down).
 */
public class GeneralException extends Exception {

    public GeneralException(String message) {
        super(message);
    }

    public GeneralException(int status, String message) {
        super(status + ": " + message);
    }
}
