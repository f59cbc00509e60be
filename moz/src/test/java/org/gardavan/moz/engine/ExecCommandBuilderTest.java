/*
 * Checks the command line that ExecCommandBuilder renders. With only an app resource set, it uses
 * the plain flink command. Options that are set appear in a fixed order whatever order they were
 * set in, with job arguments last, after the jar.
 */
package org.gardavan.moz.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExecCommandBuilderTest {
    @Test
    void defaultsAreLeftOutAndOptionsComeInFixedOrder() {
        assertEquals("flink run-application -t yarn-application a.jar",
                new ExecCommandBuilder().setAppResource("a.jar").toExecCommand());

        // setConf is called before setName, yet the rendered -D option follows -ynm, so the order
        // comes from the builder rather than from the calls.
        ExecCommandBuilder builder = new ExecCommandBuilder().setSubmitCommand("/opt/flink")
                .setMainClass("a.Main").setAppResource("a.jar").setConf("yarn.application.queue", "q");
        builder.setName("t1");
        builder.setParallelism(2);
        builder.setSlots(3);
        builder.setJobArguments("-x 1");
        assertEquals("/opt/flink run-application -t yarn-application -class a.Main -ynm t1 "
                + "-Dyarn.application.queue=q -p 2 -ys 3 a.jar -x 1", builder.toExecCommand());
    }
}
