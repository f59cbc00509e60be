// Stand-in for the maker's flow library: a node of a process graph.
package org.gardavan.flowx.node;

import java.util.List;

public interface FlowNode {
    String getId();

    List<FlowNode> getChildren();

    /**
     * The sibling nodes wired into this one's input ports.
     */
    List<FlowNode> getFrom();

    void initialize();

    void destroy();
}
