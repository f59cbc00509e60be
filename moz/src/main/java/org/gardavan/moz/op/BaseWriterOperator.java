/*
 * Base for writer operators with exactly one input port and one output port, both bound in the
 * constructor through checkPorts. operatorExecute reads the input pointer and passes it to the
 * subclass's writeOut. It forwards the result to the output port only when that result is not
 * null. The two setParallelism overloads apply the inherited parallelism value to a Flink batch
 * DataSink or a DataStreamSink using the same rule.
 */
package org.gardavan.moz.op;

import org.apache.flink.api.java.operators.DataSink;
import org.apache.flink.streaming.api.datastream.DataStreamSink;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.InputPort;
import org.gardavan.flowx.node.OutputPort;
import org.gardavan.moz.MozDataPointer;
import org.gardavan.moz.engine.EngineContext;

public abstract class BaseWriterOperator extends AbstractMozOperator
{
    protected InputPort<MozDataPointer> inputPort;
    protected OutputPort<MozDataPointer> outputPort;

    public BaseWriterOperator(FlowNodeMetadata operatorMetadata,
            FlowNode parent, EngineContext engineContext)
    {
        super(operatorMetadata, parent, engineContext);
        checkPorts();
    }

    protected void checkPorts()
    {
        // Both port counts are checked at construction, so a misconfigured writer fails with
        // IllegalArgumentException before it ever executes.
        if (inputPorts.size() != 1) {
            throw new IllegalArgumentException(String.format(
                    "Operator '%s' should has only 1 input port!", alias));
        }
        inputPort = inputPorts.iterator().next();

        if (outputPorts.size() != 1) {
            throw new IllegalArgumentException(String.format(
                    "Operator '%s' should has only 1 output port!", alias));
        }
        outputPort = outputPorts.iterator().next();
    }

    @Override
    protected void operatorExecute()
    {
        MozDataPointer mozDataPointer = readData(inputPort);
        mozDataPointer = writeOut(mozDataPointer);
        if (mozDataPointer != null) {
            outputPort.write(mozDataPointer);
        }
    }

    /**
     * A negative parallelism leaves the sink's own setting untouched, zero is turned into 1, and a
     * positive value is applied as is. For example, 4 sets the sink to 4 and 0 sets it to 1.
     */
    protected void setParallelism(DataSink dataSink)
    {
        if (parallelism < 0) {
            return;
        } else if (parallelism == 0) {
            dataSink.setParallelism(1);
        } else {
            dataSink.setParallelism(parallelism);
        }
    }

    protected void setParallelism(DataStreamSink dataSink)
    {
        if (parallelism < 0) {
            return;
        } else if (parallelism == 0) {
            dataSink.setParallelism(1);
        } else {
            dataSink.setParallelism(parallelism);
        }
    }

    protected abstract MozDataPointer writeOut(MozDataPointer mozDataPointer);

    protected abstract String getEntityType();
}
