// Stand-in for the maker's flow library: the description of a node of a process graph.
package org.gardavan.flowx.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;

public class FlowNodeMetadata implements Serializable {
    protected String id;

    protected String name;

    protected String alias;

    protected String className;

    protected int replica;

    protected GroupParameter parameters;

    protected List<FlowPortMetadata> inputPorts = new ArrayList<>();

    protected List<FlowPortMetadata> outputPorts = new ArrayList<>();

    protected List<FlowNodeMetadata> children = new ArrayList<>();

    /**
     * Each link is {from, to}, both "nodeId.portName".
     */
    protected List<String[]> links = new ArrayList<>();

    public FlowNodeMetadata(String id, String name, String alias, String className, int replica,
                            GroupParameter parameters) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.className = className;
        this.replica = replica;
        this.parameters = parameters;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getClassName() {
        return className;
    }

    public int getReplica() {
        return replica;
    }

    public GroupParameter getParameters() {
        return parameters;
    }

    public List<FlowPortMetadata> getInputPorts() {
        return inputPorts;
    }

    public List<FlowPortMetadata> getOutputPorts() {
        return outputPorts;
    }

    public List<FlowNodeMetadata> getChildren() {
        return children;
    }

    public List<String[]> getLinks() {
        return links;
    }

    public FlowPortMetadata getInputPort(String name) {
        for (FlowPortMetadata portMetadata : inputPorts) {
            if (portMetadata.getName().equals(name)) {
                return portMetadata;
            }
        }
        return null;
    }
}
