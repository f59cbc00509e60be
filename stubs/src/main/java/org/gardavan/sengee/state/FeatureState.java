// Stand-in for the maker's engine library: one named, typed measurement.
package org.gardavan.sengee.state;

import org.gardavan.base.types.DataType;

public interface FeatureState {
    String getName();

    DataType getType();

    Object getValue();
}
