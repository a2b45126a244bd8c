package com.pridelor.libbase.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pridelor.libbase.R;

/**
 * Asks for consent to the privacy policy; declining closes the activity.
 */
public class PrivacyDialog extends DialogFragment {

    public interface PrivacyDialogListener {
        void onAgreed();
    }

    /** When the user agreed, in ms; 0 until then. */
    public static long agreeTime;

    private PrivacyDialogListener listener;

    public static PrivacyDialog newInstance() {
        PrivacyDialog dialog = new PrivacyDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    public void setListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setPositiveButton(R.string.privacy_agree, (dialog, which) -> {
                    agreeTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onAgreed();
                    }
                })
                .setNegativeButton(R.string.privacy_disagree, (dialog, which) -> requireActivity().finish())
                .create();
    }
}
