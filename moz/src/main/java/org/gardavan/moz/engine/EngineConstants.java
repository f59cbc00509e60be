/*
 * Holds the shared string constants of the moz engine. These are engine and file names, property
 * keys grouped by their moz.d. and moz.r. prefixes, submission keys, Flink configuration keys,
 * text patterns used to read Flink client output, metric names and a column name. The class adds
 * only static constants to SengeeConstants.
 */
package org.gardavan.moz.engine;

import org.gardavan.sengee.SengeeConstants;

/**
 * Abstract so it is never instantiated; members are read statically, including those inherited
 * from SengeeConstants.
 */
public abstract class EngineConstants extends SengeeConstants {
    public static final String MOZ_ENGINE_NAME = "moz";

    public static final String MOZ_BATCH_ENGINE_NAME = "flinkBatch";

    public static final String MOZ_STREAM_ENGINE_NAME = "flinkStream";

    public static final String MOZ_SHELL_FILE = "mozShell.yaml";

    public static final String MOZ_GRAPH_FILE = "mozGraph.xml";

    public static final String PROP_D_ENV_PROPS = "moz.d.envProps";

    public static final String PROP_D_RUNNING_PROPS = "moz.d.runningProps";

    public static final String PROP_D_PROVIDED_LIBS = "moz.d.provided.libs";

    public static final String PROP_D_FLINK_PATH = "moz.d.flink.path";

    public static final String PROP_D_WORK_DIR = "moz.d.work.dir";

    public static final String PROP_D_SHELLJAR_PATH = "moz.d.shelljar.path";

    public static final String PROP_D_RUNNING_MODE = "moz.d.runningMode";

    public static final String PROP_R_TASK_ID = "moz.r.taskId";

    public static final String PROP_R_JOB_ID = "moz.r.jobId";

    public static final String PROP_R_GRAPH_ID = "moz.r.processGraphId";

    public static final String PROP_R_JOB_TYPE = "moz.r.jobType";

    public static final String PROP_R_TASK_OWNER = "moz.r.taskOwner";

    public static final String PROP_R_PARALLELISM = "moz.r.parallelism";

    public static final String PROP_R_RESTART_STRATEGY = "moz.r.restartStrategy";

    public static final String PROP_R_RESTART_STRATEGY_PARAMS = "moz.r.restartStrategy.params";

    public static final String PROP_R_MAX_PARALLELISM = "moz.r.maxParallelism";

    public static final String PROP_R_BUFFER_TIMEOUT = "moz.r.bufferTimeout";

    public static final String PROP_R_SAVEPOINT_DIR = "moz.r.savepoint.dir";

    public static final String PROP_R_STATE_BACKEND = "moz.r.stateBackend";

    public static final String PROP_R_STATE_BACKEND_PARAMS = "moz.r.stateBackend.params";

    public static final String PROP_R_SERVICE_FINDER_PROPS = "moz.r.svc.finder.props";

    /**
     * Deploy keys use a moz.submit. prefix even though their constant names carry PROP_D_.
     */
    public static final String PROP_D_DEPLOY_MODE = "moz.submit.deployMode";

    public static final String PROP_D_DEPLOY_TARGET = "moz.submit.target";

    public static final String PROP_D_OP_JARS_REMOTE_LIB_PATH = "moz.d.jars.op.remoteLibPath";

    /**
     * From here to PROP_D_YARN_APP_NAME the values are Flink's own configuration key names, so
     * they must match Flink's spelling exactly.
     */
    public static final String PROP_D_YARN_PROVIDED_LIB_DIRS = "yarn.provided.lib.dirs";

    public static final String PROP_D_TM_SLOTS = "taskmanager.numberOfTaskSlots";

    public static final String PROP_D_TM_MEM_PROCESS_SIZE = "taskmanager.memory.process.size";

    public static final String PROP_D_PARALLELISM_DEFAULT = "parallelism.default";

    public static final String PROP_D_YARN_APP_QUEUE = "yarn.application.queue";

    public static final String PROP_D_YARN_APP_NAME = "yarn.application.name";

    public static final String LOG_FILE_EXT = ".log";

    /**
     * Regular expression with two capture groups: group 1 takes the web interface text and group 2
     * the application id between the quotes.
     */
    public static final String WI_AND_APPID_PATTERN = "- Found Web Interface (.*) of application '(.*)'";

    /**
     * Plain literal text, not a regex, taken from Flink command-line client output.
     */
    public static final String EXCEPTION_FEATURE = "The program finished with the following exception";

    /**
     * Stack-frame text naming the main method of Flink's CliFrontend; it is plain text with no
     * regex syntax.
     */
    public static final String SHUTDOWN_HOOK_FEATURE = "at org.apache.flink.client.cli.CliFrontend.main";

    /**
     * Keys of the IO metrics, counted both in bytes and in records for reads and writes.
     */
    public static final String MTR_READ_BYTES = "read-bytes";

    public static final String MTR_WRITE_BYTES = "write-bytes";

    public static final String MTR_READ_RECORDS = "read-records";

    public static final String MTR_WRITE_RECORDS = "write-records";

    public static final String COL_ORIGINAL_PATH = "originalPath";
}
