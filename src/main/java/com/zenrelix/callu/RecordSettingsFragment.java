/*
 * Builds the call-recording settings screen. onCreateView inflates the layout, finds the widgets,
 * fills them from stored values (loadPreferences for record-calls, source, format and quality;
 * MainAppData for hotkey and gain), themes them, and only then attaches the listeners that write
 * changes back. Spinner, record-calls and quality changes go through savePreference into the
 * default SharedPreferences, keyed by an int code, while hotkey and gain changes go straight to
 * the MainAppData singleton. Each spinner's first selection callback after a new view is built is
 * absorbed by a static skip counter. The title bar and the permission button both end by asking
 * the hosting CallRecorder to show a null fragment.
 */
package com.zenrelix.callu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrelix.lib.util.SharedPreferencesCompat;

/**
 * accept matches only fragments of this same class, and the PositionListener callback is left
 * empty, so this screen reacts to no playback position updates.
 */
public class RecordSettingsFragment extends Fragment implements FragmentCallback, PositionListener {
    /**
     * Enabled only when the permission check in onCreateView passes; its changes go to MainAppData
     * and ShortcutKeyService, not to SharedPreferences.
     */
    CheckBox hotkeyCheck;
    /**
     * Stored quality level, 0 to 3, read from PREF_QUALITY_LEVEL. Only loadPreferences assigns it;
     * seek bar moves pass their progress straight to the helpers, so refreshQualityTexts shows the
     * value as last loaded.
     */
    int qualityLevel = 0;
    /**
     * Stored audio format value; only 0 and 1 move the format spinner, so any other stored value
     * leaves it at its default position.
     */
    int audioFormat = 0;
    /**
     * Application context set at the start of onCreateView; loadPreferences and savePreference
     * open the default SharedPreferences through it, so they must not run before that point.
     */
    Context appContext;
    /**
     * The cast requires the host to be a CallRecorder; any other activity makes the cast throw
     * ClassCastException.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CallRecorder callRecorder = (CallRecorder) getActivity();
            callRecorder.showFragment(null);
        }
    };
    private Spinner audioSourceSpinner;
    private Spinner audioFormatSpinner;
    private CheckBox recordCallsCheck;
    private SeekBar qualitySeekBar;
    private TextView sampleRateText;
    private TextView bitDepthText;
    private TextView channelsText;
    /**
     * Null until onCreateView inflates the layout; highlightQualityLevel and applyThemeColors look
     * up views through it and catch whatever exception the lookups raise.
     */
    private View rootView = null;
    /**
     * Without the required overlay permissions the setup wizard is started with extra "skip" set
     * to 1; with them, the system overlay-permission page for this package is opened instead.
     */
    View.OnClickListener overlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!OverlayPermission.hasRequiredPermissions(getActivity())) {
                Intent launchIntent = new Intent(getActivity(), WizardActivity.class);
                launchIntent.putExtra("skip", 1);
                startActivity(launchIntent);

                CallRecorder callRecorder = (CallRecorder) getActivity();
                callRecorder.showFragment(null);
            }
            else {

                // The "package:" URI opens the overlay-permission settings page for this app
                // rather than the general list.
                Intent intent=new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+getActivity().getPackageName()));
                try {
                    startActivity(intent);
                }catch(ActivityNotFoundException e)
                {
                    // If no activity handles the settings intent, the same intent is offered
                    // through a chooser with an empty title; FLAG_ACTIVITY_NEW_TASK is added to
                    // it, and nothing catches a second failure here.
                    Intent browserChooserIntent = Intent.createChooser(intent , "");
                    browserChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserChooserIntent);
                }
                // Both branches end the same way, leaving this screen for whatever
                // showFragment(null) shows in the host.
                CallRecorder callRecorder = (CallRecorder) getActivity();
                callRecorder.showFragment(null);
            }
        }
    };
    private CheckBox gainCheck = null;
    private SeekBar gainLevelSeekBar;

    /**
     * The handler is built with this fragment as its argument and no reference to it is kept here.
     */
    public RecordSettingsFragment() {
        new WeakMessageHandler(this);
    }


    @Override
    public boolean accept(Fragment fragment) {
        if (fragment instanceof RecordSettingsFragment) {
            return true;
        }
        return false;
    }

    /**
     * Scans audio_source_values for the given value and selects each matching index, so with
     * duplicate values the last one wins and with no match the spinner keeps its current position.
     * For example, a value found at index 2 selects position 2. The spinner's entries must follow
     * that array's order for the position to mean the right source.
     */
    private void selectSpinnerValue(Spinner spinner, int value) {
        int length = (getResources().getIntArray(
                R.array.audio_source_values)).length;
        for (int i = 0; i < length; i++) {
            if ((getResources().getIntArray(
                    R.array.audio_source_values))[i] == value) {
                spinner.setSelection(i);
            }
        }

    }

    /**
     * Must run after onCreateView has found the spinners, check box and seek bar, since it writes
     * to all of them without null checks.
     */
    private void loadPreferences() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        recordCallsCheck.setChecked(settings.getBoolean(
                "PREF_RECORD_CALLS", true));


        // Missing keys fall back to level 3 and format 0.
        qualityLevel = settings.getInt("PREF_QUALITY_LEVEL", 3);
        audioFormat = settings.getInt("PREF_AUDIO_FORMAT", 0);
        if (audioFormat == 0) {
            audioFormatSpinner.setSelection(0);
        } else if (audioFormat == 1) {
            audioFormatSpinner.setSelection(1);
        }

        // Only levels 0 to 3 move the bar; an out-of-range stored level leaves it where the layout
        // put it.
        if (qualityLevel == 0) {
            qualitySeekBar.setProgress(0);
        }

        if (qualityLevel == 1) {
            qualitySeekBar.setProgress(1);
        }

        if (qualityLevel == 2) {
            qualitySeekBar.setProgress(2);
        }

        if (qualityLevel == 3) {
            qualitySeekBar.setProgress(3);
        }

        // Called directly because the seek bar listener is not attached yet, so setProgress above
        // did not update the labels and dots.
        highlightQualityLevel(qualityLevel);

        // This default counts only when PREF_AUDIO_SOURCE is absent, because the final lookup
        // below reads the stored value first. With nothing stored: a device with voice call
        // support gets 4; API 28 gets 7; API 22 on an msm89 board keeps 7; other versions below 23
        // get 4; everything else keeps 7.
        int defaultAudioSource = 7; // Voice Communication

        if (AudioRecordWrapper.getVoiceCallSupport() > 0) {
            defaultAudioSource = settings.getInt("PREF_AUDIO_SOURCE", 4); // Voice Call
        } else if (Build.VERSION.SDK_INT == 28) {
            defaultAudioSource = settings.getInt("PREF_AUDIO_SOURCE", 7);
        } else if (Build.VERSION.SDK_INT < 23) {
            // pre 6.0 devices default to Voice Call, except API 22 devices on msm89 boards
            if (Build.VERSION.SDK_INT != 22 || !Build.BOARD.contains("msm89")) {
                defaultAudioSource = 4; // Voice Call
            }
        }

        // A stored value always wins here, whichever branch above ran.
        selectSpinnerValue(
                audioSourceSpinner,
                settings.getInt("PREF_AUDIO_SOURCE",
                        defaultAudioSource));
    }

    /**
     * Uses the field, not the bar's progress, so it reflects the level read by loadPreferences.
     */
    private void refreshQualityTexts() {
        setQualityTexts(qualityLevel);
    }

    /**
     * Makes the selected level's label 15sp in the subtitle color and the other three 13sp in the
     * text color, and fills the dots cumulatively: dots 1 through level+1 get the accent color and
     * the rest the light accent. For example, level 2 colors dots 1 to 3 strongly and dot 4
     * lightly. A level outside 0 to 3 changes only the two gain dots.
     */
    private void highlightQualityLevel(int qualityLevel) {
        try {
            TextView desc1 = (TextView) rootView.findViewById(R.id.desc1);
            TextView desc2 = (TextView) rootView.findViewById(R.id.desc2);
            TextView desc3 = (TextView) rootView.findViewById(R.id.desc3);
            TextView desc4 = (TextView) rootView.findViewById(R.id.desc4);

            FrameLayout dot1 = (FrameLayout) rootView.findViewById(R.id.dot1);
            FrameLayout dot2 = (FrameLayout) rootView.findViewById(R.id.dot2);
            FrameLayout dot3 = (FrameLayout) rootView.findViewById(R.id.dot3);
            FrameLayout dot4 = (FrameLayout) rootView.findViewById(R.id.dot4);

            // The two gain dots are recolored on every call, whatever the level, because they
            // share this method's theme lookup.
            FrameLayout dot_gain = (FrameLayout) rootView.findViewById(R.id.dot_gain);
            GradientDrawable drawable4 = (GradientDrawable) dot_gain.getBackground();
            drawable4.setColor(MainAppData.getInstance().getSecondaryAccentColor());

            dot_gain = (FrameLayout) rootView.findViewById(R.id.dot_gain_low);
            drawable4 = (GradientDrawable) dot_gain.getBackground();
            drawable4.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());

            GradientDrawable drawable1 = (GradientDrawable) dot1
                    .getBackground();
            GradientDrawable drawable2 = (GradientDrawable) dot2
                    .getBackground();
            GradientDrawable drawable3 = (GradientDrawable) dot3
                    .getBackground();
            // drawable4 is reused here for the fourth quality dot after serving the gain dots.
            drawable4 = (GradientDrawable) dot4.getBackground();

            if (qualityLevel == 0) // minimum
            {
                desc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                desc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                desc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                desc1.setTextColor(getResources().getColor(R.color.player_subtitle));
                desc2.setTextColor(getResources().getColor(R.color.player_text));
                desc3.setTextColor(getResources().getColor(R.color.player_text));
                desc4.setTextColor(getResources().getColor(R.color.player_text));

                drawable1.setColor(MainAppData.getInstance().getSecondaryAccentColor());
                drawable2.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
                drawable3.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
                drawable4.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            } else if (qualityLevel == 1) {
                desc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                desc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                desc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                desc1.setTextColor(getResources().getColor(R.color.player_text));
                desc2.setTextColor(getResources().getColor(R.color.player_subtitle));
                desc3.setTextColor(getResources().getColor(R.color.player_text));
                desc4.setTextColor(getResources().getColor(R.color.player_text));

                drawable1.setColor(MainAppData.getInstance().getSecondaryAccentColor());
                drawable2.setColor(MainAppData.getInstance().getSecondaryAccentColor());
                drawable3.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
                drawable4.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            } else if (qualityLevel == 2) {
                desc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                desc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                desc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                desc1.setTextColor(getResources().getColor(R.color.player_text));
                desc2.setTextColor(getResources().getColor(R.color.player_text));
                desc3.setTextColor(getResources().getColor(R.color.player_subtitle));
                desc4.setTextColor(getResources().getColor(R.color.player_text));

                drawable1.setColor(MainAppData.getInstance().getSecondaryAccentColor());
                drawable2.setColor(MainAppData.getInstance().getSecondaryAccentColor());
                drawable3.setColor(MainAppData.getInstance().getSecondaryAccentColor());
                drawable4.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            } else if (qualityLevel == 3) {
                desc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                desc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                desc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                desc1.setTextColor(getResources().getColor(R.color.player_text));
                desc2.setTextColor(getResources().getColor(R.color.player_text));
                desc3.setTextColor(getResources().getColor(R.color.player_text));
                desc4.setTextColor(getResources().getColor(R.color.player_subtitle));

                drawable1.setColor(MainAppData.getInstance().getSecondaryAccentColor());
                drawable2.setColor(MainAppData.getInstance().getSecondaryAccentColor());
                drawable3.setColor(MainAppData.getInstance().getSecondaryAccentColor());
                drawable4.setColor(MainAppData.getInstance().getSecondaryAccentColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }

    }


    /**
     * Colors backgrounds, icons, titles, parameter texts, spinners, seek bars and check boxes from
     * the MainAppData palette; all lookups go through rootView, so it must run after inflation.
     */
    private void applyThemeColors() {
        try {

            ScrollView backgroundFrame = (ScrollView) rootView
                    .findViewById(R.id.scroll_back);
            backgroundFrame.setBackgroundColor(MainAppData.getInstance()
                    .getSecondaryLightColor());

            TextView title1 = (TextView) rootView
                    .findViewById(R.id.audio_settings_text);
            GradientDrawable drawable4 = (GradientDrawable) title1
                    .getBackground();
            drawable4.setColor(MainAppData.getInstance().getSecondaryColor());

            title1 = (TextView) rootView.findViewById(R.id.gain_level_text);
            drawable4 = (GradientDrawable) title1.getBackground();
            drawable4.setColor(MainAppData.getInstance().getSecondaryColor());

            title1 = (TextView) rootView.findViewById(R.id.audio_quality_text);
            drawable4 = (GradientDrawable) title1.getBackground();
            drawable4.setColor(MainAppData.getInstance().getSecondaryColor());

            TextView title = (TextView) rootView
                    .findViewById(R.id.recording_settings_title);
            drawable4 = (GradientDrawable) title.getBackground();
            drawable4.setColor(MainAppData.getInstance().getSecondaryColor());

            ImageView dot = (ImageView) rootView
                    .findViewById(R.id.audio_source_icon);
            dot.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(),
                    PorterDuff.Mode.SRC_IN);

            dot = (ImageView) rootView.findViewById(R.id.audio_format_icon);
            dot.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(),
                    PorterDuff.Mode.SRC_IN);

            ImageView back = (ImageView) rootView.findViewById(R.id.ivicon);
            back.setColorFilter(MainAppData.getInstance().getSecondaryColor(),
                    PorterDuff.Mode.SRC_IN);

            back = (ImageView) rootView.findViewById(R.id.ivback);
            back.setColorFilter(MainAppData.getInstance().getSecondaryColor(),
                    PorterDuff.Mode.SRC_IN);

            TextView title2 = (TextView) rootView.findViewById(R.id.tvtitle);
            title2.setTextColor(MainAppData.getInstance().getSecondaryColor());

            // Both spinner frames get the same shared layout styling from ThemeStyler.
            RelativeLayout spinnerBack = (RelativeLayout) rootView
                    .findViewById(R.id.spinner1_back);
            ThemeStyler.applyLayoutTheme(spinnerBack);

            spinnerBack = (RelativeLayout) rootView
                    .findViewById(R.id.spinner2_back);
            ThemeStyler.applyLayoutTheme(spinnerBack);

            // txt2, txt3 and txt4 are the same views setQualityTexts writes to, so the accent
            // color applies to the live quality values.
            TextView params = (TextView) rootView.findViewById(R.id.txt2);
            params.setTextColor(MainAppData.getInstance().getSecondaryAccentColor());

            params = (TextView) rootView.findViewById(R.id.txt21);
            params.setTextColor(MainAppData.getInstance().getSecondaryAccentLightColor());

            params = (TextView) rootView.findViewById(R.id.txt3);
            params.setTextColor(MainAppData.getInstance().getSecondaryAccentColor());

            params = (TextView) rootView.findViewById(R.id.txt31);
            params.setTextColor(MainAppData.getInstance().getSecondaryAccentLightColor());

            params = (TextView) rootView.findViewById(R.id.txt4);
            params.setTextColor(MainAppData.getInstance().getSecondaryAccentColor());

            SeekBar seekBar = (SeekBar) rootView
                    .findViewById(R.id.seek_audio_quality);
            ThemeStyler.applySeekBarTheme(seekBar);

            seekBar = (SeekBar) rootView.findViewById(R.id.seekbar_gain_level);
            ThemeStyler.applySeekBarTheme(seekBar);

            CheckBox cb = (CheckBox) rootView.findViewById(R.id.hotkey_check);
            ThemeStyler.applyCheckBoxTheme(cb);

            cb = (CheckBox) rootView.findViewById(R.id.gain_check);
            ThemeStyler.applyCheckBoxTheme(cb);

            MainAppData.getInstance().getTheme();

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * The code selects what to save: 1 record-calls check box, 2 audio source, 3 audio format, 5
     * quality level; pos is read only for 5. Any other code writes nothing, though the empty edit
     * is still applied. Exceptions are only printed, so a failed save leaves the preference
     * unchanged.
     */
    private void savePreference(int pref, int pos) {
        try {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = preferences.edit();

            if (pref == 1) {
                boolean newVal = recordCallsCheck.isChecked();
                editor.putBoolean("PREF_RECORD_CALLS", newVal);

                // The host's status label and dot change only when the host is a CallRecorder
                // exposing both views, and only when the label shows the opposite state, so
                // repeated calls with the same value change nothing.
                FragmentActivity activity = getActivity();
                if (activity instanceof CallRecorder) {
                    ImageView dot = ((CallRecorder) activity).getRecDotImage();
                    TextView status_label = ((CallRecorder) activity).getRecTextView();
                    if (dot != null && status_label != null) {
                        if (newVal) {
                            if (status_label.getText().toString().equals("OFF")) {
                                status_label.setText("ON");
                                dot.setImageResource(R.drawable.left_drawer_green_dot);
                            }
                        } else {
                            if (status_label.getText().toString().equals("ON")) {
                                status_label.setText("OFF");
                                dot.setImageResource(R.drawable.left_drawer_red_dot);
                            }
                        }
                    }
                }
            } else if (pref == 2) {
                // The spinner position indexes the parallel int array to get the stored source
                // value.
                int pos2 = audioSourceSpinner.getSelectedItemPosition();
                int audioSource = (getResources().getIntArray(
                        R.array.audio_source_values))[pos2];

                    // From API 11 up, the chosen source is stored as is. Below that, only a
                    // VOICE_COMMUNICATION choice stores anything: MIC is written and the spinner
                    // is reset to position 0; other choices are not saved.
                    if (Build.VERSION.SDK_INT >= 11) {
                        editor.putInt("PREF_AUDIO_SOURCE", audioSource);
                    }
                else {
                    if (audioSource == MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
                        editor.putInt("PREF_AUDIO_SOURCE",
                                MediaRecorder.AudioSource.MIC);
                        audioSourceSpinner.setSelection(0);
                    }
                }
            } else if (pref == 3) {
                // The position is mapped through audio_format_values, so what is stored is the
                // array's value, not the position.
                int pos2 = audioFormatSpinner.getSelectedItemPosition();
                int audioFormat = (getResources().getIntArray(
                        R.array.audio_format_values))[pos2];
                editor.putInt("PREF_AUDIO_FORMAT", audioFormat);
            } else if (pref == 5) {
                // Choosing level 1 also stores format 1; the format spinner is not moved here, so
                // it shows that format only after the next loadPreferences.
                editor.putInt("PREF_QUALITY_LEVEL", pos);
                if (pos == 1) {
                    editor.putInt("PREF_AUDIO_FORMAT", 1);
                }
            }

            // The edit is written through SharedPreferencesCompat's apply helper rather than a
            // synchronous commit here.
            SharedPreferencesCompat.apply(editor);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Sample rate text in kHz, bit depth and channel mode per level: 0 gives 8/16/MONO, 1 gives
     * 11/16/MONO, 2 gives 22/16/MONO, 3 gives 44/16/STEREO. Any other value leaves the texts
     * unchanged.
     */
    private void setQualityTexts(int pos) {
        if (pos == 0) {
            sampleRateText.setText("8");
            bitDepthText.setText("16");
            channelsText.setText("MONO");
        } else if (pos == 1) {
            sampleRateText.setText("11");
            bitDepthText.setText("16");
            channelsText.setText("MONO");
        } else if (pos == 2) {
            sampleRateText.setText("22");
            bitDepthText.setText("16");
            channelsText.setText("MONO");
        } else if (pos == 3) {
            sampleRateText.setText("44");
            bitDepthText.setText("16");
            channelsText.setText("STEREO");
        }
    }

    @Override
    public void onPositionChanged(int currentPosition, int duration,
                                  int bufferPercentage) {

    }

        /**
         * Exposes the record-calls check box; null until onCreateView has run.
         */
        public CheckBox getRecordCallsCheck() {
        return recordCallsCheck;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // the first selection callback of each spinner after its view is built comes from initialization and is skipped
    public static int audioSourceSkipCount;
    /**
     * Follows the same reset-and-skip rule as the audio source counter.
     */
    public static int audioFormatSkipCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        appContext = getActivity().getApplicationContext();
        // Set here, where a new view is built: its first layout pass reports the loaded
        // selections, and that first callback is skipped rather than saved as a user choice.
        audioSourceSkipCount = 0;
        audioFormatSkipCount = 0;
        // With a null parent the root's layout parameters from the XML are not resolved against
        // the container; the fragment framework attaches the returned view.
        rootView = inflater.inflate(
                R.layout.record_settings, null);

        // These are display labels; savePreference maps the selected position to values through
        // the parallel int arrays.
        String[] audioSourceValues = getResources().getStringArray(
                R.array.audio_source_options);
        String[] audioFormatValues = getResources().getStringArray(
                R.array.audio_format_options);

        LinearLayout title = (LinearLayout) rootView.findViewById(R.id.ll_title);
        title.setOnClickListener(titleClickListener);

        sampleRateText = (TextView) rootView.findViewById(R.id.txt2);
        bitDepthText =  (TextView)rootView.findViewById(R.id.txt3);
        channelsText =  (TextView)rootView.findViewById(R.id.txt4);

        audioSourceSpinner = (Spinner) rootView
                .findViewById(R.id.audio_source_spinner);
        ArrayAdapter<String> audioSourceAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, audioSourceValues);
        audioSourceSpinner.setAdapter(audioSourceAdapter);

        LinearLayout warning_container = (LinearLayout) rootView
                .findViewById(R.id.warning_container);

        audioFormatSpinner = (Spinner) rootView
                .findViewById(R.id.audio_format_spinner);
        ArrayAdapter<String> audioFormatAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, audioFormatValues);
        audioFormatSpinner.setAdapter(audioFormatAdapter);

        recordCallsCheck = (CheckBox) rootView.findViewById(R.id.recording_check);
        qualitySeekBar = (SeekBar) rootView.findViewById(R.id.seek_audio_quality);
        hotkeyCheck = (CheckBox) rootView.findViewById(R.id.hotkey_check);
        boolean hotkey = MainAppData.getInstance().isUseHotkeyVolumeUp();
        hotkeyCheck.setChecked(hotkey);
        gainCheck = (CheckBox) rootView.findViewById(R.id.gain_check);
        gainCheck.setChecked(MainAppData.getInstance().getUseAudioGain());
        gainLevelSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_gain_level);
        // Progress is set from MainAppData before the listener is attached, so restoring the gain
        // does not write it back.
        gainLevelSeekBar.incrementProgressBy(10);
        gainLevelSeekBar.setProgress(MainAppData.getInstance().getGainLevel());

        // Up to Android P only the overlay permission is required; above P both overlay and
        // shortcut permissions are. Without them the warning shows and the record-calls and hotkey
        // check boxes are disabled. The check runs only when the view is built; onResume does not
        // repeat it.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && PermissionsWarningFragment.hasOverlayPermission(getActivity()) )|| (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && PermissionsWarningFragment.hasOverlayAndShortcutPermission(getActivity()))) {
            warning_container.setVisibility(View.GONE);
            recordCallsCheck.setEnabled(true);
            hotkeyCheck.setEnabled(true);
        } else {
            warning_container.setVisibility(View.VISIBLE);
            recordCallsCheck.setEnabled(false);
            hotkeyCheck.setEnabled(false);
        }

        // The choice goes both to MainAppData and to the static flag on ShortcutKeyService, so the
        // service sees it without reading settings.
        hotkeyCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean useHotkey) {
                MainAppData.getInstance().setUseHotkeyVolumeUp(useHotkey);
                ShortcutKeyService.isEnabled = useHotkey;
            }
        });

        // button1 sits in the warning area and leads to the permission flow in
        // overlayClickListener.
        Button button = (Button)rootView.findViewById(R.id.button1);
        button.setOnClickListener(overlayClickListener);

        gainCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                MainAppData.getInstance().setUseAudioGain(checked);
            }
        });

        // Every progress change, from the user or from code, is stored immediately; start and stop
        // of tracking need no handling.
        gainLevelSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainAppData.getInstance().setGainLevel(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Loading, quality texts and theming run before the remaining listeners are attached, so
        // restoring saved values triggers no saves.
        loadPreferences();
        refreshQualityTexts();
        applyThemeColors();

        // Every change, including one made by code after this point, updates PREF_RECORD_CALLS and
        // the host's status indicator.
        recordCallsCheck
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        savePreference(1, 0);
                    }

                });

        // The spinner reports its loaded selection once after layout, and the skip counter keeps
        // that from being saved.
        audioSourceSpinner
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int pos, long id) {
                        // The counter is static, so all instances of this fragment share it.
                        // onCreateView sets it back to zero, so for each new view the first
                        // callback, which carries the selection made during loading, is not saved
                        // as a user choice.
                        if (audioSourceSkipCount < 1) {
                            audioSourceSkipCount++;
                            return;
                        }
                        savePreference(2, 0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // Saves the format only after the first callback per view has been skipped.
        audioFormatSpinner
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int pos, long id) {
                        if (audioFormatSkipCount < 1) {
                            audioFormatSkipCount++;
                            return;
                        }
                        savePreference(3, 0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // Each progress change, including every step of a drag, saves the level first and then
        // updates the texts and dots; qualityLevel is not updated here.
        qualitySeekBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        savePreference(5, progress);
                        setQualityTexts(progress);
                        highlightQualityLevel(progress);
                    }
                });

        // The inflated view is returned as the fragment's content.
        return rootView;
     }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
