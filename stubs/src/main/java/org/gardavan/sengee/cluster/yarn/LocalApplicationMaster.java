// Stand-in for the YARN cluster: the application master (a Flink MiniCluster) of bin/flink.
package org.gardavan.sengee.cluster.yarn;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.apache.flink.client.ClientUtils;
import org.apache.flink.client.deployment.executors.RemoteExecutor;
import org.apache.flink.client.program.PackagedProgram;
import org.apache.flink.configuration.ConfigUtils;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.CoreOptions;
import org.apache.flink.configuration.DeploymentOptions;
import org.apache.flink.configuration.PipelineOptions;
import org.apache.flink.configuration.RestOptions;
import org.apache.flink.configuration.TaskManagerOptions;
import org.apache.flink.core.execution.DefaultExecutorServiceLoader;
import org.apache.flink.runtime.minicluster.MiniCluster;
import org.apache.flink.runtime.minicluster.MiniClusterConfiguration;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Usage: LocalApplicationMaster appDir [-class mainClass] [-Dkey=value ...] jar [jobArgs ...]
 *
 * Writes into appDir: "pid" (its own pid), "state" (RUNNING, then FINISHED or FAILED) and
 * "rest.port" (the MiniCluster's REST port, once it serves the job list). Its stdout and stderr
 * are the application's log, as bin/flink redirects them to appDir/application.log.
 */
public class LocalApplicationMaster {
    static final long LINGER_MILLIS = 3000;

    public static void main(String[] args) throws Exception {
        initLogging();
        File appDir = new File(args[0]);
        String mainClass = null;
        Configuration conf = new Configuration();
        int i = 1;
        for (; i < args.length; i++) {
            if (args[i].equals("-class")) {
                mainClass = args[++i];
            } else if (args[i].startsWith("-D") && args[i].indexOf('=') > 2) {
                int eq = args[i].indexOf('=');
                conf.setString(args[i].substring(2, eq), args[i].substring(eq + 1));
            } else {
                break;
            }
        }
        File jar = new File(args[i]);
        String[] jobArgs = Arrays.copyOfRange(args, i + 1, args.length);

        write(appDir, "pid", String.valueOf(ProcessHandle.current().pid()));
        System.out.println("Application master for " + appDir.getName() + ", jar " + jar
                + (mainClass != null ? ", class " + mainClass : "")
                + ", args " + Arrays.toString(jobArgs));

        // A jar that can't be opened or has no main class fails here, before the web interface
        // is announced, so bin/flink reports it as the submission's exception.
        PackagedProgram program = PackagedProgram.newBuilder()
                .setJarFile(jar)
                .setEntryPointClassName(mainClass)
                .setArguments(jobArgs)
                .setConfiguration(conf)
                .build();
        MiniCluster miniCluster = startMiniCluster(conf);
        String state = "FAILED";
        try {
            int port = miniCluster.getRestAddress().get().getPort();
            awaitRest(port);
            write(appDir, "state", "RUNNING");
            write(appDir, "rest.port", String.valueOf(port));
            System.out.println("Flink REST interface at http://localhost:" + port);
            try {
                runProgram(conf, port, program);
                state = "FINISHED";
            } catch (Throwable t) {
                System.err.println("The application's program failed:");
                t.printStackTrace();
            } finally {
                program.close();
            }
            System.out.flush();
            write(appDir, "state", state);
            System.out.println("Application " + appDir.getName() + " " + state);
            Thread.sleep(LINGER_MILLIS);
        } finally {
            miniCluster.closeAsync().get();
        }
        System.exit(0);
    }

    /** Without a log4j configuration on the class path, Flink's warnings go to stdout. */
    static void initLogging() {
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.WARN);
        }
    }

    /** One task manager with a slot per default parallelism; REST on a free localhost port. */
    static MiniCluster startMiniCluster(Configuration conf) throws Exception {
        Configuration clusterConf = new Configuration(conf);
        clusterConf.set(RestOptions.ADDRESS, "localhost");
        clusterConf.set(RestOptions.BIND_ADDRESS, "localhost");
        clusterConf.set(RestOptions.BIND_PORT, "0");
        int slots = Math.max(clusterConf.get(TaskManagerOptions.NUM_TASK_SLOTS),
                clusterConf.get(CoreOptions.DEFAULT_PARALLELISM));
        MiniClusterConfiguration clusterConfiguration = new MiniClusterConfiguration.Builder()
                .setConfiguration(clusterConf)
                .setNumTaskManagers(1)
                .setNumSlotsPerTaskManager(slots)
                .build();
        MiniCluster miniCluster = new MiniCluster(clusterConfiguration);
        miniCluster.start();
        return miniCluster;
    }

    /**
     * A cluster announces its web interface once that serves its jobs: until the dispatcher's
     * leader is known, /v1/jobs answers with an error instead of a job list.
     */
    static void awaitRest(int port) throws Exception {
        URL url = new URL("http://localhost:" + port + "/v1/jobs");
        for (;;) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return;
                }
            } finally {
                connection.disconnect();
            }
            Thread.sleep(50);
        }
    }

    /**
     * Runs the jar's main method the way the Flink client does: getExecutionEnvironment() in the
     * program gets a context environment whose jobs go to the MiniCluster's REST interface, and
     * execute() waits for each job's end.
     */
    static void runProgram(Configuration conf, int port, PackagedProgram program) throws Exception {
        Configuration clientConf = new Configuration(conf);
        clientConf.set(DeploymentOptions.TARGET, RemoteExecutor.NAME);
        clientConf.set(DeploymentOptions.ATTACHED, true);
        clientConf.set(RestOptions.ADDRESS, "localhost");
        clientConf.set(RestOptions.PORT, port);
        ConfigUtils.encodeCollectionToConfig(clientConf, PipelineOptions.JARS,
                program.getJobJarAndDependencies(), URL::toString);
        System.out.println("Running " + program.getMainClassName());
        ClientUtils.executeProgram(new DefaultExecutorServiceLoader(), clientConf, program,
                false, false);
    }

    /** Writes through a temporary file and a rename, so readers never see half a value. */
    static void write(File appDir, String name, String value) throws IOException {
        File tmp = new File(appDir, name + ".tmp");
        Files.write(tmp.toPath(), value.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(appDir, name).toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
