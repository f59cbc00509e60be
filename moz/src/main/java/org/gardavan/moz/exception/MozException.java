/*
 * Checked exception for the moz engine that forwards each constructor directly to SengeeException,
 * so it accepts either a plain message or an exception code with parameters, each with or without
 * a cause.
 */
package org.gardavan.moz.exception;

import org.gardavan.sengee.exception.SengeeException;

public class MozException extends SengeeException {
    public MozException(String message,
                        Throwable cause) {
        super(message, cause);
    }

    public MozException(String message) {
        super(message);
    }

    public MozException(Throwable cause) {
        super(cause);
    }

    /**
     * Code-based form: the code and its parameters are handed to the superclass as given.
     */
    public MozException(String exceptionCode,
                        String[] exceptionParams) {
        super(exceptionCode, exceptionParams);
    }

    public MozException(String exceptionCode,
                        String[] exceptionParams,
                        Throwable cause) {
        super(exceptionCode, exceptionParams, cause);
    }
}
