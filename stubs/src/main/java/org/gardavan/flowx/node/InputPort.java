// Stand-in for the maker's flow library: an input port queues the values written to it.
package org.gardavan.flowx.node;

import org.gardavan.flowx.metadata.FlowPortMetadata;

public class InputPort<T> extends FlowPort<T> {
    public InputPort(FlowPortMetadata portMetadata, FlowNode owner) {
        super(portMetadata, owner);
    }
}
