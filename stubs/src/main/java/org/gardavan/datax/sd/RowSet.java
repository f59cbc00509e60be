// Stand-in for the maker's data library: rows of values held in memory with their columns.
package org.gardavan.datax.sd;

import java.io.Serializable;

public interface RowSet extends Serializable {
    String getName();

    ColumnSetMetadata getColumnSetMetadata();

    int getRowsCount();

    Serializable[] getRow(int index);

    void addRow(Serializable[] row);

    void addAll(RowSet rowSet);
}
