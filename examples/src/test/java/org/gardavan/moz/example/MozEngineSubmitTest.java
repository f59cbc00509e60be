/*
 * End-to-end tests that submit the examples' graphs through MozEngine and MozProgramEngine and
 * check the GeerResult each run reports. Each test builds environment properties pointing at built
 * artifacts under ROOT and a temporary work directory, creates a geer, and attaches a listener
 * that completes two futures. It then starts the engine and waits in finished() for the result.
 * The futures belong to the instance, so a test that needs a second run creates a fresh instance
 * that shares the same work directory. Failures are expected either as exceptions from
 * construction or as FAILURE or TIMEOUT results.
 */
package org.gardavan.moz.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.gardavan.moz.conf.MozShellConfiguration;
import org.gardavan.moz.engine.MozEngine;
import org.gardavan.moz.engine.MozProgramEngine;
import org.gardavan.moz.exception.MozException;
import org.gardavan.moz.util.MozShellHelper;
import org.gardavan.sengee.debuger.DebugListener;
import org.gardavan.sengee.engine.ProcessEngineListener;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.service.LocalServiceFinder;
import org.gardavan.wangee.exception.WangeeRuntimeException;
import org.gardavan.wangee.job.RunningState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

/**
 * Submits the example graphs through MozEngine to the local Flink-on-YARN stand-in.
 */
class MozEngineSubmitTest {
    /**
     * Parent of the working directory, so these tests expect to run from a module one level below
     * the project root; moz/target, stubs and examples are resolved from here.
     */
    static final Path ROOT = Paths.get("..").toAbsolutePath().normalize();

    @TempDir
    Path workDir;

    /**
     * A CompletableFuture completes only once and ignores later completions, so one instance can
     * observe only a single run.
     */
    final CompletableFuture<String> trackUrl = new CompletableFuture<>();

    final CompletableFuture<GeerResult> result = new CompletableFuture<>();

    Properties envProperties() {
        Properties properties = new Properties();
        properties.setProperty("moz.d.work.dir", workDir.toString());
        properties.setProperty("moz.d.shelljar.path", ROOT.resolve("moz/target/moz-1.0.jar").toString());
        properties.setProperty("moz.d.flink.path", ROOT.resolve("stubs/bin/flink").toString());
        properties.setProperty("moz.d.provided.libs", ROOT.resolve("moz/target/lib").toString());
        // Running properties go in as a Map, the same shape MozHost.loadEnvProperties produces.
        properties.put("moz.d.runningProps", Collections.singletonMap("parallelism.default", "1"));
        return properties;
    }

    static ProcessGraphGeer geer(String graph, String jobType, long maxExpectedRuntime) throws Exception {
        ProcessGraphGeer geer = new ProcessGraphGeer();
        // nanoTime keeps the task ids of several engines in one test apart, since finished() finds
        // the engine log under workDir/<taskId>.
        geer.setTaskId("t" + System.nanoTime());
        geer.setJobId("j1");
        geer.setProcessGraphId(graph);
        geer.setJobType(jobType);
        geer.setOwner("tester");
        // Reads ROOT/examples/<graph>/mozGraph.xml, e.g. examples/batch/mozGraph.xml.
        geer.setProcessGraph(Files.readString(ROOT.resolve("examples").resolve(graph).resolve("mozGraph.xml")));
        geer.setMaxExpectedRuntime(maxExpectedRuntime);
        return geer;
    }

    MozEngine engine(Properties envProperties, String graph, String jobType, long maxExpectedRuntime) throws Exception {
        // The engine constructor may itself throw, which the failure tests rely on through this
        // helper.
        return listen(new MozEngine(envProperties, new LocalServiceFinder(), geer(graph, jobType, maxExpectedRuntime)));
    }

    MozEngine listen(MozEngine engine) {
        engine.setProcessEngineListener(new ProcessEngineListener() {
            public void onTrackUrl(String taskId, String url) {
                trackUrl.complete(url);
            }

            public void onOperatorFinished(OperatorTracker operatorTracker) {
            }

            public void onProcessFinished(GeerResult geerResult) {
                result.complete(geerResult);
            }
        });
        return engine;
    }

