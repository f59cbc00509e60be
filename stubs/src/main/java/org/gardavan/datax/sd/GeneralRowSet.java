// Stand-in for the maker's data library: rows of values held in memory with their columns.
package org.gardavan.datax.sd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GeneralRowSet implements RowSet {
    protected String name;

    protected ColumnSetMetadata columnSetMetadata;

    protected List<Serializable[]> rows = new ArrayList<>();

    public GeneralRowSet(String name, ColumnSetMetadata columnSetMetadata) {
        this.name = name;
        this.columnSetMetadata = columnSetMetadata;
    }

    public String getName() {
        return name;
    }

    public ColumnSetMetadata getColumnSetMetadata() {
        return columnSetMetadata;
    }

    public int getRowsCount() {
        return rows.size();
    }

    public Serializable[] getRow(int index) {
        return rows.get(index);
    }

    public void addRow(Serializable[] row) {
        rows.add(row);
    }

    public void addAll(RowSet rowSet) {
        for (int i = 0; i < rowSet.getRowsCount(); i++) {
            addRow(rowSet.getRow(i));
        }
    }
}
