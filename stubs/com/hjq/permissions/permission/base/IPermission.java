package com.hjq.permissions.permission.base;

/** Stand-in for the permission library's permission: one Android permission, by its name. */
public interface IPermission {

  String getPermissionName();
}
