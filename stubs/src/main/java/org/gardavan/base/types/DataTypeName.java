// Stand-in for the maker's type library: the names of the data types.
package org.gardavan.base.types;

public enum DataTypeName {
    Null, String, Integer, Long, Float, Double, Boolean, Timestamp, BigDecimal, Binary, Map, Array,
    Enum, Struct, Object
}
