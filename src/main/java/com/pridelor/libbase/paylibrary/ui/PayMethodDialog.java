/*
 * Shows a full-width payment-method picker anchored to the bottom of the screen. The caller stores
 * a PriceInfo with setPrice, installs a PayCallback and shows the fragment. onCreateDialog then
 * builds the whole view by hand, renders the price and wires three selectable buttons for ALI, WX
 * and code payment. The choice lives only in the buttons' selected flags. The pay-now tap reads
 * those flags, hands the matching TYPE constant and the price to the callback, and dismisses. WX
 * starts selected, and the code row appears only when the show_qrcode_pay boolean resource is
 * true.
 */
package com.pridelor.libbase.paylibrary.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridelor.libbase.paylibrary.R;
import com.pridelor.libbase.paylibrary.ui.PayExecuteActivity.PriceInfo;

import java.lang.reflect.Field;

import qcom.common.utils.ResourceHelper;
import qcom.common.utils.ToastHelper;

public class PayMethodDialog extends AppCompatDialogFragment {
    /**
     * The argument key under which setPrice stores the serializable PriceInfo; getPriceArgument
     * reads it back.
     */
    public static final String KEY_PRICE = "KEY_PRICE";
    /**
     * The payType values handed to PayCallback.onPayClick by onPayNow.
     */
    public static final int TYPE_ALI = 0;
    public static final int TYPE_WX = 1;
    public static final int TYPE_CODE = 2;
    private PayCallback callback;

    public static PayMethodDialog newInstance() {
        return new PayMethodDialog();
    }

