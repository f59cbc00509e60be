// Stand-in for the maker's data library: named, typed columns in order.
package org.gardavan.datax.sd;

import java.util.ArrayList;
import java.util.List;

public class GeneralColumnSetMetadata implements ColumnSetMetadata {
    protected String name;

    protected List<ColumnMetadata> columns = new ArrayList<>();

    public GeneralColumnSetMetadata(String name) {
        this.name = name;
    }

    public GeneralColumnSetMetadata(ColumnSetMetadata columnSetMetadata) {
        this(columnSetMetadata.getName());
        columns.addAll(columnSetMetadata.getColumns());
    }

    public String getName() {
        return name;
    }

    public List<ColumnMetadata> getColumns() {
        return columns;
    }

    public int getColumnsCount() {
        return columns.size();
    }

    public void addColumn(ColumnMetadata columnMetadata) {
        columns.add(columnMetadata);
    }
}
