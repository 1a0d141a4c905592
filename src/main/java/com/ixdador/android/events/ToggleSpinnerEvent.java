/*
 * Asks for a progress spinner to be shown or hidden, carrying the IxdadorCallback.ToggleProgress
 * that goes with the request; both values are fixed at construction.
 */
package com.ixdador.android.events;

import com.ixdador.android.net.service.IxdadorCallback;

public class ToggleSpinnerEvent {

    private boolean visible;
    private IxdadorCallback.ToggleProgress toggleProgress;

    public ToggleSpinnerEvent(boolean visible, IxdadorCallback.ToggleProgress toggleProgress) {
        this.visible = visible;
        this.toggleProgress = toggleProgress;
    }

    public boolean isVisible() {
        return visible;
    }

    public IxdadorCallback.ToggleProgress getToggleProgress() {
        return toggleProgress;
    }


}
