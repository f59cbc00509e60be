// Stand-in for the maker's engine library: the outcome of one engine task.
package org.gardavan.sengee.geer;

import java.util.Date;

import org.gardavan.wangee.job.RunningState;

public interface GeerResult {
    String getTaskId();

    RunningState getRunningState();

    String getErrorMessage();

    byte[] getLog();

    String getCfkApplicationId();

    Date getEndTime();
}
