/*
 * Wraps a log4j Logger, taken from ProcessEngineLoggerHelper, that writes to its own file using a
 * layout borrowed from the root logger's appenders. The level methods forward straight to it.
 * close detaches the appenders, returns the logger to the helper and deletes the log file.
 */
package org.gardavan.moz.engine;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.gardavan.moz.exception.MozException;
import org.gardavan.moz.util.ProcessEngineLoggerHelper;

public class MozEngineLogger implements Closeable {
    protected String logFileName;
    protected transient Logger engineLogger;

    /**
     * The file is opened in append mode and written as UTF-8; if it cannot be created, the logger
     * is released before MozException is thrown. A null level leaves the logger's level unchanged.
     */
    public MozEngineLogger(String logFileName,
                           Level level) throws MozException {
        this.logFileName = logFileName;
        this.engineLogger = ProcessEngineLoggerHelper.allocate();
        try {
            FileAppender appender = new FileAppender(getLayout(),
                    logFileName, true);
            appender.setEncoding("utf-8");
            this.engineLogger.addAppender(appender);
        } catch (IOException e) {
            ProcessEngineLoggerHelper.release(engineLogger);
            throw new MozException(String.format("Cann't create log file '%s'!", logFileName), e);
        }
        if (level != null) this.engineLogger.setLevel(level);
    }

    /**
     * Prefers the layout of the first FileAppender on the root logger, otherwise takes the first
     * appender's layout; returns null when the root logger has no appenders.
     */
    protected Layout getLayout() {
        Layout layout = null;
        Enumeration e = Logger.getRootLogger().getAllAppenders();
        while (e.hasMoreElements()) {
            Appender appender = (Appender) e.nextElement();
            if (appender instanceof FileAppender) {
                layout = appender.getLayout();
                break;
            }
            if (layout == null) layout = appender.getLayout();
        }
        return layout;
    }

    /**
     * Any layout the caller set on the appender is replaced with the shared one.
     */
    public void addAppender(Appender appender) {
        appender.setLayout(getLayout());
        this.engineLogger.addAppender(appender);
    }

    /**
     * After close the logger belongs to the helper again and must not be used; forceDelete throws
     * if the log file is already gone.
     */
    @Override
    public void close() throws IOException {
        this.engineLogger.removeAllAppenders();
        ProcessEngineLoggerHelper.release(engineLogger);
        FileUtils.forceDelete(new File(this.logFileName));
    }

    public String getLogFileName() {
        return logFileName;
    }

    public void trace(String log, Throwable t) {
        this.engineLogger.trace(log, t);
    }

    public void debug(String log, Throwable t) {
        this.engineLogger.debug(log, t);
    }

    public void info(String log, Throwable t) {
        this.engineLogger.info(log, t);
    }

    public void warn(String log, Throwable t) {
        this.engineLogger.warn(log, t);
    }

    public void error(String log, Throwable t) {
        this.engineLogger.error(log, t);
    }

    public void fatal(String log, Throwable t) {
        this.engineLogger.fatal(log, t);
    }
}
