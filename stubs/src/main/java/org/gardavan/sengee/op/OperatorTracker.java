// Stand-in for the maker's engine library: the progress of one operator of a task.
package org.gardavan.sengee.op;

import java.util.List;

import org.gardavan.sengee.state.FeatureState;
import org.gardavan.wangee.job.RunningState;

public interface OperatorTracker {
    String getTaskId();

    String getOperatorId();

    String getParentId();

    String getOperatorAlias();

    RunningState getState();

    long getDuration();

    List<PortTracker> getPortTrackers();

    List<FeatureState> getFeatureStates();
}
