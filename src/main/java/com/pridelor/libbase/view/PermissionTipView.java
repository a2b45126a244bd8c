/*
 * Builds one banner lazily on the activity's decor view and adds a title-and-description line to
 * it for each tip shown. The four public tips differ only in their two string resources. Tips pile
 * up until hide() removes the banner and forgets it, so the next tip builds a new one.
 */
package com.pridelor.libbase.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelor.libbase.R;

/**
 * A banner at the top of the activity that says why a permission is asked for.
 */
public class PermissionTipView {

    /**
     * Null before the first tip and after hide(). While set, it belongs to the activity of the
     * first tip, so later tips land in that activity's banner.
     */
    private LinearLayout banner;

    public void showPhoneStateTip(Activity activity) {
        show(activity, R.string.text_permission_phone_state, R.string.text_permission_phone_state_desc);
    }

    public void showCameraTip(Activity activity) {
        show(activity, R.string.text_permission_camera, R.string.text_permission_camera_desc);
    }

    public void showStorageTip(Activity activity) {
        show(activity, R.string.text_permission_storage_use, R.string.text_permission_storage_desc);
    }

    public void showRecordAudioTip(Activity activity) {
        show(activity, R.string.text_permission_record_audio, R.string.text_permission_record_audio_desc);
    }

    private void show(Activity activity, int title, int desc) {
        if (banner == null) {
            banner = new LinearLayout(activity);
            banner.setOrientation(LinearLayout.VERTICAL);
            // ARGB 0xF0FFFFFF is white with alpha 240 of 255, so the screen behind shows through
            // faintly.
            banner.setBackgroundColor(0xF0FFFFFF);
            // The decor view is a FrameLayout, so FrameLayout params with Gravity.TOP pin the
            // banner to the top edge at the height of its content.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(banner, params);
        }
        TextView text = new TextView(activity);
        text.setTextColor(0xFF1A1A1A);
        text.setText(activity.getString(title) + "\n" + activity.getString(desc));
        // Earlier lines are never removed: showing the camera tip and then the storage tip leaves
        // both in the banner.
        banner.addView(text);
    }

    public void hide(Activity activity) {
        // The parent check covers a banner that has already been taken off its view.
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }
}
