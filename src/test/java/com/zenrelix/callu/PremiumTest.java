/*
 * Checks under Robolectric that a user without premium is sent to the upgrade screen by the launch
 * reminder and still gets list ads, and that setting premium stops both. Preferences are seeded
 * first so the reminder's launch-count and date conditions are met. A local-broadcast receiver
 * records every list-ad result. The main looper is idled after each step so posted work has run
 * before anything is asserted. Premium is set only after the unpaid checks, because the test
 * reuses one activity and one ad manager for both halves.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms; the long literal keeps the whole product in long
     * arithmetic.
     */
    private static final long TWO_DAYS = 2L * 24 * 60 * 60 * 1000;

    @Test
    public void unpaidUserGetsAdsAndTheUpgradeScreenUntilPremiumIsSet() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Backdating the install and first-launch times by two days makes the "a day after the
        // first launch" condition true without waiting.
        long twoDaysAgo = System.currentTimeMillis() - TWO_DAYS;
        // commit() writes synchronously, so the reminder reads these values on its first call;
        // mode 0 is a private preferences file.
        host.getSharedPreferences("period_interstitial_data", 0).edit().putLong("instaled_date_key", twoDaysAgo).commit();
        // A stored count of 4 makes the next app_launched call the fifth launch.
        host.getSharedPreferences("upgrade_reminder_call_u", 0).edit()
                .putLong("upgrade_reminder_launch_count_call_u", 4)
                .putLong("upgrade_reminder_date_firstlaunch_call_u", twoDaysAgo).commit();
        // Each received intent is one answer to an ad request, so the list's size shows whether a
        // request was made.
        final List<Intent> adBroadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adBroadcasts.add(intent);
            }
        }, new IntentFilter(Constants.nativeAdsListLoadedAction));

        // The fifth launch a day after the first opens the upgrade screen; Play can't be reached,
        // so billing leaves the user unpaid and the buy button stays.
        UpgradeReminder.app_launched(host);
        // getNextStartedActivity removes the intent it returns, so the check after the premium
        // launches sees only activities started later.
        Intent upgrade = shadowOf(host).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The screen is built from the reminder's own intent so it gets the same extras.
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        // Idling runs the billing callbacks posted to the main looper before premium is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainAppData.getInstance().isPremium());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_buy_premium).getVisibility());

        // Ads stay on: list ads are requested (and answered with "no fill").
        AdManager.getInstance().loadListAds(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adBroadcasts.size());
        // 2 is the status this test expects for the no-fill answer; the default 0 would mean the
        // extra is missing.
        assertEquals(2, adBroadcasts.get(0).getIntExtra("ad_status_change", 0));

        // Once premium is set, no ad is requested and the reminder no longer opens the screen.
        MainAppData.getInstance().setPremium(true);
        AdManager.getInstance().loadListAds(host);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one broadcast: the second request after premium produced no answer.
        assertEquals(1, adBroadcasts.size());
        // Five more launches pass the count that opened the screen before, so any started activity
        // here could only be blocked by premium.
        for (int i = 0; i < 5; i++) {
            UpgradeReminder.app_launched(host);
        }
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
