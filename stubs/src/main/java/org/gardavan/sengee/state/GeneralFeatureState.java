// Stand-in for the maker's engine library: a plain FeatureState bean.
package org.gardavan.sengee.state;

import org.gardavan.base.types.DataType;

public class GeneralFeatureState implements FeatureState {
    private final String name;
    private final DataType type;
    private Object value;

    public GeneralFeatureState(String name, DataType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
