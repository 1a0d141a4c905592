package com.ixdador.android.bus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdador.android.Triple;
import com.ixdador.android.logging.Log;
import com.squareup.otto.Bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Intercepts and handles exceptions of a bus, potentially allowing listening components to fail
 * without crashing the application, or other components that depend on this event.
 *
 * Wraps the supplied {@link EventBus}, or wraps a supplied {@link Bus}
 * using {@link EventBusUtils#wrap(Object)} first.
 */
public final class SafeBus<T> implements EventBus {

    //turns on debug logging of every call made through the proxy
    private static boolean USE_NOISY_HANDLER = false;

    /**
     * Wraps an {@link EventBus} into a safe bus.  If you already have a safe bus, don't double wrap it.
     * @param bus an existing bus to wrap
     * @param exceptionHandler the handler that receives intercepted exceptions
     * @param <T> enable generices (which otherwise takes several casting steps)
     * @return the safebus
     */
    public static <T> EventBus wrap(EventBus bus, ExceptionHandler exceptionHandler) {
        // The proxy's handler calls innerBus directly and catches exceptions itself. SafeBus's own
        // post/register/unregister are not reached through the proxy. Only EventBus is
        // implemented, so the result cannot be cast to SafeBus.
        final SafeBus<T> safeBus = new SafeBus<>(bus,exceptionHandler);
        final InvocationHandler invocationHandler = generateInvocationHandler(safeBus);
        final EventBus proxyBus = (EventBus) Proxy.newProxyInstance(
                SafeBus.class.getClassLoader(),
                new Class[] {EventBus.class},
                invocationHandler);
        return proxyBus;
    }

    //creates the invocation handler, from incorporating the USE_NOISY_HANDLER
    @NonNull private static <T> InvocationHandler generateInvocationHandler(final @NonNull SafeBus<T> safeBus) {
        // The flag is read only at wrap time; changing it later leaves existing proxies as they
        // are.
        return USE_NOISY_HANDLER ? new SafeBus.LoudSafeBusInvocationHandler<>(safeBus) : new SafeBus.SafeBusInvocationHandler<>(safeBus);
    }

    /**
     * Wraps an {@link EventBus} into a safe bus.  If you already have a safe bus, don't double wrap it.
     * @param bus an existing bus to wrap
     * @param <T> enable generices (which otherwise takes several casting steps)
     * @return the safebus
     * @see #wrap(EventBus,ExceptionHandler)
     */
    public static <T> EventBus wrap(EventBus bus) {
        final SafeBus<T> safeBus = new SafeBus<>(bus);
        final InvocationHandler invocationHandler = generateInvocationHandler(safeBus);
        final EventBus proxyBus =
                (EventBus) Proxy.newProxyInstance(
                        SafeBus.class.getClassLoader(),
                        new Class[]{EventBus.class},
                        invocationHandler);
        return proxyBus;
    }

    /**
     * Wraps a {@link Bus} into a safe bus.  If you already have a safe bus, don't double wrap it.
     * @see #wrap(EventBus,ExceptionHandler)
     * @param bus an existing bus to wrap
     * @return the safebus
     */
    public static <T> EventBus wrap(Bus bus) {
        // The Bus parameter type means EventBusUtils.wrap yields either an OttoEventBus or, for
        // null, the empty bus.
        return wrap(EventBusUtils.wrap(bus));
    }

    /**
     * Wraps a {@link Bus} into a safe bus.  If you already have a safe bus, don't double wrap it.
     * The supplied Bus is first wrapped using {@link EventBusUtils#wrap(Object)}.
     * @see #wrap(EventBus, ExceptionHandler)
     * @param bus an existing bus to wrap
     * @param exceptionHandler the handler that receives intercepted exceptions
     * @return the safebus
     */
    public static <T> EventBus wrap(Bus bus, ExceptionHandler exceptionHandler) {
        return wrap(EventBusUtils.wrap(bus), exceptionHandler);
    }

    public static void setUseNoisyHandler(boolean yesNo) {
        USE_NOISY_HANDLER = yesNo;
    }

    /**
     * Affects only SafeBus instances created afterwards. Setting null makes the constructor fall
     * back to ERROR_LOG_EXCEPTION_HANDLER.
     */
    public static void setDefaultExceptionHandler(ExceptionHandler handler) {
        DEFAULT_EXCEPTION_HANDLER = handler;
    }

    public static class SafeBusException extends RuntimeException {
        private static final long serialVersionUID = -6720426769578877918L;
        public final SafeBus bus;
        public final Object event;
        public final String method;

        public SafeBusException(SafeBus bus, Object event, String method, Throwable cause) {
            super(layoutMessage(bus, event, method), cause);
            this.bus = bus;
            this.event = event;
            this.method = method;
        }

        /**
         * Example: "Exception on method post(...)", then the event and bus on separate lines.
         */
        private static String layoutMessage(SafeBus bus, Object event, String method){
            return String.format("Exception on method %s(...)\nEvent: %s\nBus: %s", method, event, bus);
        }
    }

    public static final ExceptionHandler ERROR_LOG_EXCEPTION_HANDLER = new ExceptionHandler() {
        @Override
        public void onExceptionIntercepted(Throwable ex) {
            Log.e("DFLTEXHANDLER", "onExceptionIntercepted(...)", ex);
        }

        @Override
        public String toString() {
            return "ExceptionHandler<ERROR_LOG_EXCEPTION_HANDLER>{}";
        }
    };

    public interface ExceptionHandler {
        void onExceptionIntercepted(Throwable ex);
    }

    /**
     * Static fields initialise in textual order. This must stay below ERROR_LOG_EXCEPTION_HANDLER
     * to start as that handler rather than null.
     */
    private static ExceptionHandler DEFAULT_EXCEPTION_HANDLER = ERROR_LOG_EXCEPTION_HANDLER;

    private final EventBus innerBus;
    private final ExceptionHandler exceptionHandler;

    SafeBus(EventBus innerBus) {
        this(innerBus, DEFAULT_EXCEPTION_HANDLER);
    }

    SafeBus(EventBus innerBus,
            @Nullable ExceptionHandler exceptionHandler) {
        this.innerBus = innerBus;
        // Fallback order is the explicit handler, then the current default, then the error-log
        // handler, so exceptionHandler is never null.
        this.exceptionHandler = exceptionHandler != null
                ? exceptionHandler :
                DEFAULT_EXCEPTION_HANDLER != null ? DEFAULT_EXCEPTION_HANDLER
                        : ERROR_LOG_EXCEPTION_HANDLER;
    }

    @Override
    public void post(Object event) {
        try {
            innerBus.post(event);
        } catch (final Throwable t) {
            // The exception is reported, not rethrown, so a failing subscriber does not abort the
            // caller.
            exceptionHandler.onExceptionIntercepted(new SafeBusException(this,event,"post",t));
        }
    }

    @Override
    public void unregister(Object object) {
        try {
            innerBus.unregister(object);
        } catch (final Throwable t) {
            exceptionHandler.onExceptionIntercepted(new SafeBusException(this,object,"unregister",t));
        }
    }

    @Override
    public void register(Object object) {
        try {
            innerBus.register(object);
        } catch (final Throwable t) {
            exceptionHandler.onExceptionIntercepted(new SafeBusException(this,object,"register",t));
        }
    }

    @Override
    public String toString() {
        return "SafeBus{" +
                "exceptionHandler=" + exceptionHandler +
                ", innerBus=" + innerBus +
                '}';
    }

    private static class SafeBusInvocationHandler<T> implements InvocationHandler {
        protected final SafeBus<T> bus;

        private SafeBusInvocationHandler(final SafeBus<T> bus) {
            this.bus = bus;
        }

        @Override
        public String toString() {
            return "SafeBusInvocationHandler{" +
                    "bus=" + bus +
                    '}';
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            final String name = method.getName();
            final Object result;
            try {
                //we don't want to wrap up somebody asking for the toString() func
                if("toString".equals(name)) {
                    result = method.invoke(this);
                } else {
                    // args is null for methods without parameters. Exceptions from the inner bus
                    // arrive wrapped in InvocationTargetException, one level below t.
                    result = method.invoke(bus.innerBus, args);
                }
            } catch(final Throwable t) {
                // The event recorded is the proxy, the method and the argument text, not the
                // posted object itself.
                bus.exceptionHandler.onExceptionIntercepted(new SafeBusException(bus,
                        new Triple<>(proxy,method,Arrays.toString(args)),
                        "invoke", t));
                // The caller sees a normal return; for the void EventBus methods null is the
                // expected result.
                return null;
            }
            return result;
        }
    }

    private static class LoudSafeBusInvocationHandler<T> extends SafeBusInvocationHandler<T> {

        private static final String TAG = "LSBIvknHdlr";

        private LoudSafeBusInvocationHandler(final SafeBus<T> bus) {
            super(bus);
            Log.d(TAG,".ctor(...) => "+bus);
        }

        @Override
        public String toString() {
            return "LoudSafeBusInvocationHandler{" +
                    "bus=" + bus +
                    '}';
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Every proxied call is logged before delegating, toString included.
            Log.d(TAG,String.format("invoke(...) => [%s, %s, %s]",
                    proxy.getClass().getSimpleName(),method,Arrays.toString(args)));
            return super.invoke(proxy, method, args);
        }
    }
}
