// Stand-in for the maker's engine library: a named stream an operator reads or writes.
package org.gardavan.sengee.opa;

public class StreamEntry {
    protected String streamName;

    public StreamEntry(String streamName) {
        this.streamName = streamName;
    }

    public String getStreamName() {
        return streamName;
    }
}
