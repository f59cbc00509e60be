/*
 * Acts as the control node that runs the Flink stream job. The sources, transformations and sinks
 * added by earlier operators are built on the shared stream execution environment. operatorExecute
 * submits that whole graph under the task id. It prints a message before submission and another
 * once execute() returns. It has no parameters or setup of its own, so its only effect is that
 * submission, made after the other operators have added their parts of the graph.
 */
package org.gardavan.moz.op;

import java.util.Map;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.moz.engine.EngineConstants;
import org.gardavan.moz.engine.EngineContext;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.exception.OperationRuntimeException;

@OpDefiner(name = "ProcessOperator", type = "Control", version = "1.0", computionFramework = EngineConstants.MOZ_STREAM_ENGINE_NAME,
    inputPorts = {@Port(name = "inport1", flowDataType = "/", option = true, extendable = true)},
    outputPorts = {@Port(name = "outport1", flowDataType = "/", option = true, extendable = true)}
)
public class MozProcessOperator extends AbstractMozContainerOperator {

    public MozProcessOperator(FlowNodeMetadata operatorMetadata,
                              FlowNode parent, EngineContext engineContext) {
        super(operatorMetadata, parent, engineContext);
    }

    @Override
    protected void presetAttributes(GroupParameter groupParameter) {
    }

    @Override
    protected void operatorExecute() {
        try{
            System.out.println("Execute stream graph!");
            // The task id becomes the job name. Every source and sink added to the environment
            // before this call is part of the one job submitted here.
            getEngineContext().getStreamExecutionEnvironment().execute(getEngineContext().getTaskId());
            System.out.println("Completed stream graph!");
        }catch (Throwable t) {
            // Only the "no new data sinks" case is silenced. Every other error, including one with
            // a null message, has its stack trace printed and is rethrown, so the flow fails.
            if (! (t.getMessage() != null && t.getMessage().startsWith("No new data sinks have been defined since the last execution"))){
                t.printStackTrace();
                throw new OperationRuntimeException(t);
            }
        }
    }

    @Override
    protected void operatorInitialize(Map<FlowPort, RowSet> resMap) {
    }
}
