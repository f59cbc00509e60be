package org.gardavan.moz.op;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.moz.MozDataPointer;
import org.gardavan.moz.engine.EngineContext;
import org.gardavan.sengee.io.GeneralIOAction;
import org.junit.jupiter.api.Test;

class OperatorPortRulesTest {
    static FlowNodeMetadata node(String ports) throws Exception {
        return FlowMetadataUtils.loadFlowNodeMetadataFromString(
                "<node id='n1' alias='op' class='x'>" + ports + "</node>");
    }

    static String in(String type) {
        return "<inputPort name='in" + type.length() + "' flowDataType='" + type + "'/>";
    }

    static String out(String name, String type) {
        return "<outputPort name='" + name + "' flowDataType='" + type + "'/>";
    }

    @Test
    void inputOperatorTakesNoInputAndOneOutput() throws Exception {
        Input input = new Input(node(out("out", "/")), null, null);
        assertEquals("out", input.outputPort.getName());
        assertEquals("Operator 'op' should has no input port!", assertThrows(IllegalArgumentException.class,
                () -> new Input(node(in("/") + out("out", "/")), null, null)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> new Input(node(out("a", "/") + out("b", "/")), null, null));
    }

    @Test
    void readerAndWriterTakeOneInputAndOneOutput() throws Exception {
        Reader reader = new Reader(node(in("/") + out("out", "/")), null, null);
        assertNotNull(reader.inputPort);
        assertThrows(IllegalArgumentException.class, () -> new Reader(node(out("out", "/")), null, null));
        assertThrows(IllegalArgumentException.class, () -> new Writer(node(in("/") + in("/x")), null, null));
        assertEquals("Operator 'op' should has only 1 input port!", assertThrows(IllegalArgumentException.class,
                () -> new Writer(node(in("/") + in("/x") + out("out", "/")), null, null)).getMessage());
    }

    @Test
    void outputOperatorTakesOneDataInputAndAnOptionalResourceInput() throws Exception {
        Output output = new Output(node(in("/") + in("/res")), null, null);
        assertEquals("/res", output.resPort.getFlowDataType());
        assertEquals("/", output.inputPort.getFlowDataType());
        assertThrows(IllegalArgumentException.class, () -> new Output(node(in("/") + in("/x")), null, null));
        assertThrows(IllegalArgumentException.class, () -> new Output(node(in("/") + out("out", "/")), null, null));
    }

    @Test
    void moreThanOnePazoOutputIsRefused() throws Exception {
        assertEquals("Operator 'op' has more than 1 pazOut port!", assertThrows(IllegalArgumentException.class,
                () -> new Reader(node(in("/") + out("a", "/pazo") + out("b", "/pazo")), null, null)).getMessage());
    }

    @Test
    void unconnectedStreamReaderReadsItsOwnEntryAndReportsIt() throws Exception {
        List<Object[]> reports = new ArrayList<>();
        EngineContext engineContext = (EngineContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { EngineContext.class }, (proxy, method, args) -> {
                    if (method.getName().equals("reportIOAction")) {
                        reports.add(args);
                    }
                    return method.getName().equals("getTaskId") ? "t1" : null;
                });
        StreamReader reader = new StreamReader(node(in("/") + out("out", "/")), null, engineContext);
        reader.operatorExecute();
        assertEquals(1, reports.size());
        assertSame(reader, reports.get(0)[0]);
        GeneralIOAction ioAction = (GeneralIOAction) reports.get(0)[1];
        assertEquals("/data/a.txt", ioAction.getIoEntity().getLocation());
        assertEquals("t1", ioAction.getProcessTaskId());
        assertEquals("a.txt", reader.entries.get(0).getStreamName());
    }

    static class Input extends BaseInputOperator {
        Input(FlowNodeMetadata metadata, FlowNode parent, EngineContext engineContext) {
            super(metadata, parent, engineContext);
        }

        protected void operatorExecute() {
        }

        protected void presetAttributes(GroupParameter parameters) {
        }

        protected void operatorInitialize(Map<FlowPort, RowSet> resMap) {
        }
    }

    static class Reader extends BaseReaderOperator {
        Reader(FlowNodeMetadata metadata, FlowNode parent, EngineContext engineContext) {
            super(metadata, parent, engineContext);
        }

        protected MozDataPointer readIn(MozDataPointer mozDataPointer) {
            return mozDataPointer;
        }

        protected void presetAttributes(GroupParameter parameters) {
        }

        protected void operatorInitialize(Map<FlowPort, RowSet> resMap) {
        }
    }

    static class StreamReader extends BaseStreamReaderOperator {
        List<MozInputStreamEntry> entries;

        StreamReader(FlowNodeMetadata metadata, FlowNode parent, EngineContext engineContext) {
            super(metadata, parent, engineContext);
        }

        protected MozInputStreamEntry getInputStreamEntry() {
            MozInputStreamEntry entry = new MozInputStreamEntry("a.txt");
            entry.setOriginalPath("/data/a.txt");
            return entry;
        }

        protected MozInputStreamEntry trans2InputStreamEntry(Object[] row, Map<String, Object> dataContext) {
            return null;
        }

        protected MozDataPointer read(List<MozInputStreamEntry> inputStreamEntries) {
            entries = inputStreamEntries;
            return new MozDataPointer(new GeneralColumnSetMetadata("/"), inputStreamEntries);
        }

        protected MozDataPointer readStream(DataStream dataStream) {
            return null;
        }

        protected String getEntityType() {
            return "text";
        }

        protected void presetAttributes(GroupParameter parameters) {
        }

        protected void operatorInitialize(Map<FlowPort, RowSet> resMap) {
        }
    }

    static class Writer extends BaseWriterOperator {
        Writer(FlowNodeMetadata metadata, FlowNode parent, EngineContext engineContext) {
            super(metadata, parent, engineContext);
        }

        protected MozDataPointer writeOut(MozDataPointer mozDataPointer) {
            return mozDataPointer;
        }

        protected String getEntityType() {
            return "text";
        }

        protected void presetAttributes(GroupParameter parameters) {
        }

        protected void operatorInitialize(Map<FlowPort, RowSet> resMap) {
        }
    }

    static class Output extends BaseOutputOperator {
        Output(FlowNodeMetadata metadata, FlowNode parent, EngineContext engineContext) {
            super(metadata, parent, engineContext);
        }

        protected void outputData(MozDataPointer mozDataPointer) {
        }

        protected void presetAttributes(GroupParameter parameters) {
        }

        protected void operatorInitialize(Map<FlowPort, RowSet> resMap) {
        }
    }
}