    /** The result, once the engine has also deleted its log file, which it does after telling the listener. */
    GeerResult finished() throws Exception {
        // Bounds the whole submission to three minutes; a TimeoutException fails the test.
        GeerResult geerResult = result.get(3, TimeUnit.MINUTES);
        Path engineLog = workDir.resolve(geerResult.getTaskId()).resolve(geerResult.getTaskId() + ".log");
        // Polls every 50 ms with no upper bound, returning only once the file is gone.
        while (Files.exists(engineLog)) {
            Thread.sleep(50);
        }
        return geerResult;
    }

    String finishedLog() throws Exception {
        GeerResult geerResult = finished();
        String log = new String(geerResult.getLog(), StandardCharsets.UTF_8);
        // The run's log is the assertion message, so a failed run shows its own output.
        assertEquals(RunningState.FINISHED, geerResult.getRunningState(), log);
        assertTrue(geerResult.getCfkApplicationId().startsWith("application_"));
        return log;
    }

    @Test
    void batchGraphFinishesWithItsRowsInTheLog() throws Exception {
        engine(envProperties(), "batch", "flinkBatch", 0).start();
        String log = finishedLog();
        assertTrue(trackUrl.get().matches("http://localhost:\\d+/#/overview"), trackUrl.get());
        // The row must come after the yarn logs header. A missing row gives indexOf -1, which also
        // fails the check because the header index is at least 0.
        assertTrue(log.indexOf("------------------yarn logs----------------") < log.indexOf("col1:4;col2:data4"), log);
    }

    @Test
    void streamGraphStoppedEndsTerminatedAndOnePastItsRuntimeTimesOut() throws Exception {
        // Loopback port 9999 with a backlog of 5; the stream example is expected to connect here,
        // so accept() returns only once the job is reading.
        try (ServerSocket server = new ServerSocket(9999, 5, InetAddress.getLoopbackAddress())) {
            MozEngine engine = engine(envProperties(), "stream", "flinkStream", 0);
            engine.start();
            try (Socket socket = server.accept()) {
                // Stopping while the connection is still open is expected to end the run as
                // TERMINATED.
                engine.stop();
                assertEquals(RunningState.TERMINATED, finished().getRunningState());
            }
        }
        // A fresh instance, because this one's futures are already complete and would return the
        // first run's result.
        MozEngineSubmitTest next = new MozEngineSubmitTest();
        next.workDir = workDir;
        try (ServerSocket server = new ServerSocket(9999, 5, InetAddress.getLoopbackAddress())) {
            // A 5000 ms maximum runtime, with the socket held open but sending no data, so the job
            // outlasts it and must end as TIMEOUT.
            next.engine(envProperties(), "stream", "flinkStream", 5000).start();
            try (Socket socket = server.accept()) {
                assertEquals(RunningState.TIMEOUT, next.finished().getRunningState());
            }
        }
    }

    @Test
    void launchThatFailsEndsFailureWithTheLaunchersException() throws Exception {
        Path notAJar = Files.writeString(workDir.resolve("broken.jar"), "not a jar");
        Properties envProperties = envProperties();
        // jar -uvf fails on a name that Runtime.exec splits at its space, and so does the engine.
        envProperties.setProperty("moz.d.shelljar.path", Files.copy(notAJar, workDir.resolve("broken shell.jar")).toString());
        // For the name containing a space, the failure surfaces from the constructor as a
        // MozException.
        assertThrows(MozException.class, () -> engine(envProperties, "batch", "flinkBatch", 0));
        envProperties.setProperty("moz.d.shelljar.path", notAJar.toString());
        // Without a space the constructor passes, and the invalid jar only fails at launch,
        // reported through the listener.
        engine(envProperties, "batch", "flinkBatch", 0).start();
        GeerResult geerResult = finished();
        assertEquals(RunningState.FAILURE, geerResult.getRunningState());
        assertTrue(geerResult.getErrorMessage().contains("died before its web interface came up"),
                geerResult.getErrorMessage());
        // Even a launch that fails is expected to report a YARN application id.
        assertTrue(geerResult.getCfkApplicationId().startsWith("application_"));
    }

