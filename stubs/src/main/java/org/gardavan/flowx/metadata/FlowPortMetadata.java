// Stand-in for the maker's flow library: the description of a node's port in a process graph.
package org.gardavan.flowx.metadata;

import java.io.Serializable;

public class FlowPortMetadata implements Serializable {
    protected String name;

    protected String alias;

    protected String flowDataType;

    public FlowPortMetadata(String name, String alias, String flowDataType) {
        this.name = name;
        this.alias = alias;
        this.flowDataType = flowDataType;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getFlowDataType() {
        return flowDataType;
    }
}
