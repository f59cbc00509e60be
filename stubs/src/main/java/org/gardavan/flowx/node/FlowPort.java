// Stand-in for the maker's flow library: a port of a node; the values written to it queue up
// until read.
package org.gardavan.flowx.node;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.flowx.metadata.FlowPortMetadata;

public abstract class FlowPort<T> {
    protected FlowPortMetadata portMetadata;

    protected FlowNode owner;

    protected List<FlowPort<T>> fromConnections = new ArrayList<>();

    protected List<FlowPort<T>> toConnections = new ArrayList<>();

    protected LinkedList<T> values = new LinkedList<>();

    public FlowPort(FlowPortMetadata portMetadata, FlowNode owner) {
        this.portMetadata = portMetadata;
        this.owner = owner;
    }

    public String getName() {
        return portMetadata.getName();
    }

    public String getAlias() {
        return portMetadata.getAlias();
    }

    public String getFlowDataType() {
        return portMetadata.getFlowDataType();
    }

    public FlowNode getOwner() {
        return owner;
    }

    public void connect(FlowPort<T> to) {
        toConnections.add(to);
        to.fromConnections.add(this);
    }

    public List<FlowPort<T>> getFromConnections() {
        return fromConnections;
    }

    public boolean hasFromConnections() {
        return !fromConnections.isEmpty();
    }

    public boolean hasToConnections() {
        return !toConnections.isEmpty();
    }

    public void write(T value) {
        values.add(value);
    }

    public boolean isReady() {
        return !values.isEmpty();
    }

    public T read() {
        return values.poll();
    }
}
