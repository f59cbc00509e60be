// Stand-in for the maker's job library: the unchecked job exception.
package org.gardavan.wangee.exception;

public class WangeeRuntimeException extends RuntimeException {
    public WangeeRuntimeException(String message) {
        super(message);
    }

    public WangeeRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
