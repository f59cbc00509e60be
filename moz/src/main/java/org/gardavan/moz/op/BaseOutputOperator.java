/*
 * Base for sink operators, which take one data input plus an optional "/res" input and have no
 * outputs. The constructor checks this port layout and fails with IllegalArgumentException
 * otherwise. Execution reads all ready data from the data port into one pointer and passes it to
 * outputData. Parallelism helpers cover Flink batch and stream sinks.
 */
package org.gardavan.moz.op;

import org.apache.flink.api.java.operators.DataSink;
import org.apache.flink.streaming.api.datastream.DataStreamSink;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.InputPort;
import org.gardavan.moz.MozDataPointer;
import org.gardavan.moz.engine.EngineContext;

public abstract class BaseOutputOperator extends AbstractMozOperator {
    protected InputPort<PlRowSet> resPort;

    protected InputPort<MozDataPointer> inputPort;

    public BaseOutputOperator(FlowNodeMetadata operatorMetadata, FlowNode parent,
                              EngineContext engineContext) {
        super(operatorMetadata, parent, engineContext);
        checkPorts();
    }

    /**
     * With exactly one input port, that port becomes the data port whatever its flow type.
     */
    protected void checkPorts() {
        if (inputPorts.size() == 1) {
            this.inputPort = (InputPort) inputPorts.iterator().next();
        } else if (inputPorts.size() == 2) {
            // With two ports exactly one must be "/res"; two resource ports or none both leave the
            // count at something other than 1 and throw.
            int resPortCount = 0;
            for (FlowPort flowPort : inputPorts) {
                if (flowPort.getFlowDataType().startsWith("/res")) {
                    resPortCount++;
                    this.resPort = (InputPort) flowPort;
                } else {
                    this.inputPort = (InputPort) flowPort;
                }
            }
            if (resPortCount != 1) {
                throw new IllegalArgumentException(
                        String
                                .format("Operator '%s' should has only 1 or 2 input "
                                                + "port! And one port should be res port!",
                                        alias));
            }
        } else {
            throw new IllegalArgumentException(
                    String
                            .format("Operator '%s' should has only 1 or 2 input "
                                            + "port! And one port should be res port!",
                                    alias));
        }
        // Any output port is rejected, even when the input layout is valid.
        if (outputPorts.size() != 0) {
            throw new IllegalArgumentException(
                    String
                            .format("Operator '%s' should has no output port!",
                                    alias));
        }
    }

    /**
     * Payloads are merged by readData before outputData sees them, so a subclass gets a single
     * pointer per execution.
     */
    @Override
    protected void operatorExecute() {
        MozDataPointer mozDataPointer = readData(inputPort);
        outputData(mozDataPointer);
    }

    /**
     * As in the stream operator helpers, a parallelism below 1 leaves the sink at Flink's default.
     */
    protected void setParallelism(DataSink dataSink) {
        if (parallelism < 1) {
            return;
        }
        dataSink.setParallelism(parallelism);
    }

    protected void setParallelism(DataStreamSink dataSink) {
        if (parallelism < 1) {
            return;
        }
        dataSink.setParallelism(parallelism);
    }

    protected abstract void outputData(MozDataPointer mozDataPointer);
}
