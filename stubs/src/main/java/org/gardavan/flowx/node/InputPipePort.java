// Stand-in for the maker's flow library: a container's input port passes its values on to the
// inner ports linked from it.
package org.gardavan.flowx.node;

import org.gardavan.flowx.metadata.FlowPortMetadata;

public class InputPipePort<T> extends InputPort<T> {
    public InputPipePort(FlowPortMetadata portMetadata, FlowNode owner) {
        super(portMetadata, owner);
    }

    @Override
    public void write(T value) {
        if (!hasToConnections()) {
            super.write(value);
        }
        for (FlowPort<T> to : toConnections) {
            to.write(value);
        }
    }
}
