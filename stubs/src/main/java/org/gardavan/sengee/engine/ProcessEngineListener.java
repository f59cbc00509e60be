// Stand-in for the maker's engine library: receives an engine's progress and its end.
package org.gardavan.sengee.engine;

import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.op.OperatorTracker;

public interface ProcessEngineListener {
    void onTrackUrl(String taskId, String trackUrl);

    void onOperatorFinished(OperatorTracker operatorTracker);

    void onProcessFinished(GeerResult geerResult);
}
