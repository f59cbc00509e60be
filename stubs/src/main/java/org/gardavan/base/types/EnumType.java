// Stand-in for the maker's type library: an enumeration over values of one type.
package org.gardavan.base.types;

public class EnumType extends DataType {
    public EnumType(DataType valueType) {
        super(DataTypeName.Enum, valueType);
    }
}
