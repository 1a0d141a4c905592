package com.ixdador.android.logging;

/**
 * A simple layer that will handle exceptions detected and simple throw them into the resulting
 * {@link StackTracingLoggerBase#println(int, String, String)} that any logger can be based off of.
 * This makes it so all extensions of this {@link Logger} must implement
 * {@link StackTracingLoggerBase#println(int, String, String)}
 */
public abstract class StackTracingLoggerBase implements ExtendedLogger {

  /**
   * Takes a supplied message and appends the stacktrace after a line feed
   *
   * @param msg The message to preface the supplied {@link Throwable} with
   * @param tr  The {@link Throwable} to get the stacktrace of
   * @return The resulting formatted message
   * @see #getStackTraceString(Throwable)
   */
  public static String formatMessage(String msg, Throwable tr) {
    // Example: msg "Failed" with an IOException gives "Failed", a line feed, then the trace. A
    // null msg appears as "null".
    return msg + "\n" + getStackTraceString(tr);
  }

  /**
   * Simply pass {@link Throwable} object, basically just a shortcut to {@link android.util.Log}.
   *
   * @param tr The {@link Throwable} to get the stacktrace of
   * @return The formatted stacktrace
   */
  public static String getStackTraceString(Throwable tr) {
    return android.util.Log.getStackTraceString(tr);
  }

  /**
   * The trace is folded into the message and the two-argument method is called, so a subclass
   * overriding v(tag, msg) also controls this overload.
   */
  @Override
  public int v(String tag, String msg, Throwable tr) {
    return this.v(tag, formatMessage(msg, tr));
  }

  @Override
  public int d(String tag, String msg, Throwable tr) {
    return this.d(tag, formatMessage(msg, tr));
  }

  @Override
  public int i(String tag, String msg, Throwable tr) {
    return this.i(tag, formatMessage(msg, tr));
  }

  @Override
  public int w(String tag, String msg, Throwable tr) {
    return this.w(tag, formatMessage(msg, tr));
  }

  @Override
  public int w(String tag, Throwable tr) {
    // Logs the trace alone, with no message line before it.
    return this.w(tag, getStackTraceString(tr));
  }

  @Override
  public int e(String tag, String msg, Throwable tr) {
    return this.e(tag, formatMessage(msg, tr));
  }
}
