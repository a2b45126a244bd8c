/*
 * Builds an AlertDialog whose message carries two clickable spans, one on each link phrase found
 * in the text. The dialog cannot be cancelled by back or by an outside tap, so the user must pick
 * a button. Agreeing stamps agreeTime and calls the listener; declining finishes the host
 * activity.
 */
package com.pridelor.libbase.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pridelor.libbase.R;
import com.pridelor.libbase.ui.browser.BrowserActivity;

/**
 * Asks for consent to the privacy policy; declining closes the activity. The terms and the policy
 * named in the message open in the browser over the dialog, which stays for back to return to.
 */
public class PrivacyDialog extends DialogFragment {

    public interface PrivacyDialogListener {
        void onAgreed();
    }

    /** When the user agreed, in ms; 0 until then. */
    public static long agreeTime;

    /**
     * Not saved with the fragment's state, so after the fragment is recreated it stays null until
     * set again, and agreeing then only records the time.
     */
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
        SpannableString message = new SpannableString(getString(R.string.privacy_message));
        link(message, getString(R.string.privacy_terms_link), BrowserActivity.TERMS_URL);
        link(message, getString(R.string.privacy_policy_link), BrowserActivity.PRIVACY_URL);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.privacy_title)
                .setMessage(message)
                .setPositiveButton(R.string.privacy_agree, (dialog, which) -> {
                    agreeTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onAgreed();
                    }
                })
                .setNegativeButton(R.string.privacy_disagree, (dialog, which) -> requireActivity().finish())
                .create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog and so creates its views; only then does the message view
        // exist to get the link handling that makes the spans react to taps.
        super.onStart();
        ((TextView) requireDialog().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void link(SpannableString message, String words, String url) {
        // Each phrase must appear in the message text in every translation: indexOf gives -1 for a
        // missing phrase, and setSpan rejects a negative start. Only the first occurrence of a
        // phrase is linked.
        int start = message.toString().indexOf(words);
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BrowserActivity.startBrowser(requireContext(), url);
            }
        }, start, start + words.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
