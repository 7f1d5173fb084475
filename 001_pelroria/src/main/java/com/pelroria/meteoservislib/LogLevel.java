/*
 * Integer levels for writeLog, which writes INFO entries only in debuggable builds.
 */
package com.pelroria.meteoservislib;

public final class LogLevel {
    public static final int INFO = 1;
    public static final int ERROR = 2;

    protected LogLevel() {
    }
}
