package org.gardavan.moz.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Date;

import org.apache.flink.api.common.typeinfo.BasicArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.PrimitiveArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.MapTypeInfo;
import org.apache.flink.api.java.typeutils.ObjectArrayTypeInfo;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.junit.jupiter.api.Test;

class FlinkTypeUtilsTest {
    @Test
    void basicTypesConvertBothWaysAndNarrowOnesWiden() {
        assertEquals(BasicTypeInfo.INT_TYPE_INFO, FlinkTypeUtils.toTypeInformation(DataTypeUtils.INTEGER_TYPE));
        assertEquals(BasicTypeInfo.DATE_TYPE_INFO, FlinkTypeUtils.toTypeInformation(DataTypeUtils.TIMESTAMP_TYPE));
        assertSame(DataTypeUtils.TIMESTAMP_TYPE, FlinkTypeUtils.toBaseDataType(BasicTypeInfo.DATE_TYPE_INFO));
        assertSame(DataTypeUtils.INTEGER_TYPE, FlinkTypeUtils.toBaseDataType(BasicTypeInfo.SHORT_TYPE_INFO));
        assertSame(DataTypeUtils.STRING_TYPE, FlinkTypeUtils.toBaseDataType(BasicTypeInfo.CHAR_TYPE_INFO));
    }

    @Test
    void arraysKeepTheirElementTypeAndBytesStayBinary() {
        DataType ints = FlinkTypeUtils.toBaseDataType(BasicArrayTypeInfo.INT_ARRAY_TYPE_INFO);
        assertEquals(DataTypeName.Array, ints.getName());
        assertSame(DataTypeUtils.INTEGER_TYPE, ints.getParameterizedTypes()[0]);
        assertEquals(BasicArrayTypeInfo.INT_ARRAY_TYPE_INFO, FlinkTypeUtils.toTypeInformation(ints));

        DataType dates = DataTypeUtils.createDataType(DataTypeName.Array,
                new DataType[] { DataTypeUtils.TIMESTAMP_TYPE }, null);
        assertEquals(ObjectArrayTypeInfo.getInfoFor(Date[].class, BasicTypeInfo.DATE_TYPE_INFO),
                FlinkTypeUtils.toTypeInformation(dates));

        assertSame(DataTypeUtils.BINARY_TYPE, FlinkTypeUtils.toBaseDataType(BasicArrayTypeInfo.BYTE_ARRAY_TYPE_INFO));
        // Binary values are byte[], not Byte[].
        assertEquals(PrimitiveArrayTypeInfo.BYTE_PRIMITIVE_ARRAY_TYPE_INFO, FlinkTypeUtils.toTypeInformation(DataTypeUtils.BINARY_TYPE));
        assertSame(DataTypeUtils.BINARY_TYPE, FlinkTypeUtils.toBaseDataType(PrimitiveArrayTypeInfo.BYTE_PRIMITIVE_ARRAY_TYPE_INFO));
    }

    @Test
    void mapsConvertKeyAndValue() {
        MapTypeInfo mapTypeInfo = new MapTypeInfo(BasicTypeInfo.STRING_TYPE_INFO, BasicTypeInfo.LONG_TYPE_INFO);
        DataType map = FlinkTypeUtils.toBaseDataType(mapTypeInfo);
        assertEquals(DataTypeName.Map, map.getName());
        assertSame(DataTypeUtils.STRING_TYPE, map.getParameterizedTypes()[0]);
        assertSame(DataTypeUtils.LONG_TYPE, map.getParameterizedTypes()[1]);
        assertEquals(mapTypeInfo, FlinkTypeUtils.toTypeInformation(map));
    }

    @Test
    void rowsBecomeStructsAndColumnsInFieldOrder() {
        RowTypeInfo rowTypeInfo = new RowTypeInfo(new TypeInformation[] { BasicTypeInfo.STRING_TYPE_INFO,
                BasicArrayTypeInfo.STRING_ARRAY_TYPE_INFO }, new String[] { "name", "tags" });
        assertEquals(rowTypeInfo, FlinkTypeUtils.toTypeInformation(FlinkTypeUtils.toBaseDataType(rowTypeInfo)));
        RowTypeInfo nested = new RowTypeInfo(BasicTypeInfo.INT_TYPE_INFO, rowTypeInfo);
        assertEquals(nested, FlinkTypeUtils.toTypeInformation(FlinkTypeUtils.toBaseDataType(nested)));

        ColumnSetMetadata columns = FlinkTypeUtils.toColumnSetMetadata("rows", rowTypeInfo);
        assertEquals("name", columns.getColumns().get(0).getName());
        assertEquals("tags", columns.getColumns().get(1).getName());
        assertEquals(new RowTypeInfo(BasicTypeInfo.STRING_TYPE_INFO, BasicArrayTypeInfo.STRING_ARRAY_TYPE_INFO),
                FlinkTypeUtils.toRowTypeInfo(columns));
    }
}
