package org.gardavan.moz.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.gardavan.moz.conf.MozShellConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

class MozShellHelperTest {
    @Test
    void shellJarHoldsTheTemplateDependenciesConfigurationAndGraph(@TempDir Path workDir) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(workDir.resolve("moz-shell.zip").toFile()))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\nMain-Class: org.gardavan.moz.engine.MozShell\n".getBytes());
            zip.putNextEntry(new ZipEntry("depJars.txt"));
            zip.write("base.jar\n".getBytes());
        }
        MozShellConfiguration configuration = new MozShellConfiguration();
        configuration.setRunningMode("BATCH");
        configuration.getRunningProps().setProperty("moz.r.taskId", "t1");

        String jarFile = new MozShellHelper(workDir.toString()).buildShellJar("shell1",
                Arrays.asList("a.jar", "b.jar"), configuration, "<node/>");

        assertEquals(workDir + "/shell1.jar", jarFile);
        assertFalse(workDir.resolve("shell1").toFile().exists());
        try (JarFile jar = new JarFile(jarFile)) {
            assertEquals("org.gardavan.moz.engine.MozShell", jar.getManifest().getMainAttributes().getValue("Main-Class"));
            assertEquals("base.jar\na.jar\nb.jar\n", read(jar, "depJars.txt"));
            assertEquals("<node/>", read(jar, "mozGraph.xml"));
            MozShellConfiguration loaded = new Yaml(new Constructor(MozShellConfiguration.class))
                    .load(read(jar, "mozShell.yaml"));
            assertEquals("BATCH", loaded.getRunningMode());
            assertEquals("t1", loaded.getRunningProps().getProperty("moz.r.taskId"));
        }
    }

    static String read(JarFile jar, String name) throws Exception {
        return IOUtils.toString(jar.getInputStream(jar.getEntry(name)), StandardCharsets.UTF_8);
    }
}
