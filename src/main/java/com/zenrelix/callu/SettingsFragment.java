/*
 * Shows the recording settings screen and keeps its controls in step with stored values.
 * onCreateView inflates the layout and sets up the spinners. It then loads stored values into the
 * controls through getValues, fills the quality labels, and applies the theme colours. Only after
 * that does it attach the listeners that write changes back. Call recording, audio source, audio
 * format and quality level are saved to the default SharedPreferences by setValues, using a
 * numeric id for each kind of setting. Gain on/off and gain level are read from and written to the
 * MainAppData singleton instead. The quality level, 0 to 3, drives both the text labels and the
 * row of highlighted dots.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenrelix.lib.util.SharedPreferencesCompat;

/**
 * The fragment's views and fields are only valid after onCreateView has run, since every control
 * is looked up there and nothing is built in the constructor or onCreate.
 */
public class SettingsFragment extends Fragment implements IRecFragment,
		IPendingTask {

	public static final String TAG = "SettingsFragment";
	private View root = null;
	private Spinner m_audioSource;
	private Spinner m_audioFormatSpinner;
	private CheckBox m_recEnabled;
	private CheckBox m_GainEnabled = null;
    /**
     * These counters are static, so every instance of this fragment shares them. The spinner
     * listeners read them to ignore the first selection callback of each new view.
     */
    public static int g_initialization1 = 0;
    public static int g_initialization2 = 0;
    public static int g_initialization3 = 0;
    public static int g_initialization4 = 0;
	private SeekBar m_audioQualitySeekBar;
    private SeekBar m_GainLevel;
    /**
     * The three labels that updateQualityDesc writes to, looked up in onCreateView before
     * initControls first uses them.
     */
    private TextView txt2;
    private TextView txt3;
    private TextView txt4;
	RelativeLayout llHeader;
	private View emptyView;
	private Handler mHandlerPost = new NotificationHandler(this);
	/**
	 * The application context taken in onCreateView; getValues and setValues both use it to reach
	 * the same default SharedPreferences, so it must be set before either runs.
	 */
	Context appContext;

	/**
	 * Loaded by getValues with a default of 3; initControls reads it, so it must be loaded first
	 * or the labels show level 0.
	 */
	int m_qualitySettings = 0; // 0 - 8kHz, 1 - 11kHz, 2 - 22kHz, 3 - 44kHz
	/**
	 * The stored format value; getValues uses it directly as the format spinner position, and only
	 * 0 and 1 change the selection.
	 */
	int m_audioFormat = 0;

	/**
	 * Casts the host to CallRecorder and calls switchContent(null); a host of any other type
	 * throws a ClassCastException here.
	 */
	View.OnClickListener backClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CallRecorder activity = (CallRecorder) getActivity();

			activity.switchContent(null);
		}
	};



	/**
	 * Fills the quality labels from m_qualitySettings, which getValues has already set.
	 */
	private void initControls() {
		updateQualityDesc(m_qualitySettings);
	}

    public void onResume() {
        super.onResume();
    }



    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken first because getValues, called later in this method, reads preferences through
		// it.
		appContext = this.getActivity().getApplicationContext();
		// Reset where a new view is built, so the spinner callback of its first layout pass is
		// treated as initialisation, not as a user choice.
		g_initialization1 = 0;
		g_initialization2 = 0;
		g_initialization3 = 0;
		g_initialization4 = 0;
		// Inflated with no parent, so the root element's own layout_ attributes are not applied
		// here; the caller adds the returned view.
		root = inflater.inflate(R.layout.record_settings, null);

		String[] audio_source_options = getResources().getStringArray(
				R.array.audio_source_options);

		String[] audio_format_options = getResources().getStringArray(
				R.array.audio_format_options);

		LinearLayout llBack = (LinearLayout) root.findViewById(R.id.ll_title);
		llBack.setOnClickListener(backClicked);

        txt2 = (TextView)root.findViewById(R.id.txt2);
        txt3 = (TextView)root.findViewById(R.id.txt3);
        txt4 = (TextView)root.findViewById(R.id.txt4);

		m_audioSource = (Spinner) root.findViewById(R.id.audio_source_spinner);

		// The order of these option arrays must match audio_source_values and audio_format_values,
		// because setValues turns the selected position into a stored value by indexing those
		// arrays.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				getActivity(), R.layout.spinner_item, audio_source_options);
		m_audioSource.setAdapter(adapter);

		m_audioFormatSpinner = (Spinner) root
				.findViewById(R.id.audio_format_spinner);

		adapter = new ArrayAdapter<>(getActivity(),
				R.layout.spinner_item, audio_format_options);
		m_audioFormatSpinner.setAdapter(adapter);

		m_recEnabled = (CheckBox) root.findViewById(R.id.recording_check);

		m_audioQualitySeekBar = (SeekBar) root
				.findViewById(R.id.seek_audio_quality);

        m_GainEnabled = (CheckBox) root.findViewById(R.id.gain_check);
        // Gain state is set on the controls before their listeners are attached, so loading it
        // does not write it straight back.
        boolean useGain = MainAppData.getInstance().getUseAudioGain();
        m_GainEnabled.setChecked(useGain);

        m_GainLevel = (SeekBar) root.findViewById(R.id.seekbar_gain_level);
        int profit = MainAppData.getInstance().getGainLevel();
        m_GainLevel.setProgress(profit);

        // Each toggle is saved at once, with no separate save step.
        m_GainEnabled.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainAppData.getInstance().setUseAudioGain(isChecked);
            }
        });

        m_GainLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Every progress step is saved, including each intermediate step of a drag, and
                // not only the final one.
                MainAppData.getInstance().setGainLevel(progress);
            }
        });

		// getValues fills the controls, initControls sets the labels and setTheme colours the
		// views, all before the listeners below exist. That way the setChecked and setProgress
		// calls in getValues do not trigger saves; the spinners still need the counter check
		// because their callback comes later.
		getValues();
		initControls();
		setTheme();

		// Any change to the check state saves the recording flag and updates the side bar
		// indicator through setValues(1, 0).
		m_recEnabled
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setValues(1, 0);
					}
				});

		m_audioSource
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

                        // The first selection callback after the view is built comes from the
                        // spinner's own layout pass, not the user. It is skipped so that loading
                        // the stored value does not write it straight back. onCreateView sets the
                        // counter to zero again.
                        if (g_initialization2 < 1) {
                            g_initialization2++;
                        } else
						    setValues(2, 0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		m_audioFormatSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
                        // The same first-callback skip as the audio source spinner, using its own
                        // counter.
                        if (g_initialization4 < 1) {
                            g_initialization4++;
                        } else
						    setValues(3, 0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		m_audioQualitySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Saves the level first, then updates the labels and dots. For example,
						// moving to 1 stores PREF_QUALITY_LEVEL = 1 and, inside setValues, also
						// PREF_AUDIO_FORMAT = 1.
						setValues(5, progress);
						updateQualityDesc(progress);
						refreshSeekbarMovement(progress);
					}
				});

		return root;
	}

	/**
	 * Writes the sample rate, bit depth and channel text for a level from 0 to 3. For example,
	 * level 2 gives "22", "16", "MONO". Any other level leaves the three labels as they were.
	 */
	private void updateQualityDesc(int level) {
		if (level == 0) {
            txt2.setText("8");
            txt3.setText("16");
            txt4.setText("MONO");

		} else if (level == 1) {
            txt2.setText("11");
            txt3.setText("16");
            txt4.setText("MONO");

		} else if (level == 2) {
            txt2.setText("22");
            txt3.setText("16");
            txt4.setText("MONO");

		} else if (level == 3) {
            txt2.setText("44");
            txt3.setText("16");
            txt4.setText("STEREO");
        }
	}

	/**
	 * Always searches audio_source_values, whatever spinner is passed. It selects each index whose
	 * entry equals value, so with duplicates the last match wins. With no match the spinner keeps
	 * its current selection.
	 */
	private void FindItemByValue(Spinner sp, int value) {
		int size = getResources().getIntArray(R.array.audio_source_values).length;
		for (int i = 0; i < size; i++) {
			if (getResources().getIntArray(R.array.audio_source_values)[i] == value)
				sp.setSelection(i);
		}
	}

	/**
	 * Copies stored preferences into the controls; the controls must already be looked up and
	 * appContext set.
	 */
	private void getValues() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);

		m_recEnabled
				.setChecked(prefs.getBoolean("PREF_RECORD_CALLS", true));

		// Defaults used when nothing is stored: quality level 3 and format 0.
		m_qualitySettings = prefs.getInt("PREF_QUALITY_LEVEL", 3);
		m_audioFormat = prefs.getInt("PREF_AUDIO_FORMAT", 0);

		if(m_audioFormat == 0) {
			m_audioFormatSpinner.setSelection(0);
		} else
		if(m_audioFormat == 1) {
			m_audioFormatSpinner.setSelection(1);
		}

		// Only levels 0 to 3 move the seek bar; any other stored value leaves it at its layout
		// default.
		if (m_qualitySettings == 0) {
			m_audioQualitySeekBar.setProgress(0);
		}
		if (m_qualitySettings == 1) {
			m_audioQualitySeekBar.setProgress(1);
		}
		if (m_qualitySettings == 2) {
			m_audioQualitySeekBar.setProgress(2);
		}
		if (m_qualitySettings == 3) {
			m_audioQualitySeekBar.setProgress(3);
		}

        // Colours the dots and level descriptions for the stored level, even when the seek bar was
        // not moved.
        refreshSeekbarMovement(m_qualitySettings);

		// default source used when no preference has been stored yet
		int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        // Any positive result from useNativeAudioRecord counts as native recording.
        boolean nativeAudio = (MyAudioRecord.useNativeAudioRecord() > 0);
		// Picks the fallback source. With native recording it is VOICE_CALL. Without it, SDK 28
		// uses VOICE_COMMUNICATION, and SDK below 23 uses VOICE_CALL, except SDK 22 on a board
		// whose name contains "msm89". For example, SDK 21 gives VOICE_CALL, and SDK 22 on such a
		// board keeps VOICE_COMMUNICATION.
		if (nativeAudio) {
			audioSource = prefs.getInt("PREF_AUDIO_SOURCE",
					MediaRecorder.AudioSource.VOICE_CALL);
		} else {
			if (android.os.Build.VERSION.SDK_INT == 28) {
				audioSource = prefs.getInt("PREF_AUDIO_SOURCE",
						MediaRecorder.AudioSource.VOICE_COMMUNICATION);
			} else if ((android.os.Build.VERSION.SDK_INT < 23) &&
                    !((android.os.Build.VERSION.SDK_INT == 22) && (android.os.Build.BOARD.contains("msm89")))) {
                audioSource = MediaRecorder.AudioSource.VOICE_CALL;
            }
		}
		// A stored PREF_AUDIO_SOURCE always wins; the fallback chosen above only matters when
		// nothing has been stored yet.
		FindItemByValue(m_audioSource, prefs.getInt("PREF_AUDIO_SOURCE", audioSource));
	}

	/**
	 * The id selects what is saved: 1 is the recording flag, 2 the audio source, 3 the audio
	 * format and 5 the quality level. Only id 5 uses value. Any exception is printed and dropped,
	 * and then nothing from this call is saved.
	 */
	private void setValues(int id, int value) {
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor editor = prefs.edit();

			if (id == 1) {
				boolean recEnabled = m_recEnabled.isChecked();
				editor.putBoolean("PREF_RECORD_CALLS", recEnabled);


				// The side bar is updated only when its text currently shows the opposite state,
				// so a repeated call with the same state changes nothing. It is skipped when the
				// host is not a CallRecorder or either side bar view is null.
				FragmentActivity fc = getActivity();
				if (fc instanceof CallRecorder) {
					ImageView sideBarRecIcon = ((CallRecorder) fc)
							.getSideBarRecIcon();
					TextView sideBarRecText = ((CallRecorder) fc)
							.getSideBarRecText();
					if ((sideBarRecIcon != null) && (sideBarRecText != null)) {
						if (recEnabled) {
							if (sideBarRecText.getText().toString()
									.equals("OFF")) {
								sideBarRecText.setText("ON");
								sideBarRecIcon
										.setImageResource(R.drawable.left_drawer_green_dot);
							}
						} else {
							if (sideBarRecText.getText().toString()
									.equals("ON")) {
								sideBarRecText.setText("OFF");
								sideBarRecIcon
										.setImageResource(R.drawable.left_drawer_red_dot);
							}
						}
					}
				}

			} else if (id == 2) {
				// The selected position indexes audio_source_values. A position of -1, meaning
				// nothing is selected, throws and is caught below, so nothing is stored.
				int SelectedItem = m_audioSource.getSelectedItemPosition();
				int source = getResources().getIntArray(
						R.array.audio_source_values)[SelectedItem];
				// From Honeycomb on, the chosen source is stored as it is. Below that, only a
				// VOICE_COMMUNICATION choice is handled: MIC is stored instead and the spinner is
				// moved back to position 0. Other choices write nothing.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					editor.putInt("PREF_AUDIO_SOURCE", source);
				} else {
					if (source == MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
						editor.putInt(
								"PREF_AUDIO_SOURCE",
								MediaRecorder.AudioSource.MIC);
						m_audioSource.setSelection(0);
					}
				}
			} else if (id == 3) {
				int SelectedItem = m_audioFormatSpinner
						.getSelectedItemPosition();

				// Stores the mapped value, not the position, of the selected format.
				int format = getResources().getIntArray(
						R.array.audio_format_values)[SelectedItem];
				editor.putInt("PREF_AUDIO_FORMAT", format);
			} else if (id == 5) {
				// Level 1 also sets the stored format to 1, overriding the current format choice.
				editor.putInt("PREF_QUALITY_LEVEL", value);
				if (value == 1)
					editor.putInt("PREF_AUDIO_FORMAT", 1);
			}

			// All puts from this call are written together in a single edit.
			SharedPreferencesCompat.apply(editor);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public boolean match(Fragment fragment) {
		if (fragment instanceof SettingsFragment) {
			return true;
		}
		return false;
	}

	/**
	 * Colours the views from the MainAppData palette. An exception part way through is printed and
	 * sent to Crashlytics, for example a background that is not a GradientDrawable or a missing
	 * view. The views after that point then keep their layout colours.
	 */
	private void setTheme() {
		try {

            ScrollView sv = (ScrollView)root.findViewById(R.id.scroll_back);
            sv.setBackgroundColor(MainAppData.getInstance()
                    .getSecondaryLightColor());

			TextView tv = (TextView)root.findViewById(R.id.audio_settings_text);
            GradientDrawable bgShapeT = (GradientDrawable)tv.getBackground();
            bgShapeT.setColor(MainAppData.getInstance().getSecondaryColor());
            tv = (TextView)root.findViewById(R.id.gain_level_text);
            bgShapeT = (GradientDrawable)tv.getBackground();
            bgShapeT.setColor(MainAppData.getInstance().getSecondaryColor());
            tv = (TextView)root.findViewById(R.id.audio_quality_text);
            bgShapeT = (GradientDrawable)tv.getBackground();
            bgShapeT.setColor(MainAppData.getInstance().getSecondaryColor());

            ImageView iv = (ImageView) root.findViewById(R.id.audio_source_icon);
            iv.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), PorterDuff.Mode.SRC_IN);
            iv = (ImageView) root.findViewById(R.id.audio_format_icon);
            iv.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), PorterDuff.Mode.SRC_IN);

            // The header icons and title use the secondary colour, while the section icons above
            // use the accent colour.
            iv = (ImageView) root.findViewById(R.id.ivicon);
            iv.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            iv = (ImageView) root.findViewById(R.id.ivback);
            iv.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            tv = (TextView)root.findViewById(R.id.tvtitle);
            tv.setTextColor(MainAppData.getInstance().getSecondaryColor());

            final RelativeLayout spinnerLayout1 = (RelativeLayout)root.findViewById(R.id.spinner1_back);
            ThemeUtils.setSpinnerBack(spinnerLayout1);
            final RelativeLayout spinnerLayout2 = (RelativeLayout)root.findViewById(R.id.spinner2_back);
            ThemeUtils.setSpinnerBack(spinnerLayout2);

			// The value labels txt2, txt3 and txt4 get the accent colour; txt21 and txt31 get the
			// lighter accent.
			tv = (TextView)root.findViewById(R.id.txt2);
            tv.setTextColor(MainAppData.getInstance().getSecondaryAccentColor());
            tv = (TextView)root.findViewById(R.id.txt21);
            tv.setTextColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            tv = (TextView)root.findViewById(R.id.txt3);
            tv.setTextColor(MainAppData.getInstance().getSecondaryAccentColor());
            tv = (TextView)root.findViewById(R.id.txt31);
            tv.setTextColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            tv = (TextView)root.findViewById(R.id.txt4);
            tv.setTextColor(MainAppData.getInstance().getSecondaryAccentColor());

            SeekBar sk = (SeekBar)root.findViewById(R.id.seek_audio_quality);
            ThemeUtils.setSeekBar(sk);
            sk = (SeekBar)root.findViewById(R.id.seekbar_gain_level);
            ThemeUtils.setSeekBar(sk);

            CheckBox cb = (CheckBox) root.findViewById(R.id.gain_check);
            ThemeUtils.setCheckbox(cb);
            MainAppData.getInstance().getTheme();

            cb = (CheckBox) root.findViewById(R.id.recording_check);
            ThemeUtils.setCheckbox(cb);

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

    /**
     * Marks a quality level from 0 to 3. The dots up to and including the level get the accent
     * colour and the rest get the light accent. The description for the chosen level is set to
     * 15sp in player_subtitle, and the others to 13sp in player_text. For example, value 2 fills
     * dots 1 to 3 and enlarges desc3. Any other value only recolours the two gain dots.
     */
    private void refreshSeekbarMovement(int value) {
		try {
			final TextView desc1 = (TextView)root.findViewById(R.id.desc1);
			final TextView desc2 = (TextView)root.findViewById(R.id.desc2);
			final TextView desc3 = (TextView)root.findViewById(R.id.desc3);
			final TextView desc4 = (TextView)root.findViewById(R.id.desc4);
			final FrameLayout dot1 = (FrameLayout)root.findViewById(R.id.dot1);
			final FrameLayout dot2 = (FrameLayout)root.findViewById(R.id.dot2);
			final FrameLayout dot3 = (FrameLayout)root.findViewById(R.id.dot3);
			final FrameLayout dot4 = (FrameLayout)root.findViewById(R.id.dot4);

            // The two gain dots are recoloured on every call, whatever the level.
            FrameLayout gd = (FrameLayout) root.findViewById(R.id.dot_gain);
            GradientDrawable gradientDrawable = (GradientDrawable)gd.getBackground();
            gradientDrawable.setColor(MainAppData.getInstance().getSecondaryAccentColor());

            gd = (FrameLayout) root.findViewById(R.id.dot_gain_low);
            gradientDrawable = (GradientDrawable)gd.getBackground();
            gradientDrawable.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());

			GradientDrawable gd1 = (GradientDrawable)dot1.getBackground();
			GradientDrawable gd2 = (GradientDrawable)dot2.getBackground();
			GradientDrawable gd3 = (GradientDrawable)dot3.getBackground();
			GradientDrawable gd4 = (GradientDrawable)dot4.getBackground();

			if(value == 0) {
				desc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				desc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				desc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

				desc1.setTextColor(getResources().getColor(R.color.player_subtitle));
				desc2.setTextColor(getResources().getColor(R.color.player_text));
				desc3.setTextColor(getResources().getColor(R.color.player_text));
				desc4.setTextColor(getResources().getColor(R.color.player_text));

				gd1.setColor(MainAppData.getInstance().getSecondaryAccentColor());
				gd2.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
				gd3.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
				gd4.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());


			} else if(value == 1) {
				// Level 1: dots 1 and 2 are filled and desc2 is emphasised.
				desc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				desc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				desc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

				desc1.setTextColor(getResources().getColor(R.color.player_text));
				desc2.setTextColor(getResources().getColor(R.color.player_subtitle));
				desc3.setTextColor(getResources().getColor(R.color.player_text));
				desc4.setTextColor(getResources().getColor(R.color.player_text));

				gd1.setColor(MainAppData.getInstance().getSecondaryAccentColor());
				gd2.setColor(MainAppData.getInstance().getSecondaryAccentColor());
				gd3.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
				gd4.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());


			} else if(value == 2) {
				desc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				desc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				desc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

				desc1.setTextColor(getResources().getColor(R.color.player_text));
				desc2.setTextColor(getResources().getColor(R.color.player_text));
				desc3.setTextColor(getResources().getColor(R.color.player_subtitle));
				desc4.setTextColor(getResources().getColor(R.color.player_text));

				gd1.setColor(MainAppData.getInstance().getSecondaryAccentColor());
				gd2.setColor(MainAppData.getInstance().getSecondaryAccentColor());
				gd3.setColor(MainAppData.getInstance().getSecondaryAccentColor());
				gd4.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());


			} else if(value == 3) {
				// Level 3: all four dots are filled and desc4 is emphasised.
				desc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				desc3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				desc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				desc1.setTextColor(getResources().getColor(R.color.player_text));
				desc2.setTextColor(getResources().getColor(R.color.player_text));
				desc3.setTextColor(getResources().getColor(R.color.player_text));
				desc4.setTextColor(getResources().getColor(R.color.player_subtitle));

				gd1.setColor(MainAppData.getInstance().getSecondaryAccentColor());
				gd2.setColor(MainAppData.getInstance().getSecondaryAccentColor());
				gd3.setColor(MainAppData.getInstance().getSecondaryAccentColor());
				gd4.setColor(MainAppData.getInstance().getSecondaryAccentColor());

			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	public void hideKeyboard() {
	}

	/**
	 * Returns null until onCreateView has run.
	 */
	public CheckBox getRecEnabled() {
		return m_recEnabled;
	}

	/**
	 * Status events are ignored by this fragment.
	 */
	@Override
	public void onPendingTaskStatus(int status, int event, int soundId) {
	}

}
