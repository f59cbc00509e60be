// Stand-in for the maker's type library: an array of one element type.
package org.gardavan.base.types;

public class ArrayType extends DataType {
    public ArrayType(DataType elementType) {
        super(DataTypeName.Array, elementType);
    }
}
