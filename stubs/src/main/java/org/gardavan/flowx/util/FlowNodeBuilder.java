// Stand-in for the maker's flow library: creates the node of a graph's metadata by its class.
package org.gardavan.flowx.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;

public class FlowNodeBuilder {
    /**
     * parameters[0] is the node's FlowNodeMetadata; its class is loaded through the context class
     * loader and made with the public constructor that takes the given parameter types.
     */
    public FlowNode buildFlowNode(Class<?>[] parameterTypes, Object[] parameters)
            throws ReflectiveOperationException {
        FlowNodeMetadata metadata = (FlowNodeMetadata) parameters[0];
        Class<?> clazz = Class.forName(metadata.getClassName(), true,
                Thread.currentThread().getContextClassLoader());
        for (Constructor<?> constructor : clazz.getConstructors()) {
            if (accepts(constructor.getParameterTypes(), parameterTypes)) {
                try {
                    return (FlowNode) constructor.newInstance(parameters);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw e;
                }
            }
        }
        throw new NoSuchMethodException(String.format("Class '%s' has no node constructor!",
                clazz.getName()));
    }

    protected boolean accepts(Class<?>[] declaredTypes, Class<?>[] parameterTypes) {
        if (declaredTypes.length != parameterTypes.length) {
            return false;
        }
        for (int i = 0; i < declaredTypes.length; i++) {
            if (!declaredTypes[i].isAssignableFrom(parameterTypes[i])) {
                return false;
            }
        }
        return true;
    }
}
