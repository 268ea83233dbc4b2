/*
 * Holds a snapshot of a CircularProgressButton's progress and enabled flag, taken at construction;
 * saveProgress refreshes only the progress. checkState compares the live button with the snapshot
 * and, on the first mismatch, feeds the button's own current value back through its setter, so
 * only one value is re-applied per call.
 */
package com.dorvofen.app.hapu.view.button.circular.progress;

class StateManager {
    private int mProgress;
    private boolean mIsEnabled;

    public StateManager(CircularProgressButton progressButton) {
        mIsEnabled = progressButton.isEnabled();
        mProgress = progressButton.getProgress();
    }

    public void saveProgress(CircularProgressButton progressButton){
        mProgress = progressButton.getProgress();
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public int getProgress() {
        return mProgress;
    }

    public void checkState(CircularProgressButton progressButton) {
        if(progressButton.getProgress() != getProgress())
            progressButton.setProgress(progressButton.getProgress());
        else if(progressButton.isEnabled() != isEnabled())
            progressButton.setEnabled(progressButton.isEnabled());
    }
}
