/*
 * Runs MozShell in a child JVM whose class path starts with an example directory, so its
 * mozShell.yaml and mozGraph.xml are found as resources, and checks the output and exit code.
 * runShell merges stderr into stdout, reads all of it, then waits up to two minutes for the
 * process. The tests cover the batch graph, the same graph encrypted with the yaml flag switched
 * on, and the stream graph reading lines from a local socket, with and without a server.
 */
package org.gardavan.moz.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.gardavan.sengee.util.ProcessGraphEncryptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shell as the shell jar does: a JVM whose class path holds mozShell.yaml and mozGraph.xml.
 */
class MozShellTest {
    /**
     * Relative to the working directory, so these tests expect to run from a module one level
     * below the project root.
     */
    static final Path EXAMPLES = Paths.get("..", "examples");

    static String runShell(Path dir) throws Exception {
        return runShell(dir, 0);
    }

    static String runShell(Path dir, int exitValue) throws Exception {
        Process process = new ProcessBuilder("java", "--add-opens", "java.base/java.util=ALL-UNNAMED",
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp",
                dir + File.pathSeparator + System.getProperty("java.class.path"), MozShell.class.getName())
                .redirectErrorStream(true).start();
        // Output is read to its end before waitFor, so the child cannot block on a full pipe.
        String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(2, TimeUnit.MINUTES));
        // The output is the assertion message, so a wrong exit code shows what the shell printed.
        assertEquals(exitValue, process.exitValue(), output);
        return output;
    }

    static void assertBatchRows(String output) {
        for (int i = 0; i < 5; i++) {
            // Rows 0 through 4, e.g. col1:3;col2:data3.
            assertTrue(output.contains(String.format("col1:%d;col2:data%d", i, i)), output);
        }
        assertTrue(output.contains("engine initialization completed!"), output);
    }

    @Test
    void batchGraphPrintsTheGeneratedRows() throws Exception {
        assertBatchRows(runShell(EXAMPLES.resolve("batch")));
    }

    @Test
    void encryptedGraphIsDecryptedFirst(@TempDir Path dir) throws Exception {
        String graph = Files.readString(EXAMPLES.resolve("batch/mozGraph.xml"));
        // The graph is written encrypted, while the yaml copied below turns the encrypt flag on so
        // MozShell decrypts it before running.
        Files.writeString(dir.resolve("mozGraph.xml"), ProcessGraphEncryptor.encrypt(graph));
        Files.writeString(dir.resolve("mozShell.yaml"), Files.readString(EXAMPLES.resolve("batch/mozShell.yaml"))
                .replace("encrypt: false", "encrypt: true"));
        assertBatchRows(runShell(dir));
    }

    @Test
    void streamGraphCountsTheLinesOfTheSocket() throws Exception {
        // Port 9999 on loopback with a backlog of 1; the feeder thread accepts exactly one
        // connection.
        try (ServerSocket server = new ServerSocket(9999, 1, InetAddress.getLoopbackAddress())) {
            Thread feeder = new Thread(() -> {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    // Three lines, a, b and a: a running count gives +I[a, 1], +I[b, 1] and then
                    // +I[a, 2].
                    out.write("a\nb\na\n".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            feeder.start();
            String output = runShell(EXAMPLES.resolve("stream"));
            // All three count updates and the completion line must appear in the child's output.
            assertTrue(output.contains("+I[a, 1]") && output.contains("+I[b, 1]") && output.contains("+I[a, 2]"), output);
            assertTrue(output.contains("Completed stream graph!"), output);
        }
        // With no server to read from, the job fails, and so does the shell.
        assertTrue(runShell(EXAMPLES.resolve("stream"), 1).contains("Connection refused"));
    }
}
