package org.gardavan.moz.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.flink.api.java.DataSet;
import org.apache.flink.api.java.ExecutionEnvironment;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.GeneralRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.moz.MozDataPointer;
import org.gardavan.moz.MozDataPointerType;
import org.junit.jupiter.api.Test;

class OperatorHelperTest {
    @Test
    void builtNamesAreEncryptedAndParseBackFromAVertexName() {
        String name = OperatorHelper.buildOperatorName("g1", new String[] { "out1", "out2" }, "p1");
        assertFalse(name.contains("g1"));
        Object[] parsed = OperatorHelper.parseOperatorName("CHAIN DataSource (" + name + ") -> Map (Map at x)");
        assertEquals("g1", parsed[0]);
        assertArrayEquals(new String[] { "out1", "out2" }, (String[]) parsed[1]);
        assertEquals("p1", parsed[2]);
    }

    @Test
    void plainNamesParseAndOthersGiveNull() {
        Object[] parsed = OperatorHelper.parseOperatorName("Source: (c1| | ) -> Sink: Print");
        assertEquals("c1", parsed[0]);
        assertNull(parsed[1]);
        assertNull(parsed[2]);
        assertNull(OperatorHelper.parseOperatorName("Source: Collection Source -> Sink: Print"));
        assertNull(OperatorHelper.parseOperatorName("Source: (a|b) -> Sink: Print"));
    }

    @Test
    void rowSetPointersUnionIntoANewRowSet() {
        ColumnSetMetadata columns = new GeneralColumnSetMetadata("/");
        RowSet first = new GeneralRowSet("a", columns);
        first.addRow(new Serializable[] { 1 });
        RowSet second = new GeneralRowSet("b", columns);
        second.addRow(new Serializable[] { 2 });
        second.addRow(new Serializable[] { 3 });

        MozDataPointer union = OperatorHelper.union(Arrays.asList(new MozDataPointer(columns, first),
                new MozDataPointer(columns, second)));
        assertEquals(3, union.getRowSet().getRowsCount());
        assertEquals(1, first.getRowsCount());
        assertSame(columns, union.getColumnSetMetadata());
        assertNull(OperatorHelper.union(Collections.emptyList()));
    }

    @Test
    void dataSetPointersUnionIntoOneDataSet() throws Exception {
        ExecutionEnvironment env = ExecutionEnvironment.getExecutionEnvironment();
        ColumnSetMetadata columns = new GeneralColumnSetMetadata("/");
        MozDataPointer union = OperatorHelper.union(Arrays.asList(
                new MozDataPointer(columns, env.fromElements(1, 2)),
                new MozDataPointer(columns, env.fromElements(3))));
        assertEquals(MozDataPointerType.DATASET, union.getPointerType());
        List<Integer> values = ((DataSet<Integer>) union.getDataSet()).collect();
        Collections.sort(values);
        assertEquals(Arrays.asList(1, 2, 3), values);
    }
}
