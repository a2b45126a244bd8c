/*
 * A callback with two methods, for a prompt that ends either confirmed or cancelled.
 */
package com.pridelor.libbase.callback;

public interface PermissionRationaleCallback {

    void onConfirmed();

    void onCancelled();
}
