/*
 * Runs a task's stream processing by launching the Flink command line as a child process.
 * buildLaunchEnv turns the engine's environment properties and the task's dependencies into one
 * command string, and launchJob executes it. Outside debug mode, start is left to the parent
 * class. In debug mode, start only spawns a thread that waits until resumeAll clears its hang
 * flag, then launches the job and hands the process to ProcessStream2Log.
 */
package org.gardavan.moz.engine;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.moz.exception.MozException;
import org.gardavan.moz.exception.MozRuntimeException;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.service.RemoteServiceFinder;
import org.gardavan.wangee.job.RunningState;

/**
 * 任务流处理调度引擎
 *
 */
public class MozEngine extends AbstractMozEngine {
    /**
     * The full submit command, written by buildLaunchEnv and read by launchJob; it stays null
     * until buildLaunchEnv runs.
     */
    protected String execCommand;
    /**
     * Created only by the debug-mode branch of start; resumeAll locks on it, so resumeAll needs
     * start to have run in debug mode first.
     */
    protected FlinkProcessExecutor flinkProcessExecutor;

    public MozEngine() {
        super();
    }

    public MozEngine(Properties envProperties,
                     RemoteServiceFinder remoteServiceFinder,
                     ProcessGraphGeer processGraphGeer) throws MozException {
        super(envProperties, remoteServiceFinder, processGraphGeer);
    }

    /**
     * The task id serves both as the -ynm name and as the value of the app-name -D entry, and
     * runningJar becomes the jar argument.
     */
    @Override
    protected void buildLaunchEnv(String runningJar, Properties envProps) {
        ExecCommandBuilder execCommandBuilder = new ExecCommandBuilder();
        execCommandBuilder.setName(processGraphGeer.getTaskId());
        execCommandBuilder.setConf(EngineConstants.PROP_D_YARN_APP_NAME, this.processGraphGeer.getTaskId());
        execCommandBuilder.setAppResource(runningJar);

        // Only the listed keys and keys starting with 'yarn.' are used: the Flink path, deploy
        // mode and target replace builder defaults, the remaining matches become -D entries under
        // their own key, and every other key is ignored.
        for (Map.Entry entry : envProps.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();

            if (key.equals(EngineConstants.PROP_D_FLINK_PATH)) {
                execCommandBuilder.setSubmitCommand(value);
            } else if (key.equals(EngineConstants.PROP_D_DEPLOY_MODE)) {
                execCommandBuilder.setDeployMode(value);
            } else if (key.equals(EngineConstants.PROP_D_DEPLOY_TARGET)) {
                execCommandBuilder.setTarget(value);
            } else if (key.equals(EngineConstants.PROP_D_TM_SLOTS)) {
                execCommandBuilder.setConf(EngineConstants.PROP_D_TM_SLOTS, value);
            } else if (key.equals(EngineConstants.PROP_D_TM_MEM_PROCESS_SIZE)) {
                execCommandBuilder.setConf(EngineConstants.PROP_D_TM_MEM_PROCESS_SIZE, value);
            } else if (key.equals(EngineConstants.PROP_D_PARALLELISM_DEFAULT)) {
                execCommandBuilder.setConf(EngineConstants.PROP_D_PARALLELISM_DEFAULT, value);
            } else if (key.equals(EngineConstants.PROP_D_YARN_APP_QUEUE)) {
                execCommandBuilder.setConf(EngineConstants.PROP_D_YARN_APP_QUEUE, value);
            } else if (key.startsWith("yarn.")) {
                execCommandBuilder.setConf(key, value);
            }
        }
        // Runs last, so its provided-lib entry wins over any same-named key set in the loop above.
        this.buildClassPath(execCommandBuilder, envProps);
        this.execCommand = execCommandBuilder.toExecCommand();
    }

