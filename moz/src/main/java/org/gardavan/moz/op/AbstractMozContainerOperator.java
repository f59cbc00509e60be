/*
 * Base for operators that contain child operators and drive their lifecycle. Inputs arrive through
 * pipe ports. Children are initialized by walking back from the graph's end nodes, so upstream
 * nodes start first. They are destroyed in the queued order from FlowxUtils.
 */
package org.gardavan.moz.op;

import java.util.List;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.InputPipePort;
import org.gardavan.flowx.util.FlowxUtils;
import org.gardavan.moz.engine.EngineContext;

public abstract class AbstractMozContainerOperator extends AbstractMozOperator {

    protected List<MozOperator> endOperators;

    protected List<MozOperator> queuedOperators;

    public AbstractMozContainerOperator(FlowNodeMetadata operatorMetadata,
                                        FlowNode parent,
                                        EngineContext engineContext) {
        super(operatorMetadata, parent, engineContext);
    }

    protected FlowPort createInputPort(FlowPortMetadata portMetadata) {
        return new InputPipePort(portMetadata, this);
    }

    /**
     * Must run before destroyChildren, since queuedOperators stays null until this method sets it.
     */
    protected void initializeChildren() {
        endOperators = (List) FlowxUtils.findEndNodes(this);
        queuedOperators = (List) FlowxUtils.queueFlowNodes(this);
        for (MozOperator operator : endOperators) {
            initializeOperator(operator);
        }
    }

    /**
     * Recurses into each upstream node before initializing this one, so a chain A->B->C reached
     * from end node C initializes A, then B, then C; no visited set is kept here.
     */
    protected void initializeOperator(FlowNode mozOperator) {
        for (FlowNode fromNode : mozOperator.getFrom()) {
            initializeOperator(fromNode);
        }
        mozOperator.initialize();
    }

    protected void destroyChildren() {
        for (MozOperator operator : queuedOperators) {
            operator.destroy();
        }
    }
}
