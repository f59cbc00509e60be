// Stand-in for the maker's type library: a named data type, with the types it is parameterized by.
package org.gardavan.base.types;

import java.io.Serializable;
import java.util.Arrays;

public class DataType implements Serializable {
    protected DataTypeName name;

    protected DataType[] parameterizedTypes;

    public DataType(DataTypeName name, DataType... parameterizedTypes) {
        this.name = name;
        this.parameterizedTypes = parameterizedTypes;
    }

    public DataTypeName getName() {
        return name;
    }

    public DataType[] getParameterizedTypes() {
        return parameterizedTypes;
    }

    @Override
    public String toString() {
        return parameterizedTypes == null || parameterizedTypes.length == 0 ? name.name()
                : name + Arrays.toString(parameterizedTypes);
    }
}
