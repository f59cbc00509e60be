/*
 * Translates between the platform's DataType model and Flink TypeInformation in both directions.
 * toTypeInformation first matches the fixed basic types by reference, then dispatches on the type
 * name to recursive helpers for maps, arrays, enums, structs and objects, so nested types convert
 * depth first. toRowTypeInfo(ColumnSetMetadata) builds a row type from column types, and
 * toColumnSetMetadata goes the other way through toBaseDataType. The reverse mapping is lossy:
 * short and byte become INTEGER, and unmatched Flink types become STRING, so a round trip need not
 * return the starting type.
 */
package org.gardavan.moz.util;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.flink.api.common.typeinfo.BasicArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.PrimitiveArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.EnumTypeInfo;
import org.apache.flink.api.java.typeutils.GenericTypeInfo;
import org.apache.flink.api.java.typeutils.MapTypeInfo;
import org.apache.flink.api.java.typeutils.ObjectArrayTypeInfo;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.gardavan.base.types.ArrayType;
import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.base.types.EnumType;
import org.gardavan.base.types.MapType;
import org.gardavan.base.types.ObjectType;
import org.gardavan.base.types.StructType;
import org.gardavan.base.types.TypeField;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.sengee.exception.OperationRuntimeException;

public abstract class FlinkTypeUtils
{
    public static TypeInformation toTypeInformation(DataType baseDataType)
    {
        // Basic types are compared by reference, so only the shared DataTypeUtils constants match
        // here; any other instance falls through to the name checks below.
        if (baseDataType == DataTypeUtils.NULL_TYPE) {
            return BasicTypeInfo.VOID_TYPE_INFO;
        } else if (baseDataType == DataTypeUtils.STRING_TYPE) {
            return BasicTypeInfo.STRING_TYPE_INFO;
        } else if (baseDataType == DataTypeUtils.INTEGER_TYPE) {
            return BasicTypeInfo.INT_TYPE_INFO;
        } else if (baseDataType == DataTypeUtils.LONG_TYPE) {
            return BasicTypeInfo.LONG_TYPE_INFO;
        } else if (baseDataType == DataTypeUtils.DOUBLE_TYPE) {
            return BasicTypeInfo.DOUBLE_TYPE_INFO;
        } else if (baseDataType == DataTypeUtils.FLOAT_TYPE) {
            return BasicTypeInfo.FLOAT_TYPE_INFO;
        } else if (baseDataType == DataTypeUtils.BOOLEAN_TYPE) {
            return BasicTypeInfo.BOOLEAN_TYPE_INFO;
        } else if (baseDataType == DataTypeUtils.TIMESTAMP_TYPE) {
            // TIMESTAMP maps to Flink's Date type info, whose class is java.util.Date;
            // toBaseDataType maps it back to TIMESTAMP.
            return BasicTypeInfo.DATE_TYPE_INFO;
        } else if (baseDataType == DataTypeUtils.BIGDECIMAL_TYPE) {
            return BasicTypeInfo.BIG_DEC_TYPE_INFO;
        } else if (baseDataType.getName().equals(DataTypeName.Map)) {
            return toMapTypeInfo((MapType) baseDataType);
        } else if (baseDataType.getName().equals(DataTypeName.Array)) {
            return toArrayTypeInfo((ArrayType) baseDataType);
        } else if (baseDataType.getName().equals(DataTypeName.Binary)) {
            return PrimitiveArrayTypeInfo.BYTE_PRIMITIVE_ARRAY_TYPE_INFO;
        } else if (baseDataType.getName().equals(DataTypeName.Enum)) {
            return toEnumTypeInfo((EnumType) baseDataType);
        } else if (baseDataType.getName().equals(DataTypeName.Struct)) {
            return toRowTypeInfo((StructType) baseDataType);
        } else if (baseDataType.getName().equals(DataTypeName.Object)) {
            return toGenericTypeInfo((ObjectType) baseDataType);
        } else {
            throw new IllegalArgumentException(String
                    .format("DataType '%s' is unsupport!", baseDataType));
        }
    }

