/*
 * Tests how MozRunningEngine builds its Flink environments from properties without running any
 * graph. environment() subclasses the engine with an empty buildOperators and an empty graph
 * string, so only the property checks and environment setup run. properties() supplies the running
 * mode and the three task identifiers the constructor requires. The tests then read execEnv or
 * streamEnv to check the restart strategy, the state backend and checkpointing.
 */
package org.gardavan.moz.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import org.apache.flink.api.common.restartstrategy.RestartStrategies;
import org.apache.flink.runtime.state.filesystem.FsStateBackend;
import org.apache.flink.runtime.state.memory.MemoryStateBackend;
import org.apache.flink.streaming.api.CheckpointingMode;
import org.gardavan.flowx.util.FlowNodeBuilder;
import org.gardavan.moz.exception.MozException;
import org.gardavan.sengee.service.LocalServiceFinder;
import org.junit.jupiter.api.Test;

class MozRunningEngineTest {
    /**
     * An engine whose environment is made from the properties, with no graph to run.
     */
    static MozRunningEngine environment(Properties properties) throws MozException {
        // buildOperators is overridden to do nothing, so the empty graph string is never turned
        // into operators.
        return new MozRunningEngine(properties, new FlowNodeBuilder(), new LocalServiceFinder(), "") {
            @Override
            protected void buildOperators() {
            }
        };
    }

    static Properties properties(String runningMode) {
        Properties properties = new Properties();
        // Passing null leaves the mode out, which the missing-mode test uses.
        if (runningMode != null) {
            properties.setProperty("moz.d.runningMode", runningMode);
        }
        properties.setProperty("moz.r.taskId", "t1");
        properties.setProperty("moz.r.jobId", "j1");
        properties.setProperty("moz.r.processGraphId", "g1");
        return properties;
    }

    @Test
    void runningModeAndTaskIdentifiersAreRequired() {
        assertEquals("There is no running mode property!", assertThrows(IllegalArgumentException.class,
                () -> environment(properties(null))).getMessage());
        for (String key : new String[] { "taskId", "jobId", "processGraphId" }) {
            Properties properties = properties("BATCH");
            // Removes each identifier in turn; the message names the key without its moz.r.
            // prefix, e.g. 'taskId'.
            properties.remove("moz.r." + key);
            assertEquals(String.format("There is no '%s' property!", key),
                    assertThrows(IllegalArgumentException.class, () -> environment(properties)).getMessage());
        }
    }

    @Test
    void restartStrategyIsFixedDelayOrNone() throws MozException {
        Properties properties = properties("BATCH");
        properties.setProperty("moz.r.restartStrategy", "fixedDelayRestart");
        // Params "3,10000" become 3 restart attempts with a 10000 ms delay.
        properties.setProperty("moz.r.restartStrategy.params", "3,10000");
        assertEquals(RestartStrategies.fixedDelayRestart(3, 10000L),
                environment(properties).execEnv.getRestartStrategy());
        properties.setProperty("moz.r.restartStrategy", "other");
        // Any name other than fixedDelayRestart gives no restart.
        assertEquals(RestartStrategies.noRestart(), environment(properties).execEnv.getRestartStrategy());
    }

    @Test
    void namedStateBackendEnablesHourlyCheckpoints() throws MozException {
        Properties properties = properties("STREAM");
        properties.setProperty("moz.r.stateBackend", "FsStateBackend");
        properties.setProperty("moz.r.stateBackend.params", "file:///tmp/moz-checkpoints");
        MozRunningEngine engine = environment(properties);
        assertInstanceOf(FsStateBackend.class, engine.streamEnv.getStateBackend());
        // 3600000 ms is one hour.
        assertEquals(3600000, engine.streamEnv.getCheckpointInterval());
        assertEquals(CheckpointingMode.EXACTLY_ONCE, engine.streamEnv.getCheckpointingMode());
        // In STREAM mode only streamEnv is built, and execEnv stays null.
        assertNull(engine.execEnv);

        properties.setProperty("moz.r.stateBackend", "MemoryStateBackend");
        assertInstanceOf(MemoryStateBackend.class, environment(properties).streamEnv.getStateBackend());
    }
}
