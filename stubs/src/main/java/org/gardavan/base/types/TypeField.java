// Stand-in for the maker's type library: a named field of a struct type.
package org.gardavan.base.types;

import java.io.Serializable;

public class TypeField implements Serializable {
    protected String name;

    protected DataType type;

    public TypeField(String name, DataType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public DataType getType() {
        return type;
    }
}
