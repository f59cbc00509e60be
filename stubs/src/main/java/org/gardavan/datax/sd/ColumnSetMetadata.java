// Stand-in for the maker's data library: named, typed columns in order.
package org.gardavan.datax.sd;

import java.io.Serializable;
import java.util.List;

public interface ColumnSetMetadata extends Serializable {
    String getName();

    List<ColumnMetadata> getColumns();

    int getColumnsCount();

    void addColumn(ColumnMetadata columnMetadata);
}
