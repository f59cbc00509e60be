/*
 * Base for reader operators with exactly one input port and one output port. The constructor binds
 * both ports through checkPorts. operatorExecute then reads the pointer waiting on the input port,
 * passes it to the subclass's readIn, and writes the result downstream.
 */
package org.gardavan.moz.op;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.InputPort;
import org.gardavan.flowx.node.OutputPort;
import org.gardavan.moz.MozDataPointer;
import org.gardavan.moz.engine.EngineContext;

public abstract class BaseReaderOperator extends AbstractMozOperator
{
    protected InputPort<MozDataPointer> inputPort;
    protected OutputPort<MozDataPointer> outputPort;
    /**
     * Starts at -1 and is never changed in this class; subclasses may set it, and getReadInterval
     * exposes it.
     */
    protected long readInterval = -1L;

    public BaseReaderOperator(FlowNodeMetadata operatorMetadata,
            FlowNode parent, EngineContext engineContext)
    {
        super(operatorMetadata, parent, engineContext);
        checkPorts();
    }

    protected void checkPorts()
    {
        // Any count other than exactly one input port and one output port aborts construction with
        // IllegalArgumentException.
        if (inputPorts.size() != 1) {
            throw new IllegalArgumentException(String.format(
                    "Operator '%s' should has no input port!", alias));
        }
        inputPort = inputPorts.iterator().next();

        if (outputPorts.size() != 1) {
            throw new IllegalArgumentException(
                    String.format("Operator '%s' should has only 1 output port!", alias));
        }
        outputPort = outputPorts.iterator().next();
    }

    @Override
    protected void operatorExecute()
    {
        MozDataPointer mozDataPointer = readData(inputPort);
        mozDataPointer = readIn(mozDataPointer);
        // A null from readIn means nothing is written to the output port for this execution.
        if (mozDataPointer != null) {
            outputPort.write(mozDataPointer);
        }
    }

    protected abstract MozDataPointer readIn(MozDataPointer mozDataPointer);

    public long getReadInterval()
    {
        return readInterval;
    }
}
