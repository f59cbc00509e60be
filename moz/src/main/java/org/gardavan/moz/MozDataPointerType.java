/*
 * Payload kinds a MozDataPointer records, chosen from the wrapped object's runtime class.
 */
package org.gardavan.moz;

public enum MozDataPointerType {
    ROWSET, DATASET, DATASTREAM, TABLE, OBJECT
}