    protected static GenericTypeInfo toGenericTypeInfo(ObjectType objectType)
    {
        @SuppressWarnings("unchecked")
        Class clazz = null;
        try {
            // The declaration name must be a fully qualified class name loadable by this class's
            // loader; otherwise the ClassNotFoundException is wrapped in
            // OperationRuntimeException.
            clazz = Class.forName(objectType.getDeclarationName());
            return new GenericTypeInfo(clazz);
        } catch (ClassNotFoundException e) {
            throw new OperationRuntimeException("Create object type failed!", e);
        }
    }

    protected static RowTypeInfo toRowTypeInfo(StructType structType)
    {
        // Field types and names go into parallel arrays in declaration order, each type converted
        // recursively. For example, struct {id: Integer, tags: Array<String>} gives types [INT,
        // STRING_ARRAY] and names [id, tags].
        TypeInformation[] typeInformations = new TypeInformation[structType
                .getTypeFields().length];
        String[] fields = new String[typeInformations.length];
        int i = 0;
        for (TypeField typeField : structType.getTypeFields()) {
            typeInformations[i] = toTypeInformation(typeField.getType());
            fields[i++] = typeField.getName();
        }
        return new RowTypeInfo(typeInformations, fields);
    }

    protected static MapTypeInfo toMapTypeInfo(MapType mapType)
    {
        // Key type must be the first parameterized type and value type the second; fewer than two
        // parameters throws ArrayIndexOutOfBoundsException.
        DataType[] paramDataTypes = mapType.getParameterizedTypes();
        TypeInformation keyTypeInfo = toTypeInformation(paramDataTypes[0]);
        TypeInformation valueTypeInfo = toTypeInformation(paramDataTypes[1]);
        return new MapTypeInfo(keyTypeInfo, valueTypeInfo);
    }

    protected static TypeInformation toArrayTypeInfo(ArrayType arrayType)
    {
        // Only the first parameterized type is used as the element type.
        DataType[] paramDataTypes = arrayType.getParameterizedTypes();
        TypeInformation typeInfo = toTypeInformation(paramDataTypes[0]);
        // Basic element types with a Flink basic-array constant get that constant, while Date and
        // BigDecimal elements get an object array typed to their own array class.
        if (typeInfo instanceof BasicTypeInfo) {
            BasicTypeInfo basicTypeInfo = (BasicTypeInfo) typeInfo;
            if (basicTypeInfo == BasicTypeInfo.STRING_TYPE_INFO) {
                return BasicArrayTypeInfo.STRING_ARRAY_TYPE_INFO;
            } else if (basicTypeInfo == BasicTypeInfo.INT_TYPE_INFO) {
                return BasicArrayTypeInfo.INT_ARRAY_TYPE_INFO;
            } else if (basicTypeInfo == BasicTypeInfo.LONG_TYPE_INFO) {
                return BasicArrayTypeInfo.LONG_ARRAY_TYPE_INFO;
            } else if (basicTypeInfo == BasicTypeInfo.BOOLEAN_TYPE_INFO) {
                return BasicArrayTypeInfo.BOOLEAN_ARRAY_TYPE_INFO;
            } else if (basicTypeInfo == BasicTypeInfo.FLOAT_TYPE_INFO) {
                return BasicArrayTypeInfo.FLOAT_ARRAY_TYPE_INFO;
            } else if (basicTypeInfo == BasicTypeInfo.DOUBLE_TYPE_INFO) {
                return BasicArrayTypeInfo.DOUBLE_ARRAY_TYPE_INFO;
            } else if (basicTypeInfo == BasicTypeInfo.DATE_TYPE_INFO) {
                return ObjectArrayTypeInfo.getInfoFor(Date[].class,
                        BasicTypeInfo.DATE_TYPE_INFO);
            } else if (basicTypeInfo == BasicTypeInfo.BIG_DEC_TYPE_INFO) {
                return ObjectArrayTypeInfo.getInfoFor(BigDecimal[].class,
                        BasicTypeInfo.BIG_DEC_TYPE_INFO);
            }
        }
        // Everything else, including VOID elements and nested maps, structs or arrays, becomes an
        // Object[] array wrapping the element type info. For example, Array<Map<String,Long>>
        // gives an Object[] array of MapTypeInfo.
        return ObjectArrayTypeInfo.getInfoFor(Object[].class, typeInfo);
    }

