/*
 * Declares what an operator can ask of the running engine: the running mode, the task, job, graph,
 * owner and resource-space identifiers, the Flink batch, stream and table environments, a channel
 * for reporting IO actions and a result-size limit. It combines the flow context with remote
 * service lookup and is serializable.
 */
package org.gardavan.moz.engine;

import java.io.Serializable;

import org.apache.flink.api.java.ExecutionEnvironment;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.op.Operator;
import org.gardavan.sengee.service.RemoteServiceFinder;

public interface EngineContext extends FlowContext, RemoteServiceFinder, Serializable {
    RunningMode getRunningMode();

    String getTaskId();

    String getJobId();

    String getProcessGraphId();

    String getJobType();

    String getOwner();

    String getResourceSpace();

    ExecutionEnvironment getExecutionEnvironment();

    StreamExecutionEnvironment getStreamExecutionEnvironment();

    StreamTableEnvironment getStreamTableEnvironment();

    /**
     * AbstractMozOperator sends each IO action it builds, along with the operator that made it,
     * through this call.
     */
    void reportIOAction(Operator operator, IOAction ioAction);

    int getMaxResultSize();
}
