package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the permission library, over Android's own permission API: checks, the system
 * prompt (asked by a headless fragment, whose result goes to the callback), "denied for good"
 * and the app's settings page.
 */
public final class XXPermissions {

  private static final String PREFS = "permission_requests";

  private final Context context;
  private final List<IPermission> permissions = new ArrayList<>();

  private XXPermissions(Context context) {
    this.context = context;
  }

  /** A request from the context, which must be a FragmentActivity. */
  public static XXPermissions a(Context context) {
    return new XXPermissions(context);
  }

  /** Adds permissions to the request. */
  public XXPermissions a(List<IPermission> permissions) {
    this.permissions.addAll(permissions);
    return this;
  }

  /** Shows the system prompt for the permissions; the callback gets the granted and denied ones. */
  public void a(OnPermissionCallback callback) {
    // The permissions go straight to the system prompt, and this stub checks nothing.
    // XXPermissions itself, with its debug checks on, first throws if a permission is not declared
    // in the manifest.
    FragmentActivity activity = (FragmentActivity) context;
    SharedPreferences.Editor requested = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
    for (IPermission permission : permissions) {
      requested.putBoolean(permission.getPermissionName(), true);
    }
    requested.apply();
    RequestFragment fragment = new RequestFragment();
    fragment.permissions = new ArrayList<>(permissions);
    fragment.callback = callback;
    activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
  }

  /** Whether all the permissions are granted. */
  public static boolean a(Context context, List<IPermission> permissions) {
    for (IPermission permission : permissions) {
      if (!isGranted(context, permission)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Whether any of the permissions is denied for good: asked for before, not granted, and the
   * system would no longer show its prompt (no rationale to show).
   */
  public static boolean a(Activity activity, List<IPermission> permissions) {
    SharedPreferences requested = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    for (IPermission permission : permissions) {
      String name = permission.getPermissionName();
      if (requested.getBoolean(name, false) && !isGranted(activity, permission)
          && !ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
        return true;
      }
    }
    return false;
  }

  /** Opens the app's page in the system settings, where permissions can be granted by hand. */
  public static void b(Activity activity, List<IPermission> permissions) {
    // The permissions argument is ignored, so the app's details page always opens. XXPermissions
    // instead picks the settings page that fits the permissions it is given.
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
    activity.startActivity(intent);
  }

  private static boolean isGranted(Context context, IPermission permission) {
    return ContextCompat.checkSelfPermission(context, permission.getPermissionName()) == PackageManager.PERMISSION_GRANTED;
  }

  /** Headless fragment that asks for the permissions once and hands the answer to the callback. */
  public static final class RequestFragment extends Fragment {

    private List<IPermission> permissions;
    private OnPermissionCallback callback;

    private final ActivityResultLauncher<String[]> launcher =
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (callback == null) {
        // Recreated with its activity: the caller's callback is gone, so no one waits for an answer.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        return;
      }
      String[] names = new String[permissions.size()];
      for (int i = 0; i < names.length; i++) {
        names[i] = permissions.get(i).getPermissionName();
      }
      launcher.launch(names);
    }

    private void onResult(Map<String, Boolean> result) {
      if (callback == null) {
        return;
      }
      List<IPermission> granted = new ArrayList<>();
      List<IPermission> denied = new ArrayList<>();
      for (IPermission permission : permissions) {
        (Boolean.TRUE.equals(result.get(permission.getPermissionName())) ? granted : denied).add(permission);
      }
      getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
      callback.a(granted, denied);
    }
  }
}
