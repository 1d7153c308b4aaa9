/*
 * Wizard page that shows whether the overlay permission (API 23 and later) and the
 * ShortcutKeyService check pass, reports the result to the host through onWizardEvent, and lets
 * the user pick the recording mode with a checkbox. onCreateView binds the views and attaches
 * checkChangeListener. onResume reruns every check, so returning from system settings refreshes
 * the page. Within this page, the checkbox listener is the one place that writes
 * MainAppData.setRecording.
 */
package com.zenrelix.callu;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class WizardPage4Fragment extends Fragment {

	/**
	 * Host activity cast in onCreateView. The fragment must sit in a WizardActivity, or the cast
	 * throws.
	 */
	WizardCallback wizard;
	TextView description2;
	TextView description3;
	ImageView icon2;
	ImageView icon3;
	TextView subtitle;
	TextView manualLabel;
	TextView autoLabel;

	CheckBox recordCheck;

	/**
	 * Reset to true at each onResume and cleared by any failing check.
	 */
	boolean allFeaturesEnabled = true;
	/**
	 * Whether the user's checkbox choice should survive the next resume; it stays false until all
	 * checks pass.
	 */
	boolean keepRecordChoice = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.wizard_page4,
				null);

		TextView description1 = (TextView)rootView.findViewById(R.id.desc1);
		description2 = (TextView)rootView.findViewById(R.id.desc2);
		description3 = (TextView)rootView.findViewById(R.id.desc3);
		manualLabel = (TextView)rootView.findViewById(R.id.rec_type_manual);
		autoLabel = (TextView)rootView.findViewById(R.id.rec_type_auto);
		recordCheck = (CheckBox)rootView.findViewById(R.id.rec_type_check);

		subtitle = (TextView)rootView.findViewById(R.id.subtitle);
		ImageView icon1 = (ImageView)rootView.findViewById(R.id.icon1);
		icon2 = (ImageView)rootView.findViewById(R.id.icon2);
		icon3 = (ImageView)rootView.findViewById(R.id.icon3);

		wizard = (WizardActivity) getActivity();

		// The listener field is initialised at construction, so it exists before this line
		// attaches it.
		recordCheck.setOnCheckedChangeListener(checkChangeListener);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();


		// Below API 23 the overlay check is skipped, leaves description2 as laid out, and counts
		// as passed.
		allFeaturesEnabled = true;
		if (Build.VERSION.SDK_INT >= 23) {
			if (Settings.canDrawOverlays(getActivity())) {
				description2.setTextColor(getResources().getColor(R.color.wizard_green));
				description2.setText(getResources().getText(R.string.enabled));
				icon2.setImageResource(R.drawable.tick_3);

			} else {
				description2.setTextColor(getResources().getColor(R.color.wizard_red3));
				description2.setText(getResources().getText(R.string.disabled));
				icon2.setImageResource(R.drawable.tick_2);
				allFeaturesEnabled = false;
			}
		}


		// Same pattern for the shortcut service: green enabled text and the tick_3 icon when on,
		// red disabled text and tick_2 otherwise.
		if (HotKeyUtils.isServiceEnabled(getActivity(), ShortcutKeyService.class)) {
			description3.setTextColor(getResources().getColor(R.color.wizard_green));
			description3.setText(getResources().getText(R.string.enabled));
			icon3.setImageResource(R.drawable.tick_3);

		} else {
			description3.setTextColor(getResources().getColor(R.color.wizard_red3));
			description3.setText(getResources().getText(R.string.disabled));
			icon3.setImageResource(R.drawable.tick_2);
			allFeaturesEnabled = false;
		}

		// Each branch sends its own WizardResult to the host on every resume.
		if (allFeaturesEnabled) {
			subtitle.setText(getResources().getText(R.string.all_features));
			wizard.onWizardEvent(null, null, new  WizardResult(false, 8));

			// The box is forced checked only when it becomes enabled, so a later resume keeps
			// the user's choice.
			if (!keepRecordChoice) {
				recordCheck.setChecked(true);
			}
			keepRecordChoice = true;
			recordCheck.setEnabled(true);

			// If the user had unchecked the box, the labels keep the colours the listener set at
			// that toggle.
			if (recordCheck.isChecked()) {
				manualLabel.setTextColor(getResources().getColor(R.color.text_color_full_light_gray));
				autoLabel.setTextColor(getResources().getColor(R.color.text_color_gray));
			}
		} else {
			subtitle.setText(getResources().getText(R.string.some_features));
			wizard.onWizardEvent(null, null, new  WizardResult(true, 0));

			// With a check failing, the box is forced checked and locked. setChecked fires the
			// listener only when the state changes, and the listener then stores recording as on.
			// The labels are set directly because the listener may not fire.
			recordCheck.setChecked(true);
			keepRecordChoice = false;
			recordCheck.setEnabled(false);

			manualLabel.setTextColor(getResources().getColor(R.color.text_color_full_light_gray));
			autoLabel.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}


	/**
	 * Swaps the manual and auto label colours and stores the mode in MainAppData. It runs for user
	 * taps, and also for the setChecked calls in onResume when they change the state.
	 */
	CompoundButton.OnCheckedChangeListener  checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked)
			{
				manualLabel.setTextColor(getResources().getColor(R.color.text_color_full_light_gray));
				autoLabel.setTextColor(getResources().getColor(R.color.text_color_gray));

				MainAppData.getInstance().setRecording(true);

			} else{
				manualLabel.setTextColor(getResources().getColor(R.color.text_color_gray));
				autoLabel.setTextColor(getResources().getColor(R.color.text_color_full_light_gray));

				MainAppData.getInstance().setRecording(false);
			}

		}
	};

}
