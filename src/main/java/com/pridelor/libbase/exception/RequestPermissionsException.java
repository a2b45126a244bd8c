/*
 * Checked exception that carries only a message and no cause.
 */
package com.pridelor.libbase.exception;

public class RequestPermissionsException extends Exception {

    public RequestPermissionsException(String message) {
        super(message);
    }
}
