package com.bravodor.mypianophone;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for the piano under Robolectric: launches the activity, agrees to privacy,
 * gives the stage a 1280x720 surface through its renderer with a GL10 that answers defaults (no GL
 * thread runs here), touches it and moves the main looper's clock.
 */
class StageHost {
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? false
                    : method.getReturnType() == int.class ? 0 : null);

    /** The C library, to point the process's stderr, where the sound device's stand-in prints, at a file. */
    interface LibC extends Library {
        LibC C = Native.load("c", LibC.class);

        int dup(int fd);

        int dup2(int fd, int fd2);

        int open(String path, int flags, int mode);

        int close(int fd);
    }

    /** Runs the touches and returns what the sound device's stand-in printed meanwhile. */
    static String heard(Runnable touches) throws Exception {
        File file = File.createTempFile("heard", ".txt");
        int saved = LibC.C.dup(2);
        int fd = LibC.C.open(file.getPath(), 1 /* O_WRONLY */, 0);
        LibC.C.dup2(fd, 2);
        try {
            touches.run();
        } finally {
            LibC.C.dup2(saved, 2);
            LibC.C.close(fd);
            LibC.C.close(saved);
        }
        String text = Files.readString(file.toPath());
        file.delete();
        return text;
    }

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final MainStage stage;
    final GLSurfaceView.Renderer renderer;

    StageHost() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PrivacyPolicyDialog");
        if (privacy != null && privacy.getDialog() != null && privacy.getDialog().isShowing()) {
            ((AlertDialog) privacy.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        stage = activity.stage;
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        renderer = (GLSurfaceView.Renderer) field.get(stage);
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, 1280, 720);
        draw();
    }

    void draw() {
        renderer.onDrawFrame(GL);
    }

    /** Moves time on the main looper, where the stage's ticker runs. */
    void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        stage.dispatchTouchEvent(event);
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
        while (com.drasatia.piano.SongCatalog.whiteKeySemitones[i] != pitch) {
            i++;
        }
        return (i - stage.hashSeedA + 0.5f) * 1280f / stage.columnCount;
    }

    void tap(float x, float y) {
        press(x, y);
        release(x, y);
    }
}
