/*
 * Shows a screen after a phone call ends, choosing one of three layouts from the integer
 * "calltype" intent extra: a menu for a recorded call, one for a missed call, and one for when
 * recording is off. The recorded-call menu wires buttons that delete, play, share, move to
 * favorites or annotate the file at folder + "/" + fileName; folder and destFolder are only filled
 * at the end of onCreate, and the listeners read them at click time. The other two menus show a
 * storage bar whose numbers are worked out on a worker thread and posted back to the main thread.
 * Each resume asks for an ad, and if none is ready a broadcast receiver is registered, which
 * onPause removes.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.b;
import com.bumptech.glide.load.n.j_2;
import com.bumptech.glide.r.f_2;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import e.s.a.a;

import java.io.File;
import java.sql.Date;

public class AfterCallActivity extends Activity implements PositionListener {

    ImageButton deleteButton = null;
    LinearLayout playButton = null;
    ImageButton favoritesButton = null;
    ImageButton shareButton = null;
    ImageButton newNoteButton = null;
    /**
     * Starts as the number from the extras; initAfterCallLayout overwrites it with the contact
     * name when one is found, so the name view and the play and share extras then carry the name
     * instead.
     */
    private String phoneNumber;
    private String contactName;
    /**
     * Holds formatted text such as "01:05" in the recorded-call menu, but the raw seconds string
     * in the recording-disabled menu.
     */
    private String duration;
    /**
     * Raw seconds string from the extras, passed to the player next to the formatted duration.
     */
    private String intDuration;
    private String callType;
    private String fileName;
    private String dateText;
    /**
     * Source folder of the recording, set at the end of onCreate; each file listener checks it for
     * null and reports an error instead of acting.
     */
    private String folder;
    private String dateMillis;
    private String format;
    /**
     * Target folder for the favorites button, set in onCreate next to folder.
     */
    private String destFolder;
    private int fileSize;
    private int pendingAction;
    ImageView callTypeIcon;
    LinearLayout detailsLayout;

    TextView nameView;
    TextView durationView;
    TextView freeSpaceView;
    FrameLayout usedProgress;
    FrameLayout freeProgress;
    /**
     * Written by computeUsedRatio on the worker thread and read by the Runnable it posts
     * afterwards, so the text is set before the main thread shows it.
     */
    String freeSpaceText;
    private Activity activity;
    int sizeDivisor = 1024 * 1024 * 40;

    private Handler handler = null;
    a broadcastManager = null;
    /**
     * onPause unregisters this receiver only when it is non-null and then clears it.
     */
    private HandlerBroadcastReceiver stateReceiver = null;

    // ****************** Click Listeners

    View.OnClickListener detailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a PIN set, the PIN screen is opened instead of the recordings list; either way
            // this screen closes.
            if(PinLockHelper.isPinEnabled(getApplicationContext()))
            {
                Intent intent = new Intent(getApplicationContext(), PinEntryDialog.class);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(getApplicationContext(), CallRecorder.class);
                startActivity(intent);
            }
            finish();
        }};

    // Delete Recording
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(folder == null)
            {
                ErrorReporter.recordError(new NullPointerException("m_Folder is null"));
                return;
            }
            // The path is rebuilt from folder and fileName on each click, so it follows the folder
            // chosen in onCreate.
            File file = new File(folder + "/" + fileName);
            CallRecordingManager sr = new CallRecordingManager(AfterCallActivity.this);
            sr.deleteFile(file);
            finish();
        }};

    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(folder == null)
            {
                ErrorReporter.recordError(new NullPointerException("m_Folder is null"));
                return;
            }

            File file = new File(folder + "/" + fileName);
            Intent intent = new Intent(getApplicationContext(), CallPlayer.class);
            intent.setData(Uri.fromFile(file));
            intent.putExtra("filename", fileName);
            intent.putExtra("fromnotification", true);
            intent.putExtra("phone", phoneNumber);
            intent.putExtra("name", contactName);
            intent.putExtra("date", dateText);
            intent.putExtra("duration", duration);
            intent.putExtra("intduration", intDuration);
            intent.putExtra("ct", callType);
            // The size goes out as a string, not an int, by concatenating it with an empty string.
            intent.putExtra("size", "" + fileSize);
            intent.putExtra("format", format);
            // Index 0 together with the single file and the notification flag gives the player
            // just this one recording.
            intent.putExtra("index", 0);
            intent.putExtra("fullpath", file.getAbsolutePath());
            intent.putExtra("folder", folder);

            startActivity(intent);
            finish();
        }};

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(folder == null)
            {
                ErrorReporter.recordError(new NullPointerException("m_Folder is null"));
                return;
            }
            // Unlike the other actions, sharing does not finish this screen, so the user comes
            // back to it after the chooser.
            File file = new File(folder + "/" + fileName);

            androidx.core.app.q bld = androidx.core.app.q.c(AfterCallActivity.this);
            bld.e(phoneNumber + "<br>" + dateText + "<br><br>" + getString(R.string.share_signature));
            bld.h("message/rfc822");
            bld.f(getString(R.string.share_email_subject));

            bld.h("audio/*");
            Intent shareIntent;
            // From Android M on, the file is shared through a content URI from ContentUriHelper,
            // and the read grant flag lets the receiving app open it; older versions pass a plain
            // file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bld.a(ContentUriHelper.getShareUri(AfterCallActivity.this, Constants.fileProviderAuthority, file));
                shareIntent = bld.d();
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else
            {
                bld.a(Uri.parse("file://" + file.getAbsolutePath()));
                shareIntent = bld.d();
            }
            startActivity(shareIntent);
        }};


    View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(folder == null || destFolder == null)
            {
                ErrorReporter.recordError(new NullPointerException("m_Folder or m_destfolder is null"));
                return;
            }

            // Source and target share the file name, so the move only swaps the folder.
            File source = new File(folder + "/" + fileName);
            File dest = new File(destFolder + "/" + fileName);
            // The rename runs first, so the stored path and the folder sync below are only changed
            // once the file has really moved; on failure nothing else is touched.
            if(!source.renameTo(dest))
            {
                ErrorReporter.recordError(new Exception("rename to favorites failed"));
                return;
            }

            // Points the stored record at the new absolute path so it still finds the moved file.
            CallDataManager.getInstance().renameRecording(AfterCallActivity.this, source.getAbsolutePath(), dest.getAbsolutePath());

            CallRecordingManager sr = new CallRecordingManager(AfterCallActivity.this.getApplicationContext());
            sr.syncCallFolders(source, dest, 0, false);

            // Records that the move happened just before the screen closes.
            pendingAction = 2;

            finish();
        }};


    View.OnClickListener noteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(folder == null)
            {
                ErrorReporter.recordError(new NullPointerException("m_Folder is null"));
                return;
            }
            Intent intent = new Intent();

            // Uses the activity field set in onCreate as the context for the note screen.
            intent.setClass(activity, NewNoteActivity.class);
            File file = new File(folder + "/" + fileName);
            intent.putExtra("file", file.getAbsolutePath());
            intent.putExtra("name", fileName);
            intent.putExtra("folder", folder);
            // The screen finishes right after starting the note editor, so the note screen runs on
            // its own.
            startActivityForResult(intent, NewNoteActivity.requestCode);
            finish();
        }};

    View.OnClickListener callSmsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // One listener serves both missed-call buttons, told apart by view id; ACTION_DIAL
            // only opens the dialer with the number filled in and does not place the call.
            if (v.getId() ==  R.id.call_back)
            {
                try
                {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                    startActivity(callIntent);
                    finish();
                }
                catch(Exception ee)
                {
                    ee.printStackTrace();
                    ErrorReporter.recordError(ee);
                }
            }
            else if (v.getId() == R.id.send_sms)
            {
                // Any exception while starting the dial or SMS screen, for example when no app
                // handles it, is logged and reported, and the screen stays open.
                try
                {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
                    startActivity(smsIntent);
                    finish();
                }
                catch(Exception ee)
                {
                    ee.printStackTrace();
                    ErrorReporter.recordError(ee);
                }
            }
        }};


    // ****************** Click Listeners END

    private void initRecordingDisabled(Bundle extras)
    {
        // This layout reads the number from the "phonenumber" key, while the other two use
        // "phone".
        this.phoneNumber = extras.getString("phonenumber");
        duration = extras.getString("duration");
        callType = extras.getString("type");
        setContentView(R.layout.after_call_menu_rec_disabled);
        nameView = (TextView)findViewById(R.id.after_user_name);
        nameView.setText(phoneNumber);

        usedProgress = (FrameLayout) findViewById(R.id.progress_used);
        freeProgress = (FrameLayout) findViewById(R.id.progress_free);
        freeSpaceView = (TextView)findViewById(R.id.tv_free_space);

        callTypeIcon = (ImageView)findViewById(R.id.play_call_type);

        if(callType.contentEquals("inc"))
        {
            callTypeIcon.setImageResource(R.drawable.ic_incoming_call_new_big);
        }
        else
        {
            callTypeIcon.setImageResource(R.drawable.ic_outgoing_call_new_big);
        }

        // The duration extra must be whole seconds; a non-numeric value throws here and is caught
        // in onCreate, leaving the rest of this layout unset.
        String dur = NetworkUtils.formatSeconds(Integer.parseInt(duration));

        durationView = (TextView)findViewById(R.id.play_call_duration);
        durationView.setText(dur);

        CheckBox cb = (CheckBox)findViewById(R.id.recording_check);
        cb.setChecked(MainAppData.getInstance().isRecordingEnabled());
        // Toggling the box changes the app-wide recording setting at once, with no confirm step.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainAppData.getInstance().setRecording(isChecked);
            }
        });

        loadStorageInfo();
    }

    /**
     * Pads to two digits: 0 gives "00", 7 gives "07", 12 gives "12"; values of 100 or more stay
     * unpadded.
     */
    private String twoDigits(int n) {
        return (n==0) ? "00"
                : ((n/10)==0) ? ("0"+n)
                : String.valueOf(n);
    }

    /**
     * Free space on the data partition, not on external storage.
     */
    public static long availableBytes() {
        File root = Environment.getDataDirectory();
        StatFs rootStats = new StatFs(root.getPath());
        // Both factors are cast to long before multiplying, because block size times block count
        // easily goes past the int range, for example 4096 times 1,000,000 blocks is about 4.1
        // billion.
        return (long)rootStats.getBlockSize()
                * (long)rootStats.getAvailableBlocks();
    }

    /**
     * Splits seconds into parts, e.g. 3725 gives h=1, left=125, m=2, s=5, so "01:02:05"; 65 gives
     * "01:05" because the hour part is left out when it is zero.
     */
    private String formatDuration(int d) {
        int h = d / 3600;
        int left = d % 3600;
        int m = left / 60;
        int s = left % 60;
        if(h > 0) {
            return twoDigits(h) + ":" + twoDigits(m) + ":" + twoDigits(s);
        }
        return twoDigits(m) + ":" + twoDigits(s);
    }

    private void loadStorageInfo() {

        // Let's spawn a thread so we don't block the UI thread
        new Thread() {
            @Override
            public void run() {

                // The contact lookup and the file scan run on this worker thread; the views are
                // only touched inside the Runnable posted to the main looper.
                final RecordingSettings info = new RecordingSettings();
                info.contactName = phoneNumber;
                CallDataManager.getInstance().fillContactInfo(info);

                final Handler handler = new Handler(getMainLooper());

                final float usedRatio = computeUsedRatio();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An email found for the contact replaces the number shown in the name
                        // view.
                        if(info.email != null && info.email.length() > 0) {
                            nameView.setText(info.email);
                        }
                        freeSpaceView.setText(freeSpaceText);

                        updateStorageBar(usedRatio);
                    }
                });
            }
        }.start();

    }

    /**
     * Adds up the sizes of the listed recordings and returns them as a share of recordings plus
     * free space; on the way it stores freeSpaceText.
     */
    private float computeUsedRatio() {

        try {
            String folder;
            // From Android Q on the fallback location is scanned, matching the folder choice in
            // onCreate.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folder = MainAppData.getInstance().getDefaultLocationFallback();
            }
            else
            {
                folder = MainAppData.getInstance().getDefaultLocation();
            }

            if(folder == null)
            {
                ErrorReporter.recordError(new NullPointerException("folder is null"));
                return 0F;
            }
            RecordingCleaner rc = new RecordingCleaner(folder, this, 0);
            File[] files = rc.listRecordings();

            long totalUsed = 0;
            if(files != null)
            {
                for (int i=0; i<files.length; i++) {
                    totalUsed += files[i].length();
                }
            }

            long totalAvail = availableBytes();
            freeSpaceText = NetworkUtils.formatFileSize(totalAvail, true);

            long availableUnits = totalAvail / sizeDivisor;

            // E.g. 100 MB used and 900 MB free gives 0.1, which stays as is; 20 MB used and 980 MB
            // free gives 0.02, which is below 0.1 and is raised to 0.07 so the used part of the
            // bar stays visible.
            float ration = (float)totalUsed / (float)(totalAvail + totalUsed);
            float minpixel = 0.1f;
            if(ration < minpixel) {
                ration += 0.05;
            }

            return ration;

        } catch (Exception e) {
            Log.e("LongpressMenuFragment", "loadRecordingsFromDir", e);
            return 0F;
        }
    }

    private void populateAdView(Context context, NativeAd nativeAd,
                                NativeAdView adView) {
        try {

            // Set the media view.
            adView.setMediaView((MediaView) adView.findViewById(R.id.media));

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.headline));
            adView.setBodyView(adView.findViewById(R.id.body));
            adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
            adView.setIconView(adView.findViewById(R.id.app_icon));
            adView.setStarRatingView(adView.findViewById(R.id.stars));
            adView.setAdvertiserView(adView.findViewById(R.id.advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // Set the media content.
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

            // Optional assets are checked for null before they are shown.
            if (nativeAd.getBody() == null) {
                // A missing body or call to action is made INVISIBLE, keeping its space in the
                // layout, while a missing icon, rating or advertiser below is made GONE and takes
                // no space.
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(null);
                // The old drawable is cleared first; the call chain below gets the icon URI and
                // the icon view, and it runs only when the icon has a URI.
                Uri imgUri = nativeAd.getIcon().getUri();
                if (imgUri != null) {
                    b.t(context)
                            .p(imgUri)
                            .b(new f_2().g(j_2.b))
                            .t0((ImageView) adView.getIconView());
                }

                adView.getIconView().setVisibility(View.VISIBLE);

            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Bind the native ad to the populated view.
            adView.setNativeAd(nativeAd);
        } catch (Exception exc) {
            // An error while filling in the assets is logged and reported; the ad may then be
            // shown partly filled or not bound at all.
            Log.e("LongpressMenuFragment", "populateAdView err", exc);
            ErrorReporter.recordError(exc);
        }

    }

    private void setupReceiver() {
        // The receiver passes what it gets to this handler; the registration lasts until onPause.
        handler = new WeakMessageHandler(this);
        stateReceiver = new HandlerBroadcastReceiver(handler);
        broadcastManager = a.b(getApplicationContext());
        broadcastManager.c(stateReceiver,
                new IntentFilter(Constants.afterCallAdLoadedAction));
    }

    private void showAd() {

        // Premium users never get an ad request or a receiver.
        if(MainAppData.getInstance().isPremium()) {
            return;
        }

        // When requestAd returns true the ad is read now; otherwise a receiver waits for the
        // ad-loaded broadcast.
        boolean adLoaded = AfterCallAdManager.getInstance().requestAd(CallRecorderApp.getAppContext());
        if(adLoaded) {
            stateReceiver = null;
            NativeAd thead = AfterCallAdManager.getInstance().getAd();
            if(thead != null) {
                RelativeLayout adOuterLayout = (RelativeLayout) findViewById(R.id.ad_holder);
                adOuterLayout.setVisibility(View.VISIBLE);
                NativeAdView adview = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_native, adOuterLayout, false);
                populateAdView(this, thead, adview);
                // Old children are removed before the new ad view is added, so repeated calls from
                // onResume or onPositionChanged keep one ad in the holder.
                adOuterLayout.removeAllViews();
                adOuterLayout.addView(adview);
            }
        } else {
            setupReceiver();
        }
    }

    private void initAfterCallLayout(Bundle extras) {
        try {
            phoneNumber = extras.getString("phone");

            RecordingSettings info = new RecordingSettings();
            info.contactName = phoneNumber;
            CallDataManager.getInstance().fillContactInfo(info);

            if(info.email != null && info.email.length() > 0) {
                contactName = info.email;
            }
            fileName = extras.getString("filename");
            // Throws on a missing or non-numeric duration; the catch below then returns before the
            // layout and buttons are set up.
            int dur = Integer.parseInt(extras.getString("duration"));
            duration = formatDuration(dur);
            callType = extras.getString("type");
            intDuration = extras.getString("duration");
            format = extras.getString("format");
            fileSize = extras.getInt("size");
            dateMillis = extras.getString("date");
            // The date extra is epoch milliseconds as a string, turned into local date and time
            // text for display and for the share and play extras.
            dateText = new Date(Long.parseLong(dateMillis)).toLocaleString();
            // When a contact name was found it replaces the number from here on, in the view and
            // in every extra the listeners send.
            if(contactName != null && contactName.length() > 0)
            {
                phoneNumber = contactName;
            }
            setContentView(R.layout.after_call_menu);

            deleteButton = (ImageButton) findViewById(R.id.btn_delete);
            playButton = (LinearLayout) findViewById(R.id.btn_play);
            favoritesButton = (ImageButton) findViewById(R.id.btn_favorites);
            shareButton = (ImageButton) findViewById(R.id.btn_share);
            newNoteButton = (ImageButton) findViewById(R.id.btn_new_note);

            nameView = (TextView) findViewById(R.id.after_user_name);
            nameView.setText(phoneNumber);
            durationView = (TextView) findViewById(R.id.play_call_duration);
            durationView.setText(duration);

            detailsLayout = (LinearLayout) findViewById(R.id.calldetails_aftetcall);
            detailsLayout.setOnClickListener(detailsClickListener);
            callTypeIcon = (ImageView) findViewById(R.id.play_call_type);
            if (callType.contentEquals("inc")) {
                callTypeIcon.setImageResource(R.drawable.ic_incoming_call_new_big);
            } else {
                callTypeIcon.setImageResource(R.drawable.ic_outgoing_call_new_big);
            }

            deleteButton.setOnClickListener(deleteClickListener);
            playButton.setOnClickListener(playClickListener);
            favoritesButton.setOnClickListener(moveClickListener);
            shareButton.setOnClickListener(shareClickListener);
            newNoteButton.setOnClickListener(noteClickListener);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    private void initMissedCallLayout(Bundle extras) {
        this.phoneNumber = extras.getString("phone");
        setContentView(R.layout.after_call_menu_missed_call);
        nameView = (TextView)findViewById(R.id.after_user_name);
        nameView.setText(phoneNumber);

        usedProgress = (FrameLayout) findViewById(R.id.progress_used);
        freeProgress = (FrameLayout) findViewById(R.id.progress_free);
        freeSpaceView = (TextView)findViewById(R.id.tv_free_space);

        ImageButton callButton = (ImageButton) findViewById(R.id.call_back);
        callButton.setOnClickListener(callSmsClickListener);

        ImageButton smsButton = (ImageButton) findViewById(R.id.send_sms );
        smsButton.setOnClickListener(callSmsClickListener);

        // The missed-call layout has the same storage bar as the recording-disabled one and fills
        // it the same way.
        loadStorageInfo();
    }

    /**
     * The two weights add up to 1, so the used and free parts split the bar in proportion, e.g.
     * 0.07 used leaves 0.93 for free.
     */
    private void updateStorageBar(float ratioUsed) {
        LinearLayout.LayoutParams lp_used = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT,
                ratioUsed);
        usedProgress.setLayoutParams(lp_used);

        LinearLayout.LayoutParams lp_free = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT,
                1f - ratioUsed);
        freeProgress.setLayoutParams(lp_free);
    }

    @Override
    public void onPositionChanged(int workerid, int current,int max) {
        // Any position update just tries showing the ad again; the values passed in are not used.
        showAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity  = this;

        Bundle extras = getIntent().getExtras();

        try
        {
            // The "calltype" extra picks the layout; a value that matches none of the three
            // constants sets no content view at all.
            int callType = extras.getInt("calltype");

            if(callType == Constants.unusedCounter)
            {
                initAfterCallLayout(extras);
            }
            else if(callType == Constants.statusPending)
            {
                initMissedCallLayout(extras);
            }
            else if(callType == Constants.statusNone)
            {
                initRecordingDisabled(extras);
            }

        }
        catch(Exception ee)
        {
            ee.printStackTrace();
            ErrorReporter.recordError(ee);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }

        // On Q and later the fallback locations are used for both the source and the favorites
        // folder, the same choice computeUsedRatio makes for its scan.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folder = MainAppData.getInstance().getDefaultLocationFallback();
            destFolder = MainAppData.getInstance().getFavoritesLocationFallback();
        }
        else
        {
            folder = MainAppData.getInstance().getDefaultLocation();
            destFolder = MainAppData.getInstance().getFavoritesLocation();
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Releases the ad manager's state when this screen is destroyed.
        AfterCallAdManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {

            // Unregisters the receiver set up in setupReceiver; onResume may register a new one
            // through showAd.
            if(stateReceiver != null) {
                a.b(getApplicationContext()).e(stateReceiver);
                stateReceiver = null;
            }
        }
        catch(Exception ee) {
            ee.printStackTrace();
            ErrorReporter.recordError(ee);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so coming back to the screen tries again for an ad that was not
        // ready before.
        showAd();

    }


}
