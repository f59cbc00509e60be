// Stand-in for the maker's type library: the simple types, and types made by name or Java class.
package org.gardavan.base.types;

import java.math.BigDecimal;
import java.util.Date;

public abstract class DataTypeUtils {
    public static final DataType NULL_TYPE = new DataType(DataTypeName.Null);
    public static final DataType STRING_TYPE = new DataType(DataTypeName.String);
    public static final DataType INTEGER_TYPE = new DataType(DataTypeName.Integer);
    public static final DataType LONG_TYPE = new DataType(DataTypeName.Long);
    public static final DataType FLOAT_TYPE = new DataType(DataTypeName.Float);
    public static final DataType DOUBLE_TYPE = new DataType(DataTypeName.Double);
    public static final DataType BOOLEAN_TYPE = new DataType(DataTypeName.Boolean);
    public static final DataType TIMESTAMP_TYPE = new DataType(DataTypeName.Timestamp);
    public static final DataType BIGDECIMAL_TYPE = new DataType(DataTypeName.BigDecimal);
    public static final DataType BINARY_TYPE = new DataType(DataTypeName.Binary);

    /**
     * The simple type of a Java class; any other class becomes an ObjectType.
     */
    public static DataType getType(Class<?> clazz) {
        if (clazz == String.class) {
            return STRING_TYPE;
        } else if (clazz == Integer.class || clazz == int.class || clazz == Short.class
                || clazz == short.class || clazz == Byte.class || clazz == byte.class) {
            return INTEGER_TYPE;
        } else if (clazz == Long.class || clazz == long.class) {
            return LONG_TYPE;
        } else if (clazz == Float.class || clazz == float.class) {
            return FLOAT_TYPE;
        } else if (clazz == Double.class || clazz == double.class) {
            return DOUBLE_TYPE;
        } else if (clazz == Boolean.class || clazz == boolean.class) {
            return BOOLEAN_TYPE;
        } else if (Date.class.isAssignableFrom(clazz)) {
            return TIMESTAMP_TYPE;
        } else if (clazz == BigDecimal.class) {
            return BIGDECIMAL_TYPE;
        } else if (clazz == byte[].class) {
            return BINARY_TYPE;
        } else if (clazz == Void.class || clazz == void.class) {
            return NULL_TYPE;
        }
        return new ObjectType(clazz);
    }

    /**
     * Makes a composite type of the name from its parameterized types.
     */
    public static DataType createDataType(DataTypeName name, DataType[] parameterizedTypes,
                                          String declarationName) {
        switch (name) {
            case Array:
                return new ArrayType(parameterizedTypes[0]);
            case Map:
                return new MapType(parameterizedTypes[0], parameterizedTypes[1]);
            default:
                throw new IllegalArgumentException(String.format("DataType '%s' is no composite!", name));
        }
    }

    public static int intValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(value.toString().trim());
    }
}
