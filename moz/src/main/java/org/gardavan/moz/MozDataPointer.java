/*
 * Wraps one payload of whatever kind an operator produces (a RowSet, a Flink DataSet, DataStream
 * or Table, or any other object) together with the column metadata that describes it. The
 * constructor records the payload's kind once, and the typed getters rely on that kind.
 * getDataStream and getTable convert between the streaming and table forms on demand. A
 * string-keyed context map travels with the payload so operators can attach extra properties, with
 * lookups that differ only in how a missing value is handled.
 */
package org.gardavan.moz;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.flink.api.java.DataSet;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.table.api.Table;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.table.api.internal.TableImpl;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.RowSet;

public class MozDataPointer implements Serializable {
    protected MozDataPointerType pointerType;

    protected ColumnSetMetadata columnSetMetadata;

    protected Object dataPointer;

    /**
     * Mutable and exposed directly by getDataContext, so changes made through the returned map are
     * seen by every later property call.
     */
    protected Map<String, Object> dataContext = new HashMap<>();

    /**
     * Both arguments are required; a null value fails Validate.notNull before any field is set.
     */
    public MozDataPointer(ColumnSetMetadata columnSetMetadata, Object data) {
        Validate.notNull(columnSetMetadata, "columnSetMetadata is null!");
        Validate.notNull(data, "data is null!");
        this.columnSetMetadata = columnSetMetadata;
        this.dataPointer = data;
        // Checks run in this order and the first match wins, so an object that is both a RowSet
        // and a Table is typed ROWSET; anything unmatched falls back to OBJECT.
        if (data instanceof RowSet) {
            this.pointerType = MozDataPointerType.ROWSET;
        } else if (data instanceof DataSet) {
            this.pointerType = MozDataPointerType.DATASET;
        } else if (data instanceof DataStream) {
            this.pointerType = MozDataPointerType.DATASTREAM;
        } else if (data instanceof Table) {
            this.pointerType = MozDataPointerType.TABLE;
        } else {
            this.pointerType = MozDataPointerType.OBJECT;
        }
    }

    public ColumnSetMetadata getColumnSetMetadata() {
        return columnSetMetadata;
    }

    /**
     * Casts without checking pointerType, so a non-RowSet payload raises ClassCastException here
     * rather than at construction.
     */
    public RowSet getRowSet() {
        return (RowSet) dataPointer;
    }

    public DataSet getDataSet() {
        return (DataSet) dataPointer;
    }

    /**
     * A TABLE payload is turned into a stream through the table's own environment, which must be a
     * StreamTableEnvironment for the cast to hold; every other kind is cast directly.
     */
    public DataStream getDataStream() {
        if (pointerType == MozDataPointerType.TABLE) {
            TableImpl table = (TableImpl) dataPointer;
            StreamTableEnvironment tableEnvironment = (StreamTableEnvironment) table.getTableEnvironment();
            return tableEnvironment.toDataStream(table);
        }
        return (DataStream) dataPointer;
    }

    /**
     * A DATASTREAM payload gets a new StreamTableEnvironment on its execution environment on every
     * call, so two calls yield tables from different table environments.
     */
    public Table getTable() {
        if (pointerType == MozDataPointerType.DATASTREAM) {
            DataStream dataStream = (DataStream) dataPointer;
            StreamTableEnvironment tableEnvironment = StreamTableEnvironment.create(dataStream.getExecutionEnvironment());
            return tableEnvironment.fromDataStream(dataStream);
        }
        return (Table) dataPointer;
    }

    public Object getObject() {
        return dataPointer;
    }

    public MozDataPointerType getPointerType() {
        return pointerType;
    }

    public Map<String, Object> getDataContext() {
        return dataContext;
    }

    public MozDataPointer putProperty(String name, Object value) {
        dataContext.put(name, value);
        return this;
    }

    public Object getProperty(String name) {
        return dataContext.get(name);
    }

    /**
     * Throws NullPointerException both when the key is absent and when it is mapped to null,
     * because the two cases are not distinguished.
     */
    public Object checkAndGetProperty(String name) {
        Object obj = dataContext.get(name);
        if (obj == null) {
            throw new NullPointerException(String.format("The property '%s' doesn't exist!", name));
        }
        return obj;
    }

    /**
     * Returns defaultValue also for a key explicitly stored with a null value.
     */
    public Object getProperty(String name, Object defaultValue) {
        Object obj = dataContext.get(name);
        if (obj == null) {
            return defaultValue;
        }
        return obj;
    }

    public Object removeProperty(String name) {
        return dataContext.remove(name);
    }
}
