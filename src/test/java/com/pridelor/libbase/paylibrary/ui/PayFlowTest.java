/*
 * Runs the checkout from the app's entry through the pay-method sheet to the billing service, the
 * success screen and the back-retention dialog. openCheckout starts the app past consent and lets
 * PayHelper open PayExecuteActivity; payWith then drives the sheet and its pay-now button.
 * BillingService and VipInfoManager hold static paid and member state that any test may change, so
 * the @After hook resets both. idle and click are shared with PayMethodDialogTest and
 * PaySuccessActivityTest.
 */
package com.pridelor.libbase.paylibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drasatia.piano.PayHelper;
import com.pridelor.libbase.AppSettings;
import com.pridelor.libbase.libvipinfo.VipInfoManager;
import com.pridelor.libbase.login.LoginActivity;
import com.pridelor.libbase.paylibrary.PayDataStore;
import com.pridelor.libbase.paylibrary.R;
import com.pridelor.libbase.paylibrary.billing.BillingService;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a view inside the fragment's dialog, then idles, since the click may post dismissals
     * or new fragments; the fragment must still be showing.
     */
    static void click(DialogFragment fragment, int id) {
        fragment.getDialog().findViewById(id).performClick();
        idle();
    }

    /** The app as started after consent, with its pay callbacks set; then the checkout the pianos open. */
    static PayExecuteActivity openCheckout() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setShowPrivacyDialog(false);
        app.onCreate();
        // Twenty 50 ms sleeps with an idle after each, about one second in all, let the background
        // startup post its work before payment is set up.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        PayHelper.initPayment(app);
        // initPayment was given the application context, so the intent is captured on the
        // application's shadow and must carry FLAG_ACTIVITY_NEW_TASK, which starting an activity
        // from outside an activity requires.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PayExecuteActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(PayExecuteActivity.class, intent).setup().get();
    }

    /**
     * Opens the sheet, picks the row, then presses pay now; every click idles, so the sheet's
     * callback has reached the billing service before this returns.
     */
    static DialogFragment payWith(PayExecuteActivity activity, int rowId) {
        activity.findViewById(R.id.qnet_pay_tv_pay).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayMethodDialog");
        click(sheet, rowId);
        click(sheet, R.id.qnet_tv_pay_now);
        return sheet;
    }

    @After
    public void unpaid() {
        BillingService.setPaid(false, null);
        VipInfoManager.getInstance().setMember(false);
    }

    @Test
    public void eachMethodReachesTheBillingServiceWhichAnswersUnpaid() throws Exception {
        PayExecuteActivity activity = openCheckout();
        assertEquals("¥18.00", ((TextView) activity.findViewById(R.id.qnet_pay_tv_price)).getText().toString());

        int[] rows = {R.id.qnet_ll_ali, R.id.qnet_ll_wx, R.id.qnet_ll_code};
        // Row order fixes the type number logged: ali 0, wx 1, code 2. So the first round must log
        // exactly pay 0 18.00.
        for (int type = 0; type < rows.length; type++) {
            payWith(activity, rows[type]);
            String line = "pay " + type + " 18.00";
            assertTrue(ShadowLog.getLogsForTag("BillingService").stream().anyMatch(item -> item.msg.equals(line)));
            assertEquals("The payment was not completed", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(PayHelper.isPaid());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidRunsTheAppCallbackAndOpensTheSuccessScreen() throws Exception {
        PayExecuteActivity activity = openCheckout();
        // A stale entry is planted to show that the paid callback clears PayDataStore before
        // storing the new order.
        PayDataStore.getInstance().putValue("stale", "x");
        BillingService.setPaid(true, "2030-01-01");

        payWith(activity, R.id.qnet_ll_wx);

        assertTrue(PayHelper.isPaid());
        // The app's callback forgot the old checkout state; the new order is kept.
        assertEquals(null, PayDataStore.getInstance().getValue("stale"));
        assertNotNull(PayDataStore.getInstance().getValue("ORDER_NUM"));
        assertEquals("2030-01-01", PayDataStore.getInstance().getUserInfo().getUserStatus().getExpireTime());
        // Nobody is signed in, so the app's checkout callback asks for sign-in instead of closing.
        Set<String> started = new HashSet<>();
        // Drains every intent the activity started; they are compared as a set because the order
        // of the success screen and sign-in starts is not asserted.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(Set.of(PaySuccessActivity.class.getName(), LoginActivity.class.getName()), started);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOffersTheRetentionDialogWhoseBuyPaysAndCloseLeaves() {
        // Built without the checkout intent, since only the back dialog and the sheet it opens are
        // under test.
        PayExecuteActivity activity = Robolectric.buildActivity(PayExecuteActivity.class).setup().get();
        activity.onBackPressed();
        idle();
        DialogFragment back = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayBackDialog");
        assertTrue(back.getDialog().isShowing());

        // Tapping the price buys: the back dialog goes away and the method sheet opens, while the
        // checkout stays open.
        click(back, R.id.qnet_tv_vip_price);
        assertFalse(back.isAdded());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PayMethodDialog"));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        back = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayBackDialog");
        click(back, R.id.qnet_pay_dialog_close);
        assertTrue(activity.isFinishing());
    }
}
