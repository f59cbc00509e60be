// Stand-in for the maker's engine library: parameter helpers of the operators.
package org.gardavan.sengee.util;

import java.util.ArrayList;

import org.gardavan.configx.parameter.GroupParameter;

public abstract class OpParameterHelper {
    /**
     * Lifts the parameters and groups of every tab group, at any depth, into its parent and drops
     * the tab group.
     */
    public static void stripOffTabParameter(GroupParameter groupParameter) {
        for (GroupParameter group : new ArrayList<>(groupParameter.getGroups())) {
            stripOffTabParameter(group);
            if (group.isTab()) {
                groupParameter.getGroups().remove(group);
                groupParameter.getParameters().putAll(group.getParameters());
                groupParameter.getGroups().addAll(group.getGroups());
            }
        }
    }
}
