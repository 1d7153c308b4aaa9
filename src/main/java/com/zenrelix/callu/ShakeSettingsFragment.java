package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrelix.lib.util.SharedPreferencesCompat;

/**
 * Screen for the shake-to-record switch and its sensitivity slider. While it is open, the button
 * reacts to shakes so the user can test the current sensitivity. The stored sensitivity is the
 * detector threshold, which is slider progress plus 10.
 */
public class ShakeSettingsFragment extends Fragment implements PositionListener, FragmentCallback, MotionGestureDetector.GestureListener
{
    private View rootView = null;
    private CheckBox shakeCheckBox = null;
    private SeekBar shakeSeekBar;
    private MotionGestureDetector shakeDetector = null;
    private Button shakeButton;
    private String shakeMeText;
    private String detectedText;
    boolean buttonLocked = false;

    Context appContext;

    public ShakeSettingsFragment()
    {
        new WeakMessageHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // loadSettings and saveSettings both read appContext, so it must be set before
        // loadSettings runs below.
        appContext = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.shake_settings, null);
        applyTheme();
        detectedText = getResources().getString(R.string.shake_detected);
        getResources().getColor(R.color.main_red);
        shakeMeText = getResources().getString(R.string.shake_me);
        getResources().getColor(R.color.list_green);
        LinearLayout llTitle = (LinearLayout) rootView.findViewById(R.id.ll_title);
        llTitle.setOnClickListener(titleClickListener);
        shakeCheckBox = (CheckBox) rootView.findViewById(R.id.shake_check);
        shakeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar1);
        shakeButton = (Button) rootView.findViewById(R.id.button_shake_me);
        shakeButton.setOnClickListener(shakeButtonListener);
        // Saved values are loaded before the listeners are attached, so restoring them does not
        // write them back or reset the button.
        loadSettings();
        shakeDetector =  new MotionGestureDetector(this);
        shakeDetector.setThreshold(10 + shakeSeekBar.getProgress());
        SensorManager sensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // The detector runs for as long as the fragment exists and is stopped in onDestroy.
        shakeDetector.start(sensorManager);
        shakeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Code 1 stores the checkbox's current state. The value argument is ignored for
               // this code.
               saveSettings(1, 0);
            }
        });

        shakeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if(shakeDetector != null)
                {
                    // Progress maps to threshold with an offset of 10, e.g. progress 5 gives 15.
                    // onPause and loadSettings use the same offset.
                    int threshold = 10 + i;
                    shakeDetector.setThreshold(threshold);
                    Log.w("SettingsFragment", "Setting ShakeDetector threshold to" + threshold);
                }

                // Any slider move restores the "shake me" state so the next shake is judged at the
                // new sensitivity.
                resetButton();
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

    @Override
    public boolean accept(Fragment fragment) {
        return fragment instanceof ShakeSettingsFragment;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (shakeDetector != null)
        {
            shakeDetector.stop();
            // Clearing the field makes the slider listener skip threshold updates after
            // destruction.
            shakeDetector = null;
        }
    }

    @Override
    public void onPositionChanged(int x, int y, int z) {

    }

    /**
     * Called by the detector. While buttonLocked is set it does nothing; resetButton clears the
     * flag.
     */
    @Override
    public void onShake() {
        try
        {
            if(buttonLocked)
            {
                return;
            }

            shakeButton.setText(detectedText);
            // Falls back to the app-wide context. If both are null, only the text changes and the
            // background stays.
            Context context = appContext;
            if (appContext == null)
            {
                context = CallRecorderApp.getAppContext();
            }

            if(context != null) {
                shakeButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_rounded_background_orange));
            }
        }
        catch (Exception e)
        {
            // Exceptions are swallowed so a failing sensor callback cannot crash the screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onFlip() {

    }

    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CallRecorder) getActivity()).showFragment(null);
        }
    };


    View.OnClickListener shakeButtonListener = new View.OnClickListener() {
        @Override
                public void onClick(View v) {
            if(v.getId() == R.id.button_shake_me)
            {
                resetButton();
            }
        }
    };

    /**
     * The background is only replaced for theme 1. For other themes, whatever background onShake
     * set is kept.
     */
    private void resetButton()
    {
        shakeButton.setText(shakeMeText);
        if (MainAppData.getInstance().getTheme() == 1)
        {
            shakeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.b1selector));
        }
        buttonLocked = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saved as a threshold, not as progress: progress 0 is stored as 10, and loadSettings
        // subtracts 10 again.
        int threshold = shakeSeekBar.getProgress() + 10;
        saveSettings(2, threshold);
    }

    private void loadSettings()
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        shakeCheckBox.setChecked(prefs.getBoolean("PREF_SHAKE_TO_RECORD", false));
        // With no saved value, shake-to-record is off and the threshold is 10, which is slider
        // progress 0.
        int threshold = prefs.getInt("PREF_SHAKE_SENSITIVITY", 10);
        Log.i("SettingsFragment", "Threshold Loaded:" + threshold);
        shakeSeekBar.setProgress(threshold - 10);
    }

    /**
     * Any failed lookup or cast, for example a dot background that is not a GradientDrawable, is
     * reported, and the remaining theming steps are skipped.
     */
    private void applyTheme()
    {
        try
        {
            RelativeLayout mainLayout = rootView.findViewById(R.id.fullback);
            mainLayout.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());
            MainAppData.getInstance().getTheme();

            CheckBox cb1 = rootView.findViewById(R.id.shake_check);
            Button shakeButton = rootView.findViewById(R.id.button_shake_me);
            FrameLayout dot1 = (FrameLayout) rootView.findViewById(R.id.dot1);
            FrameLayout dot2 = (FrameLayout) rootView.findViewById(R.id.dot2);

            GradientDrawable gradientDrawable = (GradientDrawable) dot1.getBackground();
            gradientDrawable.setColor(MainAppData.getInstance().getSecondaryAccentColor());

            gradientDrawable = (GradientDrawable) dot2.getBackground();
            gradientDrawable.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());

            ThemeStyler.applyCheckBoxTheme(cb1);
            ThemeStyler.applyButtonTheme(shakeButton, getActivity());
            ThemeStyler.applyTextViewTheme((TextView) rootView.findViewById(R.id.shake_settings_text));
            ThemeStyler.applySeekBarTheme((SeekBar) rootView.findViewById(R.id.seekBar1));

            ImageView ivback = (ImageView) rootView.findViewById(R.id.ivback);
            ivback.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            ImageView ivicon = (ImageView) rootView.findViewById(R.id.ivicon);
            ivicon.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            TextView tvTitle = (TextView) rootView.findViewById(R.id.tvtitle);
            tvTitle.setTextColor(MainAppData.getInstance().getSecondaryColor());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Code 1 saves the checkbox and code 2 saves value as the sensitivity. Any other code saves an
     * editor with no changes.
     */
    private void saveSettings(int code, int value)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = prefs.edit();

        if(code == 1)
        {
            editor.putBoolean("PREF_SHAKE_TO_RECORD", shakeCheckBox.isChecked());
        }
        else if (code == 2)
        {
            editor.putInt("PREF_SHAKE_SENSITIVITY", value);
        }

        SharedPreferencesCompat.apply(editor);

    }
}
