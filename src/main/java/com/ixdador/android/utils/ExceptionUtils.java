/*
 * Attaches extra throwables to a primary one without relying on Throwable.addSuppressed, which is
 * reached only when SUPPORTS_JAVA7_THROWABLES is true. With the flag false, chain wraps the
 * primary in a NewAgeRTException, which keeps the extras in its own list and prints them after its
 * own stack trace. sameTypeChain and runtimeChain build on chain to return the caller's type or an
 * unchecked type, and sameTypeChainSafe turns any reflective failure into a RuntimeException.
 */
package com.ixdador.android.utils;

import android.annotation.TargetApi;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * java 6 & 7 compliant exception tools (nested throwables)
 *
 */
public final class ExceptionUtils {

    // when false, chaining wraps the throwable in a NewAgeRTException instead of using addSuppressed
    public static final boolean SUPPORTS_JAVA7_THROWABLES = false;

    interface NewAgeThrowable {
        void addWrappedSuppressed(Throwable t);
        Throwable[] getWrappedSuppressed();
    }

    /**
     * Returns the primary itself when the flag is true; otherwise returns a new wrapper whose
     * cause is the primary, so the result is not the argument instance.
     */
    public static <T extends Throwable> Throwable chain(T throwable, Throwable... suppressed) {
        Throwable t = throwable;
        if (SUPPORTS_JAVA7_THROWABLES) {
            for (Throwable inner:suppressed) {
                KK_ADD(t, inner);
            }
        }
        else {
            NewAgeRTException nex = new NewAgeRTException(throwable);
            for (Throwable inner:suppressed) {
                nex.addWrappedSuppressed(inner);
            }
            t = nex;
        }
        return t;
    }

    public static <T extends Throwable> T sameTypeChainSafe(T throwable, Throwable... suppressed) {
        try {
            return sameTypeChain(throwable, suppressed);
        }
        catch (Exception e) {
            // The original and its extras are joined into one array and attached, so none are lost
            // when the reflective chaining fails.
            throw new RuntimeException("Unable to chain exceptions, an exception was thrown.", runtimeChain(e, ArrayUtils.join(throwable, suppressed)));
        }
    }

    /**
     * A wrapper that is already an instance of the primary's class is returned as is, e.g. when T
     * is RuntimeException; for any other class, e.g. IOException, its public Throwable constructor
     * is called reflectively with the wrapper as cause.
     */
    public static <T extends Throwable> T sameTypeChain(T throwable, Throwable... suppressed) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        Throwable returnT = chain(throwable, suppressed);
        if (!(throwable.getClass().isInstance(returnT))) {
            try {
                returnT = (T) throwable.getClass().getConstructor(Throwable.class).newInstance(returnT);
            }
            catch (InstantiationException e) {
                e.initCause(chain(throwable, suppressed));
                throw e;
            }
            catch (IllegalAccessException e) {
                e.initCause(chain(throwable, suppressed));
                throw e;
            }
            catch (InvocationTargetException e) {
                // A failure inside that constructor is chained in turn, with the original and the
                // extras as its suppressed list.
                throw sameTypeChain(e, ArrayUtils.join(throwable, suppressed));
            }
            catch (NoSuchMethodException e) {
                e.initCause(chain(throwable, suppressed));
                throw e;
            }
        }
        return (T) returnT;
    }


    /**
     * With the flag false, chain yields a NewAgeRTException, so the first branch returns it
     * directly; any other result is wrapped in a plain RuntimeException.
     */
    public static <T extends Throwable> RuntimeException runtimeChain(T throwable, Throwable... suppressed) {
        Throwable returnT = chain(throwable, suppressed);
        if (returnT instanceof RuntimeException) {
            returnT = (RuntimeException) returnT;
        }
        else {
            returnT = new RuntimeException(returnT);
        }
        return (RuntimeException) returnT;
    }


    /**
     * Throwable.addSuppressed exists on Android only from API 19.
     */
    @TargetApi(19)
    private static void KK_ADD(Throwable t, Throwable inner) {
        t.addSuppressed(inner);
    }

    protected static final class NewAgeRTException extends RuntimeException implements NewAgeThrowable {

        /**
         * Created on the first add, so null means no extras; insertion order sets the printed
         * index numbers.
         */
        private ArrayList<Throwable> suppressedWrappedExceptions;

        public NewAgeRTException(Throwable throwable) {
            super(throwable);
        }

        @Override
        public void printStackTrace(PrintStream err) {
            super.printStackTrace(err);
            appendSuppressed(err);
        }

        @Override
        public void printStackTrace(PrintWriter err) {
            super.printStackTrace(err);
            appendSuppressed(err);
        }

        /**
         * Prints each extra's full trace line by line with its one-based index padded to two
         * digits, e.g. the second extra's lines start with "*** [SUPPRESSED:02]: ", with a "*** "
         * line before the first extra and after each one.
         */
        private void appendSuppressed(Appendable err) {
            if (suppressedWrappedExceptions != null && suppressedWrappedExceptions.size() > 0) {
                try {
                    int i = 1;
                    err.append("*** \n");
                    for (Throwable t:suppressedWrappedExceptions) {
                        StringWriter sw = new StringWriter();
                        PrintWriter w = new PrintWriter(sw);
                        t.printStackTrace(w);
                        w.flush();
                        // Splitting on \n, \r\n or \r gives one prefix per line whatever the line
                        // ending.
                        for (String l:sw.getBuffer().toString().split("(\n|\r\n|\r)")) {
                            err.append(String.format("*** [SUPPRESSED:%02d]: %s\n", i, l));
                        }
                        err.append("*** \n");
                        i++;
                    }
                }
                catch (IOException e) {
                    // Appendable.append declares IOException; it is dumped here instead of ending
                    // printStackTrace.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void addWrappedSuppressed(Throwable throwable) {
            // Self-reference and null are refused; the same throwable may still be added twice.
            if (throwable == this) {
                throw new IllegalArgumentException("throwable == this");
            }
            if (throwable == null) {
                throw new NullPointerException("throwable == null");
            }
            if (suppressedWrappedExceptions == null) {
                suppressedWrappedExceptions = new ArrayList<>(1);
            }
            suppressedWrappedExceptions.add(throwable);
        }

        @Override
        public Throwable[] getWrappedSuppressed() {
            // Returns a new array, empty when nothing was added, never null.
            return (suppressedWrappedExceptions == null || suppressedWrappedExceptions.isEmpty() ? new Throwable[0] : suppressedWrappedExceptions.toArray(new Throwable[suppressedWrappedExceptions.size()]));
        }
    }
}
