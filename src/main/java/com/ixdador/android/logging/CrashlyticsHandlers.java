/*
 * Forwards analytics events and log lines to Crashlytics, each gated by a level from
 * IxdadorConstants.Logging. GOOGLE_ANALYTICS serializes an event map through safeEncode and logs
 * it under the tag "GAEvent", while LOGGER prefixes each tag with "f:".
 */
package com.ixdador.android.logging;

import com.crashlytics.android.Crashlytics;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashlyticsHandlers {
  private static final int GA_LOG_PRIORITY = 4;
  private static final String NULL_KEY = "NULL:%d";
  private static final String NULL_VALUE = "<NULL>";
  public static final Analytics.AnalyticsLogEventListener GOOGLE_ANALYTICS = new Analytics.AnalyticsLogEventListener() {
    @Override
    public void sendingAnalyticsEvent(Map<String, String> event) {
      // Events go out at the fixed priority 4 and are dropped entirely when the configured
      // analytics level is above it.
      if (GA_LOG_PRIORITY >= IxdadorConstants.Logging.GOOGLE_ANALYTICS_LOG_LEVEL) {
        Crashlytics.log(GA_LOG_PRIORITY, "GAEvent", safeEncode(event));
      }
    }
  };
  private static final int LOGGER_LENGTH = 1;
  public static ExtendedLogger LOGGER = new SimpleLoggerBase() {
    @Override
    public int println(int priority, String tag, String msg) {
      if (priority >= IxdadorConstants.Logging.CRASHLYTICS_LOG_LEVEL) {
        Crashlytics.log(priority, "f:" + tag, msg);
      }
      // Returns 1 whether or not the line was logged, so callers get no byte count from this
      // logger.
      return LOGGER_LENGTH;
    }

    @Override
    public String toString() {
      return "SimpleLoggerBase<CrashlyticsHandlers.LOGGER>{}";
    }
  };

  public static String safeEncode(Map<String, String> map) {
    JSONObject object = new JSONObject();
    int i = 0;
    for (Map.Entry<String, String> next : map.entrySet()) {
      String k = next.getKey();
      String v = next.getValue();
      try {
        if (k == null) {
          // Null keys are made unique by iteration index, so a null key met on the third entry
          // becomes "NULL:2". The index still advances when an entry fails and is skipped.
          k = String.format(NULL_KEY, i);
        }
        if (v == null) {
          v = NULL_VALUE;
        }
        object.put(k, v);
      } catch (JSONException ignored) {
      }
      i++;
    }
    return object.toString();
  }
}
