// Stand-in for the maker's type library: a struct of named, typed fields in order.
package org.gardavan.base.types;

public class StructType extends DataType {
    protected TypeField[] typeFields;

    public StructType(TypeField[] typeFields) {
        super(DataTypeName.Struct);
        this.typeFields = typeFields;
    }

    public TypeField[] getTypeFields() {
        return typeFields;
    }
}
