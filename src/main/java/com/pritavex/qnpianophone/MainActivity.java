/*
 * A launcher activity whose whole content is one MainStage, which receives the activity's life.
 * Resume and pause drive the stage's audio and timer, destroy shuts it down, and the back key goes
 * to the stage first.
 */
package com.pritavex.qnpianophone;

import android.os.Bundle;

/**
 * The qnpianophone launcher: the home activity (privacy flow) showing the stage, which gets the
 * activity's life.
 */
public class MainActivity extends com.pridelor.libbase.appbase.ui.MainActivity {
    MainStage stage;
    /**
     * Set on pause so the next resume knows the timer was stopped; it stays false until the first
     * pause.
     */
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
            stage.resumeTimer();
        }
        stage.startAudio();
    }

    @Override
    protected void onPause() {
        stage.onPause();
        stage.stopAudioAndTimer();
        stopped = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stage.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // true means the stage had nothing left to close. The base class's back handling is never
        // called.
        if (stage.consumeBack()) {
            finish();
        }
    }
}
