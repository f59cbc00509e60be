// Stand-in for the maker's flow library: a node made from its metadata, with its ports, its
// child nodes and the links between them.
package org.gardavan.flowx.node;

import java.util.ArrayList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.util.FlowNodeBuilder;

public abstract class AbstractFlowNode<T> implements FlowNode {
    protected FlowNodeMetadata flowNodeMetadata;

    protected String id;

    protected String name;

    protected String alias;

    protected FlowNode parent;

    protected FlowContext flowContext;

    protected GroupParameter parameters;

    protected List<InputPort<T>> inputPorts = new ArrayList<>();

    protected List<OutputPort<T>> outputPorts = new ArrayList<>();

    protected List<FlowNode> children = new ArrayList<>();

    protected boolean initialized = false;

    public AbstractFlowNode(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
                            FlowContext flowContext) {
        this.flowNodeMetadata = flowNodeMetadata;
        this.id = flowNodeMetadata.getId();
        this.name = flowNodeMetadata.getName();
        this.alias = flowNodeMetadata.getAlias();
        this.parent = parent;
        this.flowContext = flowContext;
        this.parameters = flowNodeMetadata.getParameters();
        for (FlowPortMetadata portMetadata : flowNodeMetadata.getInputPorts()) {
            inputPorts.add((InputPort<T>) createInputPort(portMetadata));
        }
        for (FlowPortMetadata portMetadata : flowNodeMetadata.getOutputPorts()) {
            outputPorts.add((OutputPort<T>) createOutputPort(portMetadata));
        }
        FlowNodeBuilder flowNodeBuilder = new FlowNodeBuilder();
        Class<?>[] parameterTypes = { FlowNodeMetadata.class, FlowNode.class,
                flowContext == null ? FlowContext.class : flowContext.getClass() };
        for (FlowNodeMetadata childMetadata : flowNodeMetadata.getChildren()) {
            try {
                children.add(flowNodeBuilder.buildFlowNode(parameterTypes,
                        new Object[] { childMetadata, this, flowContext }));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(String.format("Build node '%s' failed!",
                        childMetadata.getId()), e);
            }
        }
        for (String[] link : flowNodeMetadata.getLinks()) {
            findPort(link[0]).connect(findPort(link[1]));
        }
    }

    protected FlowPort createInputPort(FlowPortMetadata portMetadata) {
        return new InputPort<T>(portMetadata, this);
    }

    protected FlowPort createOutputPort(FlowPortMetadata portMetadata) {
        return new OutputPort<T>(portMetadata, this);
    }

    /**
     * "nodeId.portName", where the node is this one or one of its children.
     */
    protected FlowPort findPort(String path) {
        int index = path.lastIndexOf('.');
        String nodeId = path.substring(0, index);
        String portName = path.substring(index + 1);
        AbstractFlowNode<?> node = null;
        if (nodeId.equals(id)) {
            node = this;
        }
        for (FlowNode child : children) {
            if (child.getId().equals(nodeId)) {
                node = (AbstractFlowNode<?>) child;
            }
        }
        if (node != null) {
            List<FlowPort> ports = new ArrayList<>(node.inputPorts);
            ports.addAll(node.outputPorts);
            for (FlowPort port : ports) {
                if (port.getName().equals(portName)) {
                    return port;
                }
            }
        }
        throw new IllegalArgumentException(String.format("Node '%s' has no port '%s'!", id, path));
    }

    public String getId() {
        return id;
    }

    public List<FlowNode> getChildren() {
        return children;
    }

    public List<FlowNode> getFrom() {
        List<FlowNode> from = new ArrayList<>();
        for (InputPort<T> inputPort : inputPorts) {
            for (FlowPort<T> fromPort : inputPort.getFromConnections()) {
                FlowNode owner = fromPort.getOwner();
                if (owner != parent && owner != this && !from.contains(owner)) {
                    from.add(owner);
                }
            }
        }
        return from;
    }

    /**
     * Runs once, however often it is called.
     */
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        innerInitialize();
        initializeChildren();
        afterPortsInitialized();
    }

    public void destroy() {
        destroyChildren();
        innerDestroy();
    }

    protected void initializeChildren() {
        for (FlowNode child : children) {
            child.initialize();
        }
    }

    protected void destroyChildren() {
        for (FlowNode child : children) {
            child.destroy();
        }
    }

    protected abstract void innerInitialize();

    protected abstract void afterPortsInitialized();

    protected abstract void innerDestroy();
}
