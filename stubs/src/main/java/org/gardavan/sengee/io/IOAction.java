// Stand-in for the maker's engine library: one read or write an operator reports.
package org.gardavan.sengee.io;

public interface IOAction {
    IOType getIoType();

    IOEntity getIoEntity();

    String getOperatorId();

    String getOperatorName();

    String getFromOperatorId();

    String getProcessGraphId();

    String getProcessJobId();

    String getProcessTaskId();

    long getSize();

    int getCount();
}
