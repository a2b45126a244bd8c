/*
 * Wraps one launched piano activity for scripted tests. The constructor sets up MainActivity,
 * clears the privacy dialog and keeps the renderer that attach has already sized and drawn once.
 * Touches enter through stage.dispatchTouchEvent, time moves only in advance, and frames are drawn
 * only in draw, so a test must interleave these calls itself.
 */
package com.bravodor.mypianophone;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.drasatia.piano.StageSurface;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for the piano under Robolectric: launches the activity, agrees to privacy,
 * gives the stage a 1280x720 surface through its renderer with a GL10 that answers defaults (no GL
 * thread runs here), touches it and moves the main looper's clock.
 */
class StageHost {
    /** Runs the touches and returns what the sound device's stand-in printed meanwhile. */
    static String heard(Runnable touches) throws Exception {
        // This first read throws away whatever was printed earlier, so the second read holds only
        // what the touches caused.
        StageSurface.played();
        touches.run();
        return StageSurface.played();
    }

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final MainStage stage;
    final GLSurfaceView.Renderer renderer;

    StageHost() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs before the stage is read; it does nothing when no privacy dialog is showing.
        StageSurface.agreeToPrivacy(activity);
        stage = activity.stage;
        renderer = StageSurface.attach(stage);
    }

    void draw() {
        renderer.onDrawFrame(StageSurface.GL);
    }

    /** Moves time on the main looper, where the stage's ticker runs. */
    void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        stage.dispatchTouchEvent(event);
        // The event goes back to the shared pool here and must not be used after this line.
        event.recycle();
    }

    void press(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    void release(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Where white key `pitch` lies on the lower keyboard. */
    float whiteX(int pitch) {
        int i = 0;
        // The loop has no bound, so a pitch missing from whiteKeySemitones runs the index past the
        // array's end and throws.
        while (com.drasatia.piano.SongCatalog.whiteKeySemitones[i] != pitch) {
            i++;
        }
        // The lower keyboard's columns split the 1280-wide surface evenly, and the +0.5 aims at a
        // column's centre; for example, with i = 16, lowerFirstKey = 14 and columnCount = 14, x =
        // 2.5 * 1280 / 14 ≈ 228.6.
        return (i - stage.lowerFirstKey + 0.5f) * 1280f / stage.columnCount;
    }

    void tap(float x, float y) {
        press(x, y);
        release(x, y);
    }
}
