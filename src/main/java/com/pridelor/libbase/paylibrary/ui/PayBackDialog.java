/*
 * Shows a centered dialog fragment, inflated from a layout looked up by name, that passes taps on
 * its close view and its price view to an ActionListener supplied by the caller. Neither tap
 * dismisses the dialog; the listener decides what happens. The window gets a transparent
 * background and the gravity from getGravity. Touches outside cancel it unless a subclass
 * overrides isCanceledOnTouchOutside. Both show and dismiss tolerate state loss, so either can be
 * called after the host has saved its state.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;
import java.util.Objects;

import qcom.common.utils.ResourceHelper;

/**
 * 返回弹窗类
 */
public class PayBackDialog extends AppCompatDialogFragment {
    /**
     * May be null, and taps are then ignored. It is a plain field, so a fragment recreated by the
     * system starts with it null until setListener is called again.
     */
    private ActionListener listener;

    public static PayBackDialog newInstance() {
        return new PayBackDialog();
    }

    @Override
    public void dismiss() {
        // Using dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss
        // throws once the host activity has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // A removal of this fragment is committed first. Any exception from it or from the
            // reflective block is printed and swallowed, so the add below still runs.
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
        // commitAllowingStateLoss lets the add go through even after onSaveInstanceState, unlike
        // the base show.
        final FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no dialog, window setup is skipped and only the layout is inflated.
        if (getDialog() != null) {
            Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(isCanceledOnTouchOutside());
            Window window = getDialog().getWindow();
            if (window != null) {
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(getGravity());
            }
        }
        // The layout is resolved by name at runtime, so the app's resources must contain
        // qnet_dialog_pay_back.
        return inflater.inflate(ResourceHelper.getLayoutId(getContext(), "qnet_dialog_pay_back"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are looked up by name. If either is missing from the layout, findViewById
        // returns null and setting its listener throws.
        view.findViewById(ResourceHelper.getId(Objects.requireNonNull(getContext()), "qnet_pay_dialog_close"))
                .setOnClickListener(this::onCloseClick);

        TextView tvVipPrice = view.findViewById(ResourceHelper.getId(Objects.requireNonNull(getContext()), "qnet_tv_vip_price"));
        tvVipPrice.setOnClickListener(this::onPriceClick);
    }

    private void onCloseClick(View view) {
        if (listener != null) {
            listener.onClose();
        }
    }

    private void onPriceClick(View view) {
        if (listener != null) {
            listener.onPurchase();
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Read once in onCreateView. Subclasses can return false so outside touches leave the dialog
     * open.
     */
    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * Subclasses override this to move the dialog; it is applied to the window in onCreateView.
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    // 内嵌监听
    public interface ActionListener {
        void onClose();

        void onPurchase();
    }
}
