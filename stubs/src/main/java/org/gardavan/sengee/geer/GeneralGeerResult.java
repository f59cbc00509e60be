// Stand-in for the maker's engine library: a plain GeerResult bean.
package org.gardavan.sengee.geer;

import java.util.Date;

import org.gardavan.wangee.job.RunningState;

public class GeneralGeerResult implements GeerResult {
    private final String taskId;
    private RunningState runningState;
    private String errorMessage;
    private byte[] log;
    private String cfkApplicationId;
    private Date endTime;

    public GeneralGeerResult(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public RunningState getRunningState() {
        return runningState;
    }

    public void setRunningState(RunningState runningState) {
        this.runningState = runningState;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public byte[] getLog() {
        return log;
    }

    public void setLog(byte[] log) {
        this.log = log;
    }

    @Override
    public String getCfkApplicationId() {
        return cfkApplicationId;
    }

    public void setCfkApplicationId(String cfkApplicationId) {
        this.cfkApplicationId = cfkApplicationId;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
