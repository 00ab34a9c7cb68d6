/*
 * Reports a download's phase and progress to event receivers. state holds one of the four int
 * constants, and 0 means no phase has been set.
 */
package com.up72.grainsinsurance.event;

public class DownloadEvent {

    public static final int START = 1;
    public static final int DOWNING = 2;
    public static final int FINISH = 3;
    public static final int ERROR = 4;

    public @interface State {}

    @State
    public int state = 0;

    public int progress = 0;

    public DownloadEvent(@State int state, int progress) {
        this.state = state;
        this.progress = progress;
    }
}
