/*
 * Runs a process graph as an external job and reports how it ends. The constructor parses the
 * graph, which may be encrypted, into flow metadata, creates a work directory for the task, writes
 * a YAML shell configuration and the graph text into it, puts both into a copy of the shell jar
 * with the `jar` tool, and passes the jar to the subclass's buildLaunchEnv. start() runs the
 * subclass's launchJob and feeds the process output to LogAndExtractPrinter. That printer finds
 * the web interface and application id, builds the YARN and Flink clients and starts
 * ClientMonitorThread, which polls every 100 ms. Finishing paths go through reportProcessFinished,
 * which reports once and then closes the logger. In debug mode, log lines go to a DebugListener
 * under a read/write lock and are cached while none is attached.
 */
package org.gardavan.moz.engine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.brackets.ds.DataPage;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.lang.util.ExceptionUtils;
import org.gardavan.moz.conf.MozShellConfiguration;
import org.gardavan.moz.exception.MozException;
import org.gardavan.moz.exception.MozRuntimeException;
import org.gardavan.moz.util.OperatorHelper;
import org.gardavan.moz.util.ProcessEngineLoggerHelper;
import org.gardavan.sengee.cluster.cli.YarnApplicationClient;
import org.gardavan.sengee.debuger.Breakpoint;
import org.gardavan.sengee.debuger.Cachepoint;
import org.gardavan.sengee.debuger.DebugListener;
import org.gardavan.sengee.debuger.EnhanceDebuggable;
import org.gardavan.sengee.engine.ProcessEngine;
import org.gardavan.sengee.engine.ProcessEngineListener;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.geer.GeneralGeerResult;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.op.GeneralOperatorTracker;
import org.gardavan.sengee.op.GeneralPortTracker;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.op.PortTracker;
import org.gardavan.sengee.service.RemoteServiceFinder;
import org.gardavan.sengee.state.FeatureState;
import org.gardavan.sengee.state.GeneralFeatureState;
import org.gardavan.sengee.util.ProcessGraphEncryptor;
import org.gardavan.util.io.OutputStreamMonitor;
import org.gardavan.util.io.PathUtils;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.wangee.job.RunningState;
import org.yaml.snakeyaml.Yaml;

/**
 * Subclasses supply the launch steps (buildLaunchEnv, launchJob); this class owns work-directory
 * setup, output scanning, monitoring and reporting.
 */
public abstract class AbstractMozEngine implements ProcessEngine, EnhanceDebuggable {
    protected ProcessGraphGeer processGraphGeer;
    protected FlowNodeMetadata flowNodeMetadata;
    protected RemoteServiceFinder remoteServiceFinder;
    /**
     * Volatile because the monitor thread and the output reader threads read it without the engine
     * lock; stop() clears it, and those threads take that as the signal to finish with TERMINATED.
     */
    protected volatile boolean started = false;
    /**
     * Guard that makes reportProcessFinished act only once, whichever thread calls first.
     */
    protected volatile boolean reported = false;
    protected boolean debugMode;
    protected File workDir;

    /**
     * Stays RUNNING until reportProcessFinished replaces it with the final state.
     */
    protected volatile RunningState runningState = RunningState.RUNNING;
    protected String errorMessage;
    /**
     * Absolute deadline in epoch millis, or 0 for none; for example, a max runtime of 60000 set at
     * start time T gives T + 60000, which the monitor thread compares with the current time.
     */
    protected long runningExpiration = 0;

    protected transient ProcessEngineListener processEngineListener;
    /**
     * Created only in debug mode and null otherwise, which is why setDebugListener and onTrackUrl
     * return early when debugMode is false.
     */
    protected ReentrantReadWriteLock debugLogLock;
    protected DebugListener debugListener;
    protected MozEngineLogger engineLogger;
    /**
     * Group 1 is read as the web interface address and group 2 as the application id in
     * extractAndBuildClient.
     */
    protected Pattern wiAndAppidPattern = Pattern
            .compile(EngineConstants.WI_AND_APPID_PATTERN);
    protected YarnApplicationClient yarnApplicationClient;
    protected FlinkApplicationClient flinkApplicationClient;
    /**
     * Null until launcher output names the application; while it is null, LogAndExtractPrinter
     * still checks lines for exceptions and for stop.
     */
    protected String yarnApplicationId;
    protected ClientMonitorThread clientMonitorThread;

