package org.gardavan.moz.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import org.gardavan.moz.engine.MozEngine;
import org.gardavan.sengee.engine.ProcessEngineListener;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.service.LocalServiceFinder;
import org.gardavan.wangee.job.RunningState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Submits the example graphs through MozEngine to the local Flink-on-YARN stand-in.
 */
class MozEngineSubmitTest {
    static final Path ROOT = Paths.get("..").toAbsolutePath().normalize();

    @TempDir
    Path workDir;

    final CompletableFuture<String> trackUrl = new CompletableFuture<>();

    final CompletableFuture<GeerResult> result = new CompletableFuture<>();

    Properties envProperties() {
        Properties properties = new Properties();
        properties.setProperty("moz.d.work.dir", workDir.toString());
        properties.setProperty("moz.d.shelljar.path", ROOT.resolve("001_moz/target/001_moz-1.0.jar").toString());
        properties.setProperty("moz.d.flink.path", ROOT.resolve("stubs/bin/flink").toString());
        properties.setProperty("moz.d.provided.libs", ROOT.resolve("001_moz/target/lib").toString());
        properties.put("moz.d.runningProps", Collections.singletonMap("parallelism.default", "1"));
        return properties;
    }

    MozEngine engine(Properties envProperties, String graph, String jobType, long maxExpectedRuntime) throws Exception {
        ProcessGraphGeer geer = new ProcessGraphGeer();
        geer.setTaskId("t" + System.nanoTime());
        geer.setJobId("j1");
        geer.setProcessGraphId(graph);
        geer.setJobType(jobType);
        geer.setOwner("tester");
        geer.setProcessGraph(Files.readString(ROOT.resolve("examples").resolve(graph).resolve("mozGraph.xml")));
        geer.setMaxExpectedRuntime(maxExpectedRuntime);
        MozEngine engine = new MozEngine(envProperties, new LocalServiceFinder(), geer);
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

    @Test
    void batchGraphFinishesWithItsRowsInTheLog() throws Exception {
        engine(envProperties(), "batch", "flinkBatch", 0).start();
        GeerResult geerResult = result.get(3, TimeUnit.MINUTES);
        String log = new String(geerResult.getLog(), StandardCharsets.UTF_8);
        assertEquals(RunningState.FINISHED, geerResult.getRunningState(), log);
        assertTrue(geerResult.getCfkApplicationId().startsWith("application_"));
        assertTrue(trackUrl.get().matches("http://localhost:\\d+/#/overview"), trackUrl.get());
        assertTrue(log.indexOf("------------------yarn logs----------------") < log.indexOf("col1:4;col2:data4"), log);
    }

    @Test
    void streamGraphStoppedEndsTerminatedAndOnePastItsRuntimeTimesOut() throws Exception {
        try (ServerSocket server = new ServerSocket(9999, 5, InetAddress.getLoopbackAddress())) {
            MozEngine engine = engine(envProperties(), "stream", "flinkStream", 0);
            engine.start();
            try (Socket socket = server.accept()) {
                engine.stop();
                assertEquals(RunningState.TERMINATED, result.get(3, TimeUnit.MINUTES).getRunningState());
            }
        }
        MozEngineSubmitTest next = new MozEngineSubmitTest();
        next.workDir = workDir;
        try (ServerSocket server = new ServerSocket(9999, 5, InetAddress.getLoopbackAddress())) {
            next.engine(envProperties(), "stream", "flinkStream", 5000).start();
            try (Socket socket = server.accept()) {
                assertEquals(RunningState.TIMEOUT, next.result.get(3, TimeUnit.MINUTES).getRunningState());
            }
        }
    }

    @Test
    void workDirAndProvidedLibsAreRequired() {
        Properties noWorkDir = envProperties();
        noWorkDir.remove("moz.d.work.dir");
        assertThrows(IllegalArgumentException.class, () -> engine(noWorkDir, "batch", "flinkBatch", 0));
        Properties noLibs = envProperties();
        noLibs.remove("moz.d.provided.libs");
        assertThrows(IllegalArgumentException.class, () -> engine(noLibs, "batch", "flinkBatch", 0));
        assertTrue(new File(workDir.toFile().listFiles()[0], "mozShell.yaml").exists());
    }
}
