// Stand-in for the maker's engine library: the task a caller hands an engine to run.
package org.gardavan.sengee.geer;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ProcessGraphGeer {
    private String taskId;
    private String jobId;
    private String processGraphId;
    private String jobType;
    private String owner;
    private String processGraph;
    private boolean encrypt;
    private Properties properties = new Properties();
    private long maxExpectedRuntime;
    private Map<String, Set<String>> dependencies;
    private String mainCommand;
    private String mainArchive;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getProcessGraphId() {
        return processGraphId;
    }

    public void setProcessGraphId(String processGraphId) {
        this.processGraphId = processGraphId;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getProcessGraph() {
        return processGraph;
    }

    public void setProcessGraph(String processGraph) {
        this.processGraph = processGraph;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String key, String defaultValue) {
        if (properties == null) {
            return defaultValue;
        }
        return properties.getProperty(key, defaultValue);
    }

    public long getMaxExpectedRuntime() {
        return maxExpectedRuntime;
    }

    public void setMaxExpectedRuntime(long maxExpectedRuntime) {
        this.maxExpectedRuntime = maxExpectedRuntime;
    }

    public Map<String, Set<String>> getDependencies() {
        return dependencies;
    }

    public void setDependencies(Map<String, Set<String>> dependencies) {
        this.dependencies = dependencies;
    }

    public String getMainCommand() {
        return mainCommand;
    }

    public void setMainCommand(String mainCommand) {
        this.mainCommand = mainCommand;
    }

    public String getMainArchive() {
        return mainArchive;
    }

    public void setMainArchive(String mainArchive) {
        this.mainArchive = mainArchive;
    }
}
