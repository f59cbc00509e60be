/*
 * Reader base that turns its input into stream entries and reads them through subclass hooks. When
 * the input port has incoming connections, a ROWSET pointer becomes one entry per row and goes to
 * read, while a DATASTREAM pointer goes to readStream. With no connections, the single entry from
 * getInputStreamEntry is read instead. The result is written to the output port unconditionally,
 * then each entry is reported as an input IO action. readIn returns null here because this class
 * replaces the parent's execute path entirely.
 */
package org.gardavan.moz.op;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.moz.MozDataPointer;
import org.gardavan.moz.MozDataPointerType;
import org.gardavan.moz.engine.EngineContext;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;

public abstract class BaseStreamReaderOperator extends BaseReaderOperator
{
    public BaseStreamReaderOperator(FlowNodeMetadata operatorMetadata,
            FlowNode parent, EngineContext engineContext)
    {
        super(operatorMetadata, parent, engineContext);
    }

    protected abstract MozInputStreamEntry getInputStreamEntry();

    /**
     * Rows are converted in index order, each through trans2InputStreamEntry with the same
     * dataContext map. An empty RowSet yields an empty list, so read receives no entries.
     */
    protected List<MozInputStreamEntry> trans2InputStreams(
            RowSet rowSet, Map<String, Object> dataContext)
    {
        List<MozInputStreamEntry> inputStreamEntries = new LinkedList<MozInputStreamEntry>();
        for (int i = 0; i < rowSet.getRowsCount(); i++) {
            inputStreamEntries
                    .add(trans2InputStreamEntry(rowSet.getRow(i), dataContext));
        }
        return inputStreamEntries;
    }

    protected abstract MozInputStreamEntry trans2InputStreamEntry(
            Object[] row, Map<String, Object> dataContext);

    protected abstract MozDataPointer read(List<MozInputStreamEntry> inputStreamEntries);

    protected abstract MozDataPointer readStream(DataStream dataStream);

    @Override
    protected void operatorExecute()
    {
        MozDataPointer mozDataPointer = null;
        List<MozInputStreamEntry> inputStreamEntries = null;
        //如果有输入则进入针对输入
        if (inputPort.getFromConnections().size() > 0) {
            mozDataPointer = readData(inputPort);
            // Any pointer type other than ROWSET or DATASTREAM throws
            // UnsupportedOperationException before anything is written.
            if (mozDataPointer.getPointerType() == MozDataPointerType.ROWSET) {
                inputStreamEntries = trans2InputStreams(
                        mozDataPointer.getRowSet(),
                        mozDataPointer.getDataContext());
                mozDataPointer = read(inputStreamEntries);
            } else if (mozDataPointer
                    .getPointerType() == MozDataPointerType.DATASTREAM) {
                // On this path inputStreamEntries stays null, so reportIOActions reports nothing
                // for stream input.
                mozDataPointer = readStream(mozDataPointer.getDataStream());
            } else {
                throw new UnsupportedOperationException("");
            }
        } else {
            // Without upstream connections the operator reads its own configured source as a
            // one-element list.
            MozInputStreamEntry inputStreamEntry = getInputStreamEntry();
            inputStreamEntries = new LinkedList<MozInputStreamEntry>();
            inputStreamEntries.add(inputStreamEntry);
            mozDataPointer = read(inputStreamEntries);
        }
        outputPort.write(mozDataPointer);
        // Reporting runs after the output is written; any Throwable it raises, Errors included, is
        // printed and swallowed, so a reporting failure never fails the operator.
        try {
            reportIOActions(inputStreamEntries);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected MozDataPointer readIn(MozDataPointer mozDataPointer)
    {
        return null;
    }

    protected void reportIOActions(List<MozInputStreamEntry> inputStreamEntries)
    {
        if (inputStreamEntries == null) {
            return;
        }
        for (MozInputStreamEntry inputStreamEntry : inputStreamEntries) {
            reportIOAction(inputStreamEntry.getFromOpId(), getEntityType(),
                    inputStreamEntry);
        }
    }

    protected abstract String getEntityType();

    /**
     * Entries with no stream name are skipped. Others are reported as FILE input under the entry's
     * original path, with null, -1 and -1L for the remaining arguments.
     */
    protected void reportIOAction(String fromOpId, String entityType,
            MozInputStreamEntry streamEntry)
    {
        if (streamEntry.getStreamName() == null) {
            return;
        }
        super.reportIOAction(fromOpId, IOType.INPUT, MediaType.FILE, entityType,
                streamEntry.getOriginalPath(), null, -1, -1L);
    }
}
