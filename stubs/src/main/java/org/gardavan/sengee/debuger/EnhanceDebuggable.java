// Stand-in for the maker's engine library: debugging controls of an engine.
package org.gardavan.sengee.debuger;

import java.util.List;
import java.util.Set;

import org.gardavan.brackets.ds.DataPage;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.sengee.state.FeatureState;

public interface EnhanceDebuggable {
    boolean addBreakpoint(Breakpoint breakpoint);

    int addBreakpoints(Set<Breakpoint> breakpoints);

    boolean removeBreakpoint(Breakpoint breakpoint);

    void removeAllBreakpoints();

    void resume(Breakpoint breakpoint);

    void resumeAll();

    boolean isBreaked();

    List<Breakpoint> getBreakedpoints();

    List<Breakpoint> getAllBreakpoints();

    RowSet getDataByBreakpoint(Breakpoint breakpoint);

    RowSet getDataByBreakpoint(Breakpoint breakpoint, DataPage dataPage);

    boolean addCachepoint(Cachepoint cachepoint);

    int addCachepoints(Set<Cachepoint> cachepoints);

    boolean removeCachepoint(Cachepoint cachepoint);

    List<Cachepoint> getAllCachepoints();

    Set<FeatureState> getFeatureStatesByBreakpoint(Breakpoint breakpoint);

    void setDebugListener(DebugListener debugListener);
}
