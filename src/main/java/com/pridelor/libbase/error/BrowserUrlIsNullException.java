/*
 * Checked exception that carries only a message and no cause.
 */
package com.pridelor.libbase.error;

public class BrowserUrlIsNullException extends Exception {

    public BrowserUrlIsNullException(String message) {
        super(message);
    }
}
