/*
 * Checks the screen shown after payment in its two set-ups. In one, a server success config in
 * PayDataStore supplies the banners and a title; in the other, a local fallback follows
 * PayPageConfig.init. open stores an order number and the member's expiry in PayDataStore before
 * building the activity, which reads them on creation. A null expiry selects the generic member
 * text and hides the tip and renew controls.
 */
package com.pridelor.libbase.paylibrary.ui;

import static com.pridelor.libbase.paylibrary.ui.PayFlowTest.click;
import static com.pridelor.libbase.paylibrary.ui.PayFlowTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.pridelor.libbase.paylibrary.PayDataStore;
import com.pridelor.libbase.paylibrary.PayPageConfig;
import com.pridelor.libbase.paylibrary.R;
import com.pridelor.libbase.paylibrary.net.data.PayConfigData;
import com.pridelor.libbase.paylibrary.net.data.PayUserStatus;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaySuccessActivityTest {

    private static String text(PaySuccessActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The fixed order number is what the copy test later expects in the text view and on the
     * clipboard.
     */
    private static PaySuccessActivity open(String expireTime) {
        PayDataStore.getInstance().putValue("ORDER_NUM", "20300101001");
        PayDataStore.getInstance().getUserInfo().setUserStatus(new PayUserStatus(expireTime));
        return Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
    }

    @Test
    public void serverSuccessInfoBannerWithTitlesExpiryTipAndRenew() {
        // The config JSON carries two banner URLs and a buyTitle, so the banner gets two real
        // items and the title is shown in place of the subtitle.
        PayDataStore.getInstance().setPayConfigData(new Gson().fromJson(
                "{\"successInfo\":{\"bannerList\":[\"http://localhost:18765/a.png\",\"http://localhost:18765/b.png\"],"
                        + "\"buyTitle\":\"Welcome\"}}", PayConfigData.class));
        PaySuccessActivity activity = open("2030-01-01");

        Banner banner = activity.findViewById(R.id.qnet_page_banner);
        assertTrue(banner.isShown());
        // getRealCount gives the number of data items supplied to the banner adapter.
        assertEquals(2, ((BannerAdapter<?, ?>) banner.getAdapter()).getRealCount());
        assertEquals("Welcome", text(activity, R.id.tv_pay_title));
        assertTrue(activity.findViewById(R.id.tv_pay_title).isShown());
        assertFalse(activity.findViewById(R.id.tv_pay_sub_title).isShown());

        // With an expiry the text names it, and the tip button opens PayTipDialog, which its
        // I-know button dismisses.
        assertEquals("Member until 2030-01-01", text(activity, R.id.qnet_tv_vip_type));
        activity.findViewById(R.id.qnet_ib_tip).performClick();
        idle();
        DialogFragment tip = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayTipDialog");
        assertTrue(tip.getDialog().isShowing());
        click(tip, R.id.qnet_i_know);
        assertFalse(tip.isAdded());

        View renew = activity.findViewById(R.id.qnet_tv_at_once);
        assertTrue(renew.isShown());
        // Renew starts a new checkout marked with the renew extra and closes this screen rather
        // than leaving it underneath.
        renew.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayExecuteActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("renew", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localBannerCategoryTextOrderCopyAndClose() {
        // With no server config, init with the name test gives the local banner of two items and
        // keeps the web container hidden.
        PayPageConfig.getInstance().init(RuntimeEnvironment.getApplication(), "test");
        PaySuccessActivity activity = open(null);

        Banner banner = activity.findViewById(R.id.qnet_page_banner);
        assertTrue(banner.isShown());
        assertEquals(2, ((BannerAdapter<?, ?>) banner.getAdapter()).getRealCount());
        assertFalse(activity.findViewById(R.id.qnet_pay_web_container).isShown());

        assertEquals("Member: all songs unlocked", text(activity, R.id.qnet_tv_vip_type));
        assertFalse(activity.findViewById(R.id.qnet_ib_tip).isShown());
        assertFalse(activity.findViewById(R.id.qnet_tv_at_once).isShown());

        // The order number shown is the one open stored; the copy button puts it on the clipboard
        // and shows a confirmation toast.
        assertEquals("20300101001", text(activity, R.id.qnet_tv_success));
        activity.findViewById(R.id.qnet_pay_success_tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("20300101001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.qnet_page_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
