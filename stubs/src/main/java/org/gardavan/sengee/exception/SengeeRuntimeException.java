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
        super(codeMessage(exceptionCode, exceptionParams));
    }

    public SengeeRuntimeException(String exceptionCode, String[] exceptionParams, Throwable cause) {
        super(codeMessage(exceptionCode, exceptionParams), cause);
    }

    private static String codeMessage(String exceptionCode, String[] exceptionParams) {
        if (exceptionParams == null || exceptionParams.length == 0) {
            return exceptionCode;
        }
        return exceptionCode + " " + String.join(", ", exceptionParams);
    }
}
