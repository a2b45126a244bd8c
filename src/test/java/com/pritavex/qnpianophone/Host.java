/*
 * Drives the stage as a test host would, with every step synchronous on the test thread. The
 * constructor builds and sets up the activity, agrees to privacy, attaches the renderer and drains
 * the start-up output. After that, touch, tap and advance each end by drawing a frame, so the
 * stage's effects are in place before a test reads its fields or calls played().
 */
package com.pritavex.qnpianophone;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.drasatia.piano.StageSurface;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for the stage under Robolectric: launches the activity, agrees to the
 * privacy policy, gives the stage a 1280x720 surface through its renderer with a GL10 that answers
 * defaults, touches it and moves time on the main looper.
 */
class Host {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final MainStage stage;
    final GLSurfaceView.Renderer renderer;

    Host() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        StageSurface.agreeToPrivacy(activity);
        stage = activity.stage;
        renderer = StageSurface.attach(stage);
        // Discards what the stage printed while starting, so a test's first played() holds only
        // its own actions.
        played();
    }

    void touch(int action, int id, float x, float y) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].id = id;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        long now = SystemClock.uptimeMillis();
        // One pointer with the given id at (x, y), with down time and event time both set to now.
        stage.onTouchEvent(MotionEvent.obtain(now, now, action, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        renderer.onDrawFrame(StageSurface.GL);
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        touch(MotionEvent.ACTION_UP, 0, x, y);
    }

    /** Moves time on the main looper, where the stage's ticker runs, drawing a frame now and then. */
    void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            // Idles in slices of at most 100 ms with a frame after each: advance(250) idles 100,
            // 100 and 50 and draws three frames, and advance(0) draws none.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            renderer.onDrawFrame(StageSurface.GL);
        }
    }

    /** The lines the sound device printed since the last call (or since the stage started). */
    String played() throws IOException {
        return StageSurface.played();
    }
}
