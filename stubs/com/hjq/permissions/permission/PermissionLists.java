package com.hjq.permissions.permission;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

/** Stand-in for the permission library's list of permissions: the two Android 13 media read permissions. */
public final class PermissionLists {

  private PermissionLists() {
  }

  /** Reading images. */
  public static IPermission s() {
    // This is always the Android 13 name. XXPermissions asks for external-storage reading instead
    // on older systems, and this stub does not.
    return () -> Manifest.permission.READ_MEDIA_IMAGES;
  }

  /** Reading videos. */
  public static IPermission F() {
    return () -> Manifest.permission.READ_MEDIA_VIDEO;
  }
}
