package org.gardavan.moz.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.moz.util.OperatorHelper;
import org.gardavan.sengee.engine.ProcessEngineListener;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.op.PortTracker;
import org.gardavan.wangee.job.RunningState;
import org.junit.jupiter.api.Test;

class OperatorTrackerReportTest {
    static FlinkVerticleTracker vertex(String name, Map<String, Object> metrics) {
        FlinkVerticleTracker vertex = new FlinkVerticleTracker();
        vertex.setName(name);
        vertex.setStatus("FINISHED");
        vertex.setDuration(7);
        vertex.setMetrics(metrics);
        return vertex;
    }

    @Test
    void namedVerticesBecomeOperatorTrackersWithPortCountsOrFeatureStates() throws Exception {
        List<OperatorTracker> trackers = new ArrayList<>();
        MozEngine engine = new MozEngine();
        engine.processGraphGeer = new ProcessGraphGeer();
        engine.processGraphGeer.setTaskId("t1");
        engine.flowNodeMetadata = FlowMetadataUtils.loadFlowNodeMetadataFromString(
                Files.readString(Paths.get("../examples/batch/mozGraph.xml")));
        engine.setProcessEngineListener(new ProcessEngineListener() {
            public void onTrackUrl(String taskId, String trackUrl) {
            }

            public void onOperatorFinished(OperatorTracker operatorTracker) {
                trackers.add(operatorTracker);
            }

            public void onProcessFinished(GeerResult geerResult) {
            }
        });
        Map<String, Object> metrics = new HashMap<>();
        metrics.put("write-records", 5.0);
        metrics.put("write-bytes", 60.0);
        metrics.put("read-records", 0.0);
        metrics.put("read-bytes", 0.0);
        metrics.put("write-records-complete", true);

        engine.reportVerticleTrackers(Arrays.asList(
                vertex("CHAIN DataSource (" + OperatorHelper.buildOperatorName("g1", new String[] { "outport" }, "p1")
                        + ") -> Map (Map at x)", metrics),
                vertex("DataSink (collect())", metrics),
                vertex("CHAIN Source (c1| | ) -> Map", metrics)));

        assertEquals(2, trackers.size());
        OperatorTracker generator = trackers.get(0);
        assertEquals("g1", generator.getOperatorId());
        assertEquals("generator", generator.getOperatorAlias());
        assertEquals(RunningState.FINISHED, generator.getState());
        PortTracker outport = generator.getPortTrackers().get(0);
        assertEquals("outport", outport.getPortName());
        assertEquals(5, outport.getProcessedCount());
        assertEquals(60.0, outport.getFeatureStates().get(0).getValue());
        OperatorTracker console = trackers.get(1);
        assertEquals("console", console.getOperatorAlias());
        assertEquals(4, console.getFeatureStates().size());
    }
}