    protected void buildClassPath(ExecCommandBuilder execCommandBuilder,
                                  Properties envProps) {
        String providerLib = envProps.getProperty(EngineConstants.PROP_D_PROVIDED_LIBS);
        if (StringUtils.isBlank(providerLib)) {
            throw new IllegalArgumentException(String.format("There is no '%s' property!",
                    EngineConstants.PROP_D_PROVIDED_LIBS));
        }

        providerLib = providerLib.trim();
        StringBuilder sb = new StringBuilder();
        // Drops one trailing ';' so that the ';' added before each dependency does not leave an
        // empty entry.
        if (providerLib.charAt(providerLib.length() - 1) == ';') {
            providerLib = providerLib.substring(0, providerLib.length() - 1);
        }
        sb.append(providerLib);

        String remoteLibPath = envProps.getProperty(EngineConstants.PROP_D_OP_JARS_REMOTE_LIB_PATH);
        // Dependencies are appended only when a remote lib path is set; only the jar names in the
        // value sets are used, not the map's keys.
        if (remoteLibPath != null) {
            if (null != this.processGraphGeer.getDependencies()) {
                for (Map.Entry<String, Set<String>> entry : this.processGraphGeer.getDependencies().entrySet()) {
                    for (String dep : entry.getValue()) {
                        sb.append(';');
                        sb.append(String.format("%s/%s", remoteLibPath, dep));
                    }
                }
            }
        }
        // The buffer can be empty only when the provided libs were just ';' and no dependency was
        // appended.
        if (sb.length() > 0) {
            execCommandBuilder.setConf(EngineConstants.PROP_D_YARN_PROVIDED_LIB_DIRS,
                    sb.toString());
        }
    }

    /**
     * Clears hang and wakes the executor while holding the executor's own monitor, which the
     * executor's wait has released.
     */
    @Override
    public void resumeAll() {
        synchronized (this.flinkProcessExecutor) {
            this.flinkProcessExecutor.hang = false;
            this.flinkProcessExecutor.notify();
        }
    }

    /**
     * Runtime.exec(String) splits the command on whitespace, so each space-separated piece the
     * builder wrote becomes one argument.
     */
    @Override
    protected Process launchJob() throws IOException {
        this.engineLogger.info(String.format("execute flink submit: %s", this.execCommand), null);
        return Runtime.getRuntime().exec(this.execCommand);
    }

    /**
     * In debug mode nothing is launched here; the new thread waits for resumeAll. Calls made after
     * started is true do nothing.
     */
    @Override
    public synchronized void start() {
        if (!debugMode) {
            super.start();
            return;
        }
        if (!this.started) {
            // A positive maximum runtime sets the deadline to now plus that many milliseconds; 0
            // or less leaves runningExpiration as it was.
            if (processGraphGeer.getMaxExpectedRuntime() > 0) {
                this.runningExpiration = System.currentTimeMillis() + this.processGraphGeer.getMaxExpectedRuntime();
            }
            try {
                this.flinkProcessExecutor = new FlinkProcessExecutor();
                new Thread(this.flinkProcessExecutor, "flink-submit-"
                        + this.getTaskId()).start();
                this.started = true;
            } catch (Exception e) {
                this.engineLogger.warn(e.getMessage(), e);
                this.reportProcessFinished(RunningState.FAILURE, e);
                throw new MozRuntimeException("start failed!", e);
            }
        }
    }

    /**
     * Flink任务调度器
     */
    class FlinkProcessExecutor implements Runnable {
        /**
         * Starts true so the thread blocks until resumeAll runs; it is read and written only while
         * holding this executor's monitor.
         */
        boolean hang = true;

        @Override
        public void run() {
            synchronized (this) {
                try {
                    // resumeAll may come before this thread gets here; it clears hang.
                    while (this.hang) {
                        this.wait();
                    }
                    // started is checked again after waking; an exception raised here ends only
                    // this thread and never reaches start's caller.
                    if (started) {
                        flinkProcess = launchJob();
                        new ProcessStream2Log(flinkProcess,
                                new LogAndExtractPrinter());
                    }
                } catch (Exception e) {
                    throw new MozRuntimeException("start failed!", e);
                }
            }
        }
    }
}
