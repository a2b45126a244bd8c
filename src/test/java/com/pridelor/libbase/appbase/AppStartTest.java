/*
 * Covers the first and later launches around the consent dialog that MainActivity shows under the
 * tag PrivacyPolicyDialog. Before agreement nothing is written or reported; agreeing starts the
 * SDKs and replays the held logs. The tests see the app only through Robolectric's captured log
 * lines. The static helpers logged, settle and agreeToPrivacy are also used by AppApplicationTest
 * and AppUpdateTest. Any step that starts the background startup must be followed by settle, since
 * its results reach the main looper only later.
 */
package com.pridelor.libbase.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pridelor.libbase.AppSettings;
import com.pridelor.libbase.appbase.ui.MainActivity;
import com.pridelor.libbase.dialog.PrivacyDialog;
import com.pridelor.libbase.ui.browser.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Matches by substring within any message logged under exactly this tag.
     */
    public static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(message));
    }

    /** Runs the main looper until the startup's background thread has posted its work. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms give the background thread about one second of wall time. The
        // main looper is idled after each sleep so work it posts is run rather than left queued.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The dialog fragment must be added and showing, or the lookup or the button is null. Idling
     * after the click runs whatever the agree handler posts to the main looper.
     */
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
        // Logs are kept, not written, until storage is allowed; pages are reported only after it.
        assertFalse(logged("AppApplication", "onCreate()"));
        // A throwaway plain Activity is set up and paused to show that page start and end reports
        // are held back before consent for every activity, not only MainActivity.
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertFalse(logged("DataReporter", "page_start Activity"));
        assertFalse(logged("DataReporter", "resume MainActivity"));

        // settle follows agreement because the startup it triggers runs off the main thread.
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
        // Pausing and resuming after consent now gives the pause and resume page reports that were
        // absent before.
        controller.pause().resume();
        assertTrue(logged("DataReporter", "pause MainActivity"));
        assertTrue(logged("DataReporter", "resume MainActivity"));
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertTrue(logged("DataReporter", "page_start Activity"));
        assertTrue(logged("DataReporter", "page_end Activity"));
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

    @Test
    public void theConsentDialogsLinksOpenTheirPagesAndBackReturnsToIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PrivacyPolicyDialog")).getDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        String[] words = {"terms of service", "privacy policy"};
        String[] urls = {BrowserActivity.TERMS_URL, BrowserActivity.PRIVACY_URL};
        // words and urls are parallel arrays: entry i of words is the link text and entry i of
        // urls is the page it must open.
        for (int i = 0; i < words.length; i++) {
            int at = text.toString().indexOf(words[i]);
            // Takes the first clickable span covering the word; if the dialog text lacked the
            // word, indexOf would give -1 and no span would be found.
            text.getSpans(at, at + words[i].length(), ClickableSpan.class)[0].onClick(message);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(urls[i], page.getDataString());
            BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
            // The browser is built from the captured intent; finishing it leaves MainActivity's
            // dialog in place because the dialog was never dismissed.
            browser.onBackPressed();
            assertTrue(browser.isFinishing());
            assertTrue(dialog.isShowing());
        }
        agreeToPrivacy(activity);
        settle();
        assertTrue(logged("e", "initCommonSdk"));
    }

    @Test
    public void aConfigurationChangeLeavesOneConsentDialogWhoseAgreeStartsTheApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A copy of the current configuration with only the orientation changed is enough for the
        // controller to recreate the activity.
        Configuration rotated = new Configuration(controller.get().getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
        shadowOf(Looper.getMainLooper()).idle();
        // After the change the controller hands back the recreated activity, whose fragment
        // manager holds the restored dialog; a count of exactly one PrivacyDialog means none was
        // added twice.
        MainActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof PrivacyDialog).count());
        agreeToPrivacy(activity);
        settle();
        assertTrue(AppSettings.getInstance().isPrivacyAgreed());
        assertTrue(logged("e", "initCommonSdk"));
    }
}
