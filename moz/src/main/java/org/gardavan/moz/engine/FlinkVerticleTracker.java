/*
 * Mutable bean for one vertex of a Flink job, filled through its setters. Only name, status,
 * duration and metrics can be read back; id, parallelism, start and end times and tasks have
 * setters only.
 */
package org.gardavan.moz.engine;

import java.util.Map;

/**
 * One vertex of a running Flink job, as the job detail of Flink's REST API gives it.
 */
public class FlinkVerticleTracker {
    protected String id;
    protected String name;
    protected int parallelism;
    protected String status;
    protected long startTime;
    protected long endTime;
    protected long duration;
    /**
     * Raw Map; its content is held exactly as it was set.
     */
    protected Map tasks;
    /**
     * Metrics keyed by name with untyped values.
     */
    protected Map<String, Object> metrics;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParallelism(int parallelism) {
        this.parallelism = parallelism;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTasks(Map tasks) {
        this.tasks = tasks;
    }

    public Map<String, Object> getMetrics() {
        return metrics;
    }

    public void setMetrics(Map<String, Object> metrics) {
        this.metrics = metrics;
    }
}
