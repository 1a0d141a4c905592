/*
 * Contract for an object that can be started and stopped, reporting each transition and any error
 * to a listener that receives the lifecycle itself as source.
 */
package com.ixdador.android;

public interface SimpleModeLifecycle {
    boolean start();

    boolean stop();

    boolean isStarted();

    boolean isStopping();

    void setLifecycleListener(Listener listener);

    interface Listener {
        void onLifecycleStarted(SimpleModeLifecycle source);

        void onLifecycleStopping(SimpleModeLifecycle source);

        void onLifecycleStopped(SimpleModeLifecycle source);

        void onLifecycleError(SimpleModeLifecycle source, String message, Object object);
    }
}
