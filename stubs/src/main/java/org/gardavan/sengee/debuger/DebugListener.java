// Stand-in for the maker's engine library: receives a debugged engine's log and track URL.
package org.gardavan.sengee.debuger;

public interface DebugListener {
    void onLog(byte[] log);

    void onTrackUrl(String trackUrl);
}
