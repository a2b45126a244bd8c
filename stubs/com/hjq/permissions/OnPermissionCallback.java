package com.hjq.permissions;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/** Stand-in for the permission library's result callback. */
public interface OnPermissionCallback {

  /** The request ended: these were granted, these denied. */
  void a(List<IPermission> granted, List<IPermission> denied);
}
