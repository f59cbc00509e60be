/*
 * Builds a shell jar from a template archive kept in the work directory. The template is unpacked
 * into a directory named after the jar, and the dependency list, YAML configuration and graph are
 * written into it. That directory is then zipped into "<jarName>.jar" and deleted. The constructor
 * puts a trailing slash on the work directory so that plain string concatenation builds valid
 * paths.
 */
package org.gardavan.moz.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.gardavan.base.io.DefaultResourceLoader;
import org.gardavan.base.io.Resource;
import org.gardavan.base.io.ResourceLoader;
import org.gardavan.moz.conf.MozShellConfiguration;
import org.gardavan.util.io.FileUtils;
import org.gardavan.util.io.ZipUtils;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

public class MozShellHelper {

    public static final String MOZ_SHELL_ZIP = "moz-shell.zip";

    public static final String MOZ_DEP_JARS = "depJars.txt";

    public static final String MOZ_GRAPH_FILE = "mozGraph.xml";

    public static final String MOZ_SHELL_FILE = "mozShell.yaml";

    protected String workDir;

    protected String mozShellZip;

    /**
     * @param workDir
     *            the workDir to set
     */
    public MozShellHelper(String workDir) {
        Validate.notEmpty(workDir, "workDir is empty!");
        // Example: "/tmp/w" becomes "/tmp/w/", so mozShellZip is "/tmp/w/moz-shell.zip" and not
        // "/tmp/wmoz-shell.zip".
        if (workDir.charAt(workDir.length() - 1) != '/') {
            workDir = workDir + "/";
        }
        this.workDir = workDir;
        mozShellZip = this.workDir + MOZ_SHELL_ZIP;
    }

    public String buildShellJar(String jarName, List<String> depJars,
            MozShellConfiguration shellConfiguration, String mozGraph)
            throws IOException {
        String jarDir = workDir + jarName;
        // The template must already exist under workDir. The three store calls below write into
        // the unpacked directory, so they must run after this unzip and before the zip step.
        ZipUtils.unzipDirectory(mozShellZip, jarDir, true);
        storeDepJars(String.format("%s/%s", jarDir, MOZ_DEP_JARS), depJars);
        storeConfiguration(
                String.format("%s/%s", jarDir, MOZ_SHELL_FILE),
                shellConfiguration);
        storeGraph(String.format("%s/%s", jarDir, MOZ_GRAPH_FILE), mozGraph);
        String jarFile = jarDir + ".jar";
        ZipUtils.zipDirectory(jarDir, true, true, jarFile);
        // Only the archive is kept, and its path is returned to the caller.
        FileUtils.deleteDir(new File(jarDir));
        return jarFile;
    }

    protected static void storeDepJars(String depJarsFile, List<String> depJars)
            throws IOException {
        // The file is opened in append mode, so the entries are added after whatever depJars.txt
        // the template already holds. Each entry is written as its own "\n"-terminated line, and
        // an empty list adds nothing.
        FileOutputStream fos = new FileOutputStream(depJarsFile, true);
        BufferedWriter bufferedWriter = new BufferedWriter(
                new OutputStreamWriter(fos));
        try {
            for (String depJar : depJars) {
                bufferedWriter.write(depJar);
                bufferedWriter.write("\n");
            }
        } finally {
            bufferedWriter.close();
        }
    }

    protected static void storeConfiguration(String configFile,
            MozShellConfiguration shellConfiguration) throws IOException {
        // The Yaml instance is bound to MozShellConfiguration and dumps the given object into the
        // unpacked directory, overwriting the template's mozShell.yaml there.
        Constructor constructor = new Constructor(MozShellConfiguration.class);
        Yaml yaml = new Yaml(constructor);
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        Resource resource = resourceLoader.getResource(configFile);
        OutputStreamWriter osw = new OutputStreamWriter(
                resource.getOutputStream());
        try {
            yaml.dump(shellConfiguration, osw);
        } finally {
            osw.close();
        }
    }

    /**
     * Writes the graph text unchanged, with no escaping or validation.
     */
    protected static void storeGraph(String graphFile, String graph)
            throws IOException {
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        Resource resource = resourceLoader.getResource(graphFile);
        OutputStreamWriter osw = new OutputStreamWriter(
                resource.getOutputStream());
        try {
            osw.write(graph);
        } finally {
            osw.close();
        }
    }

}
