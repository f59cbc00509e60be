// Stand-in for the maker's utility library: a daemon thread that reads a stream line by line.
package org.gardavan.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OutputStreamMonitor extends Thread {
    public interface OutputListener {
        void onOutputLine(String line);
    }

    private final InputStream inputStream;
    private volatile OutputListener outputListener;

    public OutputStreamMonitor(InputStream inputStream) {
        this.inputStream = inputStream;
        setName("OutputStreamMonitor-" + getId());
        setDaemon(true);
    }

    public void setOutputListener(OutputListener outputListener) {
        this.outputListener = outputListener;
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                OutputListener listener = outputListener;
                if (listener != null) {
                    listener.onOutputLine(line);
                }
            }
        } catch (IOException e) {
            // The stream was closed under us: nothing more to read.
        }
    }
}
