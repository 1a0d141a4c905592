/*
 * Records the class name of a View.OnTouchListener type as the source, together with an ignoreTask
 * flag. Both values can be replaced later through setters.
 */
package com.ixdador.android.events;

import android.view.View;

public class FragmentPausedEvent {

    private String source;
    private boolean ignoreTask;

    public FragmentPausedEvent(Class<? extends View.OnTouchListener> clazz, boolean ignoreFragment) {
        // getName gives the binary class name, so a nested class appears with a $ separator. A
        // null clazz throws NullPointerException here.
        this.source = clazz.getName();
        this.ignoreTask = ignoreFragment;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isIgnoreTask() {
        return ignoreTask;
    }

    public void setIgnoreTask(boolean ignoreTask) {
        this.ignoreTask = ignoreTask;
    }
}
