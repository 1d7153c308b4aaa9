/*
 * Runs the main screen: a pager of recording and contact lists, a side drawer of settings buttons,
 * and overlay fragments for the theme chooser, the long-press file menu, settings panels and
 * warnings. onCreate applies the theme, binds the drawer and registers a sync receiver, then gates
 * startup. The terms result arrives in onActivityResult, and on API 23+ Dexter must report every
 * permission granted before startMain builds the pager, storage folders, cloud checks and delayed
 * ad and tint tasks. Back handling, showFragment and closeLongpressMenu share the flags
 * longpressMenuShown, changeThemeOpen, mainFragmentOpen and currentPage to decide which layer to
 * dismiss. onStart and onStop record stop times so ads reload at most once per interval.
 */
package com.zenrelix.callu;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.calldorado.Calldorado;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zenrelix.common.CloudStartJobUtil;
import com.zenrelix.common.DropboxService;
import com.zenrelix.common.GoogleDriveService;

import me.leolin.shortcutbadger.ShortcutBadger;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallRecorder extends AppCompatActivity implements PinFragment.PinHost,
        LifecycleListener, LongPressMenuFragment.OnMenuActionListener, ViewPager.OnPageChangeListener,
        PositionListener, RecordingsFragment.Listener {
    /**
     * Handler given to both FinishBroadcastReceiver instances: the one registered in onCreate for
     * sync file changes and the one registered in onStart for native list ads.
     */
    private Handler receiverHandler = new WeakMessageHandler(this);

    /**
     * Set to the newest activity in onCreate and returned by getInstance; it is null until the
     * first onCreate has run.
     */
    private static CallRecorder instance;

    /**
     * Static caches built lazily on first request and then shared by every instance of this
     * activity, including instances created by recreate().
     */
    private static ImageLoaderConfiguration imageLoaderConfig;
    private static DisplayImageOptions displayOptions;

    public static boolean unusedFlag;
    /**
     * Stays true until onLoadFinished clears it after a list page reports its data loaded.
     */
    public static boolean loadingData = true;
    /**
     * Static, so it survives recreate(). showLongpressMenu sets it when the menu fragment is
     * committed, and closeLongpressMenu clears it when that fragment is popped.
     */
    public static boolean longpressMenuShown = false;

    /**
     * exitRequestCode tags the ExitDialogActivity result. otherRequestCode is public so other
     * screens can use it, and onActivityResult treats it like the note screen's code by refreshing
     * the current list.
     */
    private static int exitRequestCode = 770;
    public static int otherRequestCode = 771;

    private DrawerLayout drawerLayout;
    SmartTabLayout tabLayout;

    TabOptionsFragmentAdapter pagerAdapter;

    SessionHelper sessionHelper;
    MyViewPager viewPager;
    /**
     * Index of the selected pager page. Per filterList and toggleSearch, 0 and 1 hold
     * RecordingListFragment and 2 holds ContactListFragment. startMain resets it to 0 and
     * onPageSelected updates it.
     */
    int currentPage = 0;
    /**
     * Host for the long-press menu; showLongpressMenu renumbers its id to recId + 100000 before
     * replacing a fragment into that id.
     */
    FrameLayout overlayParent;
    FileOperations connection;
    private FinishBroadcastReceiver broadcastReceiver = null;

    Button homeButton;
    Button upgradeButton,
            premiumButton;
    LinearLayout recButtonLayout;
    Button shareButton;
    Button changeThemeButton;
    Button dropboxButton;
    Button googleDriveButton;
    Button oneDriveButton;
    Button settingsButton;
    Button pinCodeButton;
    Button shakeButton;
    Button notificationButton;
    Button memoryButton;
    Button callerIdButton;
    Button adSettingsButton;
    ImageView recDotImage;
    TextView recTextView;

    /**
     * changeThemeOpen is true while ThemeSettingsFragment sits in change_theme_holder.
     * mainFragmentOpen is true while a drawer settings panel occupies main_holder. Back handling
     * and showFragment read both flags.
     */
    private boolean changeThemeOpen = false;
    boolean mainFragmentOpen = false;
    /**
     * onStart reloads ads only when more than this many milliseconds, 60,000, have passed since
     * the last onStop.
     */
    private int adIntervalMs = 60 * 1000;

    /**
     * Starts at 0, so the first onStart computes now minus 0, which is far above adIntervalMs, and
     * loads ads. onDestroy sets it back to 0.
     */
    private long lastStopTimestamp = 0;

    private FinishBroadcastReceiver stopReceiver = null;


    /**
     * When true, back finishes the activity at once and any drawer button click only toggles the
     * drawer. startMain resets it to false.
     */
    private boolean exitOnBack = false;


    /**
     * Builds the options once: memory cache on, disk cache off, and a 1000 ms fade-in when a
     * bitmap is shown. Every later call returns the same object.
     */
    public static DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(false);
            builder.displayer(new FadeInBitmapDisplayer(1000));

            displayOptions = builder.build();
        }

        return displayOptions;
    }

    /**
     * Sends a plain-text share intent through a system chooser. FLAG_ACTIVITY_NEW_TASK is added to
     * the chooser intent itself.
     */
    private void shareApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.share_this_app_caption));
        i.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.share_callU));
        Intent chooser = Intent.createChooser(i, "Share");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }
    /**
     * Looks up each drawer widget and attaches the shared buttonClickListener. It sets the
     * recording indicator from the stored setting, and delegates the upgrade and premium buttons
     * to updateUpgradeButton. Must run after setContentView, because every lookup would return
     * null before it.
     */
    private void initViews() {
        ImageButton menuButton = findViewById(R.id.drawer_button);
        menuButton.setOnClickListener(buttonClickListener);
        homeButton = findViewById(R.id.button_home);
        homeButton.setOnClickListener(buttonClickListener);
        recButtonLayout = findViewById(R.id.ll_sidebar_recbutton);
        recButtonLayout.setOnClickListener(buttonClickListener);
        recDotImage = findViewById(R.id.sidebar_rec_dot);
        recTextView = findViewById(R.id.sidebar_rec_text);
        callerIdButton = findViewById(R.id.caller_id_settings);
        callerIdButton.setOnClickListener(buttonClickListener);

        // The label text "ON"/"OFF" doubles as state: onResume compares it to "OFF" to decide
        // whether the indicator needs resyncing.
        if (MainAppData.getInstance().isRecordingEnabled()) {
            recTextView.setText("ON");
            recDotImage.setImageResource(R.drawable.left_drawer_green_dot);
        } else {
            recTextView.setText("OFF");
            recDotImage.setImageResource(R.drawable.left_drawer_red_dot);
        }


        settingsButton = findViewById(R.id.button_settings);
        settingsButton.setOnClickListener(buttonClickListener);
        pinCodeButton = findViewById(R.id.button_pin_code_protection);
        pinCodeButton.setOnClickListener(buttonClickListener);
        shakeButton = findViewById(R.id.button_shake_settings);
        shakeButton.setOnClickListener(buttonClickListener);
        notificationButton = findViewById(R.id.button_notification_settings);
        notificationButton.setOnClickListener(buttonClickListener);
        memoryButton = findViewById(R.id.button_memory_settings);
        memoryButton.setOnClickListener(buttonClickListener);

        dropboxButton = findViewById(R.id.button_dropbox);
        dropboxButton.setOnClickListener(buttonClickListener);
        googleDriveButton = findViewById(R.id.button_googledrive);

        // Below KitKat the Google Drive entry is hidden and gets no click listener, so it cannot
        // open GoogleDriveFragment there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            googleDriveButton.setOnClickListener(buttonClickListener);
            googleDriveButton.setVisibility(View.VISIBLE);
        } else {
            googleDriveButton.setVisibility(View.GONE);
        }
        oneDriveButton = findViewById(R.id.button_onedrive);
        oneDriveButton.setOnClickListener(buttonClickListener);
        upgradeButton = findViewById(R.id.button_upgrade);
        premiumButton = findViewById(R.id.button_premium);
        updateUpgradeButton();


        shareButton = findViewById(R.id.button_share);
        shareButton.setOnClickListener(buttonClickListener);
        changeThemeButton = findViewById(R.id.button_change_theme);
        changeThemeButton.setOnClickListener(buttonClickListener);

        adSettingsButton = findViewById(R.id.button_ad_settings);


        // The ad privacy entry appears only for non-premium users whom EuConsentHelper reports as
        // EU users. Only in that case does it receive the click listener.
        if (MainAppData.getInstance().isPremium()) {
            adSettingsButton.setVisibility(View.GONE);
        } else {
            if (EuConsentHelper.isEuUser(this)) {
                adSettingsButton.setVisibility(View.VISIBLE);

                adSettingsButton.setOnClickListener(buttonClickListener);
            } else {
                adSettingsButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the cloud checks on a plain background thread because they touch stored tokens and
     * schedule jobs. Anything visible, such as toasts, is posted back with runOnUiThread. A
     * notification is posted through AnalyticsTracker alongside each toast.
     */
    private void checkCloudLinks() {
        // Check to see if user is still linked to dropbox
        new Thread() {
            @Override
            public void run() {

                // Linked but not yet converted means the token is loaded once, the converted flag
                // is set, and the cloud job is scheduled if CloudStartJobUtil says it should be.
                // Once converted, later starts only schedule a Dropbox sync.
                if (MainAppData.getInstance().getDropboxLinked()
                        && !MainAppData.getInstance().getDropboxConverted()) {
                    DropboxTokenLoader.loadDropboxToken(CallRecorder.this);
                    MainAppData.getInstance().setDropboxConverted(true);

                    if (CloudStartJobUtil.shouldScheduleJob(CallRecorder.this)) {
                        CloudStartJobUtil.scheduleJob(CallRecorder.this);
                    }
                }
                else if (MainAppData.getInstance().getDropboxLinked()
                        && MainAppData.getInstance().getDropboxConverted()) {

                    DropboxService.scheduleSync(CallRecorder.this);
                }

                // The first pass under the Google Drive REST flag forgets the three stored Drive
                // folder ids. Putting null through the editor removes each key. If Drive was
                // linked, it is unlinked, its job is cancelled when CloudStartJobUtil allows, and
                // the user is told to relink. setGdriveRestApiFirstTimeDone makes this run once.
                // Later starts with Drive linked go to GoogleDriveService.start2 instead.
                if (MainAppData.getInstance().isGdriveRestApiFirstTime()) {
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(CallRecorder.this).edit();
                    editor.putString("PREF_CALL_U_FOLDER_DRIVE_ID", null);
                    editor.putString("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", null);
                    editor.putString("PREF_FAVORITES_FOLDER_DRIVE_ID", null);
                    editor.apply();

                    if (MainAppData.getInstance().getGdriveLinked()) {
                        MainAppData.getInstance().setGdriveLinked(false);
                        if (CloudStartJobUtil.shouldCancelJob(CallRecorder.this)) {
                            CloudStartJobUtil.cancelJob(CallRecorder.this);
                        }

                        AnalyticsTracker.showNotification(CallRecorder.this, 8,
                                getResources().getString(R.string.gdrive_not_linked));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.gdrive_not_linked),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    MainAppData.getInstance().setGdriveRestApiFirstTimeDone();
                }
                else if (MainAppData.getInstance().getGdriveLinked()) {
                    GoogleDriveService.start2(CallRecorder.this);
                }


                // A pending Dropbox token error is consumed here: the flag is reset first so the
                // notice appears once, then a notification and a toast report that Dropbox is not
                // linked.
                if (MainAppData.getInstance().getDropboxTokenError()) {
                    MainAppData.getInstance().setDropboxTokenError(false);
                    AnalyticsTracker.showNotification(CallRecorder.this, 4,
                            getResources().getString(R.string.not_linked));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.not_linked),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Divides pixels by the display density. For example, 1920 px at density 3.0 gives 640 dp.
     */
    private float convertPxToDp(float px) {
        float dp = px / ((float) getResources().getDisplayMetrics().density);
        return dp;
    }

    /**
     * Posted from startMain with a 1 s delay. The task runs on AsyncTask's thread pool rather than
     * the default serial executor, so it does not queue behind other AsyncTasks.
     */
    final Runnable contactsImportRunnable = new Runnable() {
        @Override
        public void run() {
            new ContactsImportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    final Runnable tintButtonsRunnable =  new Runnable() {
        @Override
        public void run() {
            tintAllButtons();
        }
    };

    /**
     * Posted by startMain 10 s after start; runs AdConfigTask on the thread pool executor.
     */
    final Runnable adConfigRunnable =  new Runnable() {
        @Override
        public void run() {
            new AdConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    /**
     * Posted by onStart 500 ms after the ad managers are reset. Premium users get nothing, and
     * non-premium users get nothing until ActivityGuard reports the install delay has passed. List
     * ads need both the list-ad setting equal to 1 and main list ads enabled. The native ad needs
     * the player config equal to 1. ActivityGuard ads and the banner always load once the delay
     * has passed.
     */
    final Runnable loadAdsRunnable =  new Runnable() {
        @Override
        public void run() {
            if (MainAppData.getInstance().isPremium()) {
                return;
            }

            if (ActivityGuard.isInstallDelayPassed(CallRecorder.this)) {
                if (MainAppData.getInstance().getUseBribetraListAd() == 1 &&
                        MainAppData.getInstance().isMainListAds()) {
                    AdManager.getInstance().loadListAds(CallRecorder.this);
                }
                if (MainAppData.getInstance().getBribetraPlayerConfig() == 1) {
                    GoogleNativeAdManager.getInstance().loadAd(CallRecorder.this);
                }
                ActivityGuard.loadAds(CallRecorder.this);
                BannerAdManager.getInstance().load(CallRecorder.this);
            }
        }
    };

    /**
     * adHandler carries loadAdsRunnable, dialogHandler carries the denied-permission dialog from
     * showLoading, taskHandler carries the contacts import, and delayHandler carries button
     * tinting and ad config.
     */
    private Handler adHandler = new WeakMessageHandler(this);
    private Handler dialogHandler = new WeakMessageHandler(this);
    private Handler taskHandler = new WeakMessageHandler(this);
    private Handler delayHandler = new WeakMessageHandler(this);

    /**
     * Builds the main UI once terms are accepted and, on API 23+, all permissions are granted. It
     * can run more than once, because onFinished calls requestPermissions again. That is why it
     * resets exitOnBack and currentPage and replaces the pager adapter.
     */
    private void startMain() {
        boolean isFirstTime = false;

        exitOnBack = false;
        currentPage = 0;

        showStorageWarning();
        showPermissionWarning();
        // Clears the new-recordings counter and stores the current time in epoch seconds. That
        // value fits an int, so the cast keeps it intact.
        MainAppData.getInstance().setNewRecoringsCount(0);
        long now = System.currentTimeMillis()/1000;
        MainAppData.getInstance().setAppUsedTime((int)now);

        AnalyticsTracker.cancelRecordingsNotification(this);


        // A fresh adapter is created each time. The old one is detached first, and any exception
        // from that is only printed, so a failing detach does not stop the new adapter being set.
        pagerAdapter = new TabOptionsFragmentAdapter(getSupportFragmentManager(), getApplicationContext());
        pagerAdapter.overlayParent = overlayParent;
        try {
            viewPager.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps up to two pages on either side of the current one alive. With pages 0 to 2 in use,
        // no list fragment is torn down when switching tabs, which matters because refreshAll and
        // closeLongpressMenu fetch pages 0 and 1 directly.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(pagerAdapter);
        try {
            tabLayout.setViewPager(viewPager);
        } catch (Exception e) {
            ErrorReporter.recordError(e);
        }
        viewPager.setOnPageChangeListener(this);

        initCalldorado();
        measureDecorView(viewPager);

        // A true picking-theme flag means restartActivity just recreated the activity, so the
        // chooser reopens and the flag is cleared. Otherwise the first-launch timestamps for the
        // rater and the upgrade reminder are written only if still 0, the value meaning unset. The
        // local flag then allows the rating prompts below.
        if (MainAppData.getInstance().getPickingTheme()) {
            showThemeChooser();
            changeThemeOpen = true;
            MainAppData.getInstance().setPickingTheme(false);
        } else {
            isFirstTime = true;
            long currentTime = System.currentTimeMillis();

            SharedPreferences sharedPreferences = getSharedPreferences("apprater_call_x", 0);
            if (sharedPreferences.getLong("date_firstlaunch_call_x", 0L) == 0L) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("date_firstlaunch_call_x", currentTime);
                editor.apply();
            }
            sharedPreferences = getSharedPreferences("upgrade_reminder_call_u", 0);
            if (sharedPreferences.getLong("upgrade_reminder_date_firstlaunch_call_u", 0L) == 0L) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("upgrade_reminder_date_firstlaunch_call_u", currentTime);
                editor.apply();
            }
        }

        checkCloudLinks();

        // The contacts import starts on the first run if contacts have not been created. It also
        // restarts on a later run if creation began but never finished. Both branches set the
        // started and converted flags before posting the import.
        if (MainAppData.getInstance().isFirstTime() && !MainAppData.getInstance().getContactsCreated()) {
            Log.e("CallRecorder", "Starting Creation AsyncTask");
            MainAppData.getInstance().setContactsCreationStarted(true);
            MainAppData.getInstance().setContactsConverted(true);
            taskHandler.postDelayed(contactsImportRunnable, 1000);
        }

        if (!MainAppData.getInstance().isFirstTime() && MainAppData.getInstance().getContactsCreationStarted()
                && !MainAppData.getInstance().getContactsCreated()) {
            MainAppData.getInstance().setContactsCreationStarted(true);
            MainAppData.getInstance().setContactsConverted(true);
            taskHandler.postDelayed(contactsImportRunnable, 1000);
        }

        // For non-premium users, both branches leave the GDPR-handled flag true. On the first run,
        // EuConsentHelper.isEuUser is called before the flag is set.
        if (!MainAppData.getInstance().isPremium()) {
            if (MainAppData.getInstance().isFirstTime()) {
                EuConsentHelper.isEuUser(getApplicationContext());

                MainAppData.getInstance().setGdprHandled(true);
            } else {
                if (!MainAppData.getInstance().getGdprHandled()) {
                    MainAppData.getInstance().setGdprHandled(true);
                }
            }
        }

        // At most one prompt chain runs. The cookie policy check and the upgrade reminder are
        // tried only when AppRater did not show its rating dialog.
        if (isFirstTime) {
            boolean isShown = AppRater.getInstance().maybeShowRatingDialog(this);
            if (!isShown) {
               CookiePolicy.checkCookiePolicy(this);
               UpgradeReminder.app_launched(this);
            }
        }

        setupStorage();

        // The drawer icons are tinted 3 s after start and the ad config task runs 10 s after
        // start. Both are posted on delayHandler, so they run on the main thread.
        delayHandler.postDelayed(tintButtonsRunnable, 3000);
        delayHandler.postDelayed(adConfigRunnable, 10000);

        // The cache size check and cleanup run on their own thread, off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheUtils.clearCacheIfLarge(CallRecorder.this);
            }
        }).start();
    }

    /**
     * Keeps the record checkbox in RecordSettingsFragment in step with the drawer toggle. It does
     * nothing when another fragment, or none, is in main_holder, or when the checkbox is null.
     */
    private void setRecordingIndicator(boolean enabled) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_holder);
        if (fragment instanceof RecordSettingsFragment) {
            RecordSettingsFragment recordFragment = (RecordSettingsFragment)fragment;

            CheckBox recordCheckBox = recordFragment.getRecordCallsCheck();
            if (recordCheckBox != null) {
                recordCheckBox.setChecked(enabled);
            }
        }
    }

    /**
     * Maps the stored theme number 1 to 10 onto AddonStyle1 to AddonStyle10. Any other value falls
     * back to AddonStyle1. The style is applied with force true so it overrides the base theme,
     * and onCreate calls this before setContentView so inflated views pick it up.
     */
    public static void applyTheme(Activity activity) {
        switch (MainAppData.getInstance().getTheme()) {
            case 1:
                activity.getTheme().applyStyle(R.style.AddonStyle1, true);
                break;
            case 2:
                activity.getTheme().applyStyle(R.style.AddonStyle2, true);
                break;
            case 3:
                activity.getTheme().applyStyle(R.style.AddonStyle3, true);
                break;
            case 4:
                activity.getTheme().applyStyle(R.style.AddonStyle4, true);
                break;
            case 5:
                activity.getTheme().applyStyle(R.style.AddonStyle5, true);
                break;
            case 6:
                activity.getTheme().applyStyle(R.style.AddonStyle6, true);
                break;
            case 7:
                activity.getTheme().applyStyle(R.style.AddonStyle7, true);
                break;
            case 8:
                activity.getTheme().applyStyle(R.style.AddonStyle8, true);
                break;
            case 9:
                activity.getTheme().applyStyle(R.style.AddonStyle9, true);
                break;

            case 10:
                activity.getTheme().applyStyle(R.style.AddonStyle10, true);
                break;

            default:
                activity.getTheme().applyStyle(R.style.AddonStyle1, true);
                break;
        }
    }
    // Stores the decor view height in dp once, after the first layout pass
    private void measureDecorView(final View view) {
        // Measures only while the stored screen size is 0 or 1, meaning unmeasured. Any value
        // above 1 is treated as already stored.
        if (MainAppData.getInstance().getScreenSize() > 1) {
            return;
        }

        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback so the size is taken once.
                // Before Jelly Bean the removal method has its older name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Takes the decor view's bottom edge in pixels and stores it in dp. For example,
                // bottom 2400 px at density 3.0 stores 800.
                int bottom = getWindow().getDecorView().getBottom();
                int screenSizeDp = (int)convertPxToDp(bottom);
                MainAppData.getInstance().setScreenSize(screenSizeDp);
            }
        });
    }
    /**
     * Tints the drawable at index 0 of getCompoundDrawables, which is the left drawable, through a
     * DrawableCompat wrapper. Any exception, for example a button without that drawable, is
     * recorded and not rethrown.
     */
    private void tintButtonIcon(Button button, int color) {
        try {
            Drawable wrappedDrawable = null;
            Drawable unwrappedDrawable = button.getCompoundDrawables()[0];
            wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            DrawableCompat.setTint(wrappedDrawable, color);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Runs 3 s after startMain, after initViews has bound every button listed here. The upgrade
     * and premium icons are not in this list; updateUpgradeButton colours them.
     */
    private void tintAllButtons() {
        tintButtonDefault(homeButton);
        tintButtonDefault(settingsButton);
        tintButtonDefault(callerIdButton);
        tintButtonDefault(pinCodeButton);
        tintButtonDefault(shakeButton);
        tintButtonDefault(notificationButton);
        tintButtonDefault(memoryButton);
        tintButtonDefault(dropboxButton);
        tintButtonDefault(googleDriveButton);
        tintButtonDefault(oneDriveButton);
        tintButtonDefault(shareButton);
        tintButtonDefault(adSettingsButton);
    }

    /**
     * Same as tintButtonIcon but always uses the theme's secondary light accent colour.
     */
    private void tintButtonDefault(Button button) {
        try {
            Drawable wrappedDrawable = null;
            Drawable unwrappedDrawable = button.getCompoundDrawables()[0];
            wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            DrawableCompat.setTint(wrappedDrawable, MainAppData.getInstance().getSecondaryAccentLightColor());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }
    /**
     * Premium users see the premium badge drawn in the theme colours. Everyone else sees the
     * upgrade button with a white icon, a themed style and the click listener. reloadAds calls
     * this again so a state change shows without restarting.
     */
    private void updateUpgradeButton() {
        if (MainAppData.getInstance().isPremium()) {
            upgradeButton.setVisibility(View.GONE);
            premiumButton.setVisibility(View.VISIBLE);
            premiumButton.setTextColor(MainAppData.getInstance().getPrimaryColor());
            premiumButton.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());
            tintButtonIcon(premiumButton, MainAppData.getInstance().getPrimaryColor());
        } else {
            upgradeButton.setVisibility(View.VISIBLE);
            premiumButton.setVisibility(View.GONE);
            tintButtonIcon(upgradeButton, getResources().getColor(R.color.white));
            ThemeStyler.applyButtonTheme(upgradeButton, this);
            upgradeButton.setOnClickListener(buttonClickListener);
        }
    }
    private void initCalldorado() {
        Calldorado.o(this);

        // The caller-id data is imported once: the imported flag is set before the import runs, so
        // later starts skip this block.
        boolean isFirstTime = !(MainAppData.getInstance().getAfterCallSettingsImported());

        if (isFirstTime) {
            if (BuildConfig.DEBUG) {
                Log.d("cddebug", "Importing data");
            }
            MainAppData.getInstance().setAfterCallSettingsImported(true);
            MainAppData.getInstance().importCallerIdData();
            MainAppData.getInstance().setImportNeeded(false);
        }

        // A one-entry map that sets NOTIFICATION_REMINDERS to false.
        Map<Calldorado.SettingsToggle, Boolean> settings = new HashMap<>(1);

        settings.put(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS, false);

        Calldorado.n(this, settings);


    }


    /**
     * Chooses the storage paths: API 29+ uses the fallback locations, older versions use the
     * configured ones. It then creates .nomedia markers and folders. On exactly API 29 it may
     * start the file move. On the first run it writes a welcome recording.
     */
    private void setupStorage() {
        String rootStorageLocation;
        String defaultStorageLocation;
        String favoritesStorageLocation;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rootStorageLocation = MainAppData.getInstance().getRootLocationFallback();
            defaultStorageLocation = MainAppData.getInstance().getDefaultLocationFallback();
            favoritesStorageLocation = MainAppData.getInstance().getFavoritesLocationFallback();
        } else {
            rootStorageLocation = MainAppData.getInstance().getRootStorageLocation();
            defaultStorageLocation = MainAppData.getInstance().getDefaultStorageLocation();
            favoritesStorageLocation = MainAppData.getInstance().getFavoritesStorageLocation();
        }

        // .nomedia marks a folder for the media scanner to skip. All three markers are created
        // only when the root marker is missing, and the parent folders are made first. If any of
        // the three paths is null, nothing is created and the error is recorded.
        if (rootStorageLocation != null && defaultStorageLocation != null && favoritesStorageLocation != null) {
            String nomedia = rootStorageLocation + "/.nomedia";
            String nomedia2 = defaultStorageLocation + "/.nomedia";
            String nomedia3 = favoritesStorageLocation + "/.nomedia";

            File f = new File(nomedia);
            File f2 = new File(nomedia2);
            File f3 = new File(nomedia3);

            if (!f.exists()) {
                try {
                    f.getParentFile().mkdirs();
                    f2.getParentFile().mkdirs();
                    f3.getParentFile().mkdirs();
                    f.createNewFile();
                    f2.createNewFile();
                    f3.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ErrorReporter.recordError(new NullPointerException("rootStorageLocation or " +
                    "defaultStorageLocation or favoritesStorageLocation is null"));
        }

        // Runs on API 29 until the move flag is set. The progress dialog's tag
        // "migration_progress_dialog" lets onPositionChanged find and dismiss it when a
        // requestCodeSync broadcast arrives.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q
                && !MainAppData.getInstance().isUpgradeMoveFile()) {

            FragmentManager mgr = getSupportFragmentManager();
            if (mgr != null)   {
                try {
                    ProgressDialogFragment frag = ProgressDialogFragment
                            .newInstance(0, R.string.progress_message, true);
                    frag.show(mgr, "migration_progress_dialog");
                }
                catch (IllegalStateException e) {

                }
                catch (Exception e) {

                    Log.e("CallRecorder", "ProgressFragmentDialog err", e);
                    ErrorReporter.recordError(e);
                }

            }

            UpgradeMoveFilesService.start(this);
        }

        // Makes sure both recording folders exist even when the .nomedia block above skipped
        // creation.
        if (defaultStorageLocation != null && favoritesStorageLocation != null) {
            File f = new File(defaultStorageLocation);
            File f2 = new File(favoritesStorageLocation);
            if (!f.exists())
                f.mkdirs();
            if (!f2.exists())
                f2.mkdirs();
        }

        String folder = "";
        try {
            // The first-time flag is cleared before the greeting is copied. If the default
            // location is null or the copy throws, the welcome file is not retried on later
            // starts.
            if (MainAppData.getInstance().isFirstTime()) {
                HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();

                conditions.put(Calldorado.Condition.EULA, true);
                conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);

                Calldorado.a(this, conditions);

                MainAppData.getInstance().setFirstTime(false);

                if (defaultStorageLocation == null)
                    return;
                InputStream ins = getResources().openRawResource(R.raw.greeting);

                int size = 0;
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Copies the raw resource in 1024-byte chunks until read returns -1 at end of
                // stream, then holds the whole file in memory for one write.
                while ((size = ins.read(buffer, 0, 1024)) >= 0) {
                    os.write(buffer, 0, size);
                }
                ins.close();
                buffer = os.toByteArray();

                Calendar cal = Calendar.getInstance();
                // Calendar fields are not zero-padded, and the month is Calendar's zero-based
                // month plus one. For example, at 9:07:02 on day 5 of month index 2, the name
                // reads CALLU_5-3-<year>_9-7-2_Welcome.mp3.
                String name = "CALLU_" + cal.get(Calendar.DAY_OF_MONTH) + "-"
                        + (cal.get(Calendar.MONTH) + 1) + "-"
                        + cal.get(Calendar.YEAR) + "_"
                        + cal.get(Calendar.HOUR_OF_DAY) + "-"
                        + cal.get(Calendar.MINUTE) + "-"
                        + cal.get(Calendar.SECOND) + "_"
                        + "Welcome" + ".mp3";

                folder = defaultStorageLocation + "/" + name;
                FileOutputStream fos = new FileOutputStream(folder);
                try {
                    fos.write(buffer);
                } finally {
                    fos.close();
                }

                FileInfo rs = new FileInfo();
                // As FileOperations stores a recording: endTime holds the duration in seconds, note
                // the format and phoneNumber the call's direction.
                rs.endTime = "103";
                rs.label = name;
                rs.note = "MP3";
                rs.contactName = "Welcome";
                rs.phoneNumber = "inc";
                rs.startTime = Long.valueOf(System.currentTimeMillis()).toString();
                CallDataManager.getInstance().saveRecordInfo(this, rs, folder);
            }
        } catch (Exception e) {
            Log.e("CallRecorder", "ERROR Copying greeting file:", e);
        }

    }

    /**
     * Built once from whichever context the first call passes. ContactPhotoLoader is the
     * downloader for every image request. onCreate passes the application context.
     */
    public static ImageLoaderConfiguration createImageLoaderConfig(Context context) {
        if (imageLoaderConfig == null) {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
            builder.imageDownloader(new ContactPhotoLoader(context));
            imageLoaderConfig = builder.build();
        }

        return imageLoaderConfig;
    }

    public static CallRecorder getInstance() {
        return instance;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////        Add Fragments        ////////////////////////////
    public void showStorageWarning() {
        // Shows PermissionsWarningFragment in warning_holder when overlay or shortcut permission
        // is missing and OverlayPermission says that check is needed. The transaction goes on the
        // back stack, so back removes it.
        boolean needsStoragePermission = false;
        boolean needsCameraPermission = false;

        if (!PermissionsWarningFragment.hasOverlayPermission(this)) {
            needsStoragePermission = OverlayPermission.isOverlayCheckNeeded(this);
        }

        if (!PermissionsWarningFragment.hasOverlayAndShortcutPermission(this)) {
            needsCameraPermission = OverlayPermission.isShortcutCheckNeeded(this);
        }

        if (needsStoragePermission || needsCameraPermission) {

            PermissionsWarningFragment warningFragment = new PermissionsWarningFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.warning_holder, warningFragment, "blabla");
            ft.addToBackStack("firstlevel");
            ft.commit();
        }
    }

    /**
     * startMain calls this right after showStorageWarning. Both replace into warning_holder, so
     * when both apply, this fragment is the visible one and back pops it first.
     */
    public void showPermissionWarning() {
        if (PrivateCallsInfoFragment.shouldShowInfo(this)) {
            PrivateCallsInfoFragment warningFragment = new PrivateCallsInfoFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.warning_holder, warningFragment, "blabla");
            ft.addToBackStack("firstlevel");
            ft.commit();
        }
    }


    /**
     * Any open long-press menu is closed and the back stack is cleared through showFragment(null).
     * Because changeThemeOpen is set before that call, showFragment skips refreshNotifications and
     * no interstitial opens over the chooser. The chooser slides in on its own back stack entry.
     */
    public void showThemeChooser() {
        try {
            if (longpressMenuShown) {
                closeLongpressMenu(0,0,0);
            }
            changeThemeOpen = true;
            showFragment(null);

            ThemeSettingsFragment ts = new ThemeSettingsFragment();
            // Add the fragment to the activity, pushing this transaction
            // on to the back stack.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_down_out, R.anim.push_up_in, R.anim.push_down_out);
            ft.replace(R.id.change_theme_holder, ts, "blabla");
            ft.addToBackStack("firstlevel");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the upgrade button first, then resets every ad manager, and finally reloads page 0's
     * list data. Any failure, such as page 0 not being instantiated yet, is recorded instead of
     * thrown.
     */
    public void reloadAds() {
        try {
            updateUpgradeButton();
            BannerAdManager.getInstance().reset();
            GoogleNativeAdManager.getInstance().destroyAd();
            AdManager.getInstance().reset();
            ActivityGuard.clearAds2();
            RecordingListFragment fragment = (RecordingListFragment)pagerAdapter.instantiateItem(viewPager, 0);
            fragment.adapter.reloadData();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Pops the back stack only when the flag is set and change_theme_holder really holds a
     * ThemeSettingsFragment; the flag is then cleared.
     */
    public void hideThemeChooser() {
        if (!changeThemeOpen) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.change_theme_holder);
        if (fragment != null && fragment instanceof ThemeSettingsFragment) {

            if (changeThemeOpen) {
                getSupportFragmentManager().popBackStack();
                changeThemeOpen = false;
            }

        }
    }

    /**
     * Refreshes the folder data of both recording pages, 0 and 1. It runs from sync broadcasts and
     * from onPositionChanged. Failures, for example before startMain created the adapter, are only
     * logged.
     */
    public void refreshAll(int requestCode, int recordingIndex) {
        try {
            pagerAdapter.getListFragment(viewPager, 0).refreshFolders(true, false);
            pagerAdapter.getListFragment(viewPager, 1).refreshFolders(true, false);
            Log.i("CallRecorder", "Refresh all from Service");
        } catch (Exception e) {
            Log.e("CallRecorder", "refreshAll", e);
        }
    }

    /**
     * A non-empty filter narrows the current page's list. An empty filter restores the full list:
     * refreshAdapter on pages 0 and 1, clearFilter on page 2. Before startMain, with no adapter
     * yet, the call does nothing.
     */
    public void filterList(String filter) {
        if (pagerAdapter == null) {
            return;
        }
        if (filter.length() > 0) {
            if (currentPage == 0) {
                RecordingListFragment r = (RecordingListFragment)pagerAdapter.instantiateItem(viewPager, currentPage);
                r.filterRecordings(filter);
            } else if (currentPage == 1) {
                RecordingListFragment r = (RecordingListFragment)pagerAdapter.instantiateItem(viewPager, currentPage);
                r.filterRecordings(filter);
            } else if (currentPage == 2) {
                ContactListFragment c = (ContactListFragment)pagerAdapter.instantiateItem(viewPager, currentPage);
                c.filterContacts(filter);
            }
        } else if (filter.length() == 0) {
            if (currentPage == 0) {
                RecordingListFragment r = (RecordingListFragment)pagerAdapter.instantiateItem(viewPager, currentPage);
                r.refreshAdapter();
            } else if (currentPage == 1) {
                RecordingListFragment r = (RecordingListFragment)pagerAdapter.instantiateItem(viewPager, currentPage);
                r.refreshAdapter();
            } else if (currentPage == 2) {
                ContactListFragment c = (ContactListFragment)pagerAdapter.instantiateItem(viewPager, currentPage);
                c.clearFilter();
            }
        }
    }



    boolean showLongpressMenu(FileInfo rs, int recId, int position) {
        try {
            // The multi-select list for this page decides the outcome. A non-empty list updates
            // the count in an open menu. An empty list closes the menu and returns at once.
            if (MultiSelectList.getinstance().getList(position).size() > 0) {
                LongPressMenuFragment lpmf = (LongPressMenuFragment)getSupportFragmentManager()
                        .findFragmentByTag("LongpressMenuFragment");
                if (lpmf != null)
                    lpmf.updateSelection(MultiSelectList.getinstance().getList(position).size());
            } else if (MultiSelectList.getinstance().getList(position).size() == 0) {
                closeLongpressMenu(0,0,0);
                return true;
            }

            // Once the menu is shown, later selections only update its count above and never add a
            // second menu fragment.
            if (longpressMenuShown) {
                return true;
            }
            Log.w("CallRecorder", "CallLog just got an item clicked: " + rs.folder);

            FragmentManager fm = getSupportFragmentManager();

            Fragment fragmentToRemove = fm.findFragmentByTag("LongpressMenuFragment");

            FragmentTransaction ft = fm.beginTransaction();
            if (ft == null )
                return false;

            if (overlayParent == null)
                return false;
            // The menu fragment is placed by container id, so the overlay is renumbered first. For
            // example, recId 42 gives id 100042, which the replace below targets.
            overlayParent.setId(recId + 100000);

            // The header shows the email when one is present, otherwise the contact name.
            String name = (rs.email != null && rs.email.length() > 0) ? (rs.email) : (rs.contactName);

            Date date = null;   // will be null if there was a problem parsing
            try {
                // startTime is read as epoch milliseconds, and a null value is replaced with the
                // current time. If parsing fails, date stays null and the menu gets an empty date
                // string.
                if (rs.startTime == null) {
                    rs.startTime = "" + System.currentTimeMillis();
                }
                date = new Date(Long.parseLong(rs.startTime));
            } catch (Exception e) {
                e.printStackTrace();
            }

            longpressMenuShown = true;

            hideThemeChooser();

            LongPressMenuFragment llf = LongPressMenuFragment
                    .newInstance(currentPage, recId, rs, rs.label, rs.folder, "", "", name,
                            date != null ? date.toLocaleString() : "");

            ft.replace(recId + 100000, llf, "LongpressMenuFragment");
            ft.addToBackStack("firstlevel");
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false only when no transaction or overlay is available. Every other path,
        // including a caught exception, returns true.
        return true;
    }

    public void refreshNotifications(int position) {
        // Shows an interstitial through ActivityGuard whenever it reports one is allowed. The
        // returning-home paths (showFragment(null), back from a panel, closeLongpressMenu) call
        // it.
        if (ActivityGuard.isInterstitialAllowed(this)) {
            ActivityGuard.showAds(this);
        }
    }


    public void showLoading(final String name) {
        // The dialog is posted to the main thread and committed later. A failure there, such as a
        // commit after state was saved, is only printed.
        dialogHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PermissionsDialogFragment loadingFragment = PermissionsDialogFragment.newInstance(name);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(loadingFragment, "loading");
                    ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void releaseResources() {
        // sessionHelper is created in onResume, so this expects onResume to have run at least
        // once.
        sessionHelper.release();
    }

    /**
     * A null fragment means go home: the whole back stack is popped, the panel flag is cleared,
     * and an interstitial may show unless the theme chooser is opening. The drawer is closed on
     * every path.
     */
    public void showFragment(Fragment fragment) {
        try {
            hideThemeChooser();

            if (longpressMenuShown) {
                closeLongpressMenu(0,0,0);
            }

            FragmentManager mng = getSupportFragmentManager();
            Fragment current = mng.findFragmentById(R.id.main_holder);
            if (fragment == null) {
                // Flag 1 is POP_BACK_STACK_INCLUSIVE, and a null name pops every entry: settings
                // panel, warnings, long-press menu and theme chooser alike.
                mng.popBackStack(null, 1);
                mainFragmentOpen = false;
                if (!changeThemeOpen) {
                    refreshNotifications(1);
                }
            } else {
                // A panel implementing FragmentCallback can refuse to replace the current
                // fragment, for example when that panel is already open. In that case only the
                // drawer closes.
                if (fragment instanceof FragmentCallback) {
                    FragmentCallback filterInterface = (FragmentCallback)fragment;
                    if (filterInterface.accept(current)) {
                        drawerLayout.closeDrawers();
                        return;
                    }
                }
                mainFragmentOpen = true;
                // When the current panel is a FragmentCallback, the stack is cleared first so
                // switching panels does not pile entries up.
                if (current instanceof FragmentCallback) {
                    mng.popBackStack(null, 1);
                }
                // Add the fragment to the activity, pushing this transaction
                // on to the back stack.
                FragmentTransaction ft = mng.beginTransaction();

                // GoogleDriveFragment gets the tag "GoogleDriveSettingsFragment" so it can be
                // found by tag; other panels go in untagged.
                if (fragment instanceof GoogleDriveFragment) {
                    ft.replace(R.id.main_holder, fragment, "GoogleDriveSettingsFragment");
                } else {
                    ft.replace(R.id.main_holder, fragment);
                }

                ft.addToBackStack("firstlevel");
                ft.commit();
            }


            drawerLayout.closeDrawers();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }


    @Override
    public void onFinished() {
        requestPermissions();
    }

    @Override
    public void onPositionChanged(int oldPosition, int newPosition, int recordingID) {
        try {
            if (oldPosition == 1) {
                refreshAll(Constants.requestCodeRecord, 0);
            } else if (oldPosition == 3) {
                refreshAll(Constants.requestCodeRecord, 0);
            } else if (oldPosition == 4) {
                refreshAll(Constants.requestCodeRecord, 0);
            } else if (oldPosition == Constants.requestCodePlay) {
                if (pagerAdapter == null) {
                    return;
                }
                RecordingListFragment fragment = pagerAdapter.getListFragment(viewPager, 0);
                // Ads are inserted only after the page-0 adapter has loaded data. Re-setting the
                // same adapter makes the list rebuild with ads, and the first visible position is
                // saved and restored so the scroll position does not jump.
                if (fragment != null && fragment.adapter != null && fragment.adapter.dataLoaded) {
                    fragment.adapter.markAdsLoaded();
                    CallListAdapter adapter = fragment.adapter;
                    int position = fragment.listView.getFirstVisiblePosition();
                    fragment.listView.setAdapter(adapter);
                    fragment.listView.setSelection(position);
                    Log.d("AppAds", "Native ads loaded, " +
                            "adapter is set, inserting ads");
                } else {
                    Log.d("AppAds", "Native ads loaded, " +
                            "adapter is NOT set, SKIPING inserting ads");
                }
            } else if (oldPosition == Constants.requestCodeShare) {
                Log.d("AppAds", "Native ads Loading Error, NO FILL");
            } else if (oldPosition == Constants.requestCodeSync) {
                refreshAll(Constants.requestCodeRecord, 0);
                FragmentManager mgr = getSupportFragmentManager();
                if (mgr != null) {

                    // Sync completion also closes the migration dialog that setupStorage shows on
                    // API 29. dismissAllowingStateLoss lets that happen even after state has been
                    // saved.
                    Fragment dialogFrag = mgr.findFragmentByTag("migration_progress_dialog");
                    if (dialogFrag instanceof ProgressDialogFragment) {
                        ((ProgressDialogFragment)dialogFrag).dismissAllowingStateLoss();
                    }
                }
            }
            Log.d("CallRecorder", "Pending task broadcast received, position:" + newPosition + "index:" +
                    recordingID + "status:" + oldPosition);
        } catch (Exception e) {
            Log.e("CallRecorder","", e);
        }
    }

    @Override
    public void onLoadFinished(boolean newData, int recId) {
        Log.e("CallRecorder", "Main Activity DATA LOADED, index:" + recId);
        Log.i("AppAds", "Main Activity DATA LOADED");
        RecordingListFragment rlf = pagerAdapter.getListFragment(viewPager, recId);
        rlf.onDataLoaded();

        loadingData = false;
    }

    @Override
    public void onFileAction(int action, int recId, int position) {
        closeLongpressMenu(action, recId, position);
    }

    @Override
    public void onPinFlowDone() {
        getSupportFragmentManager().popBackStack(null, 1);
    }


    @Override
    public void onCancelled() {
        finish();
    }

    public void closeLongpressMenu(int action, int recId, int position) {
        // After a file status change, pages 0 and 1 refresh their folders. The menu is then popped
        // only if it is present and the flag is set, and the adapter's call history and this
        // position's multi-select list are cleared. Exceptions are swallowed, and the interstitial
        // check always runs last.
        try {
            if (action == Constants.statusActive || action == Constants.statusDone
                    || action == Constants.statusFailed) {
                RecordingListFragment r =
                        (RecordingListFragment)pagerAdapter.getListFragment(viewPager, 0);
                RecordingListFragment r2 =
                        (RecordingListFragment)pagerAdapter.getListFragment(viewPager, 1);

                r.refreshFolders(false, true);
                r2.refreshFolders(false, true);
            }

            RecordingListFragment r =
                    (RecordingListFragment)pagerAdapter.getListFragment(viewPager, currentPage);
            Fragment fragmentToRemove = getSupportFragmentManager()
                    .findFragmentByTag("LongpressMenuFragment");
            if (fragmentToRemove != null && fragmentToRemove instanceof LongPressMenuFragment
                    && longpressMenuShown) {
                getSupportFragmentManager().popBackStack();
                longpressMenuShown = false;
                r.adapter.clearCallHistory();

                MultiSelectList.getinstance().getList(position).clear();
            }
        } catch (Exception e) {

        }
        refreshNotifications(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The terms code is shared by the wizard and the terms screen. Acceptance continues to
            // permissions on API 23+ or straight to startMain. Any other result relaunches the
            // terms screen, not the wizard, until the terms are accepted.
            if (requestCode == TermsActivity.scrollThreshold) {
                if (resultCode == RESULT_OK) {
                    MainAppData.getInstance().setTermsAccepted(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions();
                    } else {
                        startMain();
                    }
                } else {
                    Intent intent = new Intent(this, TermsActivity.class);
                    startActivityForResult(intent, TermsActivity.scrollThreshold);
                }
                return;
            } else if (requestCode == 999) {
                Log.i("CallRecorder", "RECEIVED FOLDER INTENT" + data);
            } else if (requestCode == exitRequestCode) {
                // Only an OK result from the exit dialog finishes the activity. Any other result
                // keeps it open.
                if (resultCode != RESULT_OK) {
                    return;
                }
                finish();
            } else if (requestCode == com.zenrelix.callu.NewNoteActivity.requestCode ||
                    requestCode == otherRequestCode) {
                if (resultCode == RESULT_OK) {

                    pagerAdapter.getListFragment(viewPager, currentPage).refreshFolders(false, true);
                }
            } else if (resultCode == RESULT_OK) {
                pagerAdapter.getListFragment(viewPager, currentPage).refreshFolders(false, true);
            }
        } catch (Exception e) {
            Log.e("CallRecorder", "Excpetion in onActivityResult", e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (exitOnBack) {
                finish();
                return;
            }
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (mainFragmentOpen) {
                super.onBackPressed();
                mainFragmentOpen = false;
                refreshNotifications(1);
            } else if (toggleSearch(false)) {

            } else if (changeThemeOpen) {
                super.onBackPressed();
                changeThemeOpen = false;
            } else if (longpressMenuShown) {
                closeLongpressMenu(0, 0, 0);
            } else if (MainAppData.getInstance().getUseExitDialog() == 1) {
                Intent intent = new Intent(this, ExitDialogActivity.class);
                startActivityForResult(intent, exitRequestCode);
            } else {
                Log.i("CallRecorder", "BACK PRESSED");
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // One listener for the whole drawer, dispatched by view id. While exitOnBack is set, every
        // click only toggles the drawer.
        public void onClick(View v) {
            try {

                int id = v.getId();

                if (exitOnBack) {
                    toggleDrawer();
                    return;
                }

                switch (id) {
                    case R.id.drawer_button:
                        toggleDrawer();
                        break;
                    case R.id.button_home:
                        showFragment(null);
                        break;
                    case R.id.ll_sidebar_recbutton:
                        // Flips the stored recording setting and updates both the drawer indicator
                        // and, if shown, the settings checkbox, so the two stay in step.
                        if (MainAppData.getInstance().isRecordingEnabled()) {
                            MainAppData.getInstance().setRecording(false);
                            recTextView.setText("OFF");
                            recDotImage.setImageResource(R.drawable.left_drawer_red_dot);
                            setRecordingIndicator(false);

                        } else {
                            MainAppData.getInstance().setRecording(true);
                            recTextView.setText("ON");
                            recDotImage.setImageResource(R.drawable.left_drawer_green_dot);
                            setRecordingIndicator(true);
                        }
                        break;

                    case R.id.button_settings:
                        showFragment(new RecordSettingsFragment());
                        break;
                    case R.id.button_ad_settings:
                        // Opens the Google Play services ads privacy screen. If no activity
                        // matches, it retries through a chooser wrapping the same intent, and a
                        // failure there is recorded.
                        Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException anf) {
                            Intent settingsPicker = Intent.createChooser(intent, "");
                            settingsPicker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(settingsPicker);
                            } catch (Exception e) {
                                ErrorReporter.recordError(e);
                            }
                        }
                        break;
                    case R.id.caller_id_settings:
                        Calldorado.c(CallRecorder.this);
                        // The caller-id counter is reset to 0 each time this entry is opened.
                        MainAppData.getInstance().setCallerIdCounter(0);
                        break;
                    case R.id.button_pin_code_protection:
                        showFragment(new PinFragment());
                        break;
                    case R.id.button_shake_settings:
                        showFragment(new ShakeSettingsFragment());
                        break;
                    case R.id.button_memory_settings:
                        showFragment(new MemorySettingsFragment());
                        break;
                    case R.id.button_notification_settings:
                        showFragment(new NotificationSettingsFragment());
                        break;
                    case R.id.button_dropbox:
                        showFragment(new DropboxSettingsFragment());
                        break;
                    case R.id.button_googledrive:
                        showFragment(new GoogleDriveFragment());
                        break;
                    case R.id.button_share:
                        shareApp();
                        break;
                    case R.id.button_upgrade:
                        drawerLayout.closeDrawers();
                        Intent activity = new Intent(CallRecorder.this, UpgradeActivity.class);
                        startActivity(activity);
                        break;
                    case R.id.button_change_theme:
                        showThemeChooser();
                        drawerLayout.closeDrawers();
                        break;
                }
            } catch (Exception e) {
                Log.e("CallRecorder", "mButtonClicked err", e);
                ErrorReporter.recordError(e);
            }
        }
    };


    public void restartActivity(int theme) {
        // Sets the picking-theme flag so the startMain run that follows recreate() reopens the
        // theme chooser instead of the first-launch steps.
        MainAppData.getInstance().setPickingTheme(true);
        recreate();
    }

    public TextView getRecTextView() {
        return recTextView;
    }

    public ImageView getRecDotImage() {
        return recDotImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            instance = this;

            applyTheme(this);
            setContentView(com.zenrelix.callu.R.layout.main_new);

        } catch (Exception e) {
            ErrorReporter.recordError(e);
            finish();
            return;
        }

        overlayParent = (FrameLayout) findViewById(R.id.overlayParent);
        tabLayout = (SmartTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setBackgroundColor(MainAppData.getInstance().getPrimaryColor());
        Handler viewHandler = new Handler(getMainLooper());

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerLayout.setBackgroundColor(MainAppData.getInstance().getPrimaryColor());
        // ARGB value with alpha 0x80, about half-transparent black, drawn over content while the
        // drawer is open.
        drawerLayout.setScrimColor(0x80000000);//custom color

        // The image loader is initialised before initViews and the pager so list fragments can
        // load contact photos through the cached config.
        ImageLoader.getInstance().init(createImageLoaderConfig(getApplicationContext()));

        initViews();


        final LinearLayout main_parent = (LinearLayout) findViewById(R.id.content_frame);

        viewPager = (MyViewPager) findViewById(com.zenrelix.callu.R.id.pager);
        // Sync file change broadcasts reach receiverHandler through this receiver for the
        // activity's whole life; onDestroy unregisters it.
        broadcastReceiver = new FinishBroadcastReceiver(receiverHandler);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                new IntentFilter(Constants.syncFileChangedAction));

        if (!MainAppData.getInstance().getTermsAccepted()) {
            // Terms gate: the wizard on the first run, the terms screen otherwise; the permissions
            // are asked once onActivityResult sees the terms accepted.
            Intent gate = new Intent(this, MainAppData.getInstance().isFirstTime()
                    ? WizardActivity.class : TermsActivity.class);
            startActivityForResult(gate, TermsActivity.scrollThreshold);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Terms are already accepted: API 23+ goes through the permission check, older
            // versions start directly.
            requestPermissions();
        } else {
            startMain();
        }

        OverlayPermission.getInstance().init(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (connection != null) {
                connection = null;
            }

            lastStopTimestamp = 0;

            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e("CallRecorder", "", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPageSelected(int position) {
        if (longpressMenuShown) {
            closeLongpressMenu(0,0,0);
        }
        toggleSearch(false);
        currentPage = position;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////           ACTIVITY LIFECYCLE         //////////////

    @Override
    public void onPause() {
        // Records the unlock time with PinLockManager on every pause, before the super call. An
        // exception from super is recorded rather than thrown.
        PinLockManager.recordUnlockTime();
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onResume() {

        try {
            super.onResume();
        } catch (Exception e) {
            ErrorReporter.recordError(e);
            finish();
            return;
        }

        AnalyticsTracker.cancelRecordingsNotification(this);
        if (sessionHelper == null) {
            sessionHelper = new SessionHelper();
            sessionHelper.attach(this);
        }

        if (MainAppData.getInstance().isRecordingEnabled() && recDotImage != null && recTextView != null) {

            if (recTextView.getText().toString().equals("OFF")) {
                recTextView.setText("ON");
                recDotImage.setImageResource(R.drawable.left_drawer_green_dot);
                setRecordingIndicator(true);
            }
        }


        if (PinLockManager.shouldShowLock(getApplicationContext())) {
            Intent pin = new Intent(this, PinEntryDialog.class);
            startActivity(pin);
            finish();
            return;
        }

        ShortcutBadger.applyCount(CallRecorder.this, 0);
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            if (MainAppData.getInstance().isPremium()) {
                return;
            }
            long timeSinceStop = System.currentTimeMillis() - lastStopTimestamp;

            stopReceiver = new FinishBroadcastReceiver(receiverHandler);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(stopReceiver,
                    new IntentFilter(Constants.nativeAdsListLoadedAction));
            Log.d("AppAds", "last_stop_timestamp" + lastStopTimestamp);

            if (timeSinceStop > adIntervalMs) {
                BannerAdManager.getInstance().reset();
                GoogleNativeAdManager.getInstance().destroyAd();
                AdManager.getInstance().reset();
                ActivityGuard.clearAds2();
                Log.d("AppAds", "decided to load ads");

                adHandler.postDelayed(loadAdsRunnable, 500);
            } else {
                Log.d("AppAds", "NOT loading ads");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    @Override
    protected void onStop() {

        if (stopReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(stopReceiver);
        }

        lastStopTimestamp = System.currentTimeMillis();

        super.onStop();
    }


    public boolean toggleSearch(boolean force) {

        try {
            LinearLayout buttonsholder = null;
            RelativeLayout searchholder = null;
            EditText searchedit = null;

            if (pagerAdapter == null) {
                return false;
            }
            if (currentPage == 0) {
                RecordingListFragment r = (RecordingListFragment)pagerAdapter
                        .instantiateItem(viewPager, currentPage);
                buttonsholder = r.buttonsHolder; searchholder = r.searchHolder;
                searchedit = r.searchEdit;
            } else if (currentPage == 1) {
                RecordingListFragment r = (RecordingListFragment)pagerAdapter
                        .instantiateItem(viewPager, currentPage);
                buttonsholder = r.buttonsHolder; searchholder = r.searchHolder;
                searchedit = r.searchEdit;
            } else if (currentPage == 2) {
                ContactListFragment e = (ContactListFragment)pagerAdapter
                        .instantiateItem(viewPager, currentPage);
                buttonsholder = e.buttonsHolder; searchholder = e.searchHolder;
                searchedit = e.searchEdit;
            }

            if (buttonsholder == null || searchholder == null || searchedit == null) {
                return false;
            }
            if (searchholder.getVisibility() == View.GONE) {
                if (force) {
                    if (longpressMenuShown) {
                        closeLongpressMenu(0,0,0);
                    }
                    searchholder.setVisibility(View.VISIBLE);
                    buttonsholder.setVisibility(View.GONE);
                    searchedit.requestFocus();
                    KeyboardUtils.showKeyboard(getApplicationContext(), searchedit);
                }
                return false;
            }
            // Search is open: reset the list, then hide the search bar
            if (currentPage == 0) {
                RecordingListFragment r = (RecordingListFragment)pagerAdapter
                        .instantiateItem(viewPager, currentPage);
                r.refreshAdapter();
            } else if (currentPage == 1) {
                RecordingListFragment r = (RecordingListFragment)pagerAdapter
                        .instantiateItem(viewPager, currentPage);
                r.refreshAdapter();
            } else if (currentPage == 2) {
                ContactListFragment r = (ContactListFragment)pagerAdapter
                        .instantiateItem(viewPager, currentPage);
                r.clearFilter();
            }
            searchedit.setText("");
            searchholder.setVisibility(View.GONE);
            buttonsholder.setVisibility(View.VISIBLE);
            KeyboardUtils.hideKeyboard(getApplicationContext(), searchedit);

            if (longpressMenuShown) {
                closeLongpressMenu(0,0,0);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////       Drawer layout        ///////////////////////////
    public void toggleDrawer() {
        // Opens the start drawer when closed and closes it when open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////        PERMISSIONS         //////////////////////////////////

    public void requestPermissions() {
        // Asks for microphone, storage, contacts and phone state in one Dexter request. All
        // granted leads to startMain. Otherwise the first denied permission's name is shown in the
        // loading dialog. Rationale requests continue without an explanation. onSameThread
        // delivers the listener on the calling thread.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            Log.e("CallRecorder", "Starting AGAIN CALLBACL");

                            startMain();

                        } else {
                            PermissionDeniedResponse denied = report.getDeniedPermissionResponses().get(0);
                            showLoading(denied.getPermissionName());
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

}
