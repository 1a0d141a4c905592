package com.ixdador.android.logging;

/**
 * Defines the function of {@link android.util.Log} as an interface to allow swapping of
 * implementations without manipulation of the code. This is very similar to <a
 * href="https://github.com/JakeWharton/timber">Timber</a> in function.
 *
 * @see Log
 * @see android.util.Log
 */
public interface Logger {
  /**
   * Same numbers as android.util.Log. Higher means more severe, and level checks elsewhere compare
   * with >=, so VERBOSE (2) sits below DEBUG (3).
   */
  int ASSERT = 7;
  int ERROR = 6;
  int WARN = 5;
  int INFO = 4;
  int VERBOSE = 2;
  int DEBUG = 3;

  /**
   * Prints a log message
   *
   * @param priority The priority/type of this log message
   * @param tag      Used to identify the source of a log message.  It usually identifies
   *                 the class or activity where the log call occurs.
   * @param msg      The message you would like logged.
   * @return The number of bytes written
   */
  int println(int priority, String tag, String msg);
}
