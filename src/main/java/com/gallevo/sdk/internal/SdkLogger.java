package com.gallevo.sdk.internal;

import android.util.Log;

/**
 * Logs messages to Logcat and caches the logs locally. The threshold
 * for the cache is the same as the one specified for Android Logcat 
 */
public class SdkLogger {

    /**
     * This specifies the log level used by the SDK default is Info
     */
    public static int logLevel = Log.INFO;

    /**
     * Set the current default log level of the SDK to the newLevel
     * @param newLevel the new target log level of the SDK
     */
    public static void setLogLevel(LogSeverity newLevel) {
        int value = Log.INFO;
        // Switches on the ordinal, so reordering LogSeverity changes the mapping. Ordinal 2
        // and any unknown ordinal fall to INFO.
        switch (newLevel.ordinal()) {
            case 0: // error
                value = Log.ERROR;
                break;
            case 1: // warn
                value = Log.WARN;
                break;
            case 3: // debug
                value = Log.DEBUG;
                break;
            case 4: // verbose
                value = Log.VERBOSE;
                break;
            default:
                break;
        }
        logLevel = value;
    }

    /**
     * Always INFO, whatever logLevel currently holds.
     */
    public static LogLevel getDefaultLogLevel() {
        return LogLevel.LOGLEVEL_INFO;
    }

    /**
     * Logs a message to Logcat at the debug level under the SDK debug tag
     * @param message message to be logged
     * @param other arguments to the message
     */
    public static void logDebugMessage(String message, Object... other) {
        log("GallevoSDKDebug", "GallevoLogger", Log.DEBUG, message, other);
    }

    /**
     * Logs a message to Logcat at the Info level
     * @param className name of class logging the message
     * @param functionName name of function logging the message
     * @param message message to be logged
     * @param other arguments to the message
     */
    public static void logInfo(String className, String functionName,
                               String message, Object... other) {
        log(className, functionName, Log.INFO, message, other);
    }

    /**
     * Logs a message to Logcat at the Error level
     * @param className name of class logging the message
     * @param functionName name of function logging the message
     * @param message message to be logged
     * @param other arguments to the message
     */
    public static void logError(String className, String functionName,
                                String message, Object... other) {
        log(className, functionName, Log.ERROR, message, other);
    }

    /**
     * Logs a message to Logcat at the warn level
     * @param className name of class logging the message
     * @param functionName name of function logging the message
     * @param message message to be logged
     * @param other arguments to the message
     */
    public static void logWarning(String className, String functionName,
                                  String message, Object... other) {
        log(className, functionName, Log.WARN, message, other);
    }

    /**
     * Logs a message to Logcat at the debug level
     * @param className name of class logging the message
     * @param functionName name of function logging the message
     * @param message message to be logged
     * @param other arguments to the message
     */
    public static void logDebug(String className, String functionName,
                                String message, Object... other) {
        log(className, functionName, Log.DEBUG, message, other);
    }

    /**
     * Logs a message to Logcat at the verbose level
     * @param className name of class logging the message
     * @param functionName name of function logging the message
     * @param message message to be logged
     * @param other arguments to the message
     */
    public static void logVerbose(String className, String functionName,
                                  String message, Object... other) {
        log(className, functionName, Log.VERBOSE, message, other);
    }

    /**
     * Logs a message to logcat if logging is enabled
     * @param className name of the class
     * @param functionName name of the function LogCat is expected to log
     * @param messageLevel the level for the log
     * @param message the message to log
     * @param other formatting options for the message to log
     */
    public static void log(String className, String functionName,
                           int messageLevel, String message, Object... other) {
        // A null or empty class name, function name or message drops the call. Nothing is written
        // or cached.
        if (className == null || className.length() == 0 ||
                functionName == null || functionName.length() == 0 ||
                message == null || message.length() == 0) {
            return;
        }
    
        // Format the message with its arguments
        if (other.length > 0) {
            // Formats only when arguments are given, so a message containing '%' with no arguments
            // passes through unchanged.
            message = String.format(message, other);
        }

        // Debug and verbose messages never reach Logcat here. They can still be cached below if
        // logLevel allows.
        if( messageLevel == Log.ERROR) {
            Log.e(className, message);
        } else if(messageLevel == Log.WARN) {
            Log.w(className, message);
        } else if(messageLevel == Log.INFO){
            Log.i(className, message);
        } else if (messageLevel == Log.DEBUG || messageLevel == Log.VERBOSE) {
           //noop
        } else {
            // Other levels, such as ASSERT, are written through println.
            Log.println(messageLevel, className, message);
        }

        // If we met the logging criterion, then cache the message locally
        if(messageLevel >= logLevel) {
            // Android levels rise from VERBOSE up to ASSERT, so the check above caches this level
            // and anything more severe. The default INFO caches info, warn and error. This local
            // variable shadows the static field inside this block.
            BufferedLogLevel logLevel;
            switch (messageLevel) {
                // ASSERT is cached as ERROR.
                case Log.ERROR:
                case Log.ASSERT:
                    logLevel = BufferedLogLevel.ERROR;
                    break;
                case Log.WARN:
                    logLevel = BufferedLogLevel.WARN;
                    break;
                case Log.INFO:
                    logLevel = BufferedLogLevel.INFO;
                    break;
                case Log.DEBUG:
                    logLevel = BufferedLogLevel.DEBUG;
                    break;
                case Log.VERBOSE:
                    logLevel = BufferedLogLevel.VERBOSE;
                    break;
                default:
                    logLevel = BufferedLogLevel.DEBUG;
                    break;
            }
            SdkLogEntry entry = new SdkLogEntry(message, className, functionName);
            SdkUtils.addToBuffer(logLevel, entry);
        }
    }
}
