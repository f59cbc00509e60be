/*
 * The two running modes an EngineContext can report.
 */
package org.gardavan.moz.engine;

public enum RunningMode {
    BATCH, STREAM
}
