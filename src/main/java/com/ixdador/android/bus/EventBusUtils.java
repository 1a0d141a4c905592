/*
 * Adapts objects to the EventBus interface. wrap returns an existing EventBus as is, wraps an Otto
 * Bus in OttoEventBus, maps null to the shared no-op EMPTY_EVENT_BUS and turns anything else into
 * a FaultedEventBus. Both placeholder buses silently ignore every call, so callers use
 * isValidEventBus to tell a real bus from a placeholder instead of relying on an exception.
 */
package com.ixdador.android.bus;

import android.support.annotation.NonNull;
import android.util.Log;

import com.squareup.otto.Bus;

public class EventBusUtils {
    /**
     * A no-op bus that keeps the failure only for its toString diagnostics.
     */
    public static final class FaultedEventBus implements EventBus {

        private final Throwable fault;

        private FaultedEventBus(Throwable fault) {
            this.fault = fault;
        }

        @Override
        public void register(Object impl) {}

        @Override
        public void unregister(Object impl) {}

        @Override
        public void post(Object o) {}

        @Override
        public String toString() {
            return "FaultedEventBus{" +
                    "fault=" + fault +
                    '}';
        }
    }

    public static final class OttoEventBus implements EventBus {
        private final Bus bus;

        private OttoEventBus(Bus bus) {this.bus = bus;}

        @Override
        public void register(Object impl) {
            // A null impl throws NullPointerException here, before the Otto bus is reached.
            Log.d("BUS - register",impl.getClass().toString());
            bus.register(impl);
        }

        @Override
        public void unregister(Object impl) {
            Log.d("BUS - Unregister",impl.getClass().toString());
            try {
                // Any failure, such as unregistering the same object twice, is logged and
                // swallowed, so a repeated unregister never throws to the caller.
                bus.unregister(impl);
            } catch (Throwable t) {
                Log.d("DUAL Unregistering psbl", impl.getClass().toString());
            }
        }

        @Override
        public void post(Object o) {
            bus.post(o);
        }

        @Override
        public String toString() {
            return "OttoEventBus{" +
                    "bus=" + bus +
                    '}';
        }
    }

    /**
     * A single shared instance. isEmptyEventBus compares with equals, which is not overridden and
     * so is identity; only this exact object counts as empty.
     */
    private static final EventBus EMPTY_EVENT_BUS = new EventBus() {
        @Override
        public void register(Object impl) {}
        @Override
        public void unregister(Object impl) {}
        @Override
        public void post(Object o) {}
        @Override
        public String toString() {
            return "EventBus{" +
                    "<EMPTY_EVENT_BUS>" +
                    '}';
        }
    };

    public static boolean isEmptyEventBus(@NonNull final EventBus bus) {
        return EMPTY_EVENT_BUS.equals(bus);
    }

    public static boolean isFaultedEventBus(@NonNull final EventBus bus) {
        return bus instanceof FaultedEventBus;
    }

    public static boolean isValidEventBus(@NonNull final EventBus bus) {
        return !(isEmptyEventBus(bus) || isFaultedEventBus(bus));
    }

    public static EventBus wrap(Object obj) {
        final EventBus bus;
        try {
            if (obj != null) {
                if (!(obj instanceof EventBus)) {
                    if (obj instanceof Bus) {
                        bus = new OttoEventBus((Bus) obj);
                    } else {
                        throw new RuntimeException("I do not know how to handle the object: " + obj);
                    }
                } else {
                    // An existing EventBus, including a SafeBus proxy, is returned without a
                    // second wrapper.
                    bus = (EventBus) obj;
                }
            } else {
                bus = EMPTY_EVENT_BUS;
            }
        } catch (Throwable t) {
            return new FaultedEventBus(t);
        }
        return bus;
    }
}
