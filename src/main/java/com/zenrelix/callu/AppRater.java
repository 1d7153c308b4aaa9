/*
 * Decides when to ask the user for a store rating, shows a rating dialog, and turns low ratings
 * into a feedback email. maybeShowRatingDialog counts launches and recordBoxForceLaunch counts a
 * second kind of call; both keep their counters in the "apprater_call_x" preferences. When a
 * counter allows it, and for launches an hour has passed since the first one, showRatingDialog
 * builds the dialog and hands it the caller's editor. The dialog's rating callback writes back
 * through that editor: a high rating stops all further prompts, and a low one pushes both counters
 * back. Submitted feedback goes to sendFeedbackMail, which reads the last rating held in the
 * shared instance.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.zenrelix.lib.util.SharedPreferencesCompat;

import kotlin.Unit;

public class AppRater {
    /**
     * Created on the first getInstance call and reused afterward, so dialog and rating carry over
     * from one prompt to the next.
     */
    private static AppRater instance;
    /**
     * Assigned only after the builder finishes. The rating callback reads it to hide the title
     * view, so it stays null if building the dialog failed.
     */
    private RatingDialog dialog;
    /**
     * Last star count from the rating callback. 0 means no rating yet and is written as an empty
     * value in the feedback mail.
     */
    private float rating = 0;

    public AppRater() {
    }

    public static AppRater getInstance() {
        if (instance == null) {
            instance = new AppRater();
        }
        return instance;
    }

    private boolean isMarketInstalled(Context activity) {
        boolean rv = false;

        final PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        List<PackageInfo> pkgAppsList = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for(PackageInfo info : pkgAppsList) {
            if(info.packageName.equals("com.google.market") || info.packageName.equals("com.android.vending") ){
                rv=true;
                break;
            }
        }
        return rv;
    }

    /**
     * Builds a plain-text body of rating, device, OS and app version, followed by the user's
     * comment, then opens a chooser for it. Any failure, including no app able to handle the
     * intent, is logged and swallowed.
     */
    private void sendFeedbackMail(Activity a, String comment) {
        try {

            PackageInfo pi = null;
            // A missing package info only drops the AppVer line; the rest of the body is still
            // sent.
            try {
                Application app = a.getApplication();
                pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppRater", "getPackageInfo", e);
            }

            String supportText = "";
            supportText += "\nRating: "+ (rating!=0?rating:"");
            supportText += "\nDevice: " + Build.DEVICE;
            supportText += "\nModel: " + Build.MODEL;
            supportText += "\nSDK: " + Build.VERSION.SDK_INT;
            supportText += "\nOSVer: " + Build.VERSION.RELEASE;

            if (pi != null) {
                supportText += "\nAppVer: " + pi.versionName;
            }
            supportText += "\n\n";

            if (comment != null) {
                supportText += comment;
            }


            // The ACTION_SENDTO selector with a bare mailto: URI limits the chooser to email apps,
            // while the ACTION_SEND intent still carries the recipient, subject and body extras.
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    a.getString(R.string.in_app_name));
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    supportText);
            emailIntent.setSelector( selectorIntent );

            a.startActivity(Intent.createChooser(emailIntent, a.getString(R.string.rating_dialog_feedback)));
        }
        catch (Exception e) {
            Log.e("AppRater", "sendMail", e);
        }
    }

    /**
     * The editor belongs to the caller's preference transaction. The rating callback writes into
     * it and applies it, so the prompt state changes as soon as the user picks stars.
     */
    private void showRatingDialog(final FragmentActivity activity, final SharedPreferences.Editor editor) {
        try {
            Drawable drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_big, null);

            RatingDialog.Builder builderSingle = new RatingDialog.Builder(activity);
            builderSingle.icon(drawable);
            // 4 matches the stars >= 4 split in the rating callback below.
            builderSingle.threshold(4);
            builderSingle.title(R.string.rate_description, null);
            builderSingle.formCancelText(R.string.cancel_button, null, 0);
            builderSingle.feedbackTextColor(R.color.text_color_gray);
            builderSingle.ratingBarColor(R.color.material_amber_500, R.color.grey_400);
            builderSingle.playstoreUrl("market://details?id=com.example.recorder");
            // Runs on each star change. Four or more stars set the flag that makes both entry
            // points skip from then on. Fewer stars set both counters to -10, so
            // maybeShowRatingDialog needs 12 more launches (-10 to 2) and recordBoxForceLaunch 13
            // more calls (-10 to 3) before it asks again.
            builderSingle.onRatingChanged((stars, willBeVisible) -> {
                    if (editor != null) {
                        if (stars >= 4) {
                            editor.putBoolean("dontshowagain_call_x", true);
                        } else {
                            editor.putLong("launch_count_call_x", -10);
                            editor.putLong("launch_count_call_box_force", -10);
                        }
                        editor.apply();
                    }
                    // Below the threshold the custom title view is hidden. A null dialog is
                    // reported rather than thrown, so the callback still records the rating.
                    if (stars < 4){
                        if (dialog != null) {
                            TextView myTextView = (TextView) dialog.findViewById(R.id.my_title);
                            if (myTextView != null){
                                myTextView.setVisibility(View.GONE);
                            }
                        } else {
                            ErrorReporter.recordError(new NullPointerException("ratingDialog is null"));
                        }
                    }
                    // Stored for sendFeedbackMail, which runs later when the feedback form is
                    // submitted.
                    rating = stars;
                    return Unit.INSTANCE;
            });
            builderSingle.onRatingBarFormSubmit(text -> {
                    sendFeedbackMail(activity, text);
                    return Unit.INSTANCE;
            });

            // Themes 1 to 10 each pick their own secondary colour for the no-thanks button; any
            // other value falls back to theme 1's colour.
            int theme = MainAppData.getInstance().getTheme();
            int positiveTextColor;
            switch (theme) {
                case 1:
                    positiveTextColor = R.color.theme1_secondary;
                    break;
                case 2:
                    positiveTextColor = R.color.theme2_secondary;
                    break;
                case 3:
                    positiveTextColor = R.color.theme3_secondary;
                    break;
                case 4:
                    positiveTextColor = R.color.theme4_secondary;
                    break;
                case 5:
                    positiveTextColor = R.color.theme5_secondary;
                    break;
                case 6:
                    positiveTextColor = R.color.theme6_secondary;
                    break;
                case 7:
                    positiveTextColor = R.color.theme7_secondary;
                    break;
                case 8:
                    positiveTextColor = R.color.theme8_secondary;
                    break;
                case 9:
                    positiveTextColor = R.color.theme9_secondary;
                    break;
                case 10:
                    positiveTextColor = R.color.theme10_secondary;
                    break;
                default:
                    positiveTextColor = R.color.theme1_secondary;
                    break;
            }

            builderSingle.positiveButton(R.string.button_no_thanks, positiveTextColor, 0, null);

            dialog = builderSingle.build();
            // Back presses and taps outside do not close the dialog.
            dialog.setCancelable(false);
            dialog.show();

            // On KitKat and older the rating bar colours are set by tinting its progress layers
            // directly: layer 2 (filled stars) and layer 1 (partial stars) in amber, layer 0
            // (background) in grey.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                RatingBar ratingBar = dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar);
                if (ratingBar != null) {
                    LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
                    layerDrawable.getDrawable(2)
                            .setColorFilter(ContextCompat.getColor(activity, R.color.material_amber_500), PorterDuff.Mode.SRC_ATOP);

                    layerDrawable.getDrawable(1)
                            .setColorFilter(ContextCompat.getColor(activity, R.color.material_amber_500), PorterDuff.Mode.SRC_ATOP);

                    layerDrawable.getDrawable(0)
                            .setColorFilter(ContextCompat.getColor(activity, R.color.grey_400), PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged and reported; the caller
            // is not told.
            Log.e("AppRater", "Rate dialog failed to open", e);
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Returns true once showRatingDialog has been called, even if that call then failed
     * internally. Does nothing once the dontshowagain flag is set.
     */
    public boolean maybeShowRatingDialog(FragmentActivity activity) {
        boolean rv = false;
        try {
            SharedPreferences prefs = activity.getSharedPreferences("apprater_call_x", 0);

            if (!prefs.getBoolean("dontshowagain_call_x", false)) {

                SharedPreferences.Editor editor = prefs.edit();

                // Increment launch counter
                long launch_count = prefs.getLong("launch_count_call_x", 0) + 1;
                // Written first, so the incremented count is kept even when the dialog is not
                // shown.
                editor.putLong("launch_count_call_x", launch_count);

                // Get date of first launch, storing it on the first run
                Long date_firstLaunch = prefs.getLong("date_firstlaunch_call_x", 0);
                // 0 means no first-launch date has been stored yet, so this call stores the
                // current time.
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong("date_firstlaunch_call_x", date_firstLaunch);
                }

                // Wait at least an hour before opening
                if (launch_count >= 2) {
                    // Example: on the second launch, ten minutes after the first, the time test
                    // fails and the count stays at 2. The check then repeats on every later launch
                    // until the hour has passed.
                    if (System.currentTimeMillis() >= date_firstLaunch +
                            DateUtils.HOUR_IN_MILLIS) {
                        // The counter resets once the time test passes, even if no store app is
                        // found and no dialog appears, so the next check needs two more launches.
                        editor.putLong("launch_count_call_x", 0);
                        if (isMarketInstalled(activity)) {
                            showRatingDialog(activity, editor);
                            rv = true;
                        }
                    }
                }
                // Applies the counter and date. When the dialog opened, the rating callback
                // applies the same editor again later.
                SharedPreferencesCompat.apply(editor);
            }
        } catch (Exception e) {
            Log.e("callX", e.toString());
        }
        return rv;
    }

    /**
     * Counts calls toward a rating prompt separately from the launch counter but shares the
     * dontshowagain flag. Unlike maybeShowRatingDialog, it does no store-app check and no time
     * check.
     */
    public void recordBoxForceLaunch(FragmentActivity activity) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("apprater_call_x", 0);

            if (!prefs.getBoolean("dontshowagain_call_x", false)) {

                SharedPreferences.Editor editor = prefs.edit();

                // Increment launch counter
                long launch_count = prefs.getLong("launch_count_call_box_force", 3) + 1;
                // With no stored value, the default of 3 makes the first call's count 4, so the
                // dialog shows on the very first call. After the reset to 0 it shows on every
                // third call.
                editor.putLong("launch_count_call_box_force", launch_count);

                // wait for at least 3 Call box force clicks
                if (launch_count >= 3) {
                    editor.putLong("launch_count_call_box_force", 0);
                    showRatingDialog(activity, editor);
                }
                SharedPreferencesCompat.apply(editor);
            }
        } catch (Exception e) {
            Log.e("callX", e.toString());
        }
    }
}
