/*
 * Checks that a resumeAll called before the executor thread reaches its wait is remembered rather
 * than lost; the executor must pass its wait and end.
 */
package org.gardavan.moz.engine;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class MozEngineResumeTest {
    @Test
    void resumeAllBeforeTheExecutorWaitsIsNotLost() throws Exception {
        MozEngine engine = new MozEngine();
        engine.flinkProcessExecutor = engine.new FlinkProcessExecutor();
        engine.resumeAll();
        // Not started, so the executor passes its wait and launches nothing.
        Thread executor = new Thread(engine.flinkProcessExecutor);
        executor.start();
        // Waits at most five seconds; a thread still alive after that means the resume was lost.
        executor.join(5000);
        assertFalse(executor.isAlive());
    }
}
