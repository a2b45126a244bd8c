/*
 * Tests PayMethodDialog alone, on a bare PayExecuteActivity host: selection among the ali, wx and
 * code rows, what pay now reports through the callback, and how the sheet closes. Every callback
 * call is recorded in paid as the type and the price joined by a space, so the assertions compare
 * plain strings.
 */
package com.pridelor.libbase.paylibrary.ui;

import static com.pridelor.libbase.paylibrary.ui.PayFlowTest.click;
import static com.pridelor.libbase.paylibrary.ui.PayFlowTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.pridelor.libbase.paylibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayMethodDialogTest {

    private final List<String> paid = new ArrayList<>();

    /**
     * Passing null skips setPrice, to test a sheet that never got a price. The callback is set
     * before show so no click can miss it.
     */
    private PayMethodDialog show(PayExecuteActivity.PriceInfo price) {
        PayExecuteActivity host = Robolectric.buildActivity(PayExecuteActivity.class).setup().get();
        PayMethodDialog sheet = PayMethodDialog.newInstance();
        if (price != null) {
            sheet.setPrice(price);
        }
        sheet.setCallback((type, priceInfo) -> paid.add(type + " " + priceInfo.getPrice()));
        sheet.show(host.getSupportFragmentManager(), "PayMethodDialog");
        idle();
        return sheet;
    }

    /**
     * Joins the names of the selected buttons, so exactly one selection gives one word with a
     * trailing space, such as "wx ", and no selection gives an empty string.
     */
    private static String selected(Dialog dialog) {
        return (dialog.findViewById(R.id.qnet_ib_ali).isSelected() ? "ali " : "")
                + (dialog.findViewById(R.id.qnet_ib_wx).isSelected() ? "wx " : "")
                + (dialog.findViewById(R.id.qnet_ib_code).isSelected() ? "code " : "");
    }

    @Test
    public void wechatFirstThenEachRowOrButtonSelectsOnlyItself() {
        PayMethodDialog sheet = show(new PayExecuteActivity.PriceInfo("18.00"));
        Dialog dialog = sheet.getDialog();
        assertEquals("¥18.00", ((android.widget.TextView) dialog.findViewById(R.id.qnet_dialog_tv_price)).getText().toString());
        assertTrue(dialog.findViewById(R.id.qnet_ll_code).isShown());
        assertTrue(dialog.findViewById(R.id.qnet_view_code_divider).isShown());
        assertEquals("wx ", selected(dialog));

        // Each step is a single view id, with row layouts and their image buttons mixed, to show
        // that either kind of view selects its method and clears the other two.
        int[][] steps = {{R.id.qnet_ll_ali}, {R.id.qnet_ll_code}, {R.id.qnet_ib_wx}, {R.id.qnet_ib_ali}, {R.id.qnet_ll_wx}};
        String[] expected = {"ali ", "code ", "wx ", "ali ", "wx "};
        for (int i = 0; i < steps.length; i++) {
            click(sheet, steps[i][0]);
            assertEquals(expected[i], selected(dialog));
        }
    }

    @Test
    public void payNowReportsTheTypeAndPriceAndCloses() {
        PayMethodDialog sheet = show(new PayExecuteActivity.PriceInfo("18.00"));
        click(sheet, R.id.qnet_ll_code);
        click(sheet, R.id.qnet_tv_pay_now);
        // Choosing the code row and then pay now gives one entry, TYPE_CODE followed by 18.00, and
        // the sheet is removed.
        assertEquals(List.of(PayMethodDialog.TYPE_CODE + " 18.00"), paid);
        assertFalse(sheet.isAdded());
    }

    @Test
    public void withoutAPriceNothingIsReportedButTheSheetCloses() {
        PayMethodDialog sheet = show(null);
        click(sheet, R.id.qnet_tv_pay_now);
        assertTrue(paid.isEmpty());
        assertFalse(sheet.isAdded());
    }

    @Test
    public void nothingSelectedAsksForAMethodAndCloseDismisses() {
        PayMethodDialog sheet = show(new PayExecuteActivity.PriceInfo("18.00"));
        // Clearing the default selection by hand leaves no method chosen, so pay now must warn and
        // keep the sheet added.
        sheet.getDialog().findViewById(R.id.qnet_ib_wx).setSelected(false);
        click(sheet, R.id.qnet_tv_pay_now);
        assertTrue(paid.isEmpty());
        assertEquals("Please select a payment method", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isAdded());

        click(sheet, R.id.qnet_dialog_close);
        assertFalse(sheet.isAdded());
        // After close the fragment no longer holds a dialog.
        assertNull(sheet.getDialog());
    }
}
