/*
 * with() calls each built kit's onInstalled in turn, then logs the kits if debuggable.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for Fabric, written for this project from the calls the app makes. Installs the kits
 * it is built with.
 */
public class Fabric {
    private final Logger logger;
    private final Kit[] kits;
    private final boolean debuggable;

    private Fabric(Logger logger, Kit[] kits, boolean debuggable) {
        this.logger = logger;
        this.kits = kits;
        this.debuggable = debuggable;
    }

    public static Fabric with(Fabric fabric) {
        for (Kit kit : fabric.kits) {
            kit.onInstalled(fabric);
        }
        if (fabric.debuggable) {
            fabric.logger.log(Log.DEBUG, "Fabric", "Installed kits " + Arrays.toString(fabric.kits));
        }
        return fabric;
    }

    public static class Builder {
        private Logger logger = new DefaultLogger();
        private Kit[] kits = new Kit[0];
        private boolean debuggable;

        /**
         * The context is ignored in this stub, unlike Fabric, which keeps it.
         */
        public Builder(Context context) {
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(logger, kits, debuggable);
        }
    }
}
