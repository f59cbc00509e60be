// Stand-in for the maker's flow library: the context that the nodes of a graph share.
package org.gardavan.flowx.node;

public class GeneralFlowContext implements FlowContext {
}
