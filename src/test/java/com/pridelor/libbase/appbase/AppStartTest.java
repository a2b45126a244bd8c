package com.pridelor.libbase.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pridelor.libbase.AppSettings;
import com.pridelor.libbase.appbase.ui.MainActivity;
import com.pridelor.libbase.dialog.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    public static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(message));
    }

    /** Runs the main looper until the startup's background thread has posted its work. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void agreeToPrivacy(MainActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PrivacyPolicyDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchAsksForConsentThenRunsTheStartup() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PrivacyPolicyDialog");
        assertNotNull(fragment);
        assertTrue(fragment.getDialog().isShowing());
        assertFalse(AppSettings.getInstance().isPrivacyAgreed());
        // Logs are kept, not written, until storage is allowed.
        assertFalse(logged("AppApplication", "onCreate()"));

        agreeToPrivacy(activity);
        settle();

        assertTrue(AppSettings.getInstance().isPrivacyAgreed());
        assertTrue(PrivacyDialog.agreeTime > 0);
        assertTrue(logged("QLog", "privacyUpdateListener initHttp()"));
        assertTrue(logged("e", "initCommonSdk"));
        assertTrue(logged("", "sdkIsInit complete"));
        // The kept logs are replayed once.
        assertEquals(1, ShadowLog.getLogsForTag("AppApplication").size());
        assertTrue(logged("DataReporter", "ct_pv_ag"));
    }

    @Test
    public void secondLaunchShowsNoDialogAndStartsTheSameWay() throws Exception {
        AppSettings.getInstance().setShowPrivacyDialog(false);
        RuntimeEnvironment.getApplication().onCreate();
        settle();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog"));
        assertTrue(logged("e", "initCommonSdk"));
        assertTrue(logged("", "sdkIsInit complete"));
    }
}
