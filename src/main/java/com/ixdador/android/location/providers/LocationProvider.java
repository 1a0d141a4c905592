package com.ixdador.android.location.providers;

import android.location.Location;

import com.ixdador.android.location.IxdadorLocationManagerListenerInternal;
import com.ixdador.android.utils.Objects;

import java.util.concurrent.TimeUnit;

/**
 * Provide a standard way to request information from different providers,
 * and provide separation from many of the details that Android's LocationManager
 * has to have in order to work from just a single source.
 *
 * <p/>
 *
 * Providers have internal priorities that provide a sense of power usage and
 * accuracy granularity.
 */
public interface LocationProvider<LR, CC, DC, EC> {
    /**
     * 3 minutes is 180000 ms and 1 minute is 60000 ms.
     */
    long UPDATE_SLOWLY      = TimeUnit.MINUTES.toMillis(3);
    long UPDATE_QUICKLY     = TimeUnit.MINUTES.toMillis(1);
    /**
     * Distances are in metres.
     */
    long COARSE_DIST_M      = 100;
    long FINE_DIST_M        = 10;

    /*
     * NO_CHANGE is a magic value that can be used with Priority and Long to signal
     * to certain methods that they shouldn't attempt to make a change during
     * a call.
     */
    Object NO_CHANGE = null;

    /**
     * Declaration order is not used for ranking. Each method below decides its own value per
     * constant.
     */
    enum Priority {
        NOMINAL,
        LOW_POWER_USAGE,
        HIGH_ACCURACY,
        BALANCED;

        public static Priority getDefault() {
            return LOW_POWER_USAGE;
        }

        public static Priority getStart() {
            return HIGH_ACCURACY;
        }

        /**
         * BALANCED reaches the default branch and gets false, so its interval is UPDATE_QUICKLY
         * (60000 ms).
         */
        public Boolean hasLowBatteryDrain() {
            Boolean ret;
            switch(this) {
                default:
                case HIGH_ACCURACY: ret = false; break;
                case LOW_POWER_USAGE:
                case NOMINAL: ret = true; break;
            }
            return ret;
        }

        /**
         * Only BALANCED yields null, which means neither fine nor coarse.
         */
        public Boolean hasFineAccuracy() {
            Boolean ret;
            switch(this) {
                default:
                case HIGH_ACCURACY: ret = true; break;
                case LOW_POWER_USAGE:
                case NOMINAL: ret = false; break;
                case BALANCED: ret = null;
            }
            return ret;
        }

        public Long getMilliTime() {
            return (hasLowBatteryDrain()) ? UPDATE_SLOWLY : UPDATE_QUICKLY;
        }

        /**
         * For BALANCED, the long arithmetic gives (100 - 10) / 2 = 45 m. Fine accuracy gives 10 m
         * and coarse gives 100 m.
         */
        public Long getMeterDistance() {
            return (hasFineAccuracy() == null) ? (COARSE_DIST_M - FINE_DIST_M) / 2 :
                    Objects.asBool(hasFineAccuracy()) ? FINE_DIST_M : COARSE_DIST_M;
        }
    }

    interface ConnectionListener<CC, DC, EC> {
        void onConnected(CC connected);
        void onDisconnected(DC disconnected);
        void onError(Throwable thr, EC error);
    }

    // Methods
    boolean isConnected();
    boolean isPrimed();
    void connect();
    void disconnect();
    void pauseUpdates();
    void resumeUpdates();
    void resumeUpdates(LR locationRequest);
    void hup(LR locationRequest);

    void setListener(IxdadorLocationManagerListenerInternal<Boolean> listener);
    void setConnectionListener(ConnectionListener<CC, DC, EC> listener);

    Location getLastKnownLocation();

    LR duplicateInitialLocationRequest(Long newInterval, Priority newPriority);
}
