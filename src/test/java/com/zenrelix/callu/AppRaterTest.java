/*
 * Steps AppRater through its rating-prompt rules, using its apprater_call_x preferences. Launches
 * are counted, and the first-launch time must be over an hour old. The dialog is shown only once a
 * store package is installed. Without one, a due check resets launch_count_call_x to 0 instead of
 * showing.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import androidx.fragment.app.FragmentActivity;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Test
    public void ratingDialogNeedsTwoLaunchesAnHourApartAndAStore() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("apprater_call_x", 0);
        AppRater rater = AppRater.getInstance();

        // Two fresh calls only count launches, since the first launch is too recent.
        assertFalse(rater.maybeShowRatingDialog(activity));
        assertFalse(rater.maybeShowRatingDialog(activity));

        // An hour later the count is due, but with no store installed it only starts over.
        prefs.edit().putLong("date_firstlaunch_call_x", System.currentTimeMillis() - 2 * 60 * 60 * 1000).commit();
        assertFalse(rater.maybeShowRatingDialog(activity));
        assertEquals(0, prefs.getLong("launch_count_call_x", -1));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        // After the reset the first call counts again, and only the second shows the dialog.
        assertFalse(rater.maybeShowRatingDialog(activity));
        assertTrue(rater.maybeShowRatingDialog(activity));
        // The dialog shown is the library's RatingDialog, and it is on screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
