/*
 * Builds a streaming source that counts repeated text lines. It reads lines from a local socket
 * and keys the stream by the line itself. For each line it keeps a per-key running count and emits
 * a (line, count) row to the output port. The generator chosen in operatorInitialize supplies the
 * column metadata that defines both the row type info and the written schema. presetAttributes
 * must run before operatorInitialize, and operatorInitialize before operatorExecute, for
 * generatorClazz and dataGenerator to be set.
 */
package org.gardavan.moz.op;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.functions.RichMapFunction;
import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.state.ValueStateDescriptor;
import org.apache.flink.api.java.functions.KeySelector;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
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
import org.gardavan.moz.util.FlinkTypeUtils;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.exception.OperationRuntimeException;

@OpDefiner(name = "DataGenerator", type = "Debug", version = "1.0", computionFramework = EngineConstants.MOZ_STREAM_ENGINE_NAME, inputPorts = {}, outputPorts = @Port(name = "outport", flowDataType = "/"))
public class MozDataGenerationOperator extends BaseInputOperator {

    protected int size=10000;
    protected String generatorClazz;
    protected DataGenerator dataGenerator;

    public MozDataGenerationOperator(FlowNodeMetadata operatorMetadata,
                                     FlowNode parent, EngineContext engineContext) {
        super(operatorMetadata, parent, engineContext);
    }

    @Override
    protected void presetAttributes(GroupParameter groupParameter) {
        size = groupParameter.getParameterValueAsInt("size", 1000);
        generatorClazz = groupParameter.getParameterValue("generator", "");
    }

    @Override
    protected void operatorExecute() {

        // Each text line from localhost port 9999 becomes one String element. Something must be
        // listening on that port when the job starts.
        DataStreamSource<String> dataStreamSource = getEngineContext().getStreamExecutionEnvironment().socketTextStream("localhost", 9999);
        setDataStreamName(dataStreamSource, new String[]{"outport"});
        // The key is the whole line. The intersection cast with Serializable makes the lambda
        // serializable so Flink can ship it to the workers.
        SingleOutputStreamOperator keyedStream = dataStreamSource.keyBy((KeySelector<String, String> & Serializable) key -> key).map(new RichMapFunction<String, Row>() {
            // Keyed state: Flink scopes this value to the key of the element being mapped, so each
            // distinct line has its own counter.
            private ValueState<Integer> valueState;
            @Override
            public void open(Configuration parameters) throws Exception {
                ValueStateDescriptor<Integer> valueStateDescriptor = new ValueStateDescriptor<Integer>("keyedStream",
                        Integer.class);
                // The state handle is taken in open() because the runtime context is only usable
                // once the function has been opened on a worker.
                valueState = getRuntimeContext().getState(valueStateDescriptor);
            }

            @Override
            public Row map(String s) throws Exception {
                int count = 0;
                // The value is null the first time a key is seen, so counting starts from 0.
                if (valueState != null && valueState.value() != null){
                    count = valueState.value();
                }
                // For input lines "a", "b", "a" the map emits ("a",1), ("b",1) and ("a",2).
                count++;
                valueState.update(count);
                return Row.of(s, valueState.value());
            }
        }).returns(FlinkTypeUtils.toRowTypeInfo(dataGenerator.getColumnSetMetadata()));
        writeTo(outputPort, dataGenerator.getColumnSetMetadata(), keyedStream);
    }

    @Override
    protected void operatorInitialize(Map<FlowPort, RowSet> resMap) {
        // Empty selects the built-in generator. Otherwise the named class needs a public
        // no-argument constructor and must implement DataGenerator.
        if (generatorClazz.isEmpty()){
            dataGenerator = new InnerDataGenerator();
        } else {
            try{
                Class clazz = Class.forName(generatorClazz);
                dataGenerator = (DataGenerator) clazz.newInstance();
            } catch (Exception e){
                // A reflective failure stops the flow at initialization rather than leaving
                // dataGenerator null for operatorExecute.
                throw new OperationRuntimeException(e);
            }
        }
    }

    // The columns are declared string then integer, the order the keyed map in operatorExecute
    // emits its fields in.
    protected static class InnerDataGenerator implements DataGenerator {
        private ColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata("/");

        public InnerDataGenerator() {
            columnSetMetadata.addColumn(createColumn("col1", DataTypeUtils.STRING_TYPE));
            columnSetMetadata.addColumn(createColumn("col2", DataTypeUtils.INTEGER_TYPE));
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
            // For size 3 this gives ("data0",0), ("data1",1) and ("data2",2). Because % binds
            // before +, i = 15 gives "data5".
            for (int i=0; i < size; i++){
                Row row = new Row(2);
                row.setField(0, "data"+i%10);
                row.setField(1, i);
                rows.add(row);
            }

            return rows;
        }
    }

    // Column metadata and generated rows must agree on field order and types.
    public static interface DataGenerator {

        ColumnSetMetadata getColumnSetMetadata();

        List<Row> generate(int size);
    }
}
