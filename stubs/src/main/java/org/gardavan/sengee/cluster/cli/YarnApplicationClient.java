// Stand-in for the YARN cluster: the client of one application that stubs/bin/flink started.
package org.gardavan.sengee.cluster.cli;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.gardavan.wangee.job.RunningState;

/**
 * Reads the application's folder, ${MOZ_YARN_DIR:-${TMPDIR:-java.io.tmpdir}/moz-yarn}/<id>/, as
 * bin/flink and LocalApplicationMaster keep it: "pid", "state" and "application.log".
 */
public class YarnApplicationClient {
    protected final String applicationId;
    protected final File appDir;

    public YarnApplicationClient(String applicationId) {
        this.applicationId = applicationId;
        this.appDir = new File(baseDir(), applicationId);
    }

    public static File baseDir() {
        String dir = System.getenv("MOZ_YARN_DIR");
        if (dir != null && !dir.isEmpty()) {
            return new File(dir);
        }
        String tmp = System.getenv("TMPDIR");
        if (tmp == null || tmp.isEmpty()) {
            tmp = System.getProperty("java.io.tmpdir");
        }
        return new File(tmp, "moz-yarn");
    }

    public void open() {
        if (!appDir.isDirectory()) {
            throw new IllegalStateException("Unknown application " + applicationId
                    + ": no folder " + appDir);
        }
    }

    public void close() {
    }

    public boolean isAlive() {
        return master().map(ProcessHandle::isAlive).orElse(false);
    }

    /** FINISHED gives FINISHED, KILLED gives TERMINATED, anything else (FAILED...) FAILURE. */
    public RunningState getStoppedState() {
        String state = read("state");
        if ("FINISHED".equals(state)) {
            return RunningState.FINISHED;
        }
        if ("KILLED".equals(state)) {
            return RunningState.TERMINATED;
        }
        return RunningState.FAILURE;
    }

    /** Stops the master (SIGTERM, then SIGKILL after 10 s) and marks the application KILLED. */
    public void stopApplication() throws IOException {
        Optional<ProcessHandle> master = master();
        if (master.isEmpty() || !master.get().isAlive()) {
            return;
        }
        ProcessHandle process = master.get();
        process.destroy();
        try {
            process.onExit().get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            process.destroyForcibly();
        }
        Files.write(new File(appDir, "state").toPath(), "KILLED".getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getYarnLogs() throws IOException {
        return Files.readAllBytes(new File(appDir, "application.log").toPath());
    }

    protected Optional<ProcessHandle> master() {
        String pid = read("pid");
        if (pid == null || pid.isEmpty()) {
            return Optional.empty();
        }
        return ProcessHandle.of(Long.parseLong(pid));
    }

    protected String read(String name) {
        try {
            byte[] bytes = Files.readAllBytes(new File(appDir, name).toPath());
            return new String(bytes, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
