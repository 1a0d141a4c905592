/*
 * Adds android.util.Log style shortcuts to Logger, one per level with an optional Throwable.
 * SimpleLoggerBase and StackTracingLoggerBase route them all back into println.
 */
package com.ixdador.android.logging;

public interface ExtendedLogger extends Logger {
  int v(String tag, String msg);

  int v(String tag, String msg, Throwable tr);

  int d(String tag, String msg);

  int d(String tag, String msg, Throwable tr);

  int i(String tag, String msg);

  int i(String tag, String msg, Throwable tr);

  int w(String tag, String msg);

  int w(String tag, String msg, Throwable tr);

  int w(String tag, Throwable tr);

  int e(String tag, String msg);

  int e(String tag, String msg, Throwable tr);
}
