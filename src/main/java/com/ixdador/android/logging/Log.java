package com.ixdador.android.logging;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Function directly the same as {@link android.util.Log}. Intended to be a drop in replacement
 */
public class Log {
  /**
   * Same values as Logger, which match android.util.Log, so either set of constants can be passed.
   */
  public static final int ASSERT = Logger.ASSERT;
  public static final int ERROR = Logger.ERROR;
  public static final int WARN = Logger.WARN;
  public static final int INFO = Logger.INFO;
  public static final int VERBOSE = Logger.VERBOSE;
  public static final int DEBUG = Logger.DEBUG;
  /**
   * Starts null, so every logging call throws NullPointerException until setLoggingMechanism has
   * run.
   */
  private static AtomicReference<ExtendedLogger> DEFAULT_LOGGER =
    new AtomicReference<ExtendedLogger>(null);

  /**
   * Not only can the global logger be swapped, but it can be retrieved safely.
   *
   * @return The {@link Logger} set by {@link #setLoggingMechanism(Logger)}
   * @see #setLoggingMechanism(Logger)
   */
  public static Logger getLoggingMechanism() {
    // Returns the installed logger, so a plain Logger that was passed in comes back as its
    // ExtendedLogger wrapper, not the same object.
    return DEFAULT_LOGGER.get();
  }

  /**
   * A new {@link Logger} can be set here which will be used statically
   *
   * @param logger The new {@link Logger} to set
   * @see #getLoggingMechanism()
   */
  public static void setLoggingMechanism(Logger logger) {
    ExtendedLogger extLogger;
    // Plain loggers are wrapped so the static level methods below can call v, d, i, w and e on any
    // logger.
    if (!(logger instanceof ExtendedLogger)) {
      extLogger = LoggerUtils.wrapExtended(logger);
    } else {
      extLogger = (ExtendedLogger) logger;
    }
    // getAndSet swaps atomically, so each concurrent setter gets a distinct previous logger to
    // notify.
    ExtendedLogger old = DEFAULT_LOGGER.getAndSet(extLogger);
    if (old != null) {
      // The outgoing logger records the swap before the new one does, both at debug priority.
      old.d("OLD:DefaultLog", "Swapping out logger. " + old);
    }
    // Passing null installs a wrapper around null, and this call then throws NullPointerException
    // after the swap has already happened.
    extLogger.d("NEW:DefaultLog", "Swapping out logger. " + extLogger);
  }

  /**
   * Sends a verbose to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param msg The message in verbose to pass to the logger
   * @return The bytes that were written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int v(String tag, String msg) {
    // Each call reads the current logger once, so a concurrent swap only affects later calls.
    return DEFAULT_LOGGER.get().v(tag, msg);
  }

  /**
   * Sends a verbose to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param msg The message in verbose to pass to the logger
   * @param tr  The exception which will be attached to the message supplied
   * @return The bytes that were written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int v(String tag, String msg, Throwable tr) {
    return DEFAULT_LOGGER.get().v(tag, msg, tr);
  }

  /**
   * Sends a debug message to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param msg The message in debug to pass to the logger
   * @return The number of bytes written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int d(String tag, String msg) {
    return DEFAULT_LOGGER.get().d(tag, msg);
  }

  /**
   * Sends a debug message to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param msg The message in debug to pass to the logger
   * @param tr  The exception which will be attached to the message supplied to the logger
   * @return The number of bytes written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int d(String tag, String msg, Throwable tr) {
    return DEFAULT_LOGGER.get().d(tag, msg, tr);
  }

  /**
   * Sends an info message to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param msg The message in info to pass to the logger
   * @return The number of bytes written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int i(String tag, String msg) {
    return DEFAULT_LOGGER.get().i(tag, msg);
  }

  /**
   * Sends an info message to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param msg The message in info to pass to the logger
   * @param tr  The exception which will be attached to the message supplied to the logger
   * @return The number of bytes written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int i(String tag, String msg, Throwable tr) {
    return DEFAULT_LOGGER.get().i(tag, msg, tr);
  }

  /**
   * Sends a warn message to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param msg The message in warning to pass to the logger
   * @return The number of bytes written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int w(String tag, String msg) {
    return DEFAULT_LOGGER.get().w(tag, msg);
  }

  /**
   * Sends a warn message to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param msg The message in warning to pass to the logger
   * @param tr  The exception which will be attached to the message supplied to the logger
   * @return The number of bytes written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int w(String tag, String msg, Throwable tr) {
    return DEFAULT_LOGGER.get().w(tag, msg, tr);
  }

  /**
   * Sends a warn message to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param tr  The exception of warning to pass to the logger
   * @return The number of bytes written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int w(String tag, Throwable tr) {
    return DEFAULT_LOGGER.get().w(tag, tr);
  }

  /**
   * Sends an error message to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param msg The message in error to pass to the logger
   * @return The number of bytes written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int e(String tag, String msg) {
    return DEFAULT_LOGGER.get().e(tag, msg);
  }

  /**
   * Sends an error message to the configured {@link Logger}
   *
   * @param tag Tag to pass to log
   * @param msg The message in error to pass to the logger
   * @param tr  The exception which will be attached to the message supplied to the logger
   * @return The number of bytes written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int e(String tag, String msg, Throwable tr) {
    return DEFAULT_LOGGER.get().e(tag, msg, tr);
  }

  /**
   * Sends a log message to the configured {@link Logger}
   *
   * @param priority The priority/type of this log message
   * @param tag      Tag to pass to log
   * @param msg      The message in error to pass to the logger
   * @return The number of bytes written
   * @see #setLoggingMechanism(Logger)
   * @see #getLoggingMechanism()
   */
  public static int println(int priority, String tag, String msg) {
    // The priority is passed through unchanged. Filtering is left to the installed logger.
    return DEFAULT_LOGGER.get().println(priority, tag, msg);
  }
}
