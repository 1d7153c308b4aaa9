/*
 * Settings screen for an automatic storage limit on recordings. A checkbox switches the limit on,
 * three image buttons choose whether it counts files, total size or age, and a six-step seek bar
 * picks one of six options for that kind. onCreateView loads the stored values into fields. Each
 * later change goes through savePreference, which stores the key and updates the matching field,
 * and updateSelectionUi repaints the buttons, labels, seek bar and dots from those fields. The
 * screen also shows the recordings folder's file count and byte total. The cleanup button runs a
 * CallUploadTask behind a progress dialog, and onTaskFinished refreshes the stats, dismisses the
 * dialog and sends a local sync broadcast.
 */
package com.zenrelix.callu;

import com.zenrelix.lib.util.SharedPreferencesCompat;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemorySettingsFragment extends Fragment implements PositionListener, FragmentCallback, CallUploadTask.TaskListener {
    private View rootView = null;
    /**
     * The three limit-type buttons (ib1, ib2, ib3), which limitButtonListener maps to limitType 1,
     * 2 and 3.
     */
    ImageButton fileNumberButton, spaceUsageButton, fileDateButton;
    TextView fileNumberLabel, spaceUsageLabel, fileDateLabel, limitDescView;
    CheckBox memoryLimitCheck;
    Button cleanupButton;
    TextView spaceOccupiedView;
    TextView filesOccupiedView;

    Context appContext;

    /**
     * Mirrors of the stored preferences. limitType is 1 for file count, 2 for space and 3 for
     * date. The three option fields are seek bar positions 0-5 that index the matching option
     * list.
     */
    boolean useMemoryLimit;
    int limitType;
    int fileNumberLimit;
    int fileSizeLimit;
    int fileDateLimit;
    SeekBar limitSeekBar;
    /**
     * Re-fetched from rootView on every updateDots call, so they always refer to the current view.
     */
    FrameLayout firstDot, secondDot, thirdDot, fourthDot, fifthDot, sixthDot;

    /**
     * Labels for each seek bar position. The index equals the progress value, so every list needs
     * six entries to match the six dots and updateDots cases 0-5.
     */
    List<String> fileCountOptions;
    List<String> sizeOptions;
    List<String> dateOptions;

    private CallUploadTask mCleanupPhoneTask;

    MemorySettingsFragment hostFragment;

    /**
     * Bytes free on the data partition: block size times available blocks. Both are widened to
     * long before multiplying, because 4096-byte blocks times 1,000,000 blocks is 4,096,000,000,
     * which is past int range.
     */
    public static long getAvailableSpace() {

        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = (long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();

        return bytesAvailable;
    }

    /**
     * Must run after memoryLimitCheck is bound and before updateControlsEnabled, which paints from
     * these fields.
     */
    private void loadPreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        useMemoryLimit = prefs.getBoolean("USE_MEMORY_LIMIT", false);
        // This runs before the checkbox listener is attached in onCreateView, so restoring the
        // state does not trigger savePreference.
        memoryLimitCheck.setChecked(useMemoryLimit);

        // Defaults when nothing is stored: limit by file count, count option 2 ("100"), and the
        // first size and date options.
        limitType = prefs.getInt("MEMORY_LIMIT_TYPE", 1);
        fileNumberLimit = prefs.getInt("FILE_NUMBER_LIMIT_OPTION", 2);
        fileSizeLimit = prefs.getInt("FILE_SIZE_LIMIT_OPTION", 0);
        fileDateLimit = prefs.getInt("FILE_DATE_LIMIT_OPTION", 0);

    }

    /**
     * Must run before updateSelectionUi, which indexes these lists with the stored options. The
     * date labels come from resources, so the fragment must be attached when this runs.
     */
    private void populateOptions() {

        fileCountOptions = new ArrayList<String>();
        fileCountOptions.add("10");
        fileCountOptions.add("50");
        fileCountOptions.add("100");
        fileCountOptions.add("200");
        fileCountOptions.add("500");
        fileCountOptions.add("1000");

        sizeOptions = new ArrayList<String>();
        sizeOptions.add("5MB");
        sizeOptions.add("10MB");
        sizeOptions.add("50MB");
        sizeOptions.add("100MB");
        sizeOptions.add("200MB");
        sizeOptions.add("500MB");

        dateOptions = new ArrayList<String>();
        dateOptions.add(getResources().getString(R.string.mem1));
        dateOptions.add(getResources().getString(R.string.mem2));
        dateOptions.add(getResources().getString(R.string.mem3));
        dateOptions.add(getResources().getString(R.string.mem4));
        dateOptions.add(getResources().getString(R.string.mem5));
        dateOptions.add(getResources().getString(R.string.mem6));
    }


    /**
     * Enables or disables all five limit controls together from the checkbox. It then repaints, so
     * the icons switch to their "_off" images when the limit is off.
     */
    private void updateControlsEnabled() {

        if(!memoryLimitCheck.isChecked()) {
            fileNumberButton.setEnabled(false);
            spaceUsageButton.setEnabled(false);
            fileDateButton.setEnabled(false);
            limitSeekBar.setEnabled(false);
            cleanupButton.setEnabled(false);
        } else {
            cleanupButton.setEnabled(true);
            fileNumberButton.setEnabled(true);
            spaceUsageButton.setEnabled(true);
            fileDateButton.setEnabled(true);
            limitSeekBar.setEnabled(true);

        }

        updateSelectionUi();

    }


    /**
     * Shows the recording count and byte total for the recordings folder. Android 10 and later use
     * the fallback location; older versions use the default storage location.
     */
    private void refreshStorageStats() {
        try {

            String folder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folder = MainAppData.getInstance().getDefaultLocationFallback();
            } else {
                folder = MainAppData.getInstance().getDefaultStorageLocation();
            }

            // With no folder the error is reported and both stat views keep their previous text.
            if (folder == null) {
                NullPointerException ex = new NullPointerException("folder is null");
                ErrorReporter.recordError(ex);
                return;
            }

            FileWorker fWorker = new FileWorker(folder, getActivity().getApplicationContext(), 0);
            float usedBytes = 0;
            File[] files = fWorker.listRecordings();
            if (files != null) {
                // Sums file sizes, so files of 1,000, 2,000 and 500 bytes show 3,500 bytes
                // formatted and a count of "3".
                for(int i=0; i<files.length; i++) {
                    File file = files[i];
                    float fSize = file.length();
                    usedBytes += fSize;
                }
            }

            String occupiedString = NetworkUtils.formatFileSize((long)usedBytes, true);
            spaceOccupiedView.setText(occupiedString);
            // A null listing counts as an empty folder and shows "0".
            if (files != null) {
                String filesInDir = "" + files.length;
                filesOccupiedView.setText(filesInDir);
            } else {
                String filesInDir = "0";
                filesOccupiedView.setText(filesInDir);
            }
            float freeBytesF = (float)getAvailableSpace();
            String freeString = NetworkUtils.formatFileSize((long)freeBytesF, true);

            float fullSize = getAvailableSpace() + usedBytes;
            float usedPercent = usedBytes / fullSize;
            int usedPercInt = (int)(usedPercent * 100);

        } catch (Exception ex) {
            // Any failure here is logged and swallowed. This includes getActivity() returning null
            // once the fragment is detached, so the screen stays usable.
            Log.e("MemorySettingsFragment", "loadRecordingsFromDir", ex);
        }
    }



    /**
     * Paints the active limit type with the accent colour, its enabled icon and its stored option
     * on the seek bar. The other two types get the subtitle colour, disabled icons and the light
     * background. A limitType other than 1, 2 or 3 changes nothing.
     */
    private void updateSelectionUi() {


        boolean isEnabled = memoryLimitCheck.isChecked();

        if (limitType == 1) {

            fileNumberButton.setImageResource(R.drawable.file_number_enabled);
            fileNumberLabel.setTextColor(MainAppData.getInstance().getSecondaryAccentColor());

            // Once the seek bar listener is attached, setProgress calls onProgressChanged when the
            // position changes, which writes the same option and type back to preferences.
            limitSeekBar.setProgress(fileNumberLimit);

            updateDots(fileNumberLimit);

            // The stored option must be 0-5, or get throws.
            limitDescView.setText(fileCountOptions.get(fileNumberLimit) + " " + getResources().getString(R.string.files));

            spaceUsageLabel.setTextColor(getResources().getColor(R.color.player_subtitle));
            spaceUsageButton.setImageResource(R.drawable.space_usage_disabled);
            fileDateLabel.setTextColor(getResources().getColor(R.color.player_subtitle));
            fileDateButton.setImageResource(R.drawable.file_date_disabled);

            // The layout must give these buttons GradientDrawable backgrounds, or the cast throws.
            GradientDrawable drawable1 = (GradientDrawable)fileNumberButton.getBackground();
            drawable1.setColor(MainAppData.getInstance().getSecondaryAccentColor());
            GradientDrawable drawable2 = (GradientDrawable)spaceUsageButton.getBackground();
            drawable2.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            GradientDrawable drawable3 = (GradientDrawable)fileDateButton.getBackground();
            drawable3.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            // With the limit off, each button is swapped for its "_off" image. The active/inactive
            // pattern is kept, so the chosen type still shows.
            if (isEnabled != true) {
                fileNumberButton.setImageResource(R.drawable.file_number_enabled_off);
                spaceUsageButton.setImageResource(R.drawable.space_usage_disabled_off);
                fileDateButton.setImageResource(R.drawable.file_date_disabled_off);
            }

        } else if (limitType == 2) {

            spaceUsageButton.setImageResource(R.drawable.space_usage_enabled);
            spaceUsageLabel.setTextColor(MainAppData.getInstance().getSecondaryAccentColor());

            // A file-count option of 2 and a size option of 4 are kept separately, so switching
            // types moves the seek bar to that type's own stored position.
            limitSeekBar.setProgress(fileSizeLimit);
            updateDots(fileSizeLimit);
            limitDescView.setText(sizeOptions.get(fileSizeLimit));

            fileNumberButton.setImageResource(R.drawable.file_number_disabled);
            fileNumberLabel.setTextColor(getResources().getColor(R.color.player_subtitle));
            fileDateButton.setImageResource(R.drawable.file_date_disabled);
            fileDateLabel.setTextColor(getResources().getColor(R.color.player_subtitle));

            GradientDrawable drawable1 = (GradientDrawable)fileNumberButton.getBackground();
            drawable1.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            GradientDrawable drawable2 = (GradientDrawable)spaceUsageButton.getBackground();
            drawable2.setColor(MainAppData.getInstance().getSecondaryAccentColor());
            GradientDrawable drawable3 = (GradientDrawable)fileDateButton.getBackground();
            drawable3.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());

            if (isEnabled != true) {
                fileNumberButton.setImageResource(R.drawable.file_number_disabled_off);
                spaceUsageButton.setImageResource(R.drawable.space_usage_enabled_off);
                fileDateButton.setImageResource(R.drawable.file_date_disabled_off);
            }

        } else if (limitType == 3) {

            fileDateButton.setImageResource(R.drawable.file_date_enabled);
            fileDateLabel.setTextColor(MainAppData.getInstance().getSecondaryAccentColor());

            limitSeekBar.setProgress(fileDateLimit);

            updateDots(fileDateLimit);
            limitDescView.setText(dateOptions.get(fileDateLimit));

            fileNumberButton.setImageResource(R.drawable.file_number_disabled);
            fileNumberLabel.setTextColor(getResources().getColor(R.color.player_subtitle));
            spaceUsageButton.setImageResource(R.drawable.space_usage_disabled);
            spaceUsageLabel.setTextColor(getResources().getColor(R.color.player_subtitle));

            GradientDrawable drawable1 = (GradientDrawable)fileNumberButton.getBackground();
            drawable1.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            GradientDrawable drawable2 = (GradientDrawable)spaceUsageButton.getBackground();
            drawable2.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            GradientDrawable drawable3 = (GradientDrawable)fileDateButton.getBackground();
            drawable3.setColor(MainAppData.getInstance().getSecondaryAccentColor());

            if (isEnabled != true) {
                fileNumberButton.setImageResource(R.drawable.file_number_disabled_off);
                spaceUsageButton.setImageResource(R.drawable.space_usage_disabled_off);
                fileDateButton.setImageResource(R.drawable.file_date_enabled_off);
            }

        }


    }

    /**
     * Requires the host activity to be CallRecorder, since the cast throws otherwise.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CallRecorder activity = (CallRecorder)getActivity();
            activity.showFragment(null);
        }
    };

    /**
     * limitType is set before repainting so updateSelectionUi draws the new choice. The type is
     * then stored so it survives a reload.
     */
    View.OnClickListener limitButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.ib1) {

                limitType = 1;
                updateSelectionUi();
                savePreference(2, 1);
            } else if (v.getId() == R.id.ib2) {

                limitType = 2;
                updateSelectionUi();
                savePreference(2, 2);
            } else if (v.getId() == R.id.ib3) {
                limitType = 3;
                updateSelectionUi();
                savePreference(2, 3);
            }

        }
    };

    /**
     * Uses the same folder choice as refreshStorageStats, so the cleanup works on the folder whose
     * stats are shown.
     */
    View.OnClickListener cleanupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btn_cleanup) {

                String folder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    folder = MainAppData.getInstance().getDefaultLocationFallback();
                } else {
                    folder = MainAppData.getInstance().getDefaultStorageLocation();
                }

                if (folder == null) {
                    NullPointerException ex = new NullPointerException("folder is null");
                    ErrorReporter.recordError(ex);
                    return;
                }

                // hostFragment is passed as the task listener, so onTaskFinished reaches this
                // retained instance.
                mCleanupPhoneTask = new CallUploadTask(getActivity().getApplicationContext(), folder, hostFragment, 0);

                Void[] param = new Void[2];
                param[0] = null;
                param[1] = null;

                // The task gets a two-element array of nulls as its Void parameters.
                mCleanupPhoneTask.execute(param);

                DialogFragment progressDialog = ProgressDialogFragment.newInstance(R.string.progress_title, R.string.progress_message, true);
                if (progressDialog != null) {
                    Log.d("Progress is not null", "MemorySettingsFragment");
                    // Shown in the child fragment manager under the tag that onTaskFinished looks
                    // up to dismiss it.
                    progressDialog.show(hostFragment.getChildFragmentManager(), "MemorySettingsFragment");
                } else {
                    Log.d("Progress is null", "MemorySettingsFragment");
                }
            }

        }
    };

    /**
     * Required by PositionListener. This screen ignores position updates.
     */
    @Override
    public void onPositionChanged(int position, int extractorsQueueSize, int timer) {

    }

    /**
     * Matches only instances of this class, subclasses included.
     */
    @Override
    public boolean accept(Fragment fragment) {
        if (fragment instanceof MemorySettingsFragment) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTaskFinished(CallUploadTask task) {

        // Re-reads the folder first, so the count and size on screen show the state after the
        // task.
        refreshStorageStats();
        // A screen left before the task ends has no child fragments, and its dialog went with it.
        if (getActivity() != null) {
            FragmentManager fm = getChildFragmentManager();
            Fragment fragment = fm.findFragmentByTag("MemorySettingsFragment");
            if (fragment != null && fragment instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment)fragment).dismiss();
            }
        }
        CallRecorder.loadingData = true;

        sendSyncBroadcast();

    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
     * it. The extras are sync_status 4 and index 0. appContext is the application context, so this
     * still works after the fragment loses its activity.
     */
    private void sendSyncBroadcast() {
        Intent intent = new Intent(Constants.syncFileChangedAction);
        intent.putExtra("sync_status", 4);
        intent.putExtra("index", 0);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * hostFragment lets the anonymous listeners reach this fragment instance. The instance is
     * kept across a rotation, so a running cleanup still reports to the screen showing its dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment = this;
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context is kept so that preferences and broadcasts don't depend on the
        // activity.
        appContext = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.memory_settings_new, null);

        // Called right after inflation because it looks up views through rootView.
        applyTheme();

        LinearLayout titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        titleLayout.setOnClickListener(titleClickListener);

        fileNumberButton = (ImageButton)rootView.findViewById(R.id.ib1);
        fileNumberButton.setOnClickListener(limitButtonListener);
        spaceUsageButton = (ImageButton)rootView.findViewById(R.id.ib2);
        spaceUsageButton.setOnClickListener(limitButtonListener);
        fileDateButton = (ImageButton)rootView.findViewById(R.id.ib3);
        fileDateButton.setOnClickListener(limitButtonListener);
        fileNumberLabel = (TextView)rootView.findViewById(R.id.tv1);
        spaceUsageLabel = (TextView)rootView.findViewById(R.id.tv2);
        fileDateLabel = (TextView)rootView.findViewById(R.id.tv3);
        limitDescView = (TextView)rootView.findViewById(R.id.limit_desc);
        limitSeekBar = (SeekBar)rootView.findViewById(R.id.seekbar);

        TextView pathView = (TextView)rootView.findViewById(R.id.sd_card_path);

        // On Android 10 and later the fallback root may be null, and then the "not available"
        // string is shown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String path = MainAppData.getInstance().getRootLocationFallback();
            if (path == null) {
                pathView.setText(getString(R.string.not_available));
            } else {
                pathView.setText(path);
            }
        } else {
            pathView.setText(MainAppData.getInstance().getRootStorageLocation());
        }

        spaceOccupiedView = (TextView)rootView.findViewById(R.id.space_occupied);
        filesOccupiedView = (TextView)rootView.findViewById(R.id.files_occupied);
        memoryLimitCheck = (CheckBox)rootView.findViewById(R.id.memory_limit_check);
        cleanupButton = (Button)rootView.findViewById(R.id.btn_cleanup);

        // Order matters: option lists, then stored values, then stats, then painting. Listeners
        // are attached only after that, so the initial setChecked and setProgress calls store
        // nothing.
        populateOptions();

        loadPreferences();
        refreshStorageStats();
        updateControlsEnabled();

        cleanupButton.setOnClickListener(cleanupListener);

        // savePreference(1, ...) reads the checkbox itself, so the 0 passed is ignored.
        memoryLimitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savePreference(1, 0);
                updateControlsEnabled();
            }
        });


        // Stores the new position for the active type and stores the type again. For example, with
        // type 2 a move to position 3 saves FILE_SIZE_LIMIT_OPTION as 3, shows "100MB" and
        // brightens dots one to four. This fires both for drags and for setProgress calls from
        // updateSelectionUi.
        limitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateDots(progress);
                if (limitType == 1) {
                    savePreference(3, 0);
                    savePreference(2, 1);
                    limitDescView.setText(fileCountOptions.get(progress) + " " + getResources().getString(R.string.files));
                } else if (limitType == 2) {
                    savePreference(4, 0);
                    savePreference(2, 2);
                    limitDescView.setText(sizeOptions.get(progress));
                } else if (limitType == 3) {
                    savePreference(5, 0);
                    savePreference(2, 3);
                    limitDescView.setText(dateOptions.get(progress));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        return rootView;
    }

    /**
     * Bright uses the secondary accent colour and dim uses its light variant. The dot background
     * must be a GradientDrawable.
     */
    private void setDotColor(FrameLayout dot, boolean brighter) {
        GradientDrawable drawable = (GradientDrawable)dot.getBackground();
        if (brighter == true) {
            drawable.setColor(MainAppData.getInstance().getSecondaryAccentColor());
        } else {
            drawable.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
        }

    }

    /**
     * Applies colours from MainAppData. Every step shares one try block, so the first missing view
     * or failure stops the rest, and the error is printed and reported rather than crashing the
     * screen.
     */
    private void applyTheme() {

        try {

            RelativeLayout viewBack = (RelativeLayout) rootView.findViewById(R.id.memoryback);
            viewBack.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());

            ImageView imageBack = (ImageView) rootView.findViewById(R.id.ivback);
            imageBack.setColorFilter(MainAppData.getInstance().getSecondaryColor(), android.graphics.PorterDuff.Mode.SRC_IN);
            ImageView imageSettings = (ImageView) rootView.findViewById(R.id.ivicon);
            imageSettings.setColorFilter(MainAppData.getInstance().getSecondaryColor(), android.graphics.PorterDuff.Mode.SRC_IN);
            TextView titleText = (TextView) rootView.findViewById(R.id.tvtitle);
            titleText.setTextColor(MainAppData.getInstance().getSecondaryColor());

            ImageView cardIcon = (ImageView) rootView.findViewById(R.id.sd_card_icon);
            cardIcon.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), android.graphics.PorterDuff.Mode.SRC_IN);
            ImageView filesIcon = (ImageView) rootView.findViewById(R.id.files_icon);
            filesIcon.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), android.graphics.PorterDuff.Mode.SRC_IN);
            ImageView spaceIcon = (ImageView) rootView.findViewById(R.id.space_icon);
            spaceIcon.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), android.graphics.PorterDuff.Mode.SRC_IN);

            TextView memLim = (TextView) rootView.findViewById(R.id.memory_limitation);
            ThemeStyler.applyTextViewTheme(memLim);

            CheckBox memChk = (CheckBox) rootView.findViewById(R.id.memory_limit_check);
            ThemeStyler.applyCheckBoxTheme(memChk);

            TextView limitDescText = (TextView) rootView.findViewById(R.id.limit_desc);
            limitDescText.setTextColor(MainAppData.getInstance().getSecondaryAccentColor());

            SeekBar seekb = (SeekBar) rootView.findViewById(R.id.seekbar);
            ThemeStyler.applySeekBarTheme(seekb);

            Button btn = (Button) rootView.findViewById(R.id.btn_cleanup);
            ThemeStyler.applyButtonTheme(btn, getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // field: 1 = limit switch, 2 = limit type (value), 3-5 = seek bar option of the matching limit type
    private void savePreference(int field, int value) {
        // The value argument is used only for field 2. Fields 1 and 3-5 read the checkbox or the
        // seek bar directly, and any other field number commits an empty edit.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // Read for every call, but used only by fields 3-5, which store the seek bar's current
        // position.
        int limitSel = limitSeekBar.getProgress();

        if (field == 1) {
            prefsEditor.putBoolean("USE_MEMORY_LIMIT", memoryLimitCheck.isChecked());
            useMemoryLimit = memoryLimitCheck.isChecked();
        } else if (field == 2) {
            prefsEditor.putInt("MEMORY_LIMIT_TYPE", value);
            limitType = value;
        } else if (field == 3) {
            prefsEditor.putInt("FILE_NUMBER_LIMIT_OPTION", limitSel);
            fileNumberLimit = limitSel;
        } else if (field == 4) {
            prefsEditor.putInt("FILE_SIZE_LIMIT_OPTION", limitSel);
            fileSizeLimit = limitSel;
        } else if (field == 5) {
            prefsEditor.putInt("FILE_DATE_LIMIT_OPTION", limitSel);
            fileDateLimit = limitSel;
        }

        // Each call writes through SharedPreferencesCompat.apply, so every change is committed on
        // its own.
        SharedPreferencesCompat.apply(prefsEditor);

    }

    /**
     * Brightens every dot up to and including the position and dims the rest. Progress 2 lights
     * dots one to three and dims four to six, and a value outside 0-5 leaves all dots as they are.
     */
    private void updateDots(int progress) {

        firstDot = (FrameLayout)rootView.findViewById(R.id.dot1);
        secondDot = (FrameLayout)rootView.findViewById(R.id.dot2);
        thirdDot = (FrameLayout)rootView.findViewById(R.id.dot3);
        fourthDot = (FrameLayout)rootView.findViewById(R.id.dot4);
        fifthDot = (FrameLayout)rootView.findViewById(R.id.dot5);
        sixthDot = (FrameLayout)rootView.findViewById(R.id.dot6);



        switch (progress) {
            case 0:

                setDotColor(firstDot, true);
                setDotColor(secondDot, false);
                setDotColor(thirdDot, false);
                setDotColor(fourthDot, false);
                setDotColor(fifthDot, false);
                setDotColor(sixthDot, false);
                break;

            case 1:

                setDotColor(firstDot, true);
                setDotColor(secondDot, true);
                setDotColor(thirdDot, false);
                setDotColor(fourthDot, false);
                setDotColor(fifthDot, false);
                setDotColor(sixthDot, false);
                break;
            case 2:

                setDotColor(firstDot, true);
                setDotColor(secondDot, true);
                setDotColor(thirdDot, true);
                setDotColor(fourthDot, false);
                setDotColor(fifthDot, false);
                setDotColor(sixthDot, false);
                break;
            case 3:

                setDotColor(firstDot, true);
                setDotColor(secondDot, true);
                setDotColor(thirdDot, true);
                setDotColor(fourthDot, true);
                setDotColor(fifthDot, false);
                setDotColor(sixthDot, false);
                break;
            case 4:

                setDotColor(firstDot, true);
                setDotColor(secondDot, true);
                setDotColor(thirdDot, true);
                setDotColor(fourthDot, true);
                setDotColor(fifthDot, true);
                setDotColor(sixthDot, false);
                break;
            case 5:
                setDotColor(firstDot, true);
                setDotColor(secondDot, true);
                setDotColor(thirdDot, true);
                setDotColor(fourthDot, true);
                setDotColor(fifthDot, true);
                setDotColor(sixthDot, true);
                break;

        }

    }


}