    protected static TypeInformation toEnumTypeInfo(EnumType enumType)
    {
        DataType[] paramDataTypes = enumType.getParameterizedTypes();
        // The enum's first parameterized type selects the class handed to EnumTypeInfo; int, long,
        // boolean, float and double use primitive classes, and unmatched element types use Object.
        TypeInformation typeInfo = toTypeInformation(paramDataTypes[0]);
        if (typeInfo instanceof BasicTypeInfo) {
            BasicTypeInfo basicTypeInfo = (BasicTypeInfo) typeInfo;
            if (basicTypeInfo == BasicTypeInfo.STRING_TYPE_INFO) {
                return new EnumTypeInfo(String.class);
            } else if (basicTypeInfo == BasicTypeInfo.INT_TYPE_INFO) {
                return new EnumTypeInfo(int.class);
            } else if (basicTypeInfo == BasicTypeInfo.LONG_TYPE_INFO) {
                return new EnumTypeInfo(long.class);
            } else if (basicTypeInfo == BasicTypeInfo.BOOLEAN_TYPE_INFO) {
                return new EnumTypeInfo(boolean.class);
            } else if (basicTypeInfo == BasicTypeInfo.FLOAT_TYPE_INFO) {
                return new EnumTypeInfo(float.class);
            } else if (basicTypeInfo == BasicTypeInfo.DOUBLE_TYPE_INFO) {
                return new EnumTypeInfo(double.class);
            } else if (basicTypeInfo == BasicTypeInfo.DATE_TYPE_INFO) {
                return new EnumTypeInfo(Date.class);
            } else if (basicTypeInfo == BasicTypeInfo.BIG_DEC_TYPE_INFO) {
                return new EnumTypeInfo(BigDecimal.class);
            }
        }
        return new EnumTypeInfo(Object.class);
    }

