package com.pridelor.libbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.pridelor.libbase.appbase.AppStartTest;
import com.pridelor.libbase.appbase.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the base activity's runtime-permission flow, progress dialog and toolbar.
 * They drive HomeActivity, a subclass that records the granted and denied callbacks it receives.
 * launch starts each test from a fresh application start with the privacy dialog off. answerPrompt
 * plays the system's answer to the last permission request. rationale reads the latest dialog, and
 * textShown searches the window's view tree for visible text. Permission state lives both in the
 * shadow application's grants and in AppSettings' requested flags, and the tests set each one on
 * purpose.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBaseActivityTest {

    /** The home activity, with the permission outcomes it is told of written down. */
    public static class HomeActivity extends MainActivity {
        /**
         * Both lists keep call order and duplicates; a recreated activity starts with them empty.
         */
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        boolean phoneStateRequired;

        @Override
        public void onPermissionsGranted(String... permissions) {
            // super runs first, so the base class's handling happens before the call is recorded.
            super.onPermissionsGranted(permissions);
            granted.addAll(Arrays.asList(permissions));
        }

        @Override
        public void onPermissionDenied(String permission) {
            // super is not called, so only the recording happens for a denial.
            denied.add(permission);
        }

        @Override
        protected boolean requiresPhoneState() {
            // False unless a test sets phoneStateRequired.
            return phoneStateRequired;
        }

        void setUpToolbar() {
            LinearLayout layout = new LinearLayout(this);
            layout.setId(R.id.layout_toolbar);
            Toolbar bar = new Toolbar(this);
            bar.setId(R.id.toolbar);
            layout.addView(bar);
            // The content view with both ids is in place before initToolbarWithMenu runs, so that
            // method can find the views.
            setContentView(layout);
            initToolbarWithMenu();
            setToolbarTitle("Settings");
        }
    }

    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void launch() throws InterruptedException {
        // Written before the application's onCreate is run again and before the activity is built.
        // With the dialog off, no privacy dialog takes the place of getLatestDialog.
        AppSettings.getInstance().setShowPrivacyDialog(false);
        RuntimeEnvironment.getApplication().onCreate();
        AppStartTest.settle();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        AppStartTest.settle();
    }

    private void answerPrompt(int result) {
        // This uses the last request the shadow recorded and throws NullPointerException if
        // nothing was requested.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer; a storage request of two
        // permissions gets {result, result}.
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // On a grant, the shadow application is also granted the permissions, so later checks
            // in the activity see them; a denial leaves the grants unchanged.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs whatever the activity posted while handling the answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog rationale() {
        // Returns null if no dialog was ever shown, and throws if the latest dialog is not an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void grantedPermissionGoesStraightToOnPermissionsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.requestCameraPermission();
        assertEquals(List.of(Manifest.permission.CAMERA), activity.granted);
        // A permission that is already held never reaches the system prompt.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void firstRequestShowsTheTipAndThePromptThenADenialShowsTheRationale() {
        // The first request asks the system.
        activity.requestCameraPermission();
        assertEquals(List.of(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(textShown(activity.getString(R.string.text_permission_camera_desc)));

        answerPrompt(PackageManager.PERMISSION_DENIED);

        assertFalse(textShown(activity.getString(R.string.text_permission_camera_desc)));
        // After the denial, the permission is marked as requested in AppSettings.
        assertTrue(AppSettings.getInstance().isPermissionRequested(Manifest.permission.CAMERA));
        AlertDialog first = rationale();
        assertTrue(first.isShowing());
        assertEquals(List.of(), activity.granted);

        // Cancel re-checks: still denied, so the app says so and explains again.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.permission_not_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(rationale() != first && rationale().isShowing());

        // OK opens the app's settings page.
        shadowOf(activity).getNextStartedActivityForResult(); // the system prompt
        rationale().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings page is aimed at this app through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        // The answer reaches an activity made anew, which no longer knows the permission: nothing
        // is re-checked.
        controller.recreate();
        // The recreated activity's registry still knows the request code, so dispatch returns
        // true; the result is code 0 with no data.
        assertTrue(controller.get().getActivityResultRegistry().dispatchResult(settings.requestCode, 0, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().granted.isEmpty() && controller.get().denied.isEmpty());
    }

    @Test
    public void aDenialNotYetRecordedStillEndsInTheRationale() {
        // requestPermissionsOrRationale is called with no answer on record, yet it marks the
        // permission and shows the rationale.
        activity.requestPermissionsOrRationale(Manifest.permission.CAMERA);
        assertTrue(AppSettings.getInstance().isPermissionRequested(Manifest.permission.CAMERA));
        assertTrue(rationale().isShowing());
    }

    @Test
    public void laterRequestSkipsThePromptAndCancelRechecks() {
        // Marking audio as already requested makes the request skip the system prompt.
        AppSettings.getInstance().setPermissionRequested(Manifest.permission.RECORD_AUDIO);
        activity.requestAudioPermission();
        // Moves the looper clock 300 ms, so tasks posted with a delay up to that point run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), activity.denied);
        AlertDialog dialog = rationale();
        assertTrue(dialog.isShowing());

        // The grant is made before Cancel, so the re-check finds the permission held and reports
        // it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), activity.granted);
    }

    @Test
    public void storageIsAskedAsWriteWithRead() {
        activity.requestStoragePermission();
        // The request holds read first, then write.
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answerPrompt(PackageManager.PERMISSION_GRANTED);
        assertTrue(activity.granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(activity.hasStoragePermission());
    }

    @Test
    public void mediaPermissionsGrantedReportStorage() {
        activity.requestMediaPermissions();
        // Idling first lets the request get through before answerPrompt reads the last one.
        shadowOf(Looper.getMainLooper()).idle();
        answerPrompt(PackageManager.PERMISSION_GRANTED);
        // Only WRITE_EXTERNAL_STORAGE is reported as granted, and nothing else.
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), activity.granted);
    }

    @Test
    public void phoneStatePromptIsThrottled() {
        activity.phoneStateRequired = true;
        // The first call returns true and prompts.
        assertTrue(activity.ensurePhoneStatePermission());
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        answerPrompt(PackageManager.PERMISSION_DENIED);

        // After a denial the call returns false, and assertSame shows no new request was made.
        assertFalse(activity.ensurePhoneStatePermission());
        assertSame(prompt, shadowOf(activity).getLastRequestedPermission());
        assertFalse(AppSettings.getInstance().canRequestPhoneState());
    }

    @Test
    public void loadingViewShowsAndDismisses() {
        activity.showProgress();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog is the same progress dialog, now dismissed.
        activity.dismissProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toolbarIsSetUpWhenTheLayoutHasItsIds() {
        activity.setUpToolbar();
        Toolbar bar = activity.findViewById(R.id.toolbar);
        assertEquals("Settings", bar.getTitle());
        // initToolbarWithMenu also sets toolbarLayout.
        assertNotNull(activity.toolbarLayout);
    }

    private boolean textShown(String text) {
        return textShown(activity.getWindow().getDecorView(), text);
    }

    private static boolean textShown(android.view.View view, String text) {
        // The match is by substring, depth first, and it stops at the first TextView that contains
        // the text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (textShown(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
