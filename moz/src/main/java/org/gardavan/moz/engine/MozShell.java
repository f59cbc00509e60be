package org.gardavan.moz.engine;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.gardavan.flowx.util.FlowNodeBuilder;
import org.gardavan.moz.conf.MozShellConfiguration;
import org.gardavan.moz.exception.MozException;
import org.gardavan.sengee.service.LocalServiceFinder;
import org.gardavan.sengee.util.ProcessGraphEncryptor;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

/**
 * Main class of the shell jar. Runs the process graph that the engine put into the root of the
 * jar, mozGraph.xml, as mozShell.yaml configures it.
 */
public class MozShell {
    public static void main(String[] args) throws IOException, MozException {
        MozShellConfiguration configuration;
        try (InputStream in = open(EngineConstants.MOZ_SHELL_FILE)) {
            configuration = new Yaml(new Constructor(MozShellConfiguration.class)).load(in);
        }
        String graph;
        try (InputStream in = open(EngineConstants.MOZ_GRAPH_FILE)) {
            graph = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        if (configuration.isEncrypt()) {
            graph = ProcessGraphEncryptor.decrypt(graph);
        }
        Properties properties = new Properties();
        properties.putAll(configuration.getRunningProps());
        properties.setProperty(EngineConstants.PROP_D_RUNNING_MODE, configuration.getRunningMode());
        // The graph runs while the engine is built: the container operator executes the job.
        new MozRunningEngine(properties, new FlowNodeBuilder(), new LocalServiceFinder(), graph)
                .execute();
    }

    protected static InputStream open(String name) throws IOException {
        InputStream in = MozShell.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException(String.format("There is no '%s' on the class path!", name));
        }
        return in;
    }
}
