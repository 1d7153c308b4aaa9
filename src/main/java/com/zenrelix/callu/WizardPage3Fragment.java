/*
 * Shows a static wizard page from the wizard_page3_new layout and keeps the host as a
 * WizardCallback. Hosting it outside WizardActivity makes the cast throw.
 */
package com.zenrelix.callu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class WizardPage3Fragment extends Fragment {

	WizardCallback wizard;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.wizard_page3_new, 
				null);

		wizard = (WizardActivity) getActivity();
		return rootView;
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }

}
