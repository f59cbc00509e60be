/*
 * Serializable settings bean for a running mode, kept as the name of a RunningMode constant and
 * defaulting to STREAM, plus a Properties set for that mode and an encrypt flag that starts false.
 */
package org.gardavan.moz.conf;

import java.io.Serializable;
import java.util.Properties;

import org.gardavan.moz.engine.RunningMode;

public class MozShellConfiguration implements Serializable {
    protected String runningMode = RunningMode.STREAM.name();
    protected Properties runningProps = new Properties();
    private boolean encrypt = false;

    public MozShellConfiguration() {
    }

    public String getRunningMode() {
        return runningMode;
    }

    public void setRunningMode(String runningMode) {
        this.runningMode = runningMode;
    }

    public Properties getRunningProps() {
        return runningProps;
    }

    /**
     * The given Properties object itself is stored, so later changes the caller makes to it show
     * up here.
     */
    public void setRunningProps(Properties runningProps) {
        this.runningProps = runningProps;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
}
