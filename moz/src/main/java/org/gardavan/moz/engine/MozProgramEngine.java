/*
 * Prepares the launch command for a packaged program job from a process graph and environment
 * properties. The constructor checks its inputs and stores the graph and service finder, then
 * turns debug mode on when the job type ends in ".debug". It merges the graph's properties into
 * the environment and splits the graph's main command into a class and an argument string.
 * buildLaunchEnv then feeds these, the archive path from buildAppResource and a chosen set of
 * properties into an ExecCommandBuilder, and stores the resulting exec command.
 */
package org.gardavan.moz.engine;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.Validate;
import org.gardavan.moz.exception.MozException;
import org.gardavan.sengee.geer.ProcessGraphGeer;
import org.gardavan.sengee.service.RemoteServiceFinder;
import org.gardavan.wangee.exception.WangeeRuntimeException;

public class MozProgramEngine extends MozEngine {

	public MozProgramEngine(Properties envProperties,
			RemoteServiceFinder remoteServiceFinder,
			ProcessGraphGeer processGraphGeer) throws MozException {
		Validate.notNull(envProperties, "envProperties is null!");
		Validate.notNull(remoteServiceFinder, "remoteServiceFinder is null!");
		Validate.notNull(processGraphGeer, "processGraphGeer is null!");

		this.processGraphGeer = processGraphGeer;
		this.remoteServiceFinder = remoteServiceFinder;
		this.workDir = makeWorkDir(envProperties);
		if (processGraphGeer.getJobType().endsWith(".debug")) {
			debugMode = true;
		}
		initializeEngineLogger(envProperties);
		// This changes the caller's Properties object, and graph properties replace environment
		// entries with the same key; it must run before buildLaunchEnv so the merged values reach
		// the property loop and buildAppResource.
		envProperties.putAll(this.processGraphGeer.getProperties());
		// segs[1] is null when the command has no space, so the job arguments can be null.
		String[] segs = parseMainCommand(processGraphGeer.getMainCommand());
		buildLaunchEnv(segs[0], segs[1], envProperties);
	}

	protected void buildLaunchEnv(String mainClazz, String jobArguments,
			Properties envProps) {
		ExecCommandBuilder execCommandBuilder = new ExecCommandBuilder();
		execCommandBuilder.setName(this.processGraphGeer.getTaskId());
		String key = null;
		String value = null;
		// The task id is used both as the command name and as the YARN application name.
		execCommandBuilder.setConf(EngineConstants.PROP_D_YARN_APP_NAME,
				this.processGraphGeer.getTaskId());
		execCommandBuilder.setMainClass(mainClazz);
		execCommandBuilder.setJobArguments(jobArguments);
		execCommandBuilder.setAppResource(buildAppResource(envProps));
		// Each key is matched against the known deployment and sizing keys first; keys that match
		// none of them and start with "yarn." are passed through unchanged as conf entries, and
		// all other keys are dropped.
		for (Map.Entry<Object, Object> entry : envProps.entrySet()) {
			key = entry.getKey().toString();
			value = entry.getValue().toString();
			if (key.equals(EngineConstants.PROP_D_FLINK_PATH)) {
				execCommandBuilder.setSubmitCommand(value);
			} else if (key.equals(EngineConstants.PROP_D_DEPLOY_MODE)) {
				execCommandBuilder.setDeployMode(value);
			} else if (key.equals(EngineConstants.PROP_D_DEPLOY_TARGET)) {
				execCommandBuilder.setTarget(value);
			} else if (key.equals(EngineConstants.PROP_D_TM_SLOTS)) {
				execCommandBuilder.setConf(
						EngineConstants.PROP_D_TM_SLOTS, value);
			} else if (key.equals(EngineConstants.PROP_D_TM_MEM_PROCESS_SIZE)) {
				execCommandBuilder.setConf(
						EngineConstants.PROP_D_TM_MEM_PROCESS_SIZE, value);
			} else if (key.equals(EngineConstants.PROP_D_PARALLELISM_DEFAULT)) {
				execCommandBuilder.setConf(EngineConstants.PROP_D_PARALLELISM_DEFAULT,
						value);
			} else if (key.equals(EngineConstants.PROP_D_YARN_APP_QUEUE)) {
				execCommandBuilder.setConf(EngineConstants.PROP_D_YARN_APP_QUEUE, value);
			} else if (key.startsWith("yarn.")) {
				execCommandBuilder.setConf(key, value);
			}
		}
		// The class path is added after the property loop, so it sees the fully merged properties.
		buildClassPath(execCommandBuilder, envProps);
		this.execCommand = execCommandBuilder.toExecCommand();
	}

	private String buildAppResource(Properties envProps) {
		String mainArchive = this.processGraphGeer.getMainArchive();
		String remoteLibPath = envProps
				.getProperty(EngineConstants.PROP_D_OP_JARS_REMOTE_LIB_PATH);
		// The archive location is required, so a missing library path or archive name stops
		// construction with a runtime exception.
		if (remoteLibPath == null || mainArchive == null) {
			throw new WangeeRuntimeException(
					"cant not confirm mainArchiver in remote lib");
		}
		// For example, a library path "/opt/libs" and archive "job.jar" give "/opt/libs/job.jar".
		return String.format("%s/%s", remoteLibPath, mainArchive);
	}

	protected String[] parseMainCommand(String mainCommand) {
		// The command is split only at the first space, so "a.Main --in x y" gives class "a.Main"
		// and arguments "--in x y", while a leading space gives an empty class name.
		int spaceIndex = mainCommand.indexOf(' ');
		if (spaceIndex == -1) {
			return new String[] { mainCommand, null };
		}
		String clazz = mainCommand.substring(0, spaceIndex);
		String arguments = mainCommand.substring(spaceIndex + 1);
		return new String[] { clazz, arguments };
	}

	@Override
	protected void reportVerticleTrackers(
			List<FlinkVerticleTracker> verticleTrackers) {

	}
}
