/*
 * Input stream entry that adds two mutable fields to the inherited stream data: the id of the
 * operator the entry came from, and the original path. Stream readers pass both when reporting an
 * input IO action. Both fields stay null until their setters are called.
 */
package org.gardavan.moz.op;

import org.gardavan.sengee.opa.InputStreamEntry;
import org.gardavan.sengee.opa.StreamEntry;

public class MozInputStreamEntry extends InputStreamEntry
{
    protected String fromOpId;
    protected String originalPath;

    public MozInputStreamEntry(String streamName)
    {
        super(streamName);
    }

    public MozInputStreamEntry(StreamEntry streamEntry)
    {
        super(streamEntry);
    }

    public String getFromOpId()
    {
        return fromOpId;
    }

    public void setFromOpId(String fromOpId)
    {
        this.fromOpId = fromOpId;
    }

    public String getOriginalPath()
    {
        return originalPath;
    }

    public void setOriginalPath(String originalPath)
    {
        this.originalPath = originalPath;
    }

}
