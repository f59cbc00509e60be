/*
 * Feeds generated test rows into a Flink batch flow. presetAttributes reads the row count and an
 * optional generator class name. operatorInitialize then builds the generator, either the built-in
 * one or one loaded by reflection. operatorExecute asks it for rows, turns them into a DataSet
 * with fromCollection and writes that DataSet to the output port with the generator's column
 * metadata. The order preset, initialize, execute matters: generatorClazz is null before preset,
 * and dataGenerator is null before initialize.
 */
package org.gardavan.moz.op;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.operators.DataSource;
import org.apache.flink.types.Row;
import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.moz.engine.EngineConstants;
import org.gardavan.moz.engine.EngineContext;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.exception.OperationRuntimeException;

@OpDefiner(name = "DataGenerator", type = "Debug", version = "1.0", computionFramework = EngineConstants.MOZ_BATCH_ENGINE_NAME, inputPorts = {}, outputPorts = @Port(name = "outport", flowDataType = "/"))
public class MozBatchDataGenerationOperator extends BaseInputOperator {

    // The 10000 here is always replaced in presetAttributes, which falls back to 1000 when no
    // "size" parameter is given.
    protected int size=10000;
    protected String generatorClazz;
    protected DataGenerator dataGenerator;

    public MozBatchDataGenerationOperator(FlowNodeMetadata operatorMetadata,
                                          FlowNode parent, EngineContext engineContext) {
        super(operatorMetadata, parent, engineContext);
    }

    @Override
    protected void presetAttributes(GroupParameter groupParameter) {
        size = groupParameter.getParameterValueAsInt("size", 1000);
        // An empty default means "use the built-in generator" in operatorInitialize.
        generatorClazz = groupParameter.getParameterValue("generator", "");
    }

    @Override
    protected void operatorExecute() {
        List<Row> rows = dataGenerator.generate(size);
        // Every row is built up front in a list and handed to fromCollection, so a large size
        // costs client memory before the job runs.
        DataSource dataSource=getEngineContext().getExecutionEnvironment().fromCollection(rows);
        setDataSetName(dataSource, new String[]{"outport"});
        writeTo(outputPort, dataGenerator.getColumnSetMetadata(), dataSource);
    }

    @Override
    protected void operatorInitialize(Map<FlowPort, RowSet> resMap) {
        // A non-empty name must name a class with a public no-argument constructor that implements
        // DataGenerator. A missing class, a failed construction or a wrong type ends up in the
        // catch below.
        if (generatorClazz.isEmpty()){
            dataGenerator = new InnerDataGenerator();
        } else {
            try{
                Class clazz = Class.forName(generatorClazz);
                dataGenerator = (DataGenerator) clazz.newInstance();
            } catch (Exception e){
                // Wrapping the reflective failure unchecked stops the flow at initialization
                // instead of leaving dataGenerator null for operatorExecute.
                throw new OperationRuntimeException(e);
            }
        }
    }

    // Built-in generator with an integer column col1 followed by a string column col2, the same
    // order generate fills the Row fields in.
    protected static class InnerDataGenerator implements DataGenerator {
        private ColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata("/");

        public InnerDataGenerator() {
            columnSetMetadata.addColumn(createColumn("col1", DataTypeUtils.INTEGER_TYPE));
            columnSetMetadata.addColumn(createColumn("col2", DataTypeUtils.STRING_TYPE));
        }

        protected ColumnMetadata createColumn(String name, DataType dataType){
            GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(name);
            columnMetadata.setType(dataType);
            return columnMetadata;
        }

        @Override
        public ColumnSetMetadata getColumnSetMetadata() {
            return columnSetMetadata;
        }

        @Override
        public List<Row> generate(int size) {
            List<Row> rows = new LinkedList<>();
            // For size 3 this gives (0,"data0"), (1,"data1") and (2,"data2"). Because % binds
            // before +, i = 12 gives "data2", so col2 cycles through ten values.
            for (int i=0; i < size; i++){
                Row row = new Row(2);
                row.setField(0, i);
                row.setField(1, "data"+i%10);
                rows.add(row);
            }

            return rows;
        }
    }

    // An implementation must return rows whose field positions and types match the columns in its
    // metadata, since both are written out together.
    public static interface DataGenerator {

        ColumnSetMetadata getColumnSetMetadata();

        List<Row> generate(int size);
    }
}