    /**
     * Replaces any existing arguments with a fresh Bundle. Call it before show, because
     * setArguments throws once the fragment is added and its state is saved.
     */
    public void setPrice(PriceInfo price) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PRICE, price);
        setArguments(bundle);
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // A removal is committed first. Exceptions from it or from the reflection are printed
            // and ignored, so the add still happens.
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
        // commitAllowingStateLoss lets the dialog be shown even after the host saved its state.
        final FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the bottom-sheet theme is built here instead of using onCreateView,
        // so the content view and window attributes are all set in this method.
        Dialog dialog = new Dialog(requireContext(), R.style.Theme_Design_BottomSheetDialog);
        int layoutId = ResourceHelper.getLayoutId(dialog.getContext(), "qnet_layout_pay_dialog");
        View view = View.inflate(getContext(), layoutId, null);

        TextView tvPrice = view.findViewById(
                ResourceHelper.getId(view.getContext(), "qnet_dialog_tv_price"));

        int priceFormatId = ResourceHelper.getStringId(view.getContext(), "qnet_pay_price");

        PriceInfo priceInfo = getPriceArgument();
        // With no price argument the price text keeps whatever the layout holds.
        if (priceInfo != null) {
            // Only the first character gets a 21dp size span. For example, if the formatted text
            // were "$30", only "$" would be 21dp and "30" would use the TextView's own size.
            String priceStr = getString(priceFormatId, priceInfo.getPrice());
            SpannableString ss = new SpannableString(priceStr);
            ss.setSpan(new AbsoluteSizeSpan(21, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPrice.setText(ss);
        }

        ImageButton ibAli = view.findViewById(ResourceHelper.getId(view.getContext(), "qnet_ib_ali"));
        ImageButton ibWX = view.findViewById(ResourceHelper.getId(view.getContext(), "qnet_ib_wx"));
        // WX is preselected, so pay-now works even if the user never touches a row.
        ibWX.setSelected(true);


        int qnetLlCodeId = ResourceHelper.getId(view.getContext(), "qnet_ll_code");
        int qnetIbCodeId = ResourceHelper.getId(view.getContext(), "qnet_ib_code");
        int qnetViewCodeDividerId = ResourceHelper.getId(view.getContext(), "qnet_view_code_divider");
        ImageButton ibCode = view.findViewById(qnetIbCodeId);
        int qnetLlAliId = ResourceHelper.getId(view.getContext(), "qnet_ll_ali");
        // This flag hides or shows both the code row and its divider. Both are null-checked
        // because a layout may leave them out.
        boolean showQrcodePay = getContext().getResources().getBoolean(R.bool.show_qrcode_pay);
        //二维码支付是否支持
        View llCode = view.findViewById(qnetLlCodeId);
        View viewCodeDivider = view.findViewById(qnetViewCodeDividerId);
        if (llCode != null) {
            llCode.setVisibility(showQrcodePay ? View.VISIBLE : View.GONE);
            llCode.setOnClickListener(v -> selectCodeRow(ibCode, ibWX, ibAli, v));
        }
        if (viewCodeDivider != null) {
            viewCodeDivider.setVisibility(showQrcodePay ? View.VISIBLE : View.GONE);
        }


        // The ali and wx rows are not null-checked, so the layout must contain qnet_ll_ali and
        // qnet_ll_wx.
        view.findViewById(qnetLlAliId).setOnClickListener(v -> selectAliRow(ibAli, ibWX, ibCode, v));

        view.findViewById(ResourceHelper.getId(view.getContext(), "qnet_ll_wx"))
                .setOnClickListener(v -> selectWxRow(ibWX, ibCode, ibAli, v));

        ibAli.setOnClickListener(v -> selectAliButton(ibAli, ibWX, ibCode, v));

        ibWX.setOnClickListener(v -> selectWxButton(ibWX, ibAli, ibCode, v));

        // The lambda captures the priceInfo read once above, so a later setPrice does not change
        // an already built dialog.
        view.findViewById(ResourceHelper.getId(dialog.getContext(), "qnet_tv_pay_now"))
                .setOnClickListener(v -> onPayNow(ibAli, priceInfo, ibWX, ibCode, view, v));

        view.findViewById(ResourceHelper.getId(dialog.getContext(), "qnet_dialog_close"))
                .setOnClickListener(this::onCloseClick);

        dialog.setContentView(view);
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        Window window = dialog.getWindow();
        window.setGravity(getGravity());
        WindowManager.LayoutParams attributes = window.getAttributes();
        // MATCH_PARENT width together with bottom gravity spreads the sheet along the bottom edge.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        return dialog;
    }

    /**
     * Each select helper clears the other two and selects its own button. It is a no-op if that
     * button is already selected. ibCode is null when the layout has no QR row.
     */
    private static void selectCodeRow(ImageButton ibCode, ImageButton ibWX, ImageButton ibAli, View v) {
        if (!ibCode.isSelected()) {
            ibWX.setSelected(false);
            ibAli.setSelected(false);
            ibCode.setSelected(true);
        }
    }

    private static void selectAliRow(ImageButton ibAli, ImageButton ibWX, ImageButton ibCode, View v) {
        if (!ibAli.isSelected()) {
            ibWX.setSelected(false);
            if (ibCode != null) ibCode.setSelected(false);
            ibAli.setSelected(true);
        }
    }

    private static void selectWxRow(ImageButton ibWX, ImageButton ibCode, ImageButton ibAli, View v) {
        if (!ibWX.isSelected()) {
            ibWX.setSelected(true);
            if (ibCode != null) ibCode.setSelected(false);
            ibAli.setSelected(false);
        }
    }

    private static void selectAliButton(ImageButton ibAli, ImageButton ibWX, ImageButton ibCode, View view) {
        if (!ibAli.isSelected()) {
            ibWX.setSelected(false);
            if (ibCode != null) ibCode.setSelected(false);
            ibAli.setSelected(true);
        }
    }

    private static void selectWxButton(ImageButton ibWX, ImageButton ibAli, ImageButton ibCode, View view) {
        if (!ibWX.isSelected()) {
            ibWX.setSelected(true);
            ibAli.setSelected(false);
            if (ibCode != null) ibCode.setSelected(false);
        }
    }

    /**
     * Buttons are checked in the order ali, WX, code, and the first one selected wins. Without a
     * callback nothing happens: no toast and no dismiss. With a null price the dialog dismisses
     * without calling back. For example, with a callback set, WX selected and a price present, the
     * result is onPayClick(TYPE_WX, price) and then dismiss. The toast appears only when no button
     * is selected.
     */
    private void onPayNow(ImageButton ibAli, PriceInfo priceInfo, ImageButton ibWX, ImageButton ibCode, View view, View v) {
        if (callback != null) {
            if (ibAli.isSelected()) {
                if (priceInfo != null) {
                    callback.onPayClick(TYPE_ALI, priceInfo);
                }
                dismiss();
            } else if (ibWX.isSelected()) {
                if (priceInfo != null) {
                    callback.onPayClick(TYPE_WX, priceInfo);
                }
                dismiss();
            } else if (ibCode != null && ibCode.isSelected()) {
                if (priceInfo != null) {
                    callback.onPayClick(TYPE_CODE, priceInfo);
                }
                dismiss();
            } else {
                int resId = ResourceHelper.getStringId(view.getContext(), "qnet_please_select_pay_method");
                ToastHelper.showToast(view.getContext(), getString(resId));
            }
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Returns null when there are no arguments or no KEY_PRICE entry. onCreateDialog then skips
     * the price text, and onPayNow dismisses without calling back.
     */
    private PriceInfo getPriceArgument() {
        PriceInfo priceInfo = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            priceInfo = (PriceInfo) arguments.getSerializable(KEY_PRICE);
        }
        return priceInfo;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    // 这里决定了弹窗是从上还是下出现
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    // 支付方式选择回调
    public interface PayCallback {
        /**
         * payType is TYPE_ALI, TYPE_WX or TYPE_CODE, and priceInfo is non-null because onPayNow
         * calls this only when a price exists.
         */
        void onPayClick(int payType, PriceInfo priceInfo);
    }
}
