package com.belnelor.truemessage;

/**
 * The server key is not in the expected format.
 */
public class InvalidServerKeyException extends Exception {
    public InvalidServerKeyException(String message) {
        super(message);
    }
}