    /**
     * Leaves every field at its default: no work directory, logger or metadata is set up.
     */
    public AbstractMozEngine() {

    }

    /**
     * The order matters: processGraphGeer is assigned before makeWorkDir reads the task id,
     * workDir exists before the logger puts its file there, and debugMode is set before
     * initializeEngineLogger decides whether to add DebugLogAppender.
     */
    public AbstractMozEngine(Properties envProperties,
                             RemoteServiceFinder remoteServiceFinder,
                             ProcessGraphGeer processGraphGeer) throws MozException {
        Validate.notNull(envProperties, "envProperties is null!");
        Validate.notNull(remoteServiceFinder, "remoteServiceFinder is null!");
        Validate.notNull(processGraphGeer, "processGraphGeer is null!");
        this.processGraphGeer = processGraphGeer;
        this.remoteServiceFinder = remoteServiceFinder;
        workDir = makeWorkDir(envProperties);

        try {
            // Only the parsed copy is decrypted; buildMozGraph writes the graph text as received,
            // and the shell configuration carries the encrypt flag.
            if (processGraphGeer.isEncrypt()) {
                flowNodeMetadata = FlowMetadataUtils
                        .loadFlowNodeMetadataFromString(ProcessGraphEncryptor.decrypt(processGraphGeer
                                .getProcessGraph()));
            } else {
                flowNodeMetadata = FlowMetadataUtils
                        .loadFlowNodeMetadataFromString(processGraphGeer.getProcessGraph());
            }
        } catch (XmlAccessException e) {
            throw new MozException(e);
        }
        // For example, a job type of "x.debug" switches on debug mode, with its debug log appender
        // and listener support.
        if (processGraphGeer.getJobType().endsWith(".debug")) {
            debugMode = true;
        }
        initializeEngineLogger(envProperties);
        String runningJar = buildRunningShellJar(envProperties);
        // This changes the caller's Properties object: graph properties overwrite env entries with
        // the same key before buildLaunchEnv sees them.
        envProperties.putAll(processGraphGeer.getProperties());
        buildLaunchEnv(runningJar, envProperties);
    }

    protected abstract void buildLaunchEnv(String runningJar, Properties envProperties);

    /**
     * Writes the shell configuration and graph files, copies the shell jar into the work
     * directory, and adds both files to that copy; returns its absolute path, e.g. workDir /w/t1
     * and jar /lib/shell.jar give /w/t1/shell.jar.
     */
    protected String buildRunningShellJar(Properties envProperties) throws MozException {
        try {
            buildMozShellConfiguration(workDir, envProperties);
            buildMozGraph(workDir);
            String shellJarFile = envProperties.getProperty(EngineConstants.PROP_D_SHELLJAR_PATH);
            if (shellJarFile == null) {
                throw new IllegalArgumentException(String.format("There is no '%s' property!",
                        EngineConstants.PROP_D_SHELLJAR_PATH));
            }
            File jarFile = new File(shellJarFile);
            FileUtils.copyFileToDirectory(jarFile, workDir);
            shellJarFile = String.format("%s/%s", workDir.getAbsoluteFile(), jarFile.getName());
            // A null environment makes the child inherit this process's environment, and running
            // in workDir lets the two relative file names resolve to the files just written.
            Process process = Runtime
                    .getRuntime()
                    .exec(String.format("jar -uvf %s %s %s", shellJarFile, EngineConstants.MOZ_SHELL_FILE,
                            EngineConstants.MOZ_GRAPH_FILE), null, workDir);
            // The output is read and logged so that the child does not block on a full pipe
            // buffer.
            new ProcessStream2Log(process, new LogPrinter());
            // The jar must be complete before a launch reads it.
            if (process.waitFor() != 0) {
                throw new MozException("Build shell jar failed!");
            }
            return shellJarFile;
        } catch (IOException | InterruptedException e) {
            throw new MozException("Build shell jar failed!", e);
        }
    }

