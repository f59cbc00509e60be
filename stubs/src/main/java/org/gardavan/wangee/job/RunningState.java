// Stand-in for the maker's job library: the state of a running or ended job.
package org.gardavan.wangee.job;

public enum RunningState {
    RUNNING,
    FINISHED,
    FAILURE,
    TERMINATED,
    TIMEOUT
}
