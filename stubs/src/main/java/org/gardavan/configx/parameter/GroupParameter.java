// Stand-in for the maker's configuration library: named parameters and nested groups of them.
package org.gardavan.configx.parameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupParameter implements Serializable {
    protected String name;

    /**
     * A tab group only arranges parameters on a page; its parameters belong to its parent.
     */
    protected boolean tab;

    protected Map<String, String> parameters = new LinkedHashMap<>();

    protected List<GroupParameter> groups = new ArrayList<>();

    public GroupParameter(String name, boolean tab) {
        this.name = name;
        this.tab = tab;
    }

    public boolean isTab() {
        return tab;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public List<GroupParameter> getGroups() {
        return groups;
    }

    public String getParameterValue(String name, String defaultValue) {
        String value = parameters.get(name);
        return value == null ? defaultValue : value;
    }

    public int getParameterValueAsInt(String name, int defaultValue) {
        String value = parameters.get(name);
        return value == null || value.isBlank() ? defaultValue : Integer.parseInt(value.trim());
    }
}
