// Stand-in for the maker's flow library: reads a process graph from its XML.
package org.gardavan.flowx.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.util.xml.XmlAccessException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public abstract class FlowMetadataUtils {
    /**
     * The root element is a node: id, alias, name, class and replica attributes; parameter, group,
     * inputPort, outputPort, node and link elements inside.
     */
    public static FlowNodeMetadata loadFlowNodeMetadataFromString(String graph)
            throws XmlAccessException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(graph))).getDocumentElement();
        } catch (Exception e) {
            throw new XmlAccessException("Parse process graph failed!", e);
        }
        return readNode(root);
    }

    protected static FlowNodeMetadata readNode(Element element) throws XmlAccessException {
        String id = element.getAttribute("id");
        String className = element.getAttribute("class");
        if (!element.getTagName().equals("node") || id.isEmpty() || className.isEmpty()) {
            throw new XmlAccessException(String.format(
                    "Element '%s' is no node with an id and a class!", element.getTagName()));
        }
        String alias = element.hasAttribute("alias") ? element.getAttribute("alias") : id;
        String name = element.hasAttribute("name") ? element.getAttribute("name") : alias;
        String replica = element.getAttribute("replica");
        GroupParameter parameters = new GroupParameter(null, false);
        FlowNodeMetadata metadata = new FlowNodeMetadata(id, name, alias, className,
                replica.isEmpty() ? 0 : Integer.parseInt(replica), parameters);
        readParameters(element, parameters);
        for (Element child : childElements(element)) {
            switch (child.getTagName()) {
                case "inputPort":
                    metadata.getInputPorts().add(readPort(child));
                    break;
                case "outputPort":
                    metadata.getOutputPorts().add(readPort(child));
                    break;
                case "node":
                    metadata.getChildren().add(readNode(child));
                    break;
                case "link":
                    metadata.getLinks().add(new String[] { child.getAttribute("from"),
                            child.getAttribute("to") });
                    break;
                default:
            }
        }
        return metadata;
    }

    protected static void readParameters(Element element, GroupParameter groupParameter) {
        for (Element child : childElements(element)) {
            if (child.getTagName().equals("parameter")) {
                groupParameter.getParameters().put(child.getAttribute("name"),
                        child.getAttribute("value"));
            } else if (child.getTagName().equals("group")) {
                GroupParameter group = new GroupParameter(child.getAttribute("name"),
                        Boolean.parseBoolean(child.getAttribute("tab")));
                readParameters(child, group);
                groupParameter.getGroups().add(group);
            }
        }
    }

    protected static FlowPortMetadata readPort(Element element) {
        String name = element.getAttribute("name");
        return new FlowPortMetadata(name,
                element.hasAttribute("alias") ? element.getAttribute("alias") : name,
                element.getAttribute("flowDataType"));
    }

    protected static Iterable<Element> childElements(Element element) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }

    /**
     * Finds the node of the id at any depth under root, root included; null when there is none.
     */
    public static FlowNodeMetadata findFlowNodeMetadata(FlowNodeMetadata root, String id) {
        if (root.getId().equals(id)) {
            return root;
        }
        for (FlowNodeMetadata child : root.getChildren()) {
            FlowNodeMetadata found = findFlowNodeMetadata(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