    @Test
    void workDirAndProvidedLibsAreRequired() {
        Properties noWorkDir = envProperties();
        noWorkDir.remove("moz.d.work.dir");
        // Each missing required key makes construction throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> engine(noWorkDir, "batch", "flinkBatch", 0));
        Properties noLibs = envProperties();
        noLibs.remove("moz.d.provided.libs");
        assertThrows(IllegalArgumentException.class, () -> engine(noLibs, "batch", "flinkBatch", 0));
        // Expects the failed constructions to have left a directory in workDir holding
        // mozShell.yaml; listFiles()[0] takes whichever entry is listed first and throws if
        // workDir is empty.
        assertTrue(new File(workDir.toFile().listFiles()[0], "mozShell.yaml").exists());
    }

    @Test
    void debugSubmissionLaunchesOnResumeAllAndTellsTheDebugListener() throws Exception {
        MozEngine engine = engine(envProperties(), "batch", "flinkBatch.debug", 0);
        // StringBuffer is synchronized, so appends from the debug callbacks and the reads in this
        // method do not interleave badly.
        StringBuffer debugLog = new StringBuffer();
        CompletableFuture<String> debugTrackUrl = new CompletableFuture<>();
        engine.setDebugListener(new DebugListener() {
            public void onLog(byte[] log) {
                debugLog.append(new String(log, StandardCharsets.UTF_8));
            }

            public void onTrackUrl(String url) {
                debugTrackUrl.complete(url);
            }
        });
        engine.start();
        // Gives the engine two seconds; no submit line may appear in the debug log before
        // resumeAll is called.
        Thread.sleep(2000);
        assertFalse(debugLog.toString().contains("execute flink submit"), debugLog.toString());
        engine.resumeAll();
        finishedLog();
        // The debug listener must receive the same track URL as the process listener.
        assertEquals(trackUrl.get(), debugTrackUrl.get(1, TimeUnit.MINUTES));
        assertTrue(debugLog.toString().contains("- Submitting application master application_"), debugLog.toString());
    }

    @Test
    void programSubmissionRunsAShellJarAsAPlainProgram() throws Exception {
        Files.copy(ROOT.resolve("moz/target/moz-1.0.jar"), workDir.resolve("moz-shell.zip"));
        MozShellConfiguration configuration = new Yaml(new Constructor(MozShellConfiguration.class))
                .load(Files.readString(ROOT.resolve("examples/batch/mozShell.yaml")));
        // Builds batch-shell.jar from the batch example's configuration and graph, working in
        // workDir, the directory set below as the remote lib path.
        new MozShellHelper(workDir.toString()).buildShellJar("batch-shell", Collections.emptyList(), configuration,
                Files.readString(ROOT.resolve("examples/batch/mozGraph.xml")));
        Properties envProperties = envProperties();
        envProperties.setProperty("moz.d.jars.op.remoteLibPath", workDir.toString());
        ProcessGraphGeer geer = geer("batch", "flinkBatch", 0);
        geer.setMainCommand("org.gardavan.moz.engine.MozShell");
        geer.setMainArchive("batch-shell.jar");
        listen(new MozProgramEngine(envProperties, new LocalServiceFinder(), geer)).start();
        assertTrue(finishedLog().contains("col1:4;col2:data4"));

        // A main command without an archive must be rejected by the constructor.
        ProcessGraphGeer noArchive = geer("batch", "flinkBatch", 0);
        noArchive.setMainCommand("org.gardavan.moz.engine.MozShell");
        assertThrows(WangeeRuntimeException.class,
                () -> new MozProgramEngine(envProperties, new LocalServiceFinder(), noArchive));
        // With the archive set but the remote lib path removed, construction must also fail; a new
        // task id keeps this attempt apart from the finished run.
        envProperties.remove("moz.d.jars.op.remoteLibPath");
        geer.setTaskId("t" + System.nanoTime());
        assertThrows(WangeeRuntimeException.class,
                () -> new MozProgramEngine(envProperties, new LocalServiceFinder(), geer));
    }
}
