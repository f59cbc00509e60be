/*
 * Command-line host that builds a ProcessGraphGeer from its arguments and passes it, with the
 * loaded environment properties, to an engine. It uses a MozProgramEngine when -main is given and
 * a MozEngine otherwise, then prints what the engine reports. main reads the properties first,
 * fills the geer, picks the engine type from whether a main command was set, registers listeners,
 * starts the engine and, for a debug job type, also calls resumeAll. The main thread blocks on a
 * one-count latch that only onProcessFinished releases, while a daemon thread turns a line on
 * stdin into engine.stop().
 */
package org.gardavan.moz.example;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.gardavan.moz.engine.MozEngine;
import org.gardavan.moz.engine.MozProgramEngine;
import org.gardavan.sengee.debuger.DebugListener;
import org.gardavan.sengee.engine.ProcessEngineListener;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.op.PortTracker;
import org.gardavan.sengee.service.LocalServiceFinder;

/**
 * The host's part of a submission. Usage: MozHost engine.properties graph.xml jobType
 * [maxExpectedRuntime millis], or, for a program, MozHost engine.properties -main "Class args"
 * archive jobType [maxExpectedRuntime millis]. A job type ending in ".debug" runs in debug mode.
 * A line on stdin stops the run.
 */
public class MozHost {
    public static void main(String[] args) throws Exception {
        // args[0] is always the properties file; with no arguments, main fails here with
        // ArrayIndexOutOfBoundsException before anything else is built.
        Properties envProperties = loadEnvProperties(args[0]);
        ProcessGraphGeer geer = new ProcessGraphGeer();
        // Prefixes the first eight characters of a fresh random UUID with "task", so repeated runs
        // get distinct task ids.
        geer.setTaskId("task" + UUID.randomUUID().toString().substring(0, 8));
        geer.setJobId("job1");
        geer.setOwner(System.getProperty("user.name"));
        // Index of the job type argument: 2 for a graph file, moved to 4 when -main uses args[2]
        // and args[3]. For example, "p.props -main "a.Main x" app.jar flinkBatch 60000" puts the
        // job type at 4 and the runtime at 5.
        int next = 2;
        if (args[1].equals("-main")) {
            geer.setMainCommand(args[2]);
            geer.setMainArchive(args[3]);
            // In program mode no graph file is read, so the archive name also serves as the graph
            // id.
            geer.setProcessGraphId(args[3]);
            next = 4;
        } else {
            // The graph id is the file name without its directory, and the whole file is read as
            // the graph text.
            geer.setProcessGraphId(new File(args[1]).getName());
            geer.setProcessGraph(Files.readString(Paths.get(args[1])));
        }
        geer.setJobType(args[next]);
        // The runtime argument is optional; a non-numeric value throws NumberFormatException.
        if (args.length > next + 1) {
            geer.setMaxExpectedRuntime(Long.parseLong(args[next + 1]));
        }

        // The choice depends on the main command set while parsing, so it must come after the
        // arguments are read.
        MozEngine engine = geer.getMainCommand() != null
                ? new MozProgramEngine(envProperties, new LocalServiceFinder(), geer)
                : new MozEngine(envProperties, new LocalServiceFinder(), geer);
        // Counted down only by onProcessFinished, so the await at the end of main returns only
        // after a result has been printed.
        CountDownLatch finished = new CountDownLatch(1);
        engine.setProcessEngineListener(new ProcessEngineListener() {
            public void onTrackUrl(String taskId, String trackUrl) {
                System.out.println("track url: " + trackUrl);
            }

            public void onOperatorFinished(OperatorTracker tracker) {
                // Builds one " name=count" pair per port, each with a leading space (e.g. " in=5
                // out=5"), so it can be appended directly after the state.
                StringBuilder ports = new StringBuilder();
                for (PortTracker portTracker : tracker.getPortTrackers()) {
                    ports.append(' ').append(portTracker.getPortName()).append('=')
                            .append(portTracker.getProcessedCount());
                }
                System.out.printf("operator %s (%s) %s%s%n", tracker.getOperatorId(),
                        tracker.getOperatorAlias(), tracker.getState(), ports);
            }

            public void onProcessFinished(GeerResult result) {
                System.out.printf("result: %s, application %s%n%s%n", result.getRunningState(),
                        result.getCfkApplicationId(), new String(result.getLog(), StandardCharsets.UTF_8));
                finished.countDown();
            }
        });
        // Debug mode is chosen only by the job type suffix, e.g. "flinkBatch.debug".
        boolean debug = geer.getJobType().endsWith(".debug");
        if (debug) {
            engine.setDebugListener(new DebugListener() {
                public void onLog(byte[] log) {
                    System.out.print("debug log: " + new String(log, StandardCharsets.UTF_8));
                }

                public void onTrackUrl(String trackUrl) {
                    System.out.println("debug track url: " + trackUrl);
                }
            });
        }
        engine.start();
        // A debug run is resumed right after start; MozEngineSubmitTest expects a debug submission
        // to launch only once resumeAll is called.
        if (debug) {
            engine.resumeAll();
        }
        System.out.println("started " + geer.getTaskId() + "; enter a line to stop it");
        // readLine returns null at end of input, and then engine.stop() is not called, leaving the
        // run to finish on its own.
        Thread stopper = new Thread(() -> {
            try {
                if (new BufferedReader(new InputStreamReader(System.in)).readLine() != null) {
                    engine.stop();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // A daemon thread, so one still blocked on stdin does not keep the JVM alive once the
        // latch opens and main returns.
        stopper.setDaemon(true);
        stopper.start();
        finished.await();
    }

    /**
     * The keys moz.d.runningProps.&lt;key&gt; go into one Map, put in under moz.d.runningProps.
     */
    static Properties loadEnvProperties(String file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        // Creates the work directory and its parents; a file without moz.d.work.dir makes new
        // File(null) throw NullPointerException.
        new File(properties.getProperty("moz.d.work.dir")).mkdirs();
        Map<String, String> runningProps = new HashMap<>();
        String prefix = "moz.d.runningProps.";
        // stringPropertyNames returns a set that is not backed by the Properties, so removing keys
        // inside this loop does not disturb the iteration.
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                // Strips the prefix, e.g. moz.d.runningProps.parallelism.default=1 becomes the map
                // entry parallelism.default -> 1.
                runningProps.put(key.substring(prefix.length()), properties.getProperty(key));
                properties.remove(key);
            }
        }
        // Stored with put because the value is a Map, not a String; getProperty on this key
        // therefore returns null, so readers must use get.
        properties.put("moz.d.runningProps", runningProps);
        return properties;
    }
}
