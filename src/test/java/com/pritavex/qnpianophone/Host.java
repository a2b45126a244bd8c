package com.pritavex.qnpianophone;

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

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for the stage under Robolectric: launches the activity, agrees to the
 * privacy policy, gives the stage a 1280x720 surface through its renderer with a GL10 that answers
 * defaults, touches it and moves time on the main looper. What native-lib's stand-in for the sound
 * device prints goes to the process's stderr, which is sent to a file here so that it can be read.
 */
class Host {
    interface LibC extends Library {
        LibC C = Native.load("c", LibC.class);

        int open(String path, int flags, int mode);

        int dup2(int fd, int fd2);
    }

    static final Path SOUND;

    static {
        try {
            SOUND = Files.createTempFile("sound", ".log");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        LibC.C.dup2(LibC.C.open(SOUND.toString(), 1 /* O_WRONLY */, 0), 2);
    }

    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getReturnType() == int.class ? 0
                    : method.getReturnType() == boolean.class ? false : null);

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final MainStage stage;
    final GLSurfaceView.Renderer renderer;
    private long heard;

    Host() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PrivacyPolicyDialog");
        if (privacy != null) {
            ((AlertDialog) privacy.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        stage = activity.stage;
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        renderer = (GLSurfaceView.Renderer) field.get(stage);
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, 1280, 720);
        renderer.onDrawFrame(GL);
        played();
    }

    void touch(int action, int id, float x, float y) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].id = id;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        long now = SystemClock.uptimeMillis();
        stage.onTouchEvent(MotionEvent.obtain(now, now, action, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        renderer.onDrawFrame(GL);
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        touch(MotionEvent.ACTION_UP, 0, x, y);
    }

    /** Moves time on the main looper, where the stage's ticker runs, drawing a frame now and then. */
    void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            renderer.onDrawFrame(GL);
        }
    }

    /** The lines the sound device printed since the last call (or since the stage started). */
    String played() throws IOException {
        String all = Files.readString(SOUND);
        String news = all.substring((int) Math.min(heard, all.length()));
        heard = all.length();
        return news;
    }
}
