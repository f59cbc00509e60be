/*
 * Checks how MozEngine.buildClassPath fills yarn.provided.lib.dirs. classPath runs it on a bare
 * engine whose geer has one operator depending on a.jar and b.jar. moz.d.provided.libs is
 * required, and remote dependencies follow it when moz.d.jars.op.remoteLibPath is set.
 */
package org.gardavan.moz.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.Properties;
import java.util.TreeSet;

import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.junit.jupiter.api.Test;

class MozEngineClassPathTest {
    static String classPath(Properties envProps) {
        // A bare engine with only the geer's dependencies set, which is enough for buildClassPath.
        MozEngine engine = new MozEngine();
        engine.processGraphGeer = new ProcessGraphGeer();
        engine.processGraphGeer.setDependencies(Collections.singletonMap("op1",
                new TreeSet<>(java.util.Arrays.asList("a.jar", "b.jar"))));
        ExecCommandBuilder builder = new ExecCommandBuilder();
        engine.buildClassPath(builder, envProps);
        return builder.getConfMap().get("yarn.provided.lib.dirs");
    }

    @Test
    void providedLibsAreRequired() {
        assertThrows(IllegalArgumentException.class, () -> classPath(new Properties()));
        Properties envProps = new Properties();
        // A blank value is rejected the same way as a missing one.
        envProps.setProperty("moz.d.provided.libs", " ");
        assertThrows(IllegalArgumentException.class, () -> classPath(envProps));
    }

    @Test
    void oneTrailingSemicolonIsDroppedAndRemoteDependenciesFollow() {
        Properties envProps = new Properties();
        envProps.setProperty("moz.d.provided.libs", "/lib;/lib2; ");
        // For example, "/lib;/lib2; " gives "/lib;/lib2": the blank final segment and its
        // semicolon are dropped.
        assertEquals("/lib;/lib2", classPath(envProps));
        envProps.setProperty("moz.d.jars.op.remoteLibPath", "/r");
        // Each dependency jar is appended as remoteLibPath/name in the TreeSet's sorted order.
        assertEquals("/lib;/lib2;/r/a.jar;/r/b.jar", classPath(envProps));
    }
}
