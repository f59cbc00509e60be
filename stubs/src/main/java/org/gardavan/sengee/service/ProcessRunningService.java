// Stand-in for the platform's process running service: prints the IO actions it is told of.
package org.gardavan.sengee.service;

import org.gardavan.sengee.io.IOAction;

public class ProcessRunningService {
    public void notifyIOFinished(IOAction ioAction) {
        System.out.println("IO finished: " + ioAction);
    }
}
