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
import org.gardavan.sengee.engine.ProcessEngineListener;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.op.PortTracker;
import org.gardavan.sengee.service.LocalServiceFinder;

/**
 * The host's part of a submission. Usage: MozHost engine.properties graph.xml jobType
 * [maxExpectedRuntime millis]. A line on stdin stops the run.
 */
public class MozHost {
    public static void main(String[] args) throws Exception {
        Properties envProperties = loadEnvProperties(args[0]);
        ProcessGraphGeer geer = new ProcessGraphGeer();
        geer.setTaskId("task" + UUID.randomUUID().toString().substring(0, 8));
        geer.setJobId("job1");
        geer.setProcessGraphId(new File(args[1]).getName());
        geer.setJobType(args[2]);
        geer.setOwner(System.getProperty("user.name"));
        geer.setProcessGraph(Files.readString(Paths.get(args[1])));
        if (args.length > 3) {
            geer.setMaxExpectedRuntime(Long.parseLong(args[3]));
        }

        MozEngine engine = new MozEngine(envProperties, new LocalServiceFinder(), geer);
        CountDownLatch finished = new CountDownLatch(1);
        engine.setProcessEngineListener(new ProcessEngineListener() {
            public void onTrackUrl(String taskId, String trackUrl) {
                System.out.println("track url: " + trackUrl);
            }

            public void onOperatorFinished(OperatorTracker tracker) {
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
        engine.start();
        System.out.println("started " + geer.getTaskId() + "; enter a line to stop it");
        Thread stopper = new Thread(() -> {
            try {
                if (new BufferedReader(new InputStreamReader(System.in)).readLine() != null) {
                    engine.stop();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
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
        new File(properties.getProperty("moz.d.work.dir")).mkdirs();
        Map<String, String> runningProps = new HashMap<>();
        String prefix = "moz.d.runningProps.";
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                runningProps.put(key.substring(prefix.length()), properties.getProperty(key));
                properties.remove(key);
            }
        }
        properties.put("moz.d.runningProps", runningProps);
        return properties;
    }
}
