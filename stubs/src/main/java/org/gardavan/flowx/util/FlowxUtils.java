// Stand-in for the maker's flow library: orders the child nodes of a container.
package org.gardavan.flowx.util;

import java.util.ArrayList;
import java.util.List;

import org.gardavan.flowx.node.FlowNode;

public abstract class FlowxUtils {
    /**
     * The children that feed no other child.
     */
    public static List<FlowNode> findEndNodes(FlowNode container) {
        List<FlowNode> endNodes = new ArrayList<>(container.getChildren());
        for (FlowNode child : container.getChildren()) {
            endNodes.removeAll(child.getFrom());
        }
        return endNodes;
    }

    /**
     * All children, each after the children that feed it.
     */
    public static List<FlowNode> queueFlowNodes(FlowNode container) {
        List<FlowNode> queue = new ArrayList<>();
        for (FlowNode child : container.getChildren()) {
            queue(child, container, queue);
        }
        return queue;
    }

    protected static void queue(FlowNode node, FlowNode container, List<FlowNode> queue) {
        if (queue.contains(node) || !container.getChildren().contains(node)) {
            return;
        }
        for (FlowNode from : node.getFrom()) {
            queue(from, container, queue);
        }
        queue.add(node);
    }
}
