// Stand-in for the maker's type library: a map of a key type to a value type.
package org.gardavan.base.types;

public class MapType extends DataType {
    public MapType(DataType keyType, DataType valueType) {
        super(DataTypeName.Map, keyType, valueType);
    }
}
