// Stand-in for the maker's engine library: the exception an operator throws while it runs.
package org.gardavan.sengee.exception;

public class OperationRuntimeException extends SengeeRuntimeException {
    public OperationRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public OperationRuntimeException(String message) {
        super(message);
    }

    public OperationRuntimeException(Throwable cause) {
        super(cause);
    }
}
