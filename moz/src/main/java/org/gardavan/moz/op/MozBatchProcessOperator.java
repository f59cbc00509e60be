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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Batch container operator whose input and output ports are optional and extendable.
 */
@OpDefiner(name = "ProcessOperator", type = "Control", version = "1.0", computionFramework = EngineConstants.MOZ_BATCH_ENGINE_NAME,
    inputPorts = {@Port(name = "inport1", flowDataType = "/", option = true, extendable = true)},
    outputPorts = {@Port(name = "outport1", flowDataType = "/", option = true, extendable = true)}
)
public class MozBatchProcessOperator extends AbstractMozContainerOperator {

    private static Logger logger = LoggerFactory
            .getLogger(MozBatchProcessOperator.class);

    public MozBatchProcessOperator(FlowNodeMetadata operatorMetadata,
                                   FlowNode parent, EngineContext engineContext) {
        super(operatorMetadata, parent, engineContext);
    }

    @Override
    protected void presetAttributes(GroupParameter groupParameter) {
    }

    @Override
    protected void operatorExecute() {
        try{
            // Runs every batch sink defined so far as one job named by the task id.
            getEngineContext().getExecutionEnvironment().execute(getEngineContext().getTaskId());
        }catch (Throwable t) {
            // These two messages mean there was nothing left to run, for example because collect()
            // or print() already executed the plan. They are silenced. Any other error, including
            // one with a null message, is logged as a warning and rethrown, so the flow fails.
            if (t.getMessage() == null || ! (t.getMessage().startsWith("No new data sinks have been defined since the last execution")
                    || t.getMessage().startsWith("No data sinks have been created yet"))){
                logger.warn(t.getMessage(), t);
                throw new OperationRuntimeException(t);
            }
        }
    }

    @Override
    protected void operatorInitialize(Map<FlowPort, RowSet> resMap) {
    }
}
