/*
 * Starts the library's home activity under Robolectric, accepts the privacy dialog if it exists,
 * and lets the main looper run for a while. It then prints every log line the app wrote.
 */
package com.drasatia.piano.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pridelor.libbase.appbase.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command for the home activity: Robolectric hosts the app, this plays the
 * user's part (agreeing to the privacy policy) and prints what the app logged.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHome {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PrivacyPolicyDialog");
        // getDialog is called whenever the fragment exists.
        System.out.println("home activity started; privacy dialog shown: "
                + (privacy != null && privacy.getDialog().isShowing()));
        if (privacy != null) {
            ((AlertDialog) privacy.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            System.out.println("agreed to the privacy policy");
        }
        // Forty rounds of a real 50 ms sleep give other threads about 2 s to post work. Each idle
        // then runs whatever is due on the main looper.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // ShadowLog holds every android.util.Log call made during this test.
        ShadowLog.getLogs().forEach(item -> System.out.println(item.tag + ": " + item.msg));
    }
}
