/*
 * Checks that ads stay when the billing answer is not a paid, verified purchase. Each test starts
 * MainActivity through TestApp and reaches the remove-ads path in one of two ways: from the drawer
 * item, or from a purchase that PaidStore reports as owned at launch. It then calls assertAdsStay,
 * which checks the stored preference, a freshly built MainActivity's drawer and WishSendActivity's
 * banner. PaidStore keeps its purchases between tests, so the @After method clears them.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The billing flow runs against the stand-in, which answers unpaid; ads stay. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    /**
     * Runs after every test so that a purchase recorded with PaidStore.own cannot reach the next
     * test's MainActivity.
     */
    @After
    public void unpaid() {
        PaidStore.clear();
    }

    /**
     * Reads the current snackbar's text from MainActivity's views; with no snackbar shown,
     * findViewById returns null and the cast call fails with a NullPointerException.
     */
    private static String snackbar(MainActivity main) {
        return ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /**
     * Ads count as staying on three checks: the "ads_removed" key is absent from the
     * "pref_remove_ads" file, a newly set-up MainActivity still shows the remove-ads menu item,
     * and WishSendActivity's banner container is visible with exactly one child view.
     */
    private static void assertAdsStay(MainActivity main) {
        assertFalse(main.getSharedPreferences("pref_remove_ads", 0).contains("ads_removed"));
        // A new activity is built so the menu check covers what a fresh launch shows, not only the
        // current instance.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((NavigationView) next.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_remove_ads).isVisible());
        WishSendActivity send = Robolectric.buildActivity(WishSendActivity.class,
                new Intent(main, WishSendActivity.class).putExtra("msg", "Happy birthday")).setup().get();
        ViewGroup banner = send.findViewById(R.id.wish_send_ad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void removeAdsRunsTheBillingFlowAndTheUnpaidAnswerLeavesAds() {
        MainActivity main = TestApp.startMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        // Lets 100 ms of main-looper time pass so the billing callback and the snackbar it
        // triggers run before the assertion.
        TestApp.idle(100);
        assertEquals("Something went wrong", snackbar(main));
        assertAdsStay(main);
    }

    @Test
    public void ownedPurchaseWithoutARealSignatureOrStillPendingRemovesNoAds() throws Exception {
        // The first owned purchase has purchaseState 0, but the given signature string does not
        // verify. MainActivity therefore shows the verification toast at launch and must leave the
        // purchase unacknowledged.
        PaidStore.own("{\"productId\":\"remove_ads\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "c2lnbmVk");
        MainActivity main = TestApp.startMain();
        assertEquals("Purchase verification failed", ShadowToast.getTextOfLatestToast());
        assertFalse(PaidStore.acknowledged());
        assertAdsStay(main);

        // Clears the first purchase so the next MainActivity is told only of the second one, whose
        // state 4 the app reports as pending.
        PaidStore.clear();
        PaidStore.own("{\"productId\":\"remove_ads\",\"purchaseToken\":\"t2\",\"purchaseState\":4}", "c2lnbmVk");
        // Built directly without the splash; the idle call below gives the purchase query time to
        // answer.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle(100);
        assertEquals("Purchase pending", snackbar(main));
        assertAdsStay(main);
    }
}
