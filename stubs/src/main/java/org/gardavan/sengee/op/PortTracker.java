// Stand-in for the maker's engine library: the progress of one port of an operator.
package org.gardavan.sengee.op;

import java.util.List;

import org.gardavan.sengee.state.FeatureState;

public interface PortTracker {
    String getPortName();

    long getProcessedCount();

    List<FeatureState> getFeatureStates();
}
