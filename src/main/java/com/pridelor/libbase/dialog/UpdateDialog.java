/*
 * Shows an update prompt built from its arguments Bundle. newInstance sets an empty Bundle,
 * putString and putBoolean fill it before the dialog is shown, and onCreateDialog reads the
 * message under "arguments_update_content" and the flag under "arguments_update_focus". When the
 * flag is true, Back and outside taps do nothing and no later button is added.
 */
package com.pridelor.libbase.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pridelor.libbase.R;

/**
 * Tells of a new version; its button opens the app's market page. A forced update has no way to
 * close the dialog.
 */
public class UpdateDialog extends DialogFragment {

    /**
     * The empty Bundle set here lets putString and putBoolean call requireArguments, which throws
     * IllegalStateException when no arguments are set.
     */
    public static UpdateDialog newInstance() {
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public void putString(String key, String value) {
        requireArguments().putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        requireArguments().putBoolean(key, value);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A Bundle without this key gives false, so by default the prompt is optional and can be
        // dismissed.
        boolean force = requireArguments().getBoolean("arguments_update_focus");
        setCancelable(!force);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.update_title)
                .setMessage(requireArguments().getString("arguments_update_content"))
                .setPositiveButton(R.string.update_now, (dialog, which) -> openMarket());
        if (!force) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        return builder.create();
    }

    private void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + requireContext().getPackageName()));
        // A market page is its own app, so it opens in a task of its own rather than on top of
        // this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            // No market app installed.
        }
    }
}
