package org.gardavan.moz.op;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.OutputPort;
import org.gardavan.moz.MozDataPointer;
import org.gardavan.moz.engine.EngineContext;

/**
 * Source operator with no input port and exactly one output port. operatorExecute writes what it
 * reads or makes to outputPort.
 */
public abstract class BaseInputOperator extends AbstractMozOperator
{
    protected OutputPort<MozDataPointer> outputPort;

    public BaseInputOperator(FlowNodeMetadata operatorMetadata,
            FlowNode parent, EngineContext engineContext)
    {
        super(operatorMetadata, parent, engineContext);
        checkPorts();
    }

    /**
     * Runs from the constructor, so the output port is bound before any execute. Any input port,
     * or an output port count other than one, fails construction with IllegalArgumentException.
     */
    protected void checkPorts()
    {
        if (inputPorts.size() != 0) {
            throw new IllegalArgumentException(String.format(
                    "Operator '%s' should has no input port!", alias));
        }

        if (outputPorts.size() != 1) {
            throw new IllegalArgumentException(
                    String.format("Operator '%s' should has only 1 output port!", alias));
        }
        outputPort = outputPorts.iterator().next();
    }
}
