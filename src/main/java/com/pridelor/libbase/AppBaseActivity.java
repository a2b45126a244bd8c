/*
 * Base activity for the app's screens. Subclasses that opt in through needsPrivacyFlow get a
 * privacy dialog. They also get a callback on SDK initialisation, which loads remote app config;
 * that config then stores timing intervals and may show an update dialog. Runtime permissions go
 * through an ActivityResult launcher, a settings-screen launcher and the XXPermissions library,
 * and a per-permission "requested" flag in AppSettings chooses between launching the system
 * request and showing a rationale dialog. Toolbar and status-bar helpers act on views looked up in
 * initToolbarWithMenu, and page start and end events are reported from onResume and onPause with
 * one page key.
 */
package com.pridelor.libbase;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.b.e_2;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.pridelor.libbase.appupdate.checker.AppUpdateChecker;
import com.pridelor.libbase.callback.PermissionRationaleCallback;
import com.pridelor.libbase.callback.PrivacyCallbackCenter;
import com.pridelor.libbase.callback.SdkInitCenter;
import com.pridelor.libbase.data.DataReporter;
import com.pridelor.libbase.dialog.PrivacyDialog;
import com.pridelor.libbase.dialog.UpdateDialog;
import com.pridelor.libbase.exception.RequestPermissionsException;
import com.pridelor.libbase.http.entity.AppConfigEntity;
import com.pridelor.libbase.qlog.QLog;
import com.pridelor.libbase.qlog.crashreport.CrashReporter;
import com.pridelor.libbase.utils.AppUtils;
import com.pridelor.libbase.utils.PermissionStateUtils;
import com.pridelor.libbase.utils.StatusBarUtils;
import com.pridelor.libbase.utils.ToastUtils;
import com.pridelor.libbase.view.LoadingView;
import com.pridelor.libbase.view.PermissionTipView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The toolbar helpers below do nothing until initToolbarWithMenu has found the views by id, so it
 * must run after a content view containing them is set.
 */
public abstract class AppBaseActivity extends AppCompatActivity {
    private static final String logTag = "com.pridelor.libbase.c";
    protected Toolbar toolbar;
    protected LinearLayout toolbarLayout;
    private View toolbarDivider;
    protected View statusBarView;
    /**
     * Starts true and is set false by the first press of Back or Home in dispatchKeyEvent; this
     * class never sets it back to true, so after that onPause shows no toast for the rest of this
     * instance.
     */
    public boolean toastEnabled = true;
    /**
     * Static, so one value is shared by every activity in the process and starts false again in a
     * new process; it is changed only through setSdkInitialized.
     */
    private static boolean sdkInitialized;
    private LoadingView progressView;
    private PermissionTipView permissionTipView;
    /**
     * Delayed task from requestPermissionList that shows tips after 350 ms; kept so a later
     * request can remove it before it runs and a new one can replace it.
     */
    private Runnable pendingTipRunnable;
    /**
     * Bound to the main looper, so tasks posted here run on the UI thread whatever thread posts
     * them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held so onDestroy can unregister the same instance that was registered; it stays null when
     * needsPrivacyFlow is false.
     */
    private SdkInitCenter.SdkInitCallback sdkInitCallback;
    /**
     * Set true when the privacy dialog is agreed and cleared by consumePrivacyAgreed, so each
     * agreement is reported to one caller only once.
     */
    private boolean privacyAgreedPending;
    private PrivacyDialog privacyDialog;
    /**
     * Obtained from the application-scoped provider built by createViewModelProvider, so
     * activities using that provider share one AppViewModel instead of getting one per activity.
     */
    private AppViewModel appViewModel;
    /**
     * Activity-scoped provider created lazily by getViewModel; it is separate from the
     * application-scoped one used for appViewModel.
     */
    private ViewModelProvider viewModelProvider;
    /**
     * Created on the first getViewModelFactory call and reused afterwards.
     */
    private ViewModelProvider.Factory viewModelFactory;

