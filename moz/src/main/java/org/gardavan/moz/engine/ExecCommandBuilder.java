/*
 * Builds one Flink command-line string from fields set one at a time. Callers fill the fields
 * through setters, some chainable and some void, and add -D options through setConf. toExecCommand
 * then writes, in a fixed order: the submit command, deploy mode and target; the optional class,
 * master and name flags; every -D entry; the numeric, queue, memory and savepoint flags; the jar;
 * and finally the raw job arguments. Each optional flag is skipped while its field holds its
 * default, which is null for strings, 1 for parallelism and 0 for containers and slots.
 */
package org.gardavan.moz.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ExecCommandBuilder implements Serializable {
    /**
     * Each constant is the flag token its matching xxxArg method writes before one field's value,
     * for example ARG_SLOTS before slots and ARG_SAVEPOINTS before fromSavepoint.
     */
    public static final String ARG_NAME = "-ynm";
    public static final String ARG_TARGET = "-t";
    public static final String ARG_MASTER = "-m";
    public static final String ARG_CLASS = "-class";
    public static final String ARG_PARALLELISM = "-p";
    public static final String ARG_CONTAINERS = "-yn";
    public static final String ARG_QUEUE = "-yqu";
    public static final String ARG_JOB_MANAGER_MEMORY = "-yjm";
    public static final String ARG_TASK_MANAGER_MEMORY = "-ytm";
    public static final String ARG_SLOTS = "-ys";
    public static final String ARG_SAVEPOINTS = "-s";


    /**
     * With these defaults a bare builder always starts its command with 'flink run-application -t
     * yarn-application'; parallelism 1, containers 0 and slots 0 are the values for which their
     * flags are left out.
     */
    protected String submitCommand = "flink";
    protected String name;
    protected String master;
    protected String deployMode = "run-application";
    protected String target = "yarn-application";
    protected String mainClass = null;
    protected String appResource;
    protected int parallelism = 1;
    protected int containers = 0;
    protected String queue;
    protected int slots = 0;
    protected String jobManagerMemory;
    protected String taskManagerMemory;
    protected String fromSavepoint;
    /**
     * Extra -D entries kept in a HashMap, so a repeated key keeps only its last value and the
     * entries are written in no fixed order.
     */
    protected Map<String, String> confMap = new HashMap<String, String>();
    protected String jobArguments;

    public ExecCommandBuilder() {

    }

    public String getSubmitCommand() {
        return submitCommand;
    }

    public ExecCommandBuilder setSubmitCommand(String submitCommand) {
        this.submitCommand = submitCommand;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaster() {
        return this.master;
    }

    public ExecCommandBuilder setMaster(String master) {
        this.master = master;
        return this;
    }

    public String getDeployMode() {
        return this.deployMode;
    }

    public ExecCommandBuilder setDeployMode(String deployMode) {
        this.deployMode = deployMode;
        return this;
    }

    public String getMainClass() {
        return this.mainClass;
    }

    public ExecCommandBuilder setMainClass(String mainClass) {
        this.mainClass = mainClass;
        return this;
    }

    public String getAppResource() {
        return this.appResource;
    }

    public ExecCommandBuilder setAppResource(String appResource) {
        this.appResource = appResource;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getParallelism() {
        return parallelism;
    }

    public void setParallelism(int parallelism) {
        this.parallelism = parallelism;
    }

    public int getContainers() {
        return containers;
    }

    public void setContainers(int containers) {
        this.containers = containers;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public int getSlots() {
        return slots;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    public String getJobManagerMemory() {
        return jobManagerMemory;
    }

    public void setJobManagerMemory(String jobManagerMemory) {
        this.jobManagerMemory = jobManagerMemory;
    }

    public String getTaskManagerMemory() {
        return taskManagerMemory;
    }

    public void setTaskManagerMemory(String taskManagerMemory) {
        this.taskManagerMemory = taskManagerMemory;
    }

    public String getFromSavepoint() {
        return fromSavepoint;
    }

    public void setFromSavepoint(String fromSavepoint) {
        this.fromSavepoint = fromSavepoint;
    }

    /**
     * Offers the pair to setNamedConf first and stores it in confMap only when that returns false;
     * a null name fails inside the string switch with a NullPointerException.
     */
    public ExecCommandBuilder setConf(String name, String value) {
        if (setNamedConf(name, value)) {
            return this;
        }

        confMap.put(name, value);
        return this;
    }

    /**
     * Returns false for every name as written, so all pairs reach confMap; an override that
     * returns true for a name keeps that pair off the -D list.
     */
    protected boolean setNamedConf(String name, String value) {
        switch (name) {
            default:
                return false;
        }
    }

    public String getJobArguments() {
        return jobArguments;
    }

    public void setJobArguments(String jobArguments) {
        this.jobArguments = jobArguments;
    }

    public Map<String, String> getConfMap() {
        return confMap;
    }

    /**
     * Example with only name 't1', appResource 'a.jar' and parallelism 4 set: 'flink
     * run-application -t yarn-application -ynm t1 -p 4 a.jar'. Each helper ends its piece with a
     * space, and the final trim drops the one left over when no job arguments follow.
     */
    public String toExecCommand() {
        StringBuilder sbud = new StringBuilder();
        sbud.append(submitCommand).append(' ');
        sbud.append(deployMode).append(' ');
        sbud.append(ARG_TARGET).append(' ').append(target).append(' ');

        classArg(sbud).masterArg(sbud).nameArg(sbud);

        confArg(sbud);

        parallelismArg(sbud)
                .containersArg(sbud)
                .slotsArg(sbud)
                .queueArg(sbud)
                .jobManagerMemoryArg(sbud)
                .taskManagerMemoryArg(sbud)
                .fromSavePointArg(sbud);

        // The jar is written unconditionally and after every flag, so whatever jobArguments holds
        // lands after it.
        sbud.append(appResource).append(' ');

        jobArgumentsArg(sbud);
        return sbud.toString().trim();
    }

    protected ExecCommandBuilder classArg(StringBuilder sbud) {
        if (mainClass != null) {
            sbud.append(ARG_CLASS).append(' ').append(mainClass).append(' ');
        }
        return this;
    }

    protected ExecCommandBuilder masterArg(StringBuilder sbud) {
        if (master != null) {
            sbud.append(ARG_MASTER).append(' ').append(master).append(' ');
        }
        return this;
    }

    protected ExecCommandBuilder nameArg(StringBuilder sbud) {
        if (name != null) {
            sbud.append(ARG_NAME).append(' ').append(name).append(' ');
        }
        return this;
    }

    protected ExecCommandBuilder parallelismArg(StringBuilder sbud) {
        // 1 counts as the default and is never written; 0 or a negative value is written exactly
        // as given.
        if (parallelism != 1) {
            sbud.append(ARG_PARALLELISM).append(' ').append(parallelism).append(' ');
        }
        return this;
    }

    protected ExecCommandBuilder containersArg(StringBuilder sbud) {
        // Containers and slots are left out while 0, so setting either back to 0 removes its flag.
        if (containers != 0) {
            sbud.append(ARG_CONTAINERS).append(' ').append(containers).append(' ');
        }
        return this;
    }

    protected ExecCommandBuilder slotsArg(StringBuilder sbud) {
        if (slots != 0) {
            sbud.append(ARG_SLOTS).append(' ').append(slots).append(' ');
        }
        return this;
    }

    protected ExecCommandBuilder queueArg(StringBuilder sbud) {
        if (queue != null) {
            sbud.append(ARG_QUEUE).append(' ').append(queue).append(' ');
        }
        return this;
    }

    protected ExecCommandBuilder jobManagerMemoryArg(StringBuilder sbud) {
        if (jobManagerMemory != null) {
            sbud.append(ARG_JOB_MANAGER_MEMORY).append(' ').append(jobManagerMemory).append(' ');
        }
        return this;
    }

    protected ExecCommandBuilder taskManagerMemoryArg(StringBuilder sbud) {
        if (taskManagerMemory != null) {
            sbud.append(ARG_TASK_MANAGER_MEMORY).append(' ').append(taskManagerMemory).append(' ');
        }
        return this;
    }

    protected ExecCommandBuilder fromSavePointArg(StringBuilder sbud) {
        if (fromSavepoint != null) {
            sbud.append(ARG_SAVEPOINTS).append(' ').append(fromSavepoint).append(' ');
        }
        return this;
    }

    /**
     * Each entry becomes one token '-Dkey=value' followed by a space, with key and value inserted
     * verbatim.
     */
    protected ExecCommandBuilder confArg(StringBuilder sbud) {
        for (Map.Entry<String, String> entry : confMap.entrySet()) {
            sbud.append(String.format("-D%s=%s", entry.getKey(), entry.getValue()))
                    .append(' ');
        }
        return this;
    }

    /**
     * Written as one piece with no trailing space, so any spacing inside the string is kept as
     * given.
     */
    protected ExecCommandBuilder jobArgumentsArg(StringBuilder sbud) {
        if (jobArguments != null) {
            sbud.append(jobArguments);
        }
        return this;
    }
}
