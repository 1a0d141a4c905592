package com.ixdador.android.logging;

import android.support.annotation.NonNull;

import com.ixdador.android.application.IxdadorConstants;

/**
 * Utilities for generating and wrapping {@link Logger}s
 */
public final class LoggerUtils {
  /**
   * This basically just makes {@link android.util.Log} comply with the
   * {@link Logger} interface. It has built it options to return without executing any work to save
   * CPU time if the Ixdador Application build has been created at a set logging level that is
   * higher than what {@link Log} will respond to.
   *
   * @return {@link Logger} that aligns perfectly with {@link android.util.Log}
   * @see Log
   * @see IxdadorConstants.Logging
   */
  public static Logger androidLogger() {
    // Each method checks its own priority against ANDROID_LOG_LEVEL before touching
    // android.util.Log. A filtered call does no work and returns 0, e.g. at level 4 d returns 0
    // while i logs.
    return new ExtendedLogger() {
      @Override
      public int v(String tag, String msg) {
        return (android.util.Log.VERBOSE >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.v(tag, msg) : 0;
      }

      @Override
      public int v(String tag, String msg, Throwable tr) {
        // Throwable overloads go straight to android.util.Log's own overloads instead of
        // StackTracingLoggerBase formatting.
        return (android.util.Log.VERBOSE >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.v(tag, msg, tr) : 0;
      }

      @Override
      public int d(String tag, String msg) {
        return (android.util.Log.DEBUG >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.d(tag, msg) : 0;
      }

      @Override
      public int d(String tag, String msg, Throwable tr) {
        return (android.util.Log.DEBUG >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.d(tag, msg, tr) : 0;
      }

      @Override
      public int i(String tag, String msg) {
        return (android.util.Log.INFO >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.i(tag, msg) : 0;
      }

      @Override
      public int i(String tag, String msg, Throwable tr) {
        return (android.util.Log.INFO >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.i(tag, msg, tr) : 0;
      }

      @Override
      public int w(String tag, String msg) {
        return (android.util.Log.WARN >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.w(tag, msg) : 0;
      }

      @Override
      public int w(String tag, String msg, Throwable tr) {
        return (android.util.Log.WARN >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.w(tag, msg, tr) : 0;
      }

      @Override
      public int w(String tag, Throwable tr) {
        return (android.util.Log.WARN >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.w(tag, tr) : 0;
      }

      @Override
      public int e(String tag, String msg) {
        return (android.util.Log.ERROR >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.e(tag, msg) : 0;
      }

      @Override
      public int e(String tag, String msg, Throwable tr) {
        return (android.util.Log.ERROR >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.e(tag, msg, tr) : 0;
      }

      @Override
      public int println(int priority, String tag, String msg) {
        // Filters on the caller's priority, so values outside the named constants are compared the
        // same way.
        return (priority >= IxdadorConstants.Logging.ANDROID_LOG_LEVEL)
          ? android.util.Log.println(priority, tag, msg) : 0;
      }

      @Override
      public String toString() {
        return "ExtendedLogger<android.util.Log>{}";
      }
    };
  }

  /**
   * Makes any {@link Logger} an {@link ExtendedLogger} to drop it in anywhere for use
   *
   * @param logger the {@link Logger} to wrap
   * @return an {@link ExtendedLogger} that uses the {@link Logger} as its backbone
   */
  public static ExtendedLogger wrapExtended(@NonNull final Logger logger) {
    // An ExtendedLogger comes back as the same object. Anything else is wrapped so its println
    // backs every level method. Null is not checked here and fails only on the first log call.
    return (logger instanceof ExtendedLogger) ? (ExtendedLogger) logger : new SimpleLoggerBase() {
      @Override
      public int println(int priority, String tag, String msg) {
        return logger.println(priority, tag, msg);
      }
    };
  }

  /**
   * The result calls every given logger and returns the largest count; see ExtendedChainLogger.
   */
  public static ExtendedLogger chainLoggers(Logger... args) {
    return ExtendedChainLogger.wrap(args);
  }
}
