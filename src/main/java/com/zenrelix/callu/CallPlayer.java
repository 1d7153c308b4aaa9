/*
 * Plays one recorded call and manages that recording. onCreate copies the call details from the
 * launching intent's extras, inflates a small or regular layout depending on screen size, wires
 * the controls and the floating menu, and ends with initPlayer, which builds an AudioPlayerControl
 * for the intent's data path. onPrepared restores the saved volume and position and starts
 * playback. Two 16 ms handler loops share positionMillis and currentSeconds: one polls the player
 * and the other pushes the value to the seek bar and time label. For non-premium users a native ad
 * is placed in the player screen, and a favorite toggle copies the file, leaving the original to
 * be deleted in onDestroy.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Implements the MediaPlayer callbacks and PositionListener itself and is passed as the listener
 * argument when initPlayer constructs AudioPlayerControl.
 */
public class CallPlayer extends AppCompatActivity implements PositionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Created by initPlayer, replaced on every speaker toggle and released in onDestroy;
     * progressUpdater stops reposting once this is null.
     */
    private AudioPlayerControl audioPlayer = null;
    /**
     * Holds the MediaPlayer handed to onPrepared so setPlayerVolume can apply the slider level;
     * initPlayer mutes it and drops the reference before building a new player.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * These fields are copied from intent extras in onCreate and stay null when an extra is
     * missing or the extras bundle is absent.
     */
    private String phoneNumber;
    private String contactName;
    private String callDate;
    private String userId;
    private String fileName;

    // File properties
    private String fullPath;
    /**
     * folder holds the recording's full path and label its file name; toggleFavorite rewrites both
     * after a verified copy, so share, note, delete and later favorite toggles act on the new
     * location.
     */
    FileInfo fileInfo;
    /**
     * Source file of the most recent favorite copy; onDestroy deletes it when fileMoved is set.
     */
    File originalFile;

    private String callType;
    /**
     * Taken from the "index" extra (0 when absent) and passed to syncCallFolders after a favorite
     * copy.
     */
    private int index = 0;

    private String sizeText;
    private TextView userNameView;
    private TextView callDateView;
    private ImageView avatarImage;
    private ImageView callTypeIcon;
    private TextView durationView;
    private TextView sizeView;
    private ViewGroup volumeHolder;
    private SeekBar volumeSeekBar;

    public FrameLayout menuBackground;
    FloatingActionsMenu floatingMenu;
    /**
     * Set and cleared by FloatingMenuListener; onBackPressed uses it to close the menu instead of
     * leaving the screen.
     */
    private boolean menuOpen = false;
    
    /**
     * Runs the delayed ad check and the menu background runnable, and is handed to the
     * FinishBroadcastReceiver registered while waiting for an ad.
     */
    private Handler uiHandler = new WeakMessageHandler(this);
    private FinishBroadcastReceiver localReceiver = null;

    /**
     * Position captured by toggleSpeaker before the player is rebuilt; onPrepared seeks to it when
     * it is greater than 0.
     */
    int savedPosition = 0;

    // Playback controls
    private SeekBar playSeekBar = null;
    private TextView totalTimeView = null;
    private TextView currentTimeView = null;

    /**
     * Call length in whole seconds, as text from the "intduration" extra; onCreate multiplies it
     * by 1000 into durationMillis.
     */
    private String durationText = null;

    /**
     * Request code given to the share chooser started by shareClickListener.
     */
    private final static int EMAIL_REQUEST = 12345;

    /**
     * Maximum of the play seek bar and the upper clamp for the forward skip; stays 0 when
     * durationText cannot be parsed.
     */
    int durationMillis;
    /**
     * currentSeconds is written by secondsUpdater; lastSeconds is the second last written to the
     * time label, so positions 1200 and 1950 (both second 1) cause only one label update.
     */
    int currentSeconds = 0;
    int lastSeconds = 0;

    /**
     * Latest polled position: secondsUpdater writes it and progressUpdater reads it, so the seek
     * bar shows the value of the most recent poll.
     */
    int positionMillis = 0;

    /**
     * Set after a verified favorite copy; tells onDestroy to delete originalFile and refresh the
     * list.
     */
    boolean fileMoved = false;

    /**
     * Chosen in onCreate together with the layout and used by showNativeAd to inflate the matching
     * ad size.
     */
    boolean smallLayout = false;

    /**
     * Limits the rating prompt in onCompletion to at most one request per activity instance.
     */
    private boolean finishedPlaying = false;

    /**
     * Both handlers are created while the activity is constructed on the main thread, so their
     * runnables run on the UI thread and may touch views.
     */
    private Handler seekHandler = new Handler();
    private Handler progressHandler = new Handler();

    /**
     * Reposts itself every 16 ms until removed in onCompletion or onDestroy, or until audioPlayer
     * is null, in which case it returns without posting again.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioPlayer == null) {
                return;
            }

            updateProgress(positionMillis);
            seekHandler.postDelayed(this, 16);
        }
    };


    /**
     * Polls the player position every 16 ms; unlike progressUpdater it keeps reposting even while
     * audioPlayer is null, so only removeCallbacks stops it.
     */
    private Runnable secondsUpdater = new Runnable() {
        public void run() {
            if (audioPlayer != null) {
                positionMillis = audioPlayer.getCurrentPosition();
            }
            progressHandler.postDelayed(this, 16);
            // Whole seconds derived from the polled value; for example 61500 ms gives 61, which
            // updateProgress compares with lastSeconds.
            currentSeconds = positionMillis / 1000;
        }
    };
    

    // Controls buttons
    ImageButton rewindButton;
    ImageButton playButton;
    ImageButton forwardButton;
    ImageButton closeButton;

    FloatingActionButton speakerButton;
    FloatingActionButton favoriteButton;

    /**
     * One listener serves the close, rewind, play and forward buttons, told apart by view id; any
     * exception, such as audioPlayer being null after a failed initPlayer, is printed and ignored.
     */
    View.OnClickListener playerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            try {
                if (id == R.id.av_rew) {
                    // Rewinds 5 seconds; at 3200 ms the target is -1800, which is clamped to 0
                    // before seeking, while the seek bar gets the raw value and SeekBar clamps it
                    // to its own range.
                    int pos = audioPlayer.getCurrentPosition() - 5000;
                    playSeekBar.setProgress(pos);
                    if (pos < 0) {
                        pos = 0;
                    }
                    audioPlayer.seekTo(pos);
                    currentTimeView.setText(formatTime(pos));
                } else if (id == R.id.av_play) {
                    // Starting again reposts both loops, because onCompletion removes them when
                    // playback ends.
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                        playButton.setImageResource(R.drawable.play_button);
                    } else {
                        audioPlayer.start();
                        seekHandler.post(progressUpdater);
                        progressHandler.post(secondsUpdater);
                        playButton.setImageResource(R.drawable.ic_pause_white_24dp);
                    }
                } else if (id == R.id.av_forward) {
                    // Skips forward 5 seconds, clamped to the duration: with durationMillis 60000
                    // and position 57000, the 62000 target becomes 60000.
                    int pos = audioPlayer.getCurrentPosition() + 5000;
                    if (pos > durationMillis) {
                        pos = durationMillis;
                    }
                    playSeekBar.setProgress(pos);
                    audioPlayer.seekTo(pos);
                    currentTimeView.setText(formatTime(pos));
                } else if (id == R.id.btn_close) {
                    // Close pauses, offers an interstitial through releaseAdSession, then finishes
                    // the activity.
                    audioPlayer.pause();
                    releaseAdSession();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted 200 ms into onCreate for non-premium users. With player config 1 it shows the ad at
     * once if one is ready, otherwise it registers a local receiver for playerAdLoadedAction
     * backed by uiHandler; config 2 calls onNoAd, and any other value does nothing.
     */
    final Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainAppData.getInstance().getBribetraPlayerConfig() == 1) {
                if (isAdEligible()) {
                    showNativeAd();
                } else {
                    localReceiver = new FinishBroadcastReceiver(uiHandler);
                    LocalBroadcastManager.getInstance(getApplicationContext()).
                            registerReceiver(localReceiver, new IntentFilter(Constants.playerAdLoadedAction));
                }
            } else if (MainAppData.getInstance().getBribetraPlayerConfig() == 2) {
                onNoAd();
            }
        }
    };

    /**
     * Posted 100 ms after the menu expands to show the dimmed background behind it.
     */
    final Runnable showMenuRunnable = new Runnable() {
        @Override
        public void run() {
            menuBackground.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Check all core eligibility conditions for showing a native ad.
     */
    private boolean isAdEligible() {
        if (MainAppData.getInstance().isPremium()) return false;
        if (MainAppData.getInstance().getBribetraPlayerConfig() != 1) return false;
        if (!ActivityGuard.isInstallDelayPassed(this)) return false;
        return GoogleNativeAdManager.getInstance().isAdLoaded();
    }

    /**
     * Registered only on favoriteButton, so the cast to FloatingActionButton matches the view it
     * receives.
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                FloatingActionButton button = (FloatingActionButton) v;
                toggleFavorite(button);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Deletes the file at fileInfo.folder, which after a favorite toggle is the copy; if fileMoved
     * is set, onDestroy later removes the original as well, so both files are deleted.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                deleteRecording(fileInfo.folder);
                finish();

                // Runs after finish() because finish only schedules teardown; a missing
                // CallRecorder instance ends in the catch below.
                CallRecorder.getInstance().refreshAll(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the note editor with the recording path, its name and a "disable" flag. When a
     * CallRecorder instance exists it starts the editor so the result returns there with
     * NewNoteActivity.requestCode; otherwise it starts it without a result.
     */
    View.OnClickListener noteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                Intent localIntent = new Intent();
                localIntent.setClass(CallPlayer.this, NewNoteActivity.class);
                localIntent.putExtra("file", fileInfo.folder);
                localIntent.putExtra("name", fileInfo.label);
                localIntent.putExtra("disable", "true");
                if (CallRecorder.getInstance() != null) {
                    CallRecorder.getInstance().startActivityForResult(localIntent, NewNoteActivity.requestCode);
                } else {
                    startActivity(localIntent);
                }
                hideMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Builds a SEND_MULTIPLE intent holding one audio URI, with the app name as
                // subject and the share signature as body text.
                Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                email.setType("audio/*");
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, CallPlayer.this.getString(R.string.in_app_name));
                String emailBody = getString(R.string.share_signature);
                email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
                ArrayList<Uri> files = new ArrayList<Uri>();
                Uri audio;

                if (Build.VERSION.SDK_INT >= 23) {
                    File outputFile = new File(fileInfo.folder);
                    audio = UriProvider.getShareUri(CallPlayer.this,
                            Constants.fileProviderAuthority, outputFile);
                    email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    audio = Uri.parse("file://" + fileInfo.folder);
                }
                files.add(audio);
                email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                CallPlayer.this.startActivityForResult(Intent.createChooser(email, ""), EMAIL_REQUEST);
                hideMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The icon is picked after toggling, so it shows the new mode: high for speaker, play_ear for
     * earpiece.
     */
    View.OnClickListener speakerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                toggleSpeaker();
                if (MainAppData.getInstance().isSpeakerPhone()) {
                    speakerButton.setIcon(R.drawable.high);
                } else {
                    speakerButton.setIcon(R.drawable.play_ear);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides the dim background directly as well as collapsing the menu, so callers leave no
     * overlay behind.
     */
    private void hideMenu() {
        floatingMenu.collapse();
        menuBackground.setVisibility(View.GONE);
    }

    /**
     * Used both for the delete action and for removing the original after a favorite copy; because
     * it also calls releaseAdSession, an interstitial can be offered from onDestroy's cleanup.
     */
    private void deleteRecording(String fullPath) {
        try {
            File inputFile = new File(fullPath);
            FileOperations fileOperation = new FileOperations(getApplicationContext());
            fileOperation.deleteFile(inputFile);
            releaseAdSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon is set before any copy is attempted, so it shows the requested direction whether or
     * not the copy below succeeds.
     */
    private void toggleFavorite(FloatingActionButton button) {
        try {
            File outputFile;
            String destFolder;

            File inputFile = new File(fileInfo.folder);

            // The direction comes from fileInfo.folder, where the recording currently is. A
            // recording under "callu/allcalls" (found past index 0) goes to the favorites folder,
            // and anything else goes back to the default folder. On API 29 and up the fallback
            // locations are used instead.
            if (fileInfo.folder.indexOf("callu/allcalls") > 0) {
                if (Build.VERSION.SDK_INT >= 29) {
                    destFolder = MainAppData.getInstance().getFavoritesLocationFallback();
                } else {
                    destFolder = MainAppData.getInstance().getFavoritesStorageLocation();
                }
                button.setIcon(R.drawable.menu_favorites_on);
            } else {
                if (Build.VERSION.SDK_INT >= 29) {
                    destFolder = MainAppData.getInstance().getDefaultLocationFallback();
                } else {
                    destFolder = MainAppData.getInstance().getDefaultStorageLocation();
                }
                button.setIcon(R.drawable.menu_favorites);
            }

            button.invalidate();

            // A missing destination is reported and nothing is copied or changed.
            if (destFolder == null) {
                ErrorReporter.recordError(new NullPointerException("destFolder is null"));
                return;
            }

            // The copy keeps the same file name inside the destination folder.
            outputFile = new File(destFolder + "/" + fileInfo.label);
            copyFile(inputFile, outputFile);
            // copyFile reports no failure, so success is judged here: the copy must exist and have
            // the same byte length, otherwise fileInfo and fileMoved stay unchanged.
            if (!outputFile.exists() || outputFile.length() != inputFile.length()) {
                return;
            }
            // From here on, all actions target the copy; the source is not deleted now, and
            // onDestroy removes it once fileMoved is true.
            fileInfo.folder = outputFile.getAbsolutePath();
            fileInfo.label = outputFile.getName();
            originalFile = inputFile;
            fileMoved = true;
            // Stored call data is moved from the old path to the new one, then the folder views
            // are synced using the recording's index.
            CallDataManager.getInstance().renameRecording(this, inputFile.getAbsolutePath(), outputFile.getAbsolutePath());

            FileOperations fileOperation = new FileOperations(getApplicationContext());
            fileOperation.syncCallFolders(inputFile, outputFile, index, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * With si true the unit is 1000: 1500000 gives exp = (int)(log 1500000 / log 1000) = 2, prefix
     * 'M' and "1.5 MB". Sizes below the unit, including 0, return plain bytes, and String.format
     * uses the default locale's decimal separator.
     */
    private String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    /**
     * Tints both seek bars: the thumb and progress layer white, the background layer pale_white.
     * This expects each progress drawable to be a LayerDrawable with a GradientDrawable background
     * layer and a ClipDrawable progress layer, since a different type throws ClassCastException
     * here.
     */
    private void styleSeekBars() {
        if (Build.VERSION.SDK_INT >= 16) {
            SeekBar playerSeekBar = (SeekBar) findViewById(R.id.seekBarPlay);
            playerSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

            LayerDrawable progress = (LayerDrawable) playerSeekBar.getProgressDrawable();

            GradientDrawable back = (GradientDrawable) progress.findDrawableByLayerId(R.id.background);
            back.setColor(getResources().getColor(R.color.pale_white));

            ClipDrawable front = (ClipDrawable) progress.findDrawableByLayerId(R.id.progress);
            front.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

            SeekBar level = (SeekBar) findViewById(R.id.seekBarVolume);
            level.getThumb().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

            progress = (LayerDrawable) level.getProgressDrawable();

            back = (GradientDrawable) progress.findDrawableByLayerId(R.id.background);
            back.setColor(getResources().getColor(R.color.pale_white));

            front = (ClipDrawable) progress.findDrawableByLayerId(R.id.progress);
            front.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }


    private void onNoAd() {
    }

    /**
     * Returns when no ad is loaded; otherwise it inflates the small or regular ad layout to match
     * smallLayout, colors it with the primary color, fills it and replaces anything already in the
     * holder, so repeated calls swap the view rather than stack it.
     */
    private void showNativeAd() {
        NativeAd adData = GoogleNativeAdManager.getInstance().getLoadedAd();
        if (adData == null) return;
        RelativeLayout adTile = (RelativeLayout) findViewById(R.id.player_ad_holder);
        LayoutInflater inflater = getLayoutInflater();
        if (BuildConfig.DEBUG)
            Log.d("CallRecorder", "NativeAd");
        NativeAdView adToLoad;
        if (smallLayout) {
            adToLoad = (NativeAdView) inflater.inflate(R.layout.google_player_ad_small, adTile, false);
        } else {
            adToLoad = (NativeAdView) inflater.inflate(R.layout.google_player_ad, adTile, false);
        }
        LinearLayout adHolder = (LinearLayout) adToLoad.findViewById(R.id.background);

        adHolder.setBackgroundColor(MainAppData.getInstance().getPrimaryColor());

        populateAdView(this, adData, adToLoad);

        adTile.removeAllViews();
        adTile.addView(adToLoad);
    }

    /**
     * Asset views are registered with the NativeAdView before setNativeAd is called at the end. A
     * missing body or call to action becomes INVISIBLE and keeps its space, while a missing icon
     * becomes GONE. Any exception is logged and reported, which can leave a partly filled view.
     */
    private void populateAdView(Context context, NativeAd nativeAd, NativeAdView adView) {
        try {
            MediaView mediaView = (MediaView) adView.findViewById(R.id.media);
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(R.id.title));
            adView.setBodyView(adView.findViewById(R.id.description));
            adView.setIconView(adView.findViewById(R.id.icon));
            TextView callToActionView = (TextView) adView.findViewById(R.id.calltoaction);
            adView.setCallToActionView(callToActionView);
            styleCallToAction(callToActionView);

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(null);
                // The icon is cleared first, then loaded by Glide from its URI with disk caching
                // off; an icon without a URI stays blank but visible.
                Uri iconUri = nativeAd.getIcon().getUri();
                if (iconUri != null) {
                    Glide.with(context)
                            .load(iconUri)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into((ImageView) adView.getIconView());
                }
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            Log.e("CallRecorder", "populateAdView err", e);
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Applies the primary color to the fill areas and the secondary color to the size and length
     * icons and to the initials circle; a failing cast on the circle's background is reported
     * without undoing the earlier coloring.
     */
    private void applyThemeColors() {
        FrameLayout fill = (FrameLayout) findViewById(R.id.frame_fill);
        fill.setBackgroundColor(MainAppData.getInstance().getPrimaryColor());

        LinearLayout fillHolder = (LinearLayout) findViewById(R.id.holder_fill);
        fillHolder.setBackgroundColor(MainAppData.getInstance().getPrimaryColor());

        ImageView sizeIcon = (ImageView) findViewById(R.id.img_size);
        sizeIcon.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);
        ImageView timeIcon = (ImageView) findViewById(R.id.img_length);
        timeIcon.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

        try {
            RelativeLayout letterBack = (RelativeLayout) findViewById(R.id.letters_back);
            GradientDrawable solidColor = (GradientDrawable) letterBack.getBackground();
            solidColor.setColor(MainAppData.getInstance().getSecondaryColor());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }

    }

    /**
     * Must run after setContentView because it looks up the menu views and keeps speakerButton and
     * favoriteButton for later icon changes; tapping the dimmed background collapses the menu.
     */
    private void setupMenu() {
        menuBackground = (FrameLayout) findViewById(R.id.fab_menu_background);
        floatingMenu = (FloatingActionsMenu) findViewById(R.id.floating_menu);
        floatingMenu.setOnFloatingActionsMenuUpdateListener(new FloatingMenuListener());

        speakerButton = (FloatingActionButton) findViewById(R.id.menu_speaker);
        speakerButton.setOnClickListener(speakerClickListener);

        favoriteButton = (FloatingActionButton) findViewById(R.id.menu_favorites);
        favoriteButton.setOnClickListener(favoriteClickListener);

        FloatingActionButton deleteButton = (FloatingActionButton) findViewById(R.id.menu_delete);
        deleteButton.setOnClickListener(deleteClickListener);

        FloatingActionButton shareButton = (FloatingActionButton) findViewById(R.id.menu_share);
        shareButton.setOnClickListener(shareClickListener);

        FloatingActionButton noteButton = (FloatingActionButton) findViewById(R.id.menu_note);
        noteButton.setOnClickListener(noteClickListener);

        menuBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBackground.setVisibility(View.GONE);
                floatingMenu.collapse();
            }
        });
    }

    /**
     * Shows the first letters of the first two whitespace-separated words: "Ana Maria Lopez" gives
     * "A" and "M". A leading space leaves an empty first word, so " Bob" gives "" and "B"; a null
     * or empty name shows "?".
     */
    private void setInitials() {
        TextView first = (TextView) findViewById(R.id.first_letter);
        TextView second = (TextView) findViewById(R.id.second_letter);
        if (contactName == null || contactName.length() == 0) {
            first.setText("?");
            second.setText("");
        } else {
            first.setText("");
            second.setText("");
            String[] nameParts = contactName.split("\\s+");
            if (nameParts != null && nameParts.length > 0) {
                if (nameParts[0] !=null && nameParts[0].length() > 0) {
                    String firstName = nameParts[0];
                    first.setText(nameParts[0].substring(0,1));
                }
                if (nameParts.length > 1 && nameParts[1] !=null && nameParts[1].length() > 0) {
                    String lastName = nameParts[1];
                    second.setText(nameParts[1].substring(0,1));
                }
            }
        }

    }

    /**
     * The pressed state is added first because StateListDrawable uses the first matching entry and
     * the empty state set matches every state; the default shape is recolored with the accent
     * color.
     */
    private void styleCallToAction(View cta) {
        StateListDrawable states = new StateListDrawable();

        GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.b1_selected_ad);
        shape.setColor(MainAppData.getInstance().getAccentColor());

        states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.b_ad));
        states.addState(new int[]{}, shape);

        if (Build.VERSION.SDK_INT >= 16) {
            cta.setBackground(states);
        }
    }

    /**
     * The slider value v becomes 1 - log(max(1, 100 - v)) / log(100): 0 gives 0.0, 50 gives about
     * 0.15, 90 gives 0.5, and 99 or 100 give 1.0. Nothing is applied until onPrepared has stored
     * mediaPlayer.
     */
    private void setPlayerVolume(int value) {
        // Logarithmic curve from the 0..100 slider value
        float mediaVolume = (float) (1 - (Math.log(Math.max(1, 100 - value)) / Math.log(100)));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(mediaVolume, mediaVolume);
        }
    }

    /**
     * Shows an interstitial only when ActivityGuard allows one; called on close, back, delete and
     * onDestroy cleanup.
     */
    private void releaseAdSession() {
        if (ActivityGuard.isInterstitialAllowed(this)) {
            ActivityGuard.showAds(this);
        }
    }

    /**
     * Flips the stored speaker setting and rebuilds the player; the new player's onPrepared seeks
     * back to savedPosition and loads the volume saved for the new mode.
     */
    private void toggleSpeaker() {
        try {
            savedPosition = audioPlayer.getCurrentPosition();
            if (MainAppData.getInstance().isSpeakerPhone()) {
                MainAppData.getInstance().setSpeakerPhone(false);
            } else {
                MainAppData.getInstance().setSpeakerPhone(true);
            }
            initPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * 3725000 ms gives 3725 s = 1 h, 2 min, 5 s and "01:02:05"; 65000 ms has no hours and gives
     * "01:05".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0)
            return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        else
            return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    /**
     * Values 0 to 9 get a leading zero, and values from 10 up are returned unchanged.
     */
    private String padTwoDigits(int i) {
        if (i == 0)
            return "00";
        if (i / 10 == 0) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * Moves the whole file with a single channel transferTo, and try-with-resources closes both
     * streams; errors are ignored, so a failed or short copy shows only as a size mismatch, which
     * toggleFavorite checks.
     */
    public void copyFile(File src, File dst) {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
        }
    }

    /**
     * The old MediaPlayer is muted and forgotten and the old AudioPlayerControl released before a
     * new one is built from the encoded path of the intent's data URI, which stays "" when the
     * intent has no data. An IOException shows a toast and any other exception is reported; both
     * finish the activity.
     */
    public void initPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0, 0);
                mediaPlayer = null;
            }
            if (audioPlayer != null) {
                Log.i("CallRecorder", "CallPlayer onCreate called with aplayer already allocated, destroying old one.");
                audioPlayer.release();
                audioPlayer = null;
            }
            Intent playIntent = getIntent();
            String path = "";
            try {
                path = playIntent.getData().getEncodedPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("CallRecorder", "CallPlayer onCreate with data: " + path);

            audioPlayer = new AudioPlayerControl(path, this);
        } catch (IOException e) {
            Log.e("CallRecorder", "CallPlayer onCreate failed while creating AudioPlayerControl", e);
            Toast.makeText(this, "CallPlayer received error attempting to create AudioPlayerControl: " + e, Toast.LENGTH_LONG).show();
            finish();
            return;
        } catch (Exception e) {
            Log.e("CallRecorder", "CallPlayer onCreate failed while creating AudioPlayerControl", e);
            ErrorReporter.recordError(e);
            finish();
            return;
        }
    }


    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    public void updatePlayButton() {
        if (audioPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause_white_24dp);
        } else
        {
            playButton.setImageResource(R.drawable.play_button);
        }
    }

    /**
     * The seek bar moves on every tick, but the label is rewritten only at position 0 or when
     * currentSeconds differs from lastSeconds; position 0 also resets lastSeconds so the next
     * second is shown.
     */
    public void updateProgress(int pos) {
        playSeekBar.setProgress(pos);
        if (pos == 0) {
            currentTimeView.setText(NetworkUtils.formatMillis(pos));
            lastSeconds = 0;
        } else {
            if (currentSeconds != lastSeconds) {
                currentTimeView.setText(NetworkUtils.formatMillis(pos));
                lastSeconds = currentSeconds;
            }
        }
    }

    /**
     * Every reported position change rebuilds the ad slot from whatever ad the manager holds;
     * nothing changes when no ad is loaded.
     */
    @Override
    public void onPositionChanged(int oldPosition, int position, int duration) {
        showNativeAd();
    }

    /**
     * With the menu open, back only closes the menu; otherwise it pauses playback, offers an
     * interstitial and leaves.
     */
    @Override
    public void onBackPressed() {
        if (menuOpen) {
            hideMenu();
            return;
        }

        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        releaseAdSession();
        super.onBackPressed();
    }

    /**
     * Resets the screen to the start, rewinds the player and stops both loops, so play must be
     * pressed to restart them. Afterwards either an interstitial is shown or, the first time one
     * is not allowed, the rating prompt is requested.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        updatePlayButton();
        updateProgress(0);
        audioPlayer.seekTo(0);
        seekHandler.removeCallbacks(progressUpdater);
        progressHandler.removeCallbacks(secondsUpdater);
        Log.w("CallRecorder", "CallPlayer finished playing");

        if (ActivityGuard.isInterstitialAllowed(this)) {
            ActivityGuard.showAds(this);
        } else if (!finishedPlaying) {
            finishedPlaying = true;
            AppRater.getInstance().recordBoxForceLaunch(this);
        }
    }

    /**
     * Errors while reading extras are reported and setup continues, leaving the affected fields
     * null; later steps such as the duration parse and the call type icon have their own catches.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {
            Intent rawIntent = getIntent();
            Bundle extras = rawIntent.getExtras();
            boolean fromNotification = extras.getBoolean("fromnotification", false);
            // Opening from a notification without premium reloads the player ad when the config is
            // 1 and clears the launcher badge count.
            if (fromNotification && !MainAppData.getInstance().isPremium()) {
                Log.d("AppAds", "fromNotification is TRUE");
                if (MainAppData.getInstance().getBribetraPlayerConfig() == 1) {
                    GoogleNativeAdManager.getInstance().destroyAd();
                    GoogleNativeAdManager.getInstance().loadAd(this);
                }
                ShortcutBadger.applyCount(this, 0);
            } else {
                Log.d("AppAds", "fromNotification is FALSE");
            }

            phoneNumber = extras.getString("phone");
            contactName = extras.getString("name");
            callDate = extras.getString("date");
            userId = extras.getString("userid");
            durationText = extras.getString("intduration");
            fileName = extras.getString("filename");
            callType = extras.getString("ct");
            index = extras.getInt("index");
            fullPath = extras.getString("fullpath");
            extras.getString("folder");
            fileInfo = new FileInfo();
            fileInfo.label = fileName;
            fileInfo.folder = fullPath;
            try {
                // The "size" extra is formatted with SI units when it parses as a number;
                // otherwise the raw string is shown, which is null when the extra is missing.
                sizeText = formatFileSize(Long.parseLong(extras.getString("size")), true);
            } catch (Exception e) {
                e.printStackTrace();
                sizeText = extras.getString("size");
            }

            extras.getString("format");

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        } catch (OutOfMemoryError memError) {
            memError.printStackTrace();
            ErrorReporter.recordError(memError);
        }

        int screenSize = MainAppData.getInstance().getScreenSize();
        // Runs before setContentView, which inflates the layout; the 640 threshold picks the small
        // layout and the matching small ad size.
        CallRecorder.applyTheme(this);
        if (screenSize < 640) {
            setContentView(R.layout.call_player_no_ad_small);
            smallLayout = true;
        }
        else {
            setContentView(R.layout.call_player_no_ad);
            smallLayout = false;
        }
        // Both of these need the views that setContentView just created.
        styleSeekBars();
        if (!MainAppData.getInstance().isPremium()) {
            uiHandler.postDelayed(adCheckRunnable, 200);
        }

        AudioManager streamType = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        userNameView = (TextView) findViewById(R.id.play_user_name);
        avatarImage = (ImageView) findViewById(R.id.play_avatar_image);
        callDateView = (TextView) findViewById(R.id.play_call_date);
        callTypeIcon = (ImageView) findViewById(R.id.play_call_type);
        durationView = (TextView) findViewById(R.id.play_call_duration);
        sizeView = (TextView) findViewById(R.id.play_size);

        volumeHolder = (ViewGroup) findViewById(R.id.volume_holder);

        // Player controls
        volumeSeekBar = (SeekBar) findViewById(R.id.seekBarVolume);
        playSeekBar = (SeekBar) findViewById(R.id.seekBarPlay);
        totalTimeView = (TextView) findViewById(R.id.total_time);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        rewindButton = (ImageButton) findViewById(R.id.av_rew);
        playButton = (ImageButton) findViewById(R.id.av_play);
        forwardButton = (ImageButton) findViewById(R.id.av_forward);
        closeButton = (ImageButton) findViewById(R.id.btn_close);

        // register callbacks
        closeButton.setOnClickListener(playerClickListener);
        rewindButton.setOnClickListener(playerClickListener);
        playButton.setOnClickListener(playerClickListener);
        forwardButton.setOnClickListener(playerClickListener);

        try {
            // "95" gives 95000 ms; a null or non-numeric value leaves durationMillis 0, so both
            // time labels show "00:00" and the seek bar maximum is 0.
            durationMillis = 1000 * Integer.parseInt(durationText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String timeText = formatTime(durationMillis);
        totalTimeView.setText(timeText);
        durationView.setText(timeText);
        currentTimeView.setText("0:00");

        playSeekBar.setMax(durationMillis);
        // Every change, including the programmatic setProgress in onPrepared, applies the volume
        // and stores it for the current mode, speaker or earpiece.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setPlayerVolume(progress);
                if (MainAppData.getInstance().isSpeakerPhone()) {
                    MainAppData.getInstance().setPlaybackVolumeSpeaker(progress);
                } else {
                    MainAppData.getInstance().setPlaybackVolumeEar(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; updateProgress sets progress with fromUser false, so the
                // polling loop does not cause seeks.
                if (fromUser) {
                    try {
                        playSeekBar.setProgress(progress);
                        if (audioPlayer != null) {
                            audioPlayer.seekTo(progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Falls back to the phone number when there is no contact name.
        if (contactName == null || contactName.length() == 0) {
            userNameView.setText(phoneNumber);
        } else {
            userNameView.setText(contactName);
        }

        callDateView.setText(callDate);
        sizeView.setText(sizeText);

        setInitials();

        applyThemeColors();

        setupMenu();

        try {
            // The avatar is loaded with userId as the image URI; callType "inc" picks the incoming
            // icon and any other value the outgoing one, while a null callType ends in the catch.
            ImageLoader.getInstance().displayImage(userId, avatarImage, CallRecorder.getDisplayOptions());
            if (callType.contentEquals("inc")) {
                callTypeIcon.setImageResource(R.drawable.ic_incoming_call_new);
            } else {
                callTypeIcon.setImageResource(R.drawable.ic_outgoing_call_new);
            }
        } catch (Exception e1) {
            Log.e("CallRecorder", "Error Setting Image URI");
        }

        // Runs last because the player callbacks touch volumeSeekBar, playButton and the seek
        // views found above.
        initPlayer();
    }

    /**
     * Releases the player and stops both loops before cleanup. If a favorite copy was made, it
     * deletes the original file and refreshes the list; super.onDestroy runs even if this cleanup
     * throws.
     */
    @Override
    public void onDestroy() {
        Log.i("CallRecorder", "CallPlayer onDestroy");
        try {
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
            seekHandler.removeCallbacks(progressUpdater);
            progressHandler.removeCallbacks(secondsUpdater);
            if (localReceiver != null) {
                LocalBroadcastManager adManager = LocalBroadcastManager.getInstance(getApplicationContext());
                adManager.unregisterReceiver(localReceiver);
            }
            if (fileMoved) {
                deleteRecording(originalFile.getAbsolutePath());
                CallRecorder.getInstance().refreshAll(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }

        super.onDestroy();
    }

    /**
     * Any playback error shows a toast and closes the player; returning true keeps onCompletion
     * from being called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("CallRecorder", "CallPlayer onError with what " + what + " extra " + extra);
        Toast.makeText(this, "Error Playing File, possible Dropox sync in progress. Please try again in a few seconds.", Toast.LENGTH_LONG).show();
        finish();

        // Returning true means we handled the error and OnCompletionListener won't be called
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("CallRecorder", "CallPlayer onInfo with what " + what + " extra " + extra);

        // Returning false means we didn't handle whatever this is
        return false;
    }

    /**
     * Each pause for a non-premium user with config 1 discards the loaded ad and requests a new
     * one. The unlock time is then recorded for PinLockManager after super.onPause.
     */
    @Override
    protected void onPause() {
        if (!MainAppData.getInstance().isPremium()) {
            if (MainAppData.getInstance().getBribetraPlayerConfig() == 1) {
                GoogleNativeAdManager.getInstance().destroyAd();
                GoogleNativeAdManager.getInstance().loadAd(this);
            }
        }
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
        PinLockManager.recordUnlockTime();
    }

    /**
     * The volume bar is set while mediaPlayer is still null, so the listener's setPlayerVolume
     * does nothing and only saves the level; the volume is then applied directly once mp is
     * stored.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        int savedVolumeLevel;
        Log.i("CallRecorder", "CallPlayer onPrepared about to construct MediaController object");
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }

        if (MainAppData.getInstance().isSpeakerPhone()) {
            savedVolumeLevel = MainAppData.getInstance().getPlaybackVolumeSpeaker();
        } else {
            savedVolumeLevel = MainAppData.getInstance().getPlaybackVolumeEar();
        }
        volumeSeekBar.setProgress(savedVolumeLevel);

        mediaPlayer = mp;
        setPlayerVolume(savedVolumeLevel);
        // A saved position from a speaker toggle is restored before start, and the two loops are
        // posted so progress is shown from the first frame.
        if (savedPosition > 0) {
            audioPlayer.seekTo(savedPosition);
        }
        mp.start();
        updatePlayButton();
        seekHandler.post(progressUpdater);
        progressHandler.post(secondsUpdater);
    }

    /**
     * Dismisses the recordings notification whenever the player returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.cancelRecordingsNotification(this);
    }

    /**
     * On expand, menuOpen is set, the dim background is shown after 100 ms, and the favorite and
     * speaker icons are refreshed from the current path and setting; on collapse the flag is
     * cleared and the background hidden at once.
     */
    class FloatingMenuListener implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {

        @Override
        public void onMenuExpanded() {
            try {
                uiHandler.postDelayed(showMenuRunnable, 100);
                menuOpen = true;
                // A path under "callu/allcalls" is not a favorite, so the off icon is shown; any
                // other path shows the on icon, matching the direction toggleFavorite would take.
                if (fileInfo.folder.indexOf("callu/allcalls") > 0) {
                    favoriteButton.setIcon(R.drawable.menu_favorites);
                } else {
                    favoriteButton.setIcon(R.drawable.menu_favorites_on);
                }
                if (MainAppData.getInstance().isSpeakerPhone()) {
                    speakerButton.setIcon(R.drawable.high);
                } else {
                    speakerButton.setIcon(R.drawable.play_ear);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMenuCollapsed() {
            menuOpen = false;
            menuBackground.setVisibility(View.GONE);
        }
    }

}
