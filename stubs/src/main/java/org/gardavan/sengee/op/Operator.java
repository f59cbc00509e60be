// Stand-in for the maker's engine library: an operator is a node of a process graph.
package org.gardavan.sengee.op;

import org.gardavan.flowx.node.FlowNode;

public interface Operator extends FlowNode {
    Object operate();
}
