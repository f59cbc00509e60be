// Stand-in for the maker's engine library: a plain OperatorTracker bean.
package org.gardavan.sengee.op;

import java.util.ArrayList;
import java.util.List;

import org.gardavan.sengee.state.FeatureState;
import org.gardavan.wangee.job.RunningState;

public class GeneralOperatorTracker implements OperatorTracker {
    private final String taskId;
    private final String operatorId;
    private final String parentId;
    private String operatorAlias;
    private RunningState state;
    private long duration;
    private final List<PortTracker> portTrackers = new ArrayList<>();
    private final List<FeatureState> featureStates = new ArrayList<>();

    public GeneralOperatorTracker(String taskId, String operatorId, String parentId) {
        this.taskId = taskId;
        this.operatorId = operatorId;
        this.parentId = parentId;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public String getOperatorId() {
        return operatorId;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public String getOperatorAlias() {
        return operatorAlias;
    }

    public void setOperatorAlias(String operatorAlias) {
        this.operatorAlias = operatorAlias;
    }

    @Override
    public RunningState getState() {
        return state;
    }

    public void setState(RunningState state) {
        this.state = state;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public List<PortTracker> getPortTrackers() {
        return portTrackers;
    }

    @Override
    public List<FeatureState> getFeatureStates() {
        return featureStates;
    }
}
