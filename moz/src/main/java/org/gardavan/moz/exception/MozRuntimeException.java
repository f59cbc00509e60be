/*
 * Unchecked counterpart of MozException, built the same way on SengeeRuntimeException, so moz code
 * can fail without declaring a throws clause. Every constructor only passes its arguments through.
 */
package org.gardavan.moz.exception;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class MozRuntimeException extends SengeeRuntimeException {
    public MozRuntimeException(String message,
                               Throwable cause) {
        super(message, cause);
    }

    public MozRuntimeException(String message) {
        super(message);
    }

    public MozRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * Code-based form; the code and its parameters go to the superclass unchanged.
     */
    public MozRuntimeException(String exceptionCode,
                               String[] exceptionParams) {
        super(exceptionCode, exceptionParams);
    }

    public MozRuntimeException(String exceptionCode,
                               String[] exceptionParams,
                               Throwable cause) {
        super(exceptionCode, exceptionParams, cause);
    }
}
