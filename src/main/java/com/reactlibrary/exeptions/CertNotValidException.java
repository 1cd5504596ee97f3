/*
 * A checked exception that carries only a message.
 */
package com.reactlibrary.exeptions;

public class CertNotValidException extends Exception {
    public CertNotValidException(String message) {
        super(message);
    }
}
