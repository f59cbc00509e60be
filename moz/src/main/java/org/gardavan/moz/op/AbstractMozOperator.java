/*
 * Base for every moz operator, a flow node that moves MozDataPointer payloads between ports. The
 * constructor sorts ports into resource inputs (flow type starting "/res") and at most one "/pazo"
 * output. At initialization afterPortsInitialized reads resource RowSets, publishes the operator
 * itself on the pazo port, calls operatorInitialize, and then runs operatorExecute unless the pazo
 * port feeds other nodes. The class also provides port reading and writing, parallelism and naming
 * of Flink operators, and builds IO actions reported to the EngineContext.
 */
package org.gardavan.moz.op;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.DataSet;
import org.apache.flink.api.java.operators.Operator;
import org.apache.flink.streaming.api.datastream.DataStreamSink;
import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.GeneralRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.AbstractFlowNode;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.OutputPort;
import org.gardavan.moz.MozDataPointer;
import org.gardavan.moz.engine.EngineContext;
import org.gardavan.moz.util.OperatorHelper;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.GeneralIOAction;
import org.gardavan.sengee.io.GeneralIOEntity;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.io.IOEntity;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.sengee.util.OperatorUtils;

public abstract class AbstractMozOperator extends
        AbstractFlowNode<MozDataPointer> implements MozOperator {
    /**
     * Stays null when no output port has a "/pazo" type, which turns off writeOutPazo and makes
     * asPazoOut return false.
     */
    protected OutputPort pazOut;

    protected List<FlowPort> resourcePorts = new LinkedList<>();

    /**
     * Zero or negative means no explicit parallelism; the setParallelism helpers then leave
     * Flink's default in place.
     */
    protected int parallelism = 0;

    /**
     * The port extraction steps loop over the port collections held by the superclass, so they can
     * only run after super has returned.
     */
    public AbstractMozOperator(FlowNodeMetadata flowNodeMetadata,
                               FlowNode parent,
                               EngineContext engineContext) {
        super(flowNodeMetadata, parent, engineContext);
        parallelism = flowNodeMetadata.getReplica();
        if (parameters != null) {
            OpParameterHelper.stripOffTabParameter(parameters);
        }
        extractResourcePorts();
        extractPazOutPort();
    }

    protected void extractResourcePorts() {
        for (FlowPort flowPort : inputPorts) {
            if (flowPort.getFlowDataType().startsWith("/res")) {
                resourcePorts.add(flowPort);
            }
        }
    }

    protected void extractPazOutPort() {
        for (FlowPort flowPort : outputPorts) {
            // A second "/pazo" port throws IllegalArgumentException naming the operator alias, so
            // the operator has either no pazo port or exactly one.
            if (flowPort.getFlowDataType().startsWith("/pazo")) {
                if (pazOut == null) {
                    this.pazOut = (OutputPort) flowPort;
                } else {
                    throw new IllegalArgumentException(
                            String
                                    .format(
                                            "Operator '%s' has more than 1 pazOut port!",
                                            alias));
                }
            }
        }
    }

    protected EngineContext getEngineContext() {
        return (EngineContext) flowContext;
    }

    protected void innerInitialize() {
        presetAttributes(this.parameters);
    }

    /**
     * Resources are read first because operatorInitialize receives them. When the pazo port has
     * downstream connections, the operator is handed on as an object and operatorExecute is
     * skipped.
     */
    protected void afterPortsInitialized() {
        Map<FlowPort, RowSet> resMap = readResources();
        writeOutPazo();
        operatorInitialize(resMap);
        if (asPazoOut()) {
            return;
        }
        operatorExecute();
    }

    /**
     * Drains every payload the port has ready, skips nulls and merges the rest through
     * OperatorHelper.union; for example, three ready payloads become a single merged pointer.
     */
    protected MozDataPointer readData(FlowPort flowPort) {
        List<MozDataPointer> mozDataPointers = new LinkedList<>();
        while (flowPort.isReady()) {
            MozDataPointer mozDataPointer = (MozDataPointer) flowPort.read();
            if (mozDataPointer != null) {
                mozDataPointers.add(mozDataPointer);
            }
        }
        return OperatorHelper.union(mozDataPointers);
    }

    /**
     * Only connected resource ports are read. A connected port with no data throws
     * OperationRuntimeException through readFrom, and a payload that is not a RowSet fails in
     * getRowSet.
     */
    protected Map<FlowPort, RowSet> readResources() {
        Map<FlowPort, RowSet> resMap = new HashMap<>();
        for (FlowPort flowPort : resourcePorts) {
            if (flowPort.hasFromConnections()) {
                MozDataPointer mozDataPointer = readFrom(flowPort, false);
                resMap.put(flowPort, mozDataPointer.getRowSet());
            }
        }
        return resMap;
    }

    protected abstract void operatorExecute();

    /**
     * Operators do their work through afterPortsInitialized, so a direct call here always throws.
     */
    public Object operate() {
        throw new UnsupportedOperationException();
    }

    protected void innerDestroy() {
        operatorDestroy();
    }

    protected abstract void presetAttributes(GroupParameter parameters);

    protected abstract void operatorInitialize(Map<FlowPort, RowSet> resMap);

    protected void operatorDestroy() {

    }

    /**
     * With option set to true a port that is not ready yields null; otherwise the call throws an
     * exception naming the port.
     */
    protected MozDataPointer readFrom(FlowPort inputPort, boolean option) {
        if (inputPort.isReady()) {
            return (MozDataPointer) inputPort.read();
        }
        if (option) {
            return null;
        }
        throw new OperationRuntimeException(
                String.format("The port %s has no data!", inputPort.getName()));
    }

    protected void writeTo(FlowPort outputPort,
                           ColumnSetMetadata columnSetMetadata, Object data) {
        MozDataPointer dataPointer = new MozDataPointer(columnSetMetadata, data);
        outputPort.write(dataPointer);
    }

    /**
     * Writes a single-row, single-column RowSet whose only cell is this operator, so downstream
     * nodes receive the operator object itself.
     */
    protected void writeOutPazo() {
        if (pazOut == null) {
            return;
        }

        ColumnSetMetadata columnSetMetadata = OperatorUtils.createPazoMetadata();
        RowSet rowSet = createRowSet(pazOut, columnSetMetadata);
        Serializable[] row = new Serializable[1];
        ((Object[]) row)[0] = this;
        rowSet.addRow(row);
        pazOut.write(new MozDataPointer(columnSetMetadata, rowSet));
    }

    protected boolean asPazoOut() {
        if (pazOut == null) {
            return false;
        }
        return pazOut.hasToConnections();
    }

    /**
     * The name joins the operator alias and the port alias with a dot; for example, alias "join1"
     * and port "out" give "join1.out".
     */
    protected RowSet createRowSet(OutputPort outputPort,
                                  ColumnSetMetadata columnSetMetadata) {
        String rowSetName = String.format("%s.%s", alias,
                outputPort.getAlias());
        return new GeneralRowSet(rowSetName, columnSetMetadata);
    }

    @Override
    public int getParallelism() {
        return parallelism;
    }

    /**
     * For example, a replica of 0 leaves the operator unchanged, while a replica of 4 sets the
     * parallelism to 4.
     */
    protected void setParallelism(Operator operator) {
        if (parallelism < 1) {
            return;
        }
        operator.setParallelism(parallelism);
    }

    protected void setParallelism(SingleOutputStreamOperator operator) {
        if (parallelism < 1) {
            return;
        }
        operator.setParallelism(parallelism);
    }

    /**
     * Only a DataSet that is a Flink Operator can be named; a plain source DataSet is left
     * unnamed. Top-level operators pass a null parent id.
     */
    protected void setDataSetName(DataSet dataSet, String[] portNames) {
        if (dataSet instanceof Operator) {
            Operator operator = (Operator) dataSet;
            String opName = OperatorHelper.buildOperatorName(id, portNames,
                    parent == null ? null : parent.getId());
            operator.name(opName);
        }
    }

    protected void setDataStreamName(DataStreamSource dataStreamSource,
                                     String[] portNames) {
        String opName = OperatorHelper.buildOperatorName(id, portNames,
                parent == null ? null : parent.getId());
        dataStreamSource.name(opName);
    }

    protected void setDataSinkName(DataStreamSink dataStreamSink,
                                   String[] portNames) {
        String opName = OperatorHelper.buildOperatorName(id, portNames,
                parent == null ? null : parent.getId());
        dataStreamSink.name(opName);
    }

    /**
     * Builds the entity and the action, then reports them through the EngineContext with this
     * operator as the source.
     */
    protected void reportIOAction(String fromOpId, IOType ioType,
                                  MediaType mediaType, String entityType,
                                  String location,
                                  ColumnSetMetadata columnSetMetadata,
                                  int count, long size) {
        IOEntity ioEntity = createIOEntity(mediaType, entityType, location,
                columnSetMetadata);
        IOAction ioAction = createIOAction(fromOpId, ioType, ioEntity, count, size);
        getEngineContext().reportIOAction(this, ioAction);
    }

    protected IOEntity createIOEntity(MediaType mediaType, String entityType,
                                      String location,
                                      ColumnSetMetadata columnSetMetadata) {
        GeneralIOEntity ioEntity = new GeneralIOEntity();
        ioEntity.setMediaType(mediaType);
        ioEntity.setEntityType(entityType);
        ioEntity.setLocation(location);
        // A null metadata leaves the entity without column metadata; otherwise a new
        // GeneralColumnSetMetadata is built from it.
        if (columnSetMetadata != null) {
            ioEntity.setColumnSetMetadata(new GeneralColumnSetMetadata(columnSetMetadata));
        }
        return ioEntity;
    }

    protected IOAction createIOAction(String fromOpId, IOType ioType,
                                      IOEntity ioEntity, int count, long size) {
        // Stamps the action with this operator's id and name and with the graph, job and task ids
        // from the EngineContext.
        GeneralIOAction ioAction = new GeneralIOAction(ioType, ioEntity);
        ioAction.setOperatorId(id);
        ioAction.setOperatorName(name);
        ioAction.setFromOperatorId(fromOpId);
        ioAction.setProcessGraphId(getEngineContext().getProcessGraphId());
        ioAction.setProcessJobId(getEngineContext().getJobId());
        ioAction.setProcessTaskId(getEngineContext().getTaskId());
        ioAction.setSize(size);
        ioAction.setCount(count);
        return ioAction;
    }
}