    /**
     * Builds parent/taskId, adding the separator if needed: "/data/work" and task "t42" give
     * "/data/work/t42". mkdir does not create parents and fails if the directory already exists,
     * so a reused task id throws IllegalStateException.
     */
    protected File makeWorkDir(Properties envProperties) {
        String parentWorkDir = envProperties.getProperty(EngineConstants.PROP_D_WORK_DIR);
        if (parentWorkDir == null || parentWorkDir.isEmpty()) {
            throw new IllegalArgumentException(String.format("There is no '%s' property!",
                    EngineConstants.PROP_D_WORK_DIR));
        }

        if (parentWorkDir.charAt(parentWorkDir.length() - 1) != '/') {
            parentWorkDir += '/';
        }
        String path = String.format("%s%s", parentWorkDir, processGraphGeer.getTaskId());
        File workDir = new File(path);
        if (!workDir.mkdir()) {
            throw new IllegalStateException(String.format("Couldn't create work dir '%s'!",
                    workDir.getAbsolutePath()));
        }
        return workDir;
    }

    /**
     * The log file is workDir/<taskId><ext>. With no engine.log.level, a null level goes to the
     * logger, and log4j maps an unrecognized level name to DEBUG.
     */
    protected void initializeEngineLogger(Properties envProperties) throws MozException {
        String fileName = String.format("%s/%s%s", workDir.getPath(), processGraphGeer.getTaskId(),
                EngineConstants.LOG_FILE_EXT);
        String logLevel = envProperties.getProperty("engine.log.level");
        Level level = null;
        if (logLevel != null) {
            level = Level.toLevel(logLevel);
        }
        engineLogger = new MozEngineLogger(fileName, level);
        if (debugMode) {
            debugLogLock = new ReentrantReadWriteLock();
            engineLogger.addAppender(new DebugLogAppender());
        }
    }

    protected void buildMozShellConfiguration(File workDir, Properties envProperties)
            throws IOException {
        MozShellConfiguration mozShellConfiguration = new MozShellConfiguration();
        mozShellConfiguration.setEncrypt(processGraphGeer.isEncrypt());
        String jobType = processGraphGeer.getJobType();
        // startsWith also matches the ".debug" job types, so a debug batch job still runs in BATCH
        // mode; every other type gets STREAM.
        if (jobType.startsWith(EngineConstants.MOZ_BATCH_ENGINE_NAME)) {
            mozShellConfiguration.setRunningMode(RunningMode.BATCH.name());
        } else {
            mozShellConfiguration.setRunningMode(RunningMode.STREAM.name());
        }

        // The later putAll calls overwrite earlier keys, so graph properties win over env running
        // properties, and those win over the task info keys set just before.
        Map map = (Map) envProperties.get(EngineConstants.PROP_D_RUNNING_PROPS);
        setTaskInfo(mozShellConfiguration);
        mozShellConfiguration.getRunningProps().putAll(map);
        mozShellConfiguration.getRunningProps().putAll(processGraphGeer.getProperties());

        Yaml yaml = new Yaml();
        File file = new File(workDir, EngineConstants.MOZ_SHELL_FILE);
        // FileWriter uses the platform default charset.
        FileWriter fileWriter = new FileWriter(file);
        try {
            yaml.dump(mozShellConfiguration, fileWriter);
        } finally {
            fileWriter.close();
        }
    }

    /**
     * Properties is a Hashtable and rejects null values, so each of these getters must return
     * non-null here.
     */
    protected void setTaskInfo(MozShellConfiguration mozShellConfiguration) {
        Properties runningProps = mozShellConfiguration.getRunningProps();
        runningProps.put(EngineConstants.PROP_R_TASK_ID,
                processGraphGeer.getTaskId());
        runningProps.put(EngineConstants.PROP_R_JOB_ID,
                processGraphGeer.getJobId());
        runningProps.put(EngineConstants.PROP_R_GRAPH_ID,
                processGraphGeer.getProcessGraphId());
        runningProps.put(EngineConstants.PROP_R_JOB_TYPE,
                processGraphGeer.getJobType());
        runningProps.put(EngineConstants.PROP_R_TASK_OWNER,
                processGraphGeer.getOwner());
    }

