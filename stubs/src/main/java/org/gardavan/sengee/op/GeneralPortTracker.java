// Stand-in for the maker's engine library: a plain PortTracker bean.
package org.gardavan.sengee.op;

import java.util.ArrayList;
import java.util.List;

import org.gardavan.sengee.state.FeatureState;

public class GeneralPortTracker implements PortTracker {
    private final String portName;
    private long processedCount;
    private final List<FeatureState> featureStates = new ArrayList<>();

    public GeneralPortTracker(String portName) {
        this.portName = portName;
    }

    @Override
    public String getPortName() {
        return portName;
    }

    @Override
    public long getProcessedCount() {
        return processedCount;
    }

    public void setProcessedCount(long processedCount) {
        this.processedCount = processedCount;
    }

    @Override
    public List<FeatureState> getFeatureStates() {
        return featureStates;
    }
}
