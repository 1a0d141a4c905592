/*
 * Builds a dynamic proxy that fans each ExtendedLogger call out to several loggers. wrap upgrades
 * every given Logger through LoggerUtils.wrapExtended. ChainInvocationHandler then forwards any
 * int-returning method whose name is declared on Logger or ExtendedLogger to each logger in array
 * order and returns the largest count. Other calls, such as toString, run on the handler itself.
 */
package com.ixdador.android.logging;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

class ExtendedChainLogger {
  /**
   * Linear name lookup that also matches a null entry when v is null.
   */
  private static boolean containsString(String[] array, String v) {
    if (null == v) {
      for (String s : array) {
        if (null == s) {
          return true;
        }
      }
    } else {
      for (String s : array) {
        if (v.equals(s)) {
          return true;
        }
      }
    }
    return false;
  }

  public static <T> ExtendedLogger wrap(Logger... loggers) {
    ExtendedLogger[] logs = new ExtendedLogger[loggers.length];
    for (int i = 0; i < logs.length; i++) {
      logs[i] = LoggerUtils.wrapExtended(loggers[i]);
    }
    return (ExtendedLogger) Proxy.newProxyInstance(
      ExtendedChainLogger.class.getClassLoader(),
      new Class[]{ExtendedLogger.class},
      new ChainInvocationHandler(logs)
    );
  }

  private static class ChainInvocationHandler implements InvocationHandler {
    private static final String[] FORWARDING_METHODS;

    static {
      Method[] methods2 = ExtendedLogger.class.getDeclaredMethods();
      Method[] methods1 = Logger.class.getDeclaredMethods();
      // Holds method names only, so every overload of v, d, w and the rest matches by name alone.
      FORWARDING_METHODS = new String[methods1.length + methods2.length];
      int i;
      for (i = 0; methods1.length > i; i++) {
        FORWARDING_METHODS[i] = methods1[i].getName();
      }
      int ci = methods1.length;
      for (i = 0; methods2.length > i; i++) {
        FORWARDING_METHODS[ci + i] = methods2[i].getName();
      }
    }

    private final ExtendedLogger[] loggers;

    public ChainInvocationHandler(ExtendedLogger[] loggers) {
      this.loggers = loggers;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      Object result;
      if (method.getReturnType().equals(int.class)
        && containsString(FORWARDING_METHODS, method.getName())) {
        int maxBytes = 0;
        for (ExtendedLogger l : loggers) {
          // Every logger is invoked regardless of what earlier ones return. Results of 0 and 12
          // give 12, and an empty chain gives 0.
          maxBytes = Math.max((Integer) method.invoke(l, args), maxBytes);
        }
        result = maxBytes;
      } else {
        result = method.invoke(this, args);
      }
      return result;
    }

    @Override
    public String toString() {
      return "ExtendedChainLogger<Proxy>{" +
        "loggers=" + Arrays.toString(loggers) +
        '}';
    }
  }
}
