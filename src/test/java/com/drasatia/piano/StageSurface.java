/*
 * Fakes the host side that both pianos' stages need under Robolectric. attach pulls the stage's
 * renderer out by reflection and drives it through creation, a resize and one frame with the GL
 * proxy. played reads the sound log incrementally. On its first use it loads Sound, whose
 * initialiser points the process's stderr at a temp file. A shared offset, read, marks how much of
 * that file earlier calls have already returned.
 */
package com.drasatia.piano;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.microedition.khronos.opengles.GL10;

/**
 * The host's part that both pianos' stages need under Robolectric: the privacy consent agreed to,
 * a 1280x720 surface through the stage's renderer with a GL10 that answers defaults (no GL thread
 * runs here), and what native-lib's stand-in for the sound device prints.
 */
public final class StageSurface {

    /**
     * Every GL10 call lands here: int methods answer 0, boolean methods answer false, and every
     * other method returns null.
     */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getReturnType() == int.class ? 0
                    : method.getReturnType() == boolean.class ? false : null);

    /** The C library, to point the process's stderr, where the sound device prints, at a file. */
    interface LibC extends Library {
        /**
         * JNA loads the C library once, when LibC is first used.
         */
        LibC C = Native.load("c", LibC.class);

        int open(String path, int flags, int mode);

        int dup2(int fd, int fd2);
    }

    /** The file stderr goes to from the first call of played() on. */
    private static final class Sound {
        static final Path FILE;

        static {
            try {
                // The file is created here, so the open below needs no create flag and its mode of
                // 0 is not used.
                FILE = Files.createTempFile("sound", ".log");
            } catch (IOException e) {
                throw new ExceptionInInitializerError(e);
            }
            // dup2 onto fd 2 makes every later write to stderr, including native writes, go to the
            // log file. The results of open and dup2 are not checked.
            LibC.C.dup2(LibC.C.open(FILE.toString(), 1 /* O_WRONLY */, 0), 2);
        }
    }

    /**
     * Characters of the log already handed out; it is shared by every caller, so played is
     * synchronized.
     */
    private static long read;

    private StageSurface() {
    }

    /** Agrees to the privacy policy when the activity asks for it. */
    public static void agreeToPrivacy(FragmentActivity activity) {
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PrivacyPolicyDialog");
        if (privacy != null && privacy.getDialog() != null && privacy.getDialog().isShowing()) {
            ((AlertDialog) privacy.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Gives the stage its 1280x720 surface and draws the first frame; returns the stage's renderer. */
    public static GLSurfaceView.Renderer attach(GLSurfaceView stage) throws ReflectiveOperationException {
        // Reflection reads GLSurfaceView's private renderer field, which setRenderer fills; this
        // throws if the field is absent.
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(stage);
        // These calls follow the GL thread's own order: created, then changed to 1280x720, then a
        // first frame. The EGLConfig is null.
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, 1280, 720);
        renderer.onDrawFrame(GL);
        return renderer;
    }

    /** The lines the sound device prints for these sustain levels of banks 0 up. */
    public static String sustain(int... levels) {
        StringBuilder lines = new StringBuilder();
        for (int bank = 0; bank < levels.length; bank++) {
            // For example, sustain(3, 0) gives "setKeepVibrating bank=0 level=3" and
            // "setKeepVibrating bank=1 level=0", each on its own line.
            lines.append("setKeepVibrating bank=").append(bank).append(" level=").append(levels[bank]).append('\n');
        }
        return lines.toString();
    }

    /** The lines the sound device printed since the last call. */
    public static synchronized String played() throws IOException {
        String all = Files.readString(Sound.FILE);
        // Example: with read = 40 and a 55-char log, this returns the last 15 chars and sets read
        // to 55. If the log is shorter than read, the result is empty.
        String news = all.substring((int) Math.min(read, all.length()));
        read = all.length();
        return news;
    }
}
