// Stand-in for the maker's engine library: the checked engine exception.
package org.gardavan.sengee.exception;

public class SengeeException extends Exception {
    public SengeeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SengeeException(String message) {
        super(message);
    }

    public SengeeException(Throwable cause) {
        super(cause);
    }

    public SengeeException(String exceptionCode, String[] exceptionParams) {
        super(codeMessage(exceptionCode, exceptionParams));
    }

    public SengeeException(String exceptionCode, String[] exceptionParams, Throwable cause) {
        super(codeMessage(exceptionCode, exceptionParams), cause);
    }

    static String codeMessage(String exceptionCode, String[] exceptionParams) {
        if (exceptionParams == null || exceptionParams.length == 0) {
            return exceptionCode;
        }
        return exceptionCode + " " + String.join(", ", exceptionParams);
    }
}
