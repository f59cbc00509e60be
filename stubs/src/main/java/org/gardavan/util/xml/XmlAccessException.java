// Stand-in for the maker's utility library: an XML document that can't be read.
package org.gardavan.util.xml;

public class XmlAccessException extends Exception {
    public XmlAccessException(String message) {
        super(message);
    }

    public XmlAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