    /**
     * Writes the graph text as received, encrypted or not; the jar step later adds this file to
     * the jar.
     */
    protected void buildMozGraph(File workDir) throws IOException {
        File file = new File(workDir, EngineConstants.MOZ_GRAPH_FILE);
        FileWriter fileWriter = new FileWriter(file);
        try {
            fileWriter.write(processGraphGeer.getProcessGraph());
        } finally {
            fileWriter.close();
        }
    }

    @Override
    public String getTaskId() {
        return processGraphGeer.getTaskId();
    }

    @Override
    public RunningState getRunningState() {
        return runningState;
    }

    /**
     * Per-operator trackers are not kept here; operator results go to the listener through
     * reportVerticleTrackers when the application ends.
     */
    @Override
    public OperatorTracker getOperatorTrackerById(String operatorId) {
        return null;
    }

    @Override
    public List<OperatorTracker> getOperatorTrackers() {
        return null;
    }

    @Override
    public void setProcessEngineListener(ProcessEngineListener processEngineListener) {
        this.processEngineListener = processEngineListener;
    }

    /**
     * A close failure is only printed, so reporting still finishes.
     */
    protected void destroyEngineLogger() {
        try {
            engineLogger.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the application id parsed during the run and otherwise scans the whole log for one;
     * with no id the result carries only the local log, otherwise the local log merged with the
     * YARN logs.
     */
    protected GeerResult buildGeerResult() {
        GeneralGeerResult geerResult = new GeneralGeerResult(processGraphGeer.getTaskId());
        geerResult.setEndTime(new Date());
        geerResult.setRunningState(runningState);
        geerResult.setErrorMessage(errorMessage);
        String log = readLog();
        String applicationId = yarnApplicationId != null ? yarnApplicationId : ProcessEngineLoggerHelper
                .extractApplicationId(log);
        if (applicationId == null) {
            geerResult.setLog(log.getBytes());
        } else {
            geerResult.setCfkApplicationId(applicationId);
            geerResult.setLog(mergeLog(log, applicationId));
        }
        return geerResult;
    }

    /**
     * Returns a fixed message instead of throwing, so a result can still be built when the file
     * cannot be read.
     */
    protected String readLog() {
        File file = new File(engineLogger.getLogFileName());
        try {
            return FileUtils.readFileToString(file, "UTF-8");
        } catch (IOException e) {
            return "Read log file failed!";
        }
    }

    /**
     * Layout is local log, separator, YARN log. For a 10-byte local log, the separator starts at
     * offset 10 and the YARN bytes at 10 plus the separator length. If fetching YARN logs fails,
     * only the local bytes are returned; the bytes use the platform default charset, while readLog
     * decoded UTF-8.
     */
    protected byte[] mergeLog(String localLog, String applicationId) {
        byte[] sepBytes = "------------------yarn logs----------------\n".getBytes();
        try {
            // Without a client (the launch failed before the monitor started), ask by the id.
            byte[] yarnLogBytes = (yarnApplicationClient != null ? yarnApplicationClient
                    : new YarnApplicationClient(applicationId)).getYarnLogs();
            byte[] localLogBytes = localLog.getBytes();
            byte[] mergedLogs = new byte[localLogBytes.length + yarnLogBytes.length
                    + sepBytes.length];
            int offset = 0;

            System.arraycopy(localLogBytes, 0, mergedLogs, offset, localLogBytes.length);
            offset += localLogBytes.length;
            System.arraycopy(sepBytes, 0, mergedLogs, offset, sepBytes.length);
            offset += sepBytes.length;
            System.arraycopy(yarnLogBytes, 0, mergedLogs, offset, yarnLogBytes.length);
            return mergedLogs;
        } catch (IOException e) {
            return localLog.getBytes();
        }
    }

    @Override
    public synchronized void start() {
        // Synchronized and guarded by started, so repeated calls while running launch nothing.
        if (!started) {
            // The deadline is fixed before the launch, so launch time counts toward the maximum
            // runtime.
            if (processGraphGeer.getMaxExpectedRuntime() > 0) {
                runningExpiration = System.currentTimeMillis() + processGraphGeer.getMaxExpectedRuntime();
            }
            try {
                // Assigned before the output readers start, because stop() may need to kill this
                // process.
                flinkProcess = launchJob();
                // Set before the output readers start, so the launcher's first line sees it.
                started = true;
                new ProcessStream2Log(flinkProcess, new LogAndExtractPrinter());
            } catch (IOException e) {
                engineLogger.warn(e.getMessage(), e);
                reportProcessFinished(RunningState.FAILURE, e);
                throw new MozRuntimeException("start failed!", e);
            }
        }
    }

    protected abstract Process launchJob() throws IOException;

    /**
     * Called for every output line; once a YARN client exists it returns at once, so this path
     * builds the clients and starts the monitor thread only once.
     */
    protected void extractAndBuildClient(String log) {
        if (this.yarnApplicationClient != null) {
            return;
        }
        Matcher matcher = wiAndAppidPattern.matcher(log);
        if (matcher.find()) {
            String flinkWebInterface = matcher.group(1);
            yarnApplicationId = matcher.group(2);
            String serviceAddress = processGraphGeer.getProperty("clusterUrl", null);
            String trackUrl;
            // With a configured clusterUrl the track URL goes through its proxy path for the
            // application id; otherwise it points straight at the parsed web interface.
            if (serviceAddress != null && serviceAddress.length() > 0) {
                serviceAddress = PathUtils.translatePath2CanonicalPath(serviceAddress);
                trackUrl = String.format("%sproxy/%s/#/overview", serviceAddress, yarnApplicationId);
            } else {
                trackUrl = String.format("http://%s/#/overview", flinkWebInterface,
                        yarnApplicationId);
            }
            // Listener failures, including a null listener, are swallowed so that the clients and
            // monitor thread are still created.
            try {
                processEngineListener.onTrackUrl(getTaskId(), trackUrl);
            } catch (Throwable t) {
            }
            onTrackUrl(trackUrl);
            this.yarnApplicationClient = new YarnApplicationClient(yarnApplicationId);
            this.flinkApplicationClient = new FlinkApplicationClient(flinkWebInterface);
            clientMonitorThread = new ClientMonitorThread();
            clientMonitorThread.start();
        }
    }

    /**
     * The read lock keeps setDebugListener from swapping the listener during the call; outside
     * debug mode the lock does not exist, hence the early return.
     */
    private void onTrackUrl(String trackUrl) {
        if (!debugMode) {
            return;
        }

        ReentrantReadWriteLock.ReadLock readLock = debugLogLock.readLock();
        readLock.lock();
        try {
            if (debugListener != null) {
                debugListener.onTrackUrl(trackUrl);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Only the first call has any effect: calls from other threads wait for it and then return.
     * reported is set before anything else so that calls made while reporting simply return.
     * buildGeerResult reads the log file, so it must run before destroyEngineLogger closes the
     * logger.
     */
    protected synchronized void reportProcessFinished(RunningState runningState, Throwable t) {
        if (reported) {
            return;
        }

        reported = true;
        this.runningState = runningState;
        if (t != null) {
            // errorMessage is replaced only when a throwable is given; LogAndExtractPrinter sets
            // its own text and then passes null, so that text is kept.
            errorMessage = ExceptionUtils.stackTrace2String(t);
        }
        engineLogger.info(String.format("TaskId:%s State:%s", processGraphGeer.getTaskId(), runningState
                .name()), t);
        // With no listener nothing is reported, but the logger is still closed.
        if (processEngineListener != null) {
            processEngineListener.onProcessFinished(buildGeerResult());
        }
        destroyEngineLogger();
    }

    @Override
    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * With a YARN client this only asks the application to stop; the monitor thread then sees
     * started false and reports TERMINATED. Without one, it kills the local process and reports
     * directly. Clearing the debug listener makes later debug log lines go to the cache.
     */
    @Override
    public synchronized void stop() {
        if (started) {
            started = false;
            engineLogger.info("stop debug,taskId: " + getTaskId(), null);
            setDebugListener(null);
            if (yarnApplicationClient != null) {
                try {
                    yarnApplicationClient.stopApplication();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                if (flinkProcess.isAlive()) {
                    flinkProcess.destroyForcibly();
                }
                reportProcessFinished(RunningState.TERMINATED, null);
            }
        }
    }

    /**
     * The launcher process from launchJob, set in start().
     */
    protected Process flinkProcess;

    /**
     * Each loop checks in this order: a stop request, then the deadline, then whether the
     * application is alive, then it polls operator trackers, and then it sleeps 100 ms. The last
     * tracker snapshot it got is reported when the application ends.
     */
    protected class ClientMonitorThread extends Thread {
        protected ClientMonitorThread() {
            setName("MozMonitorThread");
        }

        @Override
        public void run() {
            List<FlinkVerticleTracker> verticleTrackers = null;
            try {
                yarnApplicationClient.open();
                flinkApplicationClient.open();
                for (; ; ) {
                    if (!started) {
                        reportProcessFinished(RunningState.TERMINATED, null);
                        return;
                    }
                    // TIMEOUT is reported whether or not the stop request throws.
                    if (runningExpiration > 0
                            && System.currentTimeMillis() > runningExpiration) {
                        try {
                            yarnApplicationClient.stopApplication();
                        } catch (Throwable t) {
                            reportProcessFinished(RunningState.TIMEOUT, null);
                            return;
                        }
                        reportProcessFinished(RunningState.TIMEOUT, null);
                        return;
                    }
                    if (!yarnApplicationClient.isAlive()) {
                        if (verticleTrackers != null) {
                            reportVerticleTrackers(verticleTrackers);
                        }
                        // The final state comes from the YARN client, not from this thread.
                        reportProcessFinished(yarnApplicationClient.getStoppedState(), null);
                        return;
                    }

                    try {
                        verticleTrackers = flinkApplicationClient.getVerticleTrackers();
                    } catch (IOException e) {
                        // A warning is logged on each failed poll until the first success; after
                        // that, a failed poll keeps the previous snapshot without a message.
                        if (verticleTrackers == null) {
                            engineLogger.warn("Bind flink job failed!", null);
                        }
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            } catch (Throwable t) {
                reportProcessFinished(RunningState.FAILURE, t);
                return;
            } finally {
                flinkApplicationClient.close();
                flinkApplicationClient = null;
                yarnApplicationClient.close();
                yarnApplicationClient = null;
            }
        }
    }

    /**
     * parseOperatorName splits a tracker name into an array: element 0 is used as the operator id,
     * element 1 as port names or null, and element 2 is passed to the tracker as is. Names it
     * cannot parse are skipped. The operator id must be in the graph, because the alias lookup
     * result is dereferenced.
     */
    protected void reportVerticleTrackers(List<FlinkVerticleTracker> verticleTrackers) {
        for (FlinkVerticleTracker verticleTracker : verticleTrackers) {
            Object[] objects = OperatorHelper.parseOperatorName(verticleTracker.getName());
            if (objects == null) {
                continue;
            }
            GeneralOperatorTracker operatorTracker = new GeneralOperatorTracker(
                    processGraphGeer.getTaskId(), objects[0].toString(),
                    objects[2] == null ? null : objects[2].toString());
            operatorTracker.setDuration(verticleTracker.getDuration());
            operatorTracker.setOperatorAlias(FlowMetadataUtils.findFlowNodeMetadata(flowNodeMetadata,
                    objects[0].toString()).getAlias());
            operatorTracker.setState(OperatorHelper.toRunningState(verticleTracker.getStatus()));
            if (objects[1] != null) {
                packPortTrackers((String[]) objects[1], operatorTracker, verticleTracker);
            } else {
                packFeatureStates(operatorTracker, verticleTracker);
            }
            if (processEngineListener != null) {
                processEngineListener.onOperatorFinished(operatorTracker);
            }
        }
    }

    /**
     * A port counts as input when the graph declares an input port with that name, and as output
     * otherwise. Every port of an operator gets the same operator-wide metrics.
     */
    protected void packPortTrackers(String[] portNames, GeneralOperatorTracker operatorTracker,
                                    FlinkVerticleTracker verticleTracker) {
        for (String portName : portNames) {
            if (isInputPort(operatorTracker.getOperatorId(), portName)) {
                operatorTracker.getPortTrackers().add(createInputPortTracker(portName, verticleTracker.getMetrics()));
            } else {
                operatorTracker.getPortTrackers().add(createOutputPortTracker(portName, verticleTracker.getMetrics()));
            }
        }
    }

    protected boolean isInputPort(String operatorId, String portName) {
        FlowNodeMetadata metadata = FlowMetadataUtils.findFlowNodeMetadata(flowNodeMetadata, operatorId);
        if (metadata.getInputPort(portName) != null) {
            return true;
        }
        return false;
    }

    protected PortTracker createInputPortTracker(String portName, Map<String, Object> metricMap) {
        GeneralPortTracker portTracker = new GeneralPortTracker(portName);
        // The metric values are cast to Double, and longValue truncates, so 12.0 records become
        // 12; a missing record metric makes the unboxing throw.
        portTracker.setProcessedCount(((Double) metricMap.get(EngineConstants.MTR_READ_RECORDS)).longValue());
        portTracker.getFeatureStates().add(createFeatureState(EngineConstants.MTR_READ_BYTES, (Double) metricMap.get(EngineConstants.MTR_READ_BYTES)));
        return portTracker;
    }

    /**
     * Every feature state made here is typed as DOUBLE.
     */
    protected FeatureState createFeatureState(String name, Double value) {
        GeneralFeatureState featureState = new GeneralFeatureState(name, DataTypeUtils.DOUBLE_TYPE);
        featureState.setValue(value);
        return featureState;
    }

    protected PortTracker createOutputPortTracker(String portName, Map<String, Object> metricMap) {
        GeneralPortTracker portTracker = new GeneralPortTracker(portName);
        portTracker.setProcessedCount(((Double) metricMap.get(EngineConstants.MTR_WRITE_RECORDS)).longValue());
        portTracker.getFeatureStates().add(createFeatureState(EngineConstants.MTR_WRITE_BYTES, (Double) metricMap.get(EngineConstants.MTR_WRITE_BYTES)));
        return portTracker;
    }

    /**
     * Used for operators without port names: each Double metric becomes a feature state, and
     * values of other types are skipped.
     */
    protected void packFeatureStates(GeneralOperatorTracker operatorTracker,
                                     FlinkVerticleTracker verticleTracker) {
        for (Map.Entry<String, Object> entry : verticleTracker.getMetrics().entrySet()) {
            if (entry.getValue() instanceof Double) {
                operatorTracker.getFeatureStates().add(createFeatureState(entry.getKey(), (Double) entry.getValue()));
            }
        }
    }

    /**
     * Ignored outside debug mode. The write lock waits for any onLog or onTrackUrl call in
     * progress, so no call still uses the old listener after this returns.
     */
    @Override
    public void setDebugListener(DebugListener debugListener) {
        if (!debugMode) {
            return;
        }

        ReentrantReadWriteLock.WriteLock writeLock = debugLogLock.writeLock();
        writeLock.lock();
        try {
            this.debugListener = debugListener;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Starts one reader for stdout and one for stderr with the same listener, so lines from both
     * streams go into one log, and the listener may be called from two threads.
     */
    protected class ProcessStream2Log {
        protected OutputStreamMonitor inMonitor;
        protected OutputStreamMonitor errMonitor;

        public ProcessStream2Log(Process process, OutputStreamMonitor.OutputListener outputListener) {
            this.inMonitor = new OutputStreamMonitor(process.getInputStream());
            this.inMonitor.setOutputListener(outputListener);
            this.errMonitor = new OutputStreamMonitor(process.getErrorStream());
            this.errMonitor.setOutputListener(outputListener);
            this.inMonitor.start();
            this.errMonitor.start();
        }
    }

    protected class LogPrinter implements OutputStreamMonitor.OutputListener {
        @Override
        public void onOutputLine(String line) {
            engineLogger.info(line, null);
        }
    }

    /**
     * Before the application id is known, a line containing the exception marker switches to
     * collecting mode, and any other line seen after stop() ends the run as TERMINATED. In
     * collecting mode, lines are joined with no separator until the shutdown hook marker; the
     * collected text then becomes the error message and FAILURE is reported.
     */
    protected class LogAndExtractPrinter implements OutputStreamMonitor.OutputListener {
        protected boolean excepted = false;
        protected StringBuilder sbud = new StringBuilder();

        @Override
        public void onOutputLine(String line) {
            engineLogger.info(line, null);
            if (excepted) {
                if (line.indexOf(EngineConstants.SHUTDOWN_HOOK_FEATURE) != -1) {
                    errorMessage = sbud.toString();
                    reportProcessFinished(RunningState.FAILURE, null);
                } else {
                    sbud.append(line);
                }
            } else {
                if (yarnApplicationId == null) {
                    if (line.indexOf(EngineConstants.EXCEPTION_FEATURE) != -1) {
                        excepted = true;
                        return;
                    } else if (!started) {
                        reportProcessFinished(RunningState.TERMINATED, null);
                        return;
                    }
                }
                // In normal mode every line is offered for id extraction, which returns quickly
                // once the client exists.
                extractAndBuildClient(line);
            }
        }
    }

    /**
     * Breakpoint and cachepoint operations are not supported by this engine; each one throws with
     * an empty message.
     */
    @Override
    public boolean addBreakpoint(Breakpoint breakpoint) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public int addBreakpoints(Set<Breakpoint> breakpoints) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public boolean removeBreakpoint(Breakpoint breakpoint) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public void removeAllBreakpoints() {
        throw new UnsupportedOperationException("");
    }

    @Override
    public void resume(Breakpoint breakpoint) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public void resumeAll() {
        throw new UnsupportedOperationException("");
    }

    @Override
    public boolean isBreaked() {
        throw new UnsupportedOperationException("");
    }

    @Override
    public List<Breakpoint> getBreakedpoints() {
        throw new UnsupportedOperationException("");
    }

    @Override
    public List<Breakpoint> getAllBreakpoints() {
        throw new UnsupportedOperationException("");
    }

    @Override
    public RowSet getDataByBreakpoint(Breakpoint breakpoint) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public RowSet getDataByBreakpoint(Breakpoint breakpoint, DataPage dataPage) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public boolean addCachepoint(Cachepoint cachepoint) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public int addCachepoints(Set<Cachepoint> cachepoints) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public boolean removeCachepoint(Cachepoint cachepoint) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public List<Cachepoint> getAllCachepoints() {
        throw new UnsupportedOperationException("");
    }

    @Override
    public Set<FeatureState> getFeatureStatesByBreakpoint(Breakpoint breakpoint) {
        throw new UnsupportedOperationException("");
    }

    /**
     * While no listener is attached, formatted lines are cached. Once one is attached, the cache
     * is drained in order before the current line, so the listener gets the lines in order. The
     * isEmpty check outside the lock is only a shortcut; the draining loop runs under the lock.
     * This relies on the appender's layout being set.
     */
    protected class DebugLogAppender extends WriterAppender {
        private List<String> logCache = new LinkedList<String>();

        public void append(LoggingEvent event) {
            String log = this.layout.format(event);
            if (debugListener == null) {
                synchronized (logCache) {
                    logCache.add(log);
                }
            } else {
                if (!logCache.isEmpty()) {
                    synchronized (logCache) {
                        while (!logCache.isEmpty()) {
                            onLog(logCache.remove(0));
                        }
                    }
                }
                onLog(log);
            }
        }

        /**
         * The listener is checked again under the read lock, because it may have been cleared
         * since append checked it. Lines are sent as UTF-8, and listener failures are printed so
         * they do not reach the logging call.
         */
        private void onLog(String log) {
            ReentrantReadWriteLock.ReadLock readLock = debugLogLock.readLock();
            readLock.lock();
            try {
                if (debugListener != null) {
                    debugListener.onLog(log.getBytes(Charset.forName("UTF-8")));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                readLock.unlock();
            }
        }
    }
}
