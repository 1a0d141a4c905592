package com.ixdador.android.logging;

/**
 * Simplifies writing new {@link Logger}s by taking a developer to
 * {@link Logger#println(int, String, String)} and then having the other methods default to
 * {@link Logger#println(int, String, String)}
 */
public abstract class SimpleLoggerBase extends StackTracingLoggerBase {
  /**
   * Each level method maps to println with its priority, so subclasses implement only println.
   * Through StackTracingLoggerBase, the Throwable overloads end up here too.
   */
  @Override
  public int v(String tag, String msg) {
    return this.println(VERBOSE, tag, msg);
  }

  @Override
  public int d(String tag, String msg) {
    return this.println(DEBUG, tag, msg);
  }

  @Override
  public int i(String tag, String msg) {
    return this.println(INFO, tag, msg);
  }

  @Override
  public int w(String tag, String msg) {
    return this.println(WARN, tag, msg);
  }

  @Override
  public int e(String tag, String msg) {
    return this.println(ERROR, tag, msg);
  }
}
