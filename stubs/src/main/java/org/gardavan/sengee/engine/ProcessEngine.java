// Stand-in for the maker's engine library: an engine that runs one process graph task.
package org.gardavan.sengee.engine;

import java.util.List;

import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.wangee.job.RunningState;

public interface ProcessEngine {
    String getTaskId();

    RunningState getRunningState();

    OperatorTracker getOperatorTrackerById(String operatorId);

    List<OperatorTracker> getOperatorTrackers();

    void setProcessEngineListener(ProcessEngineListener processEngineListener);

    void start();

    boolean isStarted();

    void stop();
}