    public static RowTypeInfo toRowTypeInfo(ColumnSetMetadata columnSetMetadata)
    {
        // The array is sized from getColumnsCount, so getColumns must yield exactly that many
        // columns, in the order they become row fields.
        TypeInformation[] typeInformations = new TypeInformation[columnSetMetadata
                .getColumnsCount()];
        int i = 0;
        for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
            typeInformations[i++] = toTypeInformation(columnMetadata.getType());
        }
        // Built from types only, so the row fields get Flink's default names (f0, f1, ...) rather
        // than the column names.
        return new RowTypeInfo(typeInformations);
    }

    public static ColumnSetMetadata toColumnSetMetadata(String name,
            RowTypeInfo rowTypeInfo)
    {
        ColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
                name);
        // Each Flink field becomes a column named after the field, in field order, with its type
        // converted by toBaseDataType.
        String[] fields = rowTypeInfo.getFieldNames();
        TypeInformation[] typeInformations = rowTypeInfo.getFieldTypes();
        for (int i = 0; i < fields.length; i++) {
            ColumnMetadata columnMetadata = new GeneralColumnMetadata(fields[i]);
            columnMetadata.setType(toBaseDataType(typeInformations[i]));
            columnSetMetadata.addColumn(columnMetadata);
        }
        return columnSetMetadata;
    }

    public static DataType toBaseDataType(TypeInformation dataType)
    {
        if (dataType == PrimitiveArrayTypeInfo.BYTE_PRIMITIVE_ARRAY_TYPE_INFO) {
            // Matches the Binary mapping in toTypeInformation.
            return DataTypeUtils.BINARY_TYPE;
        } else if (dataType instanceof BasicArrayTypeInfo) {
            // Boxed byte arrays stay binary too, rather than becoming an Array type.
            if (dataType == BasicArrayTypeInfo.BYTE_ARRAY_TYPE_INFO)
                return DataTypeUtils.BINARY_TYPE;
            // Other basic arrays become an Array type whose single parameter is looked up from the
            // component class, e.g. STRING_ARRAY_TYPE_INFO gives Array with the type registered
            // for String.
            Class paramClazz = ((BasicArrayTypeInfo) dataType).getComponentTypeClass();
            DataType elementType = DataTypeUtils.getType(paramClazz);
            return DataTypeUtils.createDataType(DataTypeName.Array,
                    new DataType[] { elementType }, null);
        } else if (dataType instanceof RowTypeInfo) {
            // Nested rows recurse through toStructType, which converts each field back through
            // this method.
            return toStructType((RowTypeInfo) dataType);
        } else if (dataType instanceof GenericTypeInfo) {
            GenericTypeInfo genericTypeInfo = (GenericTypeInfo) dataType;
            // Generic types become an ObjectType for the wrapped class, the inverse of
            // toGenericTypeInfo.
            return new ObjectType(genericTypeInfo.getTypeClass());
        } else if (dataType instanceof MapTypeInfo) {
            // Key and value type infos are converted recursively into the Map's two parameters,
            // key first.
            DataType[] elementTypes = new DataType[2];
            MapTypeInfo mapType = (MapTypeInfo) dataType;
            elementTypes[0] = toBaseDataType(mapType.getKeyTypeInfo());
            elementTypes[1] = toBaseDataType(mapType.getValueTypeInfo());
            return DataTypeUtils.createDataType(DataTypeName.Map,
                    elementTypes, null);
        } else if (dataType == BasicTypeInfo.VOID_TYPE_INFO) {
            return DataTypeUtils.NULL_TYPE;
        } else if (dataType == BasicTypeInfo.INT_TYPE_INFO) {
            return DataTypeUtils.INTEGER_TYPE;
        } else if (dataType == BasicTypeInfo.LONG_TYPE_INFO) {
            return DataTypeUtils.LONG_TYPE;
        } else if (dataType == BasicTypeInfo.FLOAT_TYPE_INFO) {
            return DataTypeUtils.FLOAT_TYPE;
        } else if (dataType == BasicTypeInfo.DOUBLE_TYPE_INFO) {
            return DataTypeUtils.DOUBLE_TYPE;
        } else if (dataType == BasicTypeInfo.DATE_TYPE_INFO) {
            return DataTypeUtils.TIMESTAMP_TYPE;
        } else if (dataType == BasicTypeInfo.SHORT_TYPE_INFO) {
            return DataTypeUtils.INTEGER_TYPE;
        } else if (dataType == BasicTypeInfo.BOOLEAN_TYPE_INFO) {
            return DataTypeUtils.BOOLEAN_TYPE;
        } else if (dataType == BasicTypeInfo.BYTE_TYPE_INFO) {
            return DataTypeUtils.INTEGER_TYPE;
        } else if (dataType == BasicTypeInfo.BIG_DEC_TYPE_INFO) {
            return DataTypeUtils.BIGDECIMAL_TYPE;
        } else {
            // Every unmatched type info ends here as STRING, including STRING itself, CHAR,
            // EnumTypeInfo, ObjectArrayTypeInfo and primitive arrays other than byte.
            return DataTypeUtils.STRING_TYPE;
        }
    }

    protected static StructType toStructType(RowTypeInfo rowTypeInfo)
    {
        // Sized by arity; the field names and field types arrays share the same indexing, so
        // typeFields keeps the row's field order.
        TypeField[] typeFields = new TypeField[rowTypeInfo.getArity()];
        String[] fields = rowTypeInfo.getFieldNames();
        TypeInformation[] typeInformations = rowTypeInfo.getFieldTypes();
        for (int i = 0; i < fields.length; i++) {
            TypeField typeField = new TypeField(fields[i],
                    toBaseDataType(typeInformations[i]));
            typeFields[i] = typeField;
        }
        return new StructType(typeFields);
    }

}
