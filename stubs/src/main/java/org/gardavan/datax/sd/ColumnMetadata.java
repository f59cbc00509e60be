// Stand-in for the maker's data library: a named, typed column.
package org.gardavan.datax.sd;

import java.io.Serializable;

import org.gardavan.base.types.DataType;

public interface ColumnMetadata extends Serializable {
    String getName();

    DataType getType();

    void setType(DataType type);
}
