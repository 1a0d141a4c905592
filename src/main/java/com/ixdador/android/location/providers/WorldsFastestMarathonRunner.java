/*
 * Produces simulated location fixes on its own thread. Every PACE_MILLIS it steps through POINTS,
 * sweeping forward to the last row and back to the first, and sends a Location built from the
 * current row to the listener if one is set. start launches the thread; stop ends it by clearing
 * tick and interrupting the sleep.
 */
package com.ixdador.android.location.providers;

import android.location.Location;

import com.ixdador.android.location.IxdadorLocationManagerListenerInternal;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class WorldsFastestMarathonRunner implements Runnable {
    private static final String NAME = "WorldsFastestMarathonRunner";
    
    static final double[][] POINTS = new double[][]{
            // lat, lng, alt(m)
            {42.229664, -71.518378, 490.8},
            {42.229707, -71.518314, 489.2},
            {42.230029, -71.517777, 487.9},
            {42.230415, -71.517434, 481.3},
            {42.230973, -71.517026, 472.1},
            {42.231510, -71.516705, 464.2},
            {42.231832, -71.516340, 456.0},
            {42.232068, -71.515932, 441.9},
            {42.232325, -71.515331, 429.5},
            {42.232540, -71.514773, 431.1},
            {42.232797, -71.514173, 413.7},
            {42.232990, -71.513550, 405.8},
            {42.233205, -71.512885, 394.7},
            {42.233441, -71.512156, 393.0},
            {42.233655, -71.511533, 388.5},
            {42.233891, -71.510975, 375.7},
            {42.234213, -71.510267, 364.8},
            {42.234535, -71.509409, 363.2}
    };
    
    private Thread thread;
    private int index;
    private boolean movingForward;
    
    /**
     * 1000 * 10 = 10,000 ms, so one step every ten seconds.
     */
    private static long PACE_MILLIS = 1000 * 10;
    
    private AtomicBoolean tick;
    
    private AtomicReference<IxdadorLocationManagerListenerInternal<Boolean>> listener;
    
    public WorldsFastestMarathonRunner() {
        this.tick = new AtomicBoolean(true);
        this.thread = new Thread(this, NAME);
        this.movingForward = true;
        this.listener = new AtomicReference<>();
    }
    
    /**
     * Recognises fixes made here by their provider string, which next() sets to NAME.
     */
    public static boolean isOurMockLocation(Location loc) {
        return loc.getProvider().equals(NAME);
    }
    
    /**
     * With 18 rows, index runs from 1 to 17, because the first call moves off 0 before sending.
     * Stepping past 17 gives 18, which becomes 16 and turns backward. Going back, index reaches 0;
     * the next step gives -1, which resets to 0 and turns forward, so row 0 is sent twice in a
     * row.
     */
    void next() {
        if (this.movingForward) {
            this.index++;
            if (this.index == POINTS.length) {
                this.movingForward = false;
                this.index -= 2;
            }
        } else {
            this.index--;
            if (this.index == -1) {
                this.movingForward = true;
                this.index = 0;
            }
        }
        
        // The index advances even with no listener, so the position keeps moving while nobody
        // listens. The fix carries only latitude, longitude, altitude and time; accuracy is never
        // set.
        final IxdadorLocationManagerListenerInternal<Boolean> l = this.listener.get();
        if (l != null) {
            final double[] pts = POINTS[this.index];
            final Location mockLocation = new Location(NAME);
            mockLocation.setLatitude(pts[0]);
            mockLocation.setLongitude(pts[1]);
            mockLocation.setAltitude(pts[2]);
            mockLocation.setTime(System.currentTimeMillis());
            l.onLocationChanged(NAME, mockLocation);
        }
    }
    
    @Override
    public void run() {
        while (this.tick.get()) {
            this.next();
            // tick is checked again after each step and after the sleep, so stop() ends the loop
            // without sending another fix.
            if (!this.tick.get()) {
                break;
            }
            
            try {
                Thread.sleep(PACE_MILLIS);
                if (!this.tick.get()) {
                    break;
                }
            } catch (final InterruptedException ignored) {
                break;
            }
        }
    }
    
    /**
     * The thread is created once in the constructor, and Thread.start throws
     * IllegalThreadStateException on a second call, so a runner can be started only once.
     */
    public void start() {
        this.tick.set(true);
        this.thread.start();
    }
    
    public void stop() {
        this.tick.set(false);
        this.thread.interrupt();
    }
    
    public void setListener(final IxdadorLocationManagerListenerInternal<Boolean> listener) {
        this.listener.set(listener);
    }
}
