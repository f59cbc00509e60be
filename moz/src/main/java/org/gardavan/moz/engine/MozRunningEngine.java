/*
 * Sets up the Flink execution environment for a process graph and builds its root operator. The
 * constructor runs three steps in order. First it looks up the process running service, then it
 * reads the running mode and job identifiers from the properties and configures either a batch or
 * a stream environment. Last it parses the graph string into node metadata and builds the root
 * operator through the FlowNodeBuilder. The operator receives InnerEngineContext, which reads this
 * engine's fields at each call, so anything it asks for during initialize() sees the values set by
 * the earlier steps.
 */
package org.gardavan.moz.engine;

import java.util.Properties;

import org.apache.commons.lang3.Validate;
import org.apache.flink.api.common.RuntimeExecutionMode;
import org.apache.flink.api.common.restartstrategy.RestartStrategies;
import org.apache.flink.api.java.ExecutionEnvironment;
import org.apache.flink.runtime.state.StateBackend;
import org.apache.flink.runtime.state.filesystem.FsStateBackend;
import org.apache.flink.runtime.state.memory.MemoryStateBackend;
import org.apache.flink.streaming.api.CheckpointingMode;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.GeneralFlowContext;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.flowx.util.FlowNodeBuilder;
import org.gardavan.moz.exception.MozException;
import org.gardavan.moz.op.MozOperator;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.op.Operator;
import org.gardavan.sengee.service.ProcessRunningService;
import org.gardavan.sengee.service.RemoteServiceFinder;
import org.gardavan.sengee.service.ResourceSpaceSettingsService;
import org.gardavan.sengee.service.SettingsService;

public class MozRunningEngine {
    protected String taskId;

    protected String jobId;

    protected String processGraphId;

    protected String jobType;

    protected String owner;

    protected String resourceSpace;

    /**
     * Decides which of execEnv or streamEnv is created; the other one stays null.
     */
    protected RunningMode runningMode;

    /**
     * Defaults to 1000 when "ctx.maxResultSize" is absent.
     */
    protected int maxResultSize;

    protected ExecutionEnvironment execEnv;

    protected StreamExecutionEnvironment streamEnv;

    protected StreamTableEnvironment streamTableEnv;

    protected String processGraph;

    protected transient RemoteServiceFinder remoteServiceFinder;

    /**
     * Created with the engine and handed to the root operator, which reaches the environments and
     * services through it.
     */
    protected transient EngineContext engineContext = new InnerEngineContext();

    protected transient FlowNodeBuilder flowNodeBuilder;

    protected transient MozOperator processOperator;

    /**
     * Stays null if the lookup in initializeServices fails.
     */
    protected ProcessRunningService processRunningService;

    public MozRunningEngine(Properties engineProperties,
            FlowNodeBuilder flowNodeBuilder,
            RemoteServiceFinder remoteServiceFinder, String processGraph)
                    throws MozException {
        Validate.notNull(engineProperties, "engineProperties is null!");
        Validate.notNull(flowNodeBuilder, "flowNodeBuilder is null!");
        Validate.notNull(remoteServiceFinder, "remoteServiceFinder is null!");
        Validate.notNull(processGraph, "processGraph is null!");

        this.flowNodeBuilder = flowNodeBuilder;
        this.remoteServiceFinder = remoteServiceFinder;
        this.processGraph = processGraph;
        initializeServices();
        initializeExecutionEnv(engineProperties);
        buildOperators();
    }

