// Stand-in for the maker's engine library: the unchecked engine exception.
package org.gardavan.sengee.exception;

public class SengeeRuntimeException extends RuntimeException {
    public SengeeRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SengeeRuntimeException(String message) {
        super(message);
    }

    public SengeeRuntimeException(Throwable cause) {
        super(cause);
    }

    public SengeeRuntimeException(String exceptionCode, String[] exceptionParams) {
        super(SengeeException.codeMessage(exceptionCode, exceptionParams));
    }

    public SengeeRuntimeException(String exceptionCode, String[] exceptionParams, Throwable cause) {
        super(SengeeException.codeMessage(exceptionCode, exceptionParams), cause);
    }
}
