/*
 * Shows a centered informational dialog inflated from a layout looked up by name. Its only wired
 * control, qnet_i_know, dismisses it. The window gets a transparent background and the gravity
 * from getGravity. show and dismiss both tolerate state loss, so the dialog can open or close
 * after the host saved its state. PaySuccessActivity opens it from its tip button.
 */
package com.pridelor.libbase.paylibrary.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;
import java.util.Objects;

import qcom.common.utils.ResourceHelper;

public class PayTipDialog extends AppCompatDialogFragment {


    public static PayTipDialog newInstance() {
        return new PayTipDialog();
    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the host
        // saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // A removal is committed first. Exceptions from it or from the reflection are printed
            // and swallowed, so the add below always runs.
            manager.beginTransaction().remove(this).commit();
            Class<?> clazz = Class.forName("androidx.fragment.app.DialogFragment");
            Object dialogFragmentInstance = clazz.getConstructor().newInstance();
            Field dismissedField = clazz.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.set(dialogFragmentInstance, false);
            Field shownByMeField = clazz.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(dialogFragmentInstance, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The add uses commitAllowingStateLoss, so showing still works after onSaveInstanceState.
        final FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When no dialog exists, window setup is skipped and only the layout is returned.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(getGravity());
            }
        }
        // The layout is found by name, so the app's resources must define qnet_dialog_pay_tip.
        return inflater.inflate(ResourceHelper.getLayoutId(getContext(), "qnet_dialog_pay_tip"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireNonNull throws if the fragment is detached. A layout without qnet_i_know makes
        // the listener call throw.
        view.findViewById(ResourceHelper.getId(Objects.requireNonNull(getContext()), "qnet_i_know"))
                .setOnClickListener(this::onKnowClick);
    }

    private void onKnowClick(View view) {
        dismiss();
    }

    /**
     * Subclasses override this to move the dialog; onCreateView applies it to the window.
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
