/*
 * Forwards log calls from the detector library's logger interface to SdkLogger at the matching
 * level, under this class's own tag, with the library's tag put in front of the message.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.cdetectorlib.CLoggerSinkIf;
import com.gallevo.sdk.internal.SdkLogger;

public class JLoggerSink extends CLoggerSinkIf {

  public static final JLoggerSink instance = new JLoggerSink();

  public static final String LOG_TAG = "JLoggerSink";

  /**
   * For example, tag "Det" and message "ok" give "[Det] ok".
   */
  public static String format(String tag, String message) {
    return "[" + tag + "] " + message;
  }

  @Override
  public void logDebug(String tag, String message) {
    SdkLogger.logDebug(LOG_TAG, "logDebug", format(tag, message));
  }

  @Override
  public void logError(String tag, String message) {
    SdkLogger.logError(LOG_TAG, "logError", format(tag, message));
  }

  @Override
  public void logInfo(String tag, String message) {
    SdkLogger.logInfo(LOG_TAG, "logInfo", format(tag, message));
  }

  @Override
  public void logWarn(String tag, String message) {
    SdkLogger.logWarning(LOG_TAG, "logWarn", format(tag, message));
  }
}
