package com.acme.exception;

/**
 * A failure in the handling of a message, told by its message.
 */
public class AcmeException extends Exception {

    /**
     * Takes only a message; no constructor keeps a cause.
     */
    public AcmeException(String message) {
        super(message);
    }
}
