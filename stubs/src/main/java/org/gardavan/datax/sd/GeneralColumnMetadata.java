// Stand-in for the maker's data library: a named, typed column.
package org.gardavan.datax.sd;

import org.gardavan.base.types.DataType;

public class GeneralColumnMetadata implements ColumnMetadata {
    protected String name;

    protected DataType type;

    public GeneralColumnMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataType getType() {
        return type;
    }

    public void setType(DataType type) {
        this.type = type;
    }
}