    protected void initializeServices() {
        // Any lookup failure is printed and swallowed, so construction continues without the
        // service and reportIOAction does nothing.
        try {
            processRunningService = (ProcessRunningService) remoteServiceFinder
                    .lookupService(ProcessRunningService.class);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void initializeExecutionEnv(Properties engineProperties) {
        String prop = engineProperties
                .getProperty(EngineConstants.PROP_D_RUNNING_MODE);
        if (prop == null) {
            throw new IllegalArgumentException(
                    "There is no running mode property!");
        }
        // valueOf needs an exact, case-sensitive constant name, otherwise it throws
        // IllegalArgumentException; every mode other than BATCH takes the stream path.
        this.runningMode = RunningMode.valueOf(prop);
        if (this.runningMode == RunningMode.BATCH) {
            initializeBatchEnv(engineProperties);
        } else {
            initializeStreamEnv(engineProperties);
        }
        // The environment is already built before these checks, so a missing id fails after
        // environment setup; taskId, jobId and processGraphId are required, while jobType, owner
        // and resourceSpace may stay null.
        this.taskId = engineProperties
                .getProperty(EngineConstants.PROP_R_TASK_ID);
        if (this.taskId == null) {
            throw new IllegalArgumentException("There is no 'taskId' property!");
        }
        this.jobId = engineProperties.getProperty(EngineConstants.PROP_R_JOB_ID);
        if (this.jobId ==null) {
            throw new IllegalArgumentException("There is no 'jobId' property!");
        }
        this.processGraphId = engineProperties
                .getProperty(EngineConstants.PROP_R_GRAPH_ID);
        if ( this.processGraphId == null) {
            throw new IllegalArgumentException(
                    "There is no 'processGraphId' property!");
        }
        this.jobType = engineProperties
                .getProperty(EngineConstants.PROP_R_JOB_TYPE);
        this.owner = engineProperties.getProperty(EngineConstants.PROP_R_TASK_OWNER);
        this.resourceSpace = engineProperties.getProperty("ctx.resourceSpace");
        prop = engineProperties.getProperty("ctx.maxResultSize",
                String.valueOf(1000));
        this.maxResultSize = DataTypeUtils
                .intValue(prop);
    }

    protected void initializeBatchEnv(Properties runningProperties) {
        this.execEnv = ExecutionEnvironment.getExecutionEnvironment();
        String prop = runningProperties
                .getProperty(EngineConstants.PROP_D_PARALLELISM_DEFAULT);
        if (prop != null) {
            // Numeric settings are parsed directly, so a non-numeric value throws
            // NumberFormatException.
            execEnv.setParallelism(Integer.valueOf(prop));
        }
        prop = runningProperties
                .getProperty(EngineConstants.PROP_R_RESTART_STRATEGY);
        if (prop != null) {
            RestartStrategies.RestartStrategyConfiguration restartStrategies = createRestartStrategies(
                    prop, runningProperties.getProperty(
                            EngineConstants.PROP_R_RESTART_STRATEGY_PARAMS));
            execEnv.setRestartStrategy(restartStrategies);
        }
    }

    protected RestartStrategies.RestartStrategyConfiguration createRestartStrategies(String name,
            String params) {
        // For "fixedDelayRestart" the params must be "attempts,delay", for example "3,10000" gives
        // 3 restart attempts with a 10000 ms delay. Null params or fewer than two parts throw, and
        // any other name gives no restart.
        switch (name) {
        case "fixedDelayRestart":
            String[] split = params.split(",");
            return RestartStrategies.fixedDelayRestart(Integer.valueOf(split[0]),
                    Long.valueOf(split[1]));
        default:
            return RestartStrategies.noRestart();
        }
    }

    protected void initializeStreamEnv(Properties runningProperties) {
        this.streamEnv = StreamExecutionEnvironment.getExecutionEnvironment();
        String prop = runningProperties
                .getProperty(EngineConstants.PROP_D_PARALLELISM_DEFAULT);
        if (prop != null) {
            streamEnv.setParallelism(Integer.valueOf(prop));
        }
        prop = runningProperties
                .getProperty(EngineConstants.PROP_R_BUFFER_TIMEOUT);
        if (prop != null) {
            streamEnv.setBufferTimeout(Long.valueOf(prop));
        }
        prop = runningProperties.getProperty(
                EngineConstants.PROP_R_MAX_PARALLELISM);
        if (prop != null) {
            streamEnv.setMaxParallelism(Integer.valueOf(prop));
        }
        prop = runningProperties
                .getProperty(EngineConstants.PROP_R_SAVEPOINT_DIR);
        if (prop != null) {
            streamEnv.setDefaultSavepointDirectory(prop);
        }
        prop = runningProperties
                .getProperty(EngineConstants.PROP_R_RESTART_STRATEGY);
        if (prop != null) {
            RestartStrategies.RestartStrategyConfiguration restartStrategies = createRestartStrategies(
                    prop, runningProperties.getProperty(
                            EngineConstants.PROP_R_RESTART_STRATEGY_PARAMS));
            streamEnv.setRestartStrategy(restartStrategies);
        }
        prop = runningProperties
                .getProperty(EngineConstants.PROP_R_STATE_BACKEND);
        // Checkpointing is turned on only when a state backend is named, at a fixed interval of
        // 3600000 ms (one hour) with exactly-once mode.
        if (prop != null) {
            streamEnv.enableCheckpointing(3600000,
                    CheckpointingMode.EXACTLY_ONCE);
            StateBackend stateBackend = createStateBackend(prop,
                    runningProperties.getProperty(
                            EngineConstants.PROP_R_STATE_BACKEND_PARAMS));
            streamEnv.setStateBackend(stateBackend);
        }
        // AUTOMATIC lets Flink choose batch or streaming execution from whether the sources are
        // bounded.
        streamEnv.setRuntimeMode(RuntimeExecutionMode.AUTOMATIC);
    }

    /**
     * For "FsStateBackend" the params are the checkpoint location passed to its constructor; names
     * other than the two handled here return null.
     */
    protected StateBackend createStateBackend(String name, String params) {
        if ("FsStateBackend".equals(name)) {
            return new FsStateBackend(params);
        } else if ("MemoryStateBackend".equals(name)) {
            return new MemoryStateBackend();
        } else {
            return null;
        }
    }

    protected void buildOperators() throws MozException {
        // These types select the builder signature (metadata, parent node, context); the parent is
        // passed as null because this is the root node.
        Class<?>[] parameterTypes = { FlowNodeMetadata.class, FlowNode.class,
                EngineContext.class };
        try {
            FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                    .loadFlowNodeMetadataFromString(processGraph);
            Object[] parameters = { flowNodeMetadata, null, engineContext };
            processOperator = (MozOperator) flowNodeBuilder.buildFlowNode(parameterTypes,
                    parameters);
            // Initialization happens here, during construction, so a failure surfaces from the
            // constructor as a MozException that wraps the cause.
            processOperator.initialize();
            System.out.println("engine initialization completed!");
        } catch (Exception e) {
            throw new MozException(e);
        }

    }

    public void execute() throws MozException {
    }

    /**
     * As a non-static inner class, it reads the enclosing engine's fields at call time instead of
     * keeping copies.
     */
    protected class InnerEngineContext extends GeneralFlowContext
            implements EngineContext {

        public RunningMode getRunningMode() {
            return runningMode;
        }

        @Override
        public String getTaskId() {
            return taskId;
        }

        public String getJobId() {
            return jobId;
        }

        public String getProcessGraphId() {
            return processGraphId;
        }

        public String getJobType() {
            return jobType;
        }

        public String getOwner() {
            return owner;
        }

        public String getResourceSpace() {
            return resourceSpace;
        }

        @Override
        public ExecutionEnvironment getExecutionEnvironment() {
            return execEnv;
        }

        @Override
        public StreamExecutionEnvironment getStreamExecutionEnvironment() {
            return streamEnv;
        }

        public StreamTableEnvironment getStreamTableEnvironment() {
            // The table environment is created lazily on first request from streamEnv and reused
            // after that.
            if (streamTableEnv == null) {
                streamTableEnv = StreamTableEnvironment.create(streamEnv);
            }
            return streamTableEnv;
        }

        /**
         * The operator argument is ignored, and nothing is reported when the running service
         * lookup failed.
         */
        public void reportIOAction(Operator operator, IOAction ioAction) {
            if (processRunningService != null) {
                processRunningService.notifyIOFinished(ioAction);
            }
        }

        public int getMaxResultSize() {
            return maxResultSize;
        }

        public Object lookupNamedService(String name) {
            return remoteServiceFinder.lookupNamedService(name);
        }

        public Object undelegate(Object delegateObject) {
            return remoteServiceFinder.undelegate(delegateObject);
        }

        public <T> T lookupService(Class<?> serviceClass) {
            T service = (T) remoteServiceFinder.lookupService(serviceClass);
            // When a resource space is set, a settings service is wrapped in
            // ResourceSpaceSettingsService with that space, so callers get the wrapper rather than
            // the raw service.
            if (serviceClass == SettingsService.class && resourceSpace != null) {
                return (T) new ResourceSpaceSettingsService(resourceSpace,
                        (SettingsService) service);
            }
            return service;
        }

        /**
         * The result is cast to whatever type the caller expects, so a wrong target type fails
         * only where the value is used.
         */
        public <T> T delegate(Object callbackObject, Class<?> delegatedClass) {
            return (T) remoteServiceFinder.delegate(callbackObject,
                    delegatedClass);
        }

    }
}
