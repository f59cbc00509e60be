// Stand-in for the maker's engine library: a named stream an operator reads.
package org.gardavan.sengee.opa;

public class InputStreamEntry extends StreamEntry {
    public InputStreamEntry(String streamName) {
        super(streamName);
    }

    public InputStreamEntry(StreamEntry streamEntry) {
        super(streamEntry.getStreamName());
    }
}
