/*
 * Shows a MainStage as the whole screen and drives it from the activity lifecycle. Resume resumes
 * and refreshes it, pause pauses it and stops playback, and destroy releases it. The stopped flag
 * makes startCountdown run only on a resume that follows a pause, never on the first resume after
 * onCreate.
 */
package com.bravodor.mypianophone;

import android.os.Bundle;

/**
 * The piano's launcher: the home activity (privacy flow) showing its stage as the whole screen.
 */
public class MainActivity extends com.pridelor.libbase.appbase.ui.MainActivity {
    MainStage stage;
    private boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stage = new MainStage(this, null);
        setContentView(stage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        stage.onResume();
        // The stage starts its ticker when it is made; start() on a running ticker adds a second.
        if (stopped) {
            stopped = false;
            stage.startCountdown();
        }
        stage.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stage.onPause();
        stage.stopPlayback();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        stage.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A false answer means the stage handled back itself, so the activity stays open.
        if (stage.handleBack()) {
            super.onBackPressed();
        }
    }
}
