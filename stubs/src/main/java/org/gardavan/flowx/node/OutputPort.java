// Stand-in for the maker's flow library: an output port hands each value to every connected port.
package org.gardavan.flowx.node;

import org.gardavan.flowx.metadata.FlowPortMetadata;

public class OutputPort<T> extends FlowPort<T> {
    public OutputPort(FlowPortMetadata portMetadata, FlowNode owner) {
        super(portMetadata, owner);
    }

    @Override
    public void write(T value) {
        for (FlowPort<T> to : toConnections) {
            to.write(value);
        }
    }
}