    // Permission request launcher
    private final ActivityResultLauncher<String[]>
            permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> result) {
                            handlePermissionResult(result);
                        }

                        // A request counts as denied if any value is FALSE. Launching {READ,
                        // WRITE} with READ granted and WRITE denied goes to
                        // dispatchPermissionResult(false, ...). The key order comes from the
                        // result map, but dispatchPermissionResult turns a READ or WRITE first
                        // entry into WRITE, so storage gets the same handling either way.
                        private void handlePermissionResult(Map<String, Boolean> result) {
                            String[] permissions = result.keySet().toArray(new String[0]);
                            // The outcome is recorded before dispatch, so the record exists before
                            // any callback or rationale runs.
                            PermissionStateUtils.recordPermissionResult(permissions, !result.containsValue(Boolean.FALSE), AppBaseActivity.this);
                            if (result.containsValue(Boolean.FALSE)) {
                                dispatchPermissionResult(false, permissions);
                            } else {
                                onPermissionsGranted(permissions);
                            }
                        }
                    });

    // Settings page launcher
    private static final String PERMISSION_EXTRA_KEY = "EXTRA_PERMISSION";
    /**
     * Both launchers are registered in field initialisers, during construction and before the
     * activity starts, which is when registerForActivityResult must be called.
     */
    private final ActivityResultLauncher<Intent>
            settingsLauncher =
            registerForActivityResult(
                    new ActivityResultContract<Intent, ActivityResult>() {
                        // Instance state of the contract: createIntent stores the permission name
                        // here so parseResult can attach it to the result. The returned settings
                        // intent does not carry it back.
                        private String permissionName;

                        @Override
                        public Intent createIntent(@NonNull Context context, Intent input) {
                            return buildSettingsIntent(context, input);
                        }

                        private Intent buildSettingsIntent(@NonNull Context context, Intent input) {
                            // Only the extra is read from the caller's intent; the intent actually
                            // launched is a new one for this package's app-details screen.
                            permissionName = input.getStringExtra(PERMISSION_EXTRA_KEY);
                            Intent intent =
                                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            intent.putExtra(PERMISSION_EXTRA_KEY, permissionName);
                            return intent;
                        }

                        @Override
                        public ActivityResult parseResult(int resultCode, @Nullable Intent intent) {
                            return parseSettingsResult(resultCode, intent);
                        }

                        private ActivityResult parseSettingsResult(int resultCode, Intent intent) {
                            // A null result intent is replaced so the permission name can still be
                            // attached; the result code is passed along but the callback never
                            // checks it.
                            Intent resultIntent = intent == null ? new Intent() : intent;
                            resultIntent.putExtra(PERMISSION_EXTRA_KEY, permissionName);
                            return new ActivityResult(resultCode, resultIntent);
                        }
                    },
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            handleSettingsResult(result);
                        }

                        // On return from settings, the permission's current state decides the next
                        // step through requestPermissionFlow, not the result code.
                        private void handleSettingsResult(ActivityResult result) {
                            Intent data = result.getData();
                            if (data == null) return;
                            String permission = data.getStringExtra(PERMISSION_EXTRA_KEY);
                            // A contract made anew after the process was ended has no name.
                            if (permission == null) return;
                            requestPermissionFlow(permission);
                        }
                    });

    /**
     * Acts only on ACTION_CLOSE_SYSTEM_DIALOGS, and calls onHomeKeyPressed only when the "reason"
     * extra equals "homekey".
     */
    private final BroadcastReceiver homeKeyReceiver =
            new BroadcastReceiver() {
                final String reasonKey = "reason";
                final String homeKeyValue = "homekey";
                final String recentAppsValue = "recentapps";

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra(reasonKey);
                        if (TextUtils.equals(reason, homeKeyValue)) {
                            onHomeKeyPressed();
                        } else if (TextUtils.equals(reason, recentAppsValue)) {
                            // Recent apps key: no action
                        }
                    }
                }
            };

    /**
     * Re-checks one permission after settings or a rationale retry. Storage is treated as a pair:
     * WRITE counts as granted only when READ is too, and both are reported together. Example: back
     * from settings with WRITE still denied gives dispatchPermissionResult(true, WRITE, READ).
     * That calls onPermissionDenied for each, marks WRITE as requested and shows the storage
     * rationale again.
     */
    private void requestPermissionFlow(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            if (isPermissionGranted(permission)) {
                onPermissionsGranted(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                dispatchPermissionResult(
                        true,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            if (isPermissionGranted(permission)) {
                onPermissionsGranted(permission);
            } else {
                dispatchPermissionResult(true, permission);
            }
        }
    }

    /**
     * Shows a tip for each of the requested permissions, replacing any tip already shown.
     */
    public void showPermissionTips(String... permissions) {
        // The old tip view is hidden before the new one replaces the field, so two tip sets never
        // stay on screen.
        if (permissionTipView != null) {
            permissionTipView.hide(AppBaseActivity.this);
        }
        permissionTipView = new PermissionTipView();
        for (String permission : permissions) {
            // Only these four permissions have tips; any other string shows nothing. A storage
            // request passes only WRITE here, so the storage tip comes from the WRITE case.
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE:
                    permissionTipView.showPhoneStateTip(AppBaseActivity.this);
                    break;
                case Manifest.permission.CAMERA:
                    permissionTipView.showCameraTip(AppBaseActivity.this);
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionTipView.showStorageTip(AppBaseActivity.this);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permissionTipView.showRecordAudioTip(AppBaseActivity.this);
                    break;
            }
        }
    }

    /**
     * The base grant hook only hides tips; overrides should call super or the tips stay visible
     * after a grant.
     */
    public void onPermissionsGranted(String... permissions) {
        dismissPermissionTips();
    }

    /**
     * permission tip hide
     */
    public void dismissPermissionTips() {
        if (permissionTipView != null) {
            permissionTipView.hide(AppBaseActivity.this);
        }
    }

    /**
     * @param first true-do not show rationale, check status;
     */
    private void dispatchPermissionResult(boolean first, String... permissions) {
        if (permissionTipView != null) {
            permissionTipView.hide(AppBaseActivity.this);
        }
        // Callers must pass at least one permission; an empty array throws here.
        String firstPermission = permissions[0];
        // READ and WRITE share one requested flag and one rationale, both kept under WRITE.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(firstPermission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(firstPermission)) {
            firstPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        // judge permissions
        if (!first) {
            if (AppSettings.getInstance().isPermissionRequested(firstPermission)) {
                showRationaleForPermission(firstPermission);
                return;
            }
            // First-denial feedback: camera gets its own toast, WRITE reaches onPermissionDenied,
            // READ is skipped, and any other permission gets the generic toast.
            for (String permission : permissions) {
                if (permission.equals(Manifest.permission.CAMERA)) {
                    ToastUtils.showTextRes(this, R.string.permission_not_camera);
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    onPermissionDenied(permission);
                } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // READ is handled together with WRITE
                } else {
                    ToastUtils.showText(this, getResources().getString(R.string.add_permission));
                }
            }
        } else {
            for (String permission : permissions) {
                if (permission.equals(Manifest.permission.CAMERA)) {
                    ToastUtils.showTextRes(this, R.string.permission_not_camera);
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    onPermissionDenied(permission);
                } else {
                    ToastUtils.showText(this, getResources().getString(R.string.add_permission));
                }
            }
        }
        // This hands off to the first = false path. The requested flag for firstPermission is
        // written first, so the nested dispatch shows the rationale and returns.
        AppSettings.getInstance().setPermissionRequested(firstPermission);
        requestPermissionsOrRationale(permissions);
    }

    /**
     * Called when a permission is denied. Override this in your derived Activity to handle it.
     *
     * @param permission Permission String
     */
    public void onPermissionDenied(String permission) {
        // Empty for subclass.
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context the framework stores is the one returned by e_2.a for newBase, set
        // before any other code in this activity runs.
        super.attachBaseContext(e_2.a(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QLog.debug(getClass().getSimpleName(), "onCreate()");
        // The view model is fetched before the privacy steps because onSdkInitComplete and
        // observeAppConfig both read it through getAppViewModel.
        appViewModel = createViewModelProvider().get(AppViewModel.class);
        // Runs on every creation once the privacy flag is cleared, not only on the first launch
        // after agreement.
        if (!AppSettings.getInstance().shouldShowPrivacyDialog()) {
            onFirstLaunch();
        }
        // needsPrivacyFlow is false unless a subclass overrides it, so by default no dialog, SDK
        // callback or config observer is set up.
        if (needsPrivacyFlow()) {
            showPrivacyIfNeeded();
            registerSdkInitCallback();
            observeAppConfig();
        }
    }

    protected void registerSdkInitCallback() {
        // The lambda holds this activity, so the center keeps a reference to it until onDestroy
        // unregisters it.
        sdkInitCallback =
                () -> AppBaseActivity.this.onSdkInitComplete();
        SdkInitCenter.getInstance().register(sdkInitCallback);
    }

    private void onSdkInitComplete() {
        QLog.debug(logTag, "onSdkInitComplete");
        // The loaded result is expected on the appConfig LiveData that observeAppConfig watches.
        getAppViewModel().loadAppConfig(AppBaseActivity.this);
    }

    protected void observeAppConfig() {
        // Observing with this activity as owner delivers changes only while it is started, and
        // removes the observer when it is destroyed. The view model is application-scoped, so a
        // new observer also gets the last config set by an earlier activity.
        getAppViewModel()
                .appConfig.observe(
                        this,
                        new Observer<AppConfigEntity>() {
                            @Override
                            public void onChanged(AppConfigEntity appConfigEntity) {
                                handleAppConfig(appConfigEntity);
                            }

                            private void handleAppConfig(AppConfigEntity appConfigEntity) {
                                if (appConfigEntity == null) {
                                    return;
                                }
                                // The flag set at the end marks a config object as handled, so an
                                // activity sharing the view model does not store the intervals or
                                // show the update dialog a second time.
                                if (appConfigEntity.isUnFlow()) {
                                    return;
                                }
                                AppSettings.getInstance().setIntervals(appConfigEntity.getIntervals());
                                AppSettings.getInstance().setTwoStageInterval(appConfigEntity.getTwoStageInterval());
                                AppSettings.getInstance().setSaveInterval(appConfigEntity.getSaveInterval());
                                int versionCode = AppUtils.getVersionCode(AppBaseActivity.this);
                                if (appConfigEntity.isUpdateStatus()) {
                                    // Example: installed version code 10 and latest 12 shows the
                                    // dialog; 12 and 12 calls onUpdateSkipped.
                                    if (versionCode < AppUpdateChecker.getLatestVersionCode()) {
                                        // show update
                                        UpdateDialog updateDialog = UpdateDialog.newInstance();
                                        updateDialog.putString("arguments_update_content", appConfigEntity.getUpdateDesc());
                                        // isForceUpdate is passed under the
                                        // "arguments_update_focus" key.
                                        updateDialog.putBoolean("arguments_update_focus", appConfigEntity.isForceUpdate());
                                        updateDialog.show(getSupportFragmentManager(), "UpdateAppDialog");
                                    } else {
                                        // no update needed
                                        getAppViewModel().onUpdateSkipped();
                                    }
                                } else {
                                    // update check disabled
                                    getAppViewModel().onUpdateSkipped();
                                }
                                // Set on both the update and the skip paths, so every config that
                                // reaches this point is handled only once.
                                appConfigEntity.setUnFlow(true);
                            }
                        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        QLog.debug(getClass().getSimpleName(), "onConfigurationChanged()");
        // e_2.a(this, e_2.a()) runs only when e_2.c() returns false.
        if (!e_2.c()) {
            e_2.a(this, e_2.a());
        }
        if (needsPrivacyFlow()) {
            // Passing the new configuration makes showPrivacyDialog dismiss a dialog that is
            // showing and build a new one.
            showPrivacyDialog(newConfig);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QLog.debug(getClass().getSimpleName(), "onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        QLog.debug(getClass().getSimpleName(), "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        QLog.debug(getClass().getSimpleName(), "onResume()");
        onPageResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QLog.debug(getClass().getSimpleName(), "onPause()");
        onPagePaused();
        // The toast needs toastEnabled and non-empty text from getPauseToastText. It is shown with
        // the application context, which outlives this pausing activity.
        if (toastEnabled) {
            String pauseMessage = getPauseToastText();
            if (!TextUtils.isEmpty(pauseMessage)) {
                Context context = getApplicationContext();
                if (context != null) {
                    ToastUtils.showText(context, getPauseToastText());
                }
            }
        }
    }

    /**
     * this method is called when onResume triggered
     */
    protected void onPageResumed() {
        // Start and end are reported with a key built the same way, so getPagePrefix and
        // getPageSuffix should return the same values between resume and pause.
        DataReporter.onPageStart(this, getPageKey());
    }

    /**
     * this method is called when onPause triggered
     */
    protected void onPagePaused() {
        DataReporter.onPageEnd(this, getPageKey());
    }

    /**
     * Builds the page key from the prefix and suffix.
     *
     * @return prefix + "_" + suffix, prefix + "_" + class name, or the class name
     */
    private String getPageKey() {
        String prefix = getPagePrefix();
        String pageKey;
        if (TextUtils.isEmpty(prefix)) {
            pageKey = getClass().getSimpleName();
        } else {
            String suffix = getPageSuffix();
            if (TextUtils.isEmpty(suffix)) {
                pageKey = prefix + "_" + getClass().getSimpleName();
            } else {
                pageKey = prefix + "_" + suffix;
            }
        }
        return pageKey;
    }

    /**
     * Called from the dialog's agree callback after the show-dialog flag is cleared and before
     * PrivacyCallbackCenter is notified.
     */
    protected void onPrivacyAgreed() {
        // Default: no-op. Override in subclass if needed.
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeat count 0 excludes the auto-repeat events of a held key. Both the down and up
        // events of one press pass, which only sets the flag false twice.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            if (event.getRepeatCount() == 0) {
                toastEnabled = false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QLog.debug(getClass().getSimpleName(), "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QLog.debug(getClass().getSimpleName(), "onDestroy()");
        // Unregistering removes the center's reference to this activity's callback, so SDK
        // initialisation finishing after destruction no longer calls onSdkInitComplete.
        dismissProgress();
        if (sdkInitCallback != null) {
            SdkInitCenter.getInstance().unregister(sdkInitCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QLog.debug(
                getClass().getSimpleName(),
                "onActivityResult -> requestCode = "
                        + requestCode
                        + ",resultCode = "
                        + resultCode
                        + ",Intent data = "
                        + data);
        // Every attached fragment gets the result, including ones that did not start the request,
        // so fragments must filter by requestCode.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        QLog.debug(getClass().getSimpleName(), "onBackPressed()");
        super.onBackPressed();
    }

    /**
     * open privacy policy dialog, from {@link #onCreate(Bundle)} and
     * {@link #onConfigurationChanged(Configuration)}
     */
    protected void showPrivacyDialog(@Nullable Configuration newConfig) {
        // Does nothing once the show-dialog flag is cleared, so after agreement neither onCreate
        // nor a configuration change shows the dialog.
        if (!AppSettings.getInstance().shouldShowPrivacyDialog()) {
            return;
        }

        // on configuration change, close the dialog that is showing and show it again
        if (newConfig != null
                && privacyDialog != null
                && privacyDialog.getDialog() != null
                && privacyDialog.getDialog().isShowing()) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
        // When the dialog is not showing, the existing instance is reused, and it gets a new
        // listener on each call.
        if (privacyDialog == null) {
            privacyDialog = PrivacyDialog.newInstance();
        }
        privacyDialog.setListener(
                new PrivacyDialog.PrivacyDialogListener() {
                    @Override
                    public void onAgreed() {
                        // Order matters: the pending flag and cleared setting come first, so
                        // onPrivacyAgreed and the agreed listeners see the agreement already
                        // stored.
                        privacyAgreedPending = true;
                        AppSettings.getInstance().setShowPrivacyDialog(false);
                        onPrivacyAgreed();
                        PrivacyCallbackCenter.getInstance().notifyAgreed();
                    }
                });
        privacyDialog.show(getSupportFragmentManager(), "PrivacyPolicyDialog");
    }

    protected void showPrivacyIfNeeded() {
        showPrivacyDialog(null);
    }

    private void initPermissionsAfterPrivacy() {
        AppSettings.getInstance().recordPhoneStateRequest();
        requestPhoneStatePermission();
    }

    public boolean lacksRequiredPermission() {
        // Returns true when phone-state or storage is missing; storage needs both WRITE and READ
        // through isPermissionGranted.
        boolean allGranted = true;
        if (!hasPhoneStatePermission()) {
            allGranted = false;
        }
        if (!isStorageGranted()) {
            allGranted = false;
        }
        return !allGranted;
    }

    /**
     * hide status bar and navigation bar
     */
    protected void applyFullscreenUi(View rootView) {
        // Immersive-sticky mode hides both system bars while keeping the layout stable. A swipe
        // shows the bars for a moment and they hide again.
        int uiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        rootView.setSystemUiVisibility(uiVisibility);
    }

    /**
     * set layout fill screen
     */
    protected void applyDefaultUi(View rootView) {
        // Content is laid out behind the status and navigation bars, but the bars stay visible.
        int uiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        rootView.setSystemUiVisibility(uiVisibility);
    }

    /**
     * Activity-scoped: the model lives as long as this activity's store, unlike the
     * application-scoped AppViewModel.
     */
    protected <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        if (viewModelProvider == null) {
            viewModelProvider = new ViewModelProvider(this);
        }
        return viewModelProvider.get(modelClass);
    }

    protected ViewModelProvider createViewModelProvider() {
        // Throws ClassCastException if the application class is not a LibBaseApplication.
        return new ViewModelProvider(
                (LibBaseApplication) getApplicationContext(), getViewModelFactory(this));
    }

    private ViewModelProvider.Factory getViewModelFactory(Activity activity) {
        // The Application is required before the cached factory is checked, so this throws on an
        // unattached activity even when a factory already exists.
        Application application = requireApplication(activity);
        if (viewModelFactory == null) {
            viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        }
        return viewModelFactory;
    }

    private Application requireApplication(Activity activity) {
        Application application = activity.getApplication();
        if (application == null) {
            throw new IllegalStateException(
                    "Your activity/fragment is " + "not yet attached to Application. "
                            + "You can't request ViewModel before onCreate call.");
        }
        return application;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        QLog.debug(getClass().getSimpleName(), "onWindowFocusChanged:" + hasFocus);
        if (hasFocus) {
            // Runs each time the window regains focus, so fullscreen flags the system cleared
            // while focus was away are set again.
            applyFullscreenUi(StatusBarUtils.getDecorView(AppBaseActivity.this));
        }
    }

    public void scanMediaFile(String filePath) {
        MediaScannerConnection.scanFile(
                AppBaseActivity.this,
                new String[]{filePath},
                null,
                (path, uri) -> AppBaseActivity.this.onMediaScanned(filePath, path, uri));
    }

    /**
     * Only filePath is logged; the scanned path and content URI are not used.
     */
    private void onMediaScanned(String filePath, String path, Uri uri) {
        // 更新到相册成功回调
        QLog.debug(
                getClass().getSimpleName(),
                "保存到相册成功 scan : "
                        + filePath);
    }

    public boolean hasPhoneStatePermission() {
        return isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
    }

    public boolean hasRecordAudioPermission() {
        return isPermissionGranted(Manifest.permission.RECORD_AUDIO);
    }

    public boolean hasStoragePermission() {
        // Through isPermissionGranted, WRITE counts as granted only when READ is also granted.
        return isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * @deprecated use {@link #hasStoragePermission()} instead
     */
    @Deprecated
    public boolean isStorageGranted() {
        return hasStoragePermission();
    }

    public boolean hasCameraPermission() {
        return isPermissionGranted(Manifest.permission.CAMERA);
    }

    /**
     * Requests the phone state permission when this page requires it.
     *
     * @return true if the phone state permission request was started
     */
    public boolean ensurePhoneStatePermission() {
        if (requiresPhoneState()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (AppSettings.getInstance().canRequestPhoneState()) {
                requestSinglePermission(Manifest.permission.READ_PHONE_STATE);
                return true;
            }
        } else {
            onPermissionsGranted(Manifest.permission.READ_PHONE_STATE);
        }
        return false;
    }

    /**
     * Subclass hook read by ensurePhoneStatePermission; false skips the phone-state request.
     */
    protected boolean requiresPhoneState() {
        return false;
    }

    /**
     * Subclass hook read in onCreate and onConfigurationChanged to turn on the privacy dialog, SDK
     * callback and config observer.
     */
    protected boolean needsPrivacyFlow() {
        return false;
    }

    public void requestPhoneStatePermission() {
        requestSinglePermission(Manifest.permission.READ_PHONE_STATE);
    }

    public void requestStoragePermission() {
        // When not both are granted, only WRITE is passed on; requestSinglePermission expands
        // WRITE into a READ plus WRITE launch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            requestSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public void requestMediaPermissions() {
        List<IPermission> requestGroup = new ArrayList<>();
        // The branch depends on the app's target SDK, not the device version. Targets from API 33
        // use the library request with two list entries, named WRITE for callbacks, tips and
        // rationale text; lower targets use the legacy storage path.
        if (getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            requestGroup.add(PermissionLists.s());
            requestGroup.add(PermissionLists.F());
            requestPermissionList(requestGroup, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            requestStoragePermission();
        }
    }

    /**
     * @deprecated use {@link #requestMediaPermissions()} instead
     */
    @Deprecated
    public void requestMediaPermissionsLegacy() {
        requestMediaPermissions();
    }

    public void requestAudioPermission() {
        requestSinglePermission(Manifest.permission.RECORD_AUDIO);
    }

    public void requestCameraPermission() {
        requestSinglePermission(Manifest.permission.CAMERA);
    }

    /**
     * Three paths: already granted calls the grant hook. Never requested shows tips and launches
     * the system dialog. Already requested calls onPermissionDenied at once, then the rationale
     * via dispatchPermissionResult 200 ms later. The granted check here looks at the given
     * permission alone, so for WRITE it ignores READ.
     */
    private void requestSinglePermission(String permission) {
        try {
            if (ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted(permission);
            } else {
                if (!AppSettings.getInstance().isPermissionRequested(permission)) {
                    showPermissionTips(permission);
                    if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                        // Phone-state launches are also gated by AppSettings; when refused,
                        // nothing is launched and no callback runs.
                        if (!AppSettings.getInstance().canRequestPhoneState()) return;
                        AppSettings.getInstance().recordPhoneStateRequest();
                    }
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        // READ goes with WRITE, so the result map has both keys and a denial of
                        // either is handled as a storage denial.
                        permissionLauncher.launch(
                                new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }
                        );
                    } else {

                        permissionLauncher.launch(
                                new String[]{
                                        permission
                                }
                        );
                    }
                } else {
                    onPermissionDenied(permission);
                    // new Handler() binds to the calling thread's looper, so this method must be
                    // called on a thread with a looper, normally the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dispatchPermissionResult(false, permission);
                        }
                    }, 200);
                }
            }
        } catch (Exception e) {
            // Any failure is reported and swallowed; the caller then gets neither a grant nor a
            // denial callback.
            CrashReporter.report(new RequestPermissionsException(e.getMessage()));
            e.printStackTrace();
        }
    }

    private void requestPermissionList(List<IPermission> requestGroup, String... permissions) {
        // When this check passes, the grant hook runs with the passed names and nothing else
        // happens.
        if (XXPermissions.a((Context) this, requestGroup)) {
            onPermissionsGranted(permissions);
            return;
        }
        // A tip task from an earlier call is removed, so at most one delayed tip is pending.
        if (pendingTipRunnable != null) {
            mainHandler.removeCallbacks(pendingTipRunnable);
        }

        if (!XXPermissions.a(this, requestGroup)) {
            pendingTipRunnable =
                    new Runnable() {
                        @Override
                        public void run() {
                            AppBaseActivity.this.showPermissionTips(permissions);
                        }
                    };
            // Tips appear only after 350 ms, so a result that arrives sooner can cancel them
            // first.
            mainHandler.postDelayed(pendingTipRunnable, 350);
        } else {
            // The passed names must hold at least one entry; the first is used for the denial hook
            // and the rationale text.
            onPermissionDenied(permissions[0]);
            showPermissionRationale(
                    permissions[0],
                    new PermissionRationaleCallback() {
                        @Override
                        public void onConfirmed() {
                            XXPermissions.b(AppBaseActivity.this, requestGroup);
                            dismissPermissionTips();
                        }

                        @Override
                        public void onCancelled() {
                            dismissPermissionTips();
                        }
                    });
        }

        // The library request is made on both branches above, after the tip task or rationale
        // dialog is set up.
        XXPermissions.a(this)
                .a(requestGroup)
                .a(
                        new OnPermissionCallback() {
                            @Override
                            public void a(List<IPermission> allGranted,
                                          List<IPermission> deniedList) {
                                // A non-empty deniedList counts as a denial. When the check on
                                // deniedList is true, the pending tip task is also removed and
                                // cleared; the tips are hidden either way.
                                if (!deniedList.isEmpty()) {
                                    boolean doNotAskAgain = XXPermissions.a(
                                            AppBaseActivity.this, deniedList);
                                    if (doNotAskAgain) {
                                        if (pendingTipRunnable != null) {
                                            mainHandler.removeCallbacks(pendingTipRunnable);
                                            pendingTipRunnable = null;
                                        }
                                        dismissPermissionTips();
                                    } else {
                                        dismissPermissionTips();
                                    }
                                    onPermissionDenied(permissions[0]);
                                } else {
                                    onPermissionsGranted(permissions);
                                }
                            }
                        });
    }

    public void showRationaleForPermission(String permission) {
        // With no callback, Cancel retries via requestPermissionFlow and OK opens the app settings
        // screen.
        showPermissionRationale(permission, null);
    }

    private void showPermissionRationale(
            final String permission, final PermissionRationaleCallback callback) {
        // getPermissionTexts returns exactly two entries, so title and message are always taken
        // from it.
        String[] stringsForPermissionRationale = getPermissionTexts(permission);
        String title = "";
        String message = "";
        if (stringsForPermissionRationale.length > 1) {
            title = stringsForPermissionRationale[0];
            message = stringsForPermissionRationale[1];
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(
                        R.string.text_permisson_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onCancelled();
                                } else {
                                    // requestPermissionFlow re-checks the permission; if it is
                                    // still denied, that leads through dispatchPermissionResult to
                                    // this same dialog again.
                                    retryPermission(permission);
                                }
                            }
                        })
                .setPositiveButton(
                        R.string.text_permission_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onConfirmed();
                                } else {
                                    openAppSettings(permission);
                                }
                            }
                        })
                .create()
                .show();
    }

    /**
     * Only the extra on this intent is used; the settings launcher's contract builds the real
     * app-details intent and keeps the name for the result.
     */
    public void openAppSettings(String extraPermission) {
        Intent intent = new Intent();
        intent.putExtra(PERMISSION_EXTRA_KEY, extraPermission);
        settingsLauncher.launch(intent);
    }

    public void retryPermission(String extraPermission) {
        requestPermissionFlow(extraPermission);
    }

    /**
     * Any permission other than camera, phone state or audio, including READ, WRITE and media
     * permissions, gets the storage title and message.
     */
    private String[] getPermissionTexts(String permission) {
        String title;
        String message;
        if (Manifest.permission.CAMERA.equals(permission)) {
            title = getString(R.string.text_permission_camera);
            message = getString(R.string.text_permission_camera_desc);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            title = getString(R.string.text_permission_phone_state);
            message = getString(R.string.text_permission_phone_state_desc);
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            title = getString(R.string.text_permission_record_audio);
            message = getString(R.string.text_permission_record_audio_desc);
        } else {
            title = getString(R.string.text_permission_storage_use);
            message = getString(R.string.text_permission_storage_desc);
        }
        return new String[]{title, message};
    }

    /**
     * Null or empty input returns false. WRITE needs READ as well; READ and every other permission
     * are checked alone.
     */
    public boolean isPermissionGranted(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return false;
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Public entry to the first = false denial path; once the permission's requested flag is set,
     * this shows its rationale.
     */
    public void requestPermissionsOrRationale(String... permissions) {
        dispatchPermissionResult(false, permissions);
    }

    /**
     * @return true means privacy was just confirmed.
     */
    public boolean consumePrivacyAgreed() {
        // Read and clear together, so a second call returns false until the dialog is agreed
        // again.
        boolean agreed = privacyAgreedPending;
        privacyAgreedPending = false;
        return agreed;
    }

    public AppViewModel getAppViewModel() {
        return appViewModel;
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static void setSdkInitialized(boolean initialized) {
        sdkInitialized = initialized;
    }

    public void enableImmersiveBar() {
        // Dark status-bar font; disableImmersiveBar below sets it back to light.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    public void disableImmersiveBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    private void registerHomeKeyReceiver() {
        if (null != homeKeyReceiver) {
            registerReceiver(
                    homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    private void unregisterHomeKeyReceiver() {
        if (null != homeKeyReceiver) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * Subclass hook called by homeKeyReceiver when the close-system-dialogs reason is the home
     * key.
     */
    public void onHomeKeyPressed() {
    }

    /**
     * Subclass hook called from onCreate whenever the privacy dialog no longer needs showing.
     */
    public void onFirstLaunch() {
    }

    /**
     * Whether to use immersive status bar
     *
     * @return If true is returned, the immersive status bar is used in the page, otherwise the
     * normal status bar is used
     */
    protected boolean useImmersiveBar() {
        return true;
    }

    /**
     * Only a value above 0 inflates a menu in initToolbarWithMenu; 0 means no menu.
     */
    protected int getMenuResId() {
        return 0;
    }

    protected void onToolbarMenuInflated(Menu menu) {
    }

    protected void onToolbarMenuItemSelected(MenuItem item) {
    }

    private boolean onToolbarMenuItemClick(MenuItem item) {
        onToolbarMenuItemSelected(item);
        // Returns false, so the Toolbar treats every menu click as unhandled after the subclass
        // hook runs.
        return false;
    }

    public void showProgress() {
        // Created once and reused, so repeated calls show the same loading view.
        if (progressView == null) {
            progressView = new LoadingView(this);
        }
        progressView.show();
    }

    public void dismissProgress() {
        // Safe to call before showProgress or when the view is hidden; onDestroy calls it on every
        // teardown.
        if (progressView != null && progressView.isShowing()) {
            progressView.dismiss();
        }
    }

    protected void setupImmersiveBar() {
        // A dedicated status-bar view takes priority; the toolbar is padded as a title bar only
        // when there is none.
        if (statusBarView != null) {
            ImmersionBar.setStatusBarView(this, statusBarView);
        } else if (toolbar != null) {
            ImmersionBar.setTitleBar(this, toolbar);
        }
    }

    protected void setStatusBarColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    protected void initToolbarWithMenu() {
        try {
            // A layout without R.id.toolbar leaves every toolbar field unset, so the toolbar
            // helpers do nothing on that page.
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbarLayout = findViewById(R.id.layout_toolbar);
                this.toolbar = toolbar;
                toolbarDivider = findViewById(R.id.toolbar_view_divider);
                this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onNavigationClick();
                    }

                    private void onNavigationClick() {
                        // The navigation icon acts like the Back key, so onBackPressed overrides
                        // also apply to it.
                        onBackPressed();
                    }
                });
                int menuResId = getMenuResId();
                if (menuResId > 0) {
                    toolbar.inflateMenu(menuResId);
                    onToolbarMenuInflated(toolbar.getMenu());
                    toolbar.setOnMenuItemClickListener(item -> onToolbarMenuItemClick(item));
                }
                // Looked up after the menu setup and before setupImmersiveBar, which reads this
                // field.
                statusBarView = findViewById(R.id.status_bar_view);
                if (useImmersiveBar()) {
                    setupImmersiveBar();
                }
            }
        } catch (Exception e) {
            // Any failure during lookup or setup is swallowed, for example a view with the
            // expected id but another type, leaving whatever fields were set before it.
            e.printStackTrace();
        }
    }

    protected void setToolbarColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
        if (toolbarLayout != null) {
            toolbarLayout.setBackgroundColor(color);
        }
    }

    protected void setToolbarBackground(Drawable background) {
        if (toolbar != null) {
            toolbar.setBackground(background);
        }
        if (toolbarLayout != null) {
            toolbarLayout.setBackground(background);
        }
    }

    protected void resetLayoutElevation() {
        // Changes the elevation of the surrounding toolbar layout, not of the Toolbar itself;
        // resetToolbarElevation handles the Toolbar.
        if (toolbarLayout != null) {
            toolbarLayout.setElevation(0f);
        }
    }

    protected void setToolbarElevation(float elevation) {
        if (toolbarLayout != null) {
            toolbarLayout.setElevation(elevation);
        }
    }

    protected void setNavigationIcon(Drawable icon) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(icon);
        }
    }

    protected void setToolbarLogo(int resId) {
        if (toolbar != null) {
            toolbar.setLogo(resId);
        }
    }

    protected void setToolbarLogo(Drawable logo) {
        if (toolbar != null) {
            toolbar.setLogo(logo);
        }
    }

    protected void setTitleRes(int resId) {
        setToolbarTitle(this.getText(resId));
    }

    protected void setToolbarTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    protected void setToolbarTitleColor(int color) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);
        }
    }

    protected void setSubtitleRes(int resId) {
        setToolbarSubtitle(this.getText(resId));
    }

    protected void setToolbarSubtitle(CharSequence text) {
        // Null or empty text is ignored, so a subtitle cannot be cleared by passing "".
        if (!TextUtils.isEmpty(text) && toolbar != null) {
            toolbar.setSubtitle(text);
        }
    }

    protected void setSubtitleColor(int color) {
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(color);
        }
    }

    protected void resetToolbarElevation() {
        if (toolbar != null) {
            toolbar.setElevation(0);
        }
    }

    protected void showToolbarDivider() {
        if (toolbarDivider != null) {
            toolbarDivider.setVisibility(View.VISIBLE);
        }
    }

    protected void hideToolbarDivider() {
        if (toolbarDivider != null) {
            toolbarDivider.setVisibility(View.GONE);
        }
    }

    protected void setDividerColor(int color) {
        if (toolbarDivider != null) {
            toolbarDivider.setBackgroundColor(color);
        }
    }

    /**
     * An empty suffix makes getPageKey use the class name after the prefix.
     */
    public String getPageSuffix() {
        return "";
    }

    /**
     * An empty string means onPause shows no toast.
     */
    public String getPauseToastText() {
        return "";
    }

    /**
     * An empty prefix makes getPageKey use only the class name and ignore the suffix.
     */
    public String getPagePrefix() {
        return "";
    }
}
