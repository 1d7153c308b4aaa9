/*
 * Shows the second wizard page from its layout; it keeps no state and attaches no listeners.
 */
package com.zenrelix.callu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class WizardPage2Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, root layout params from wizard_page2 are not applied.
        View rootView = inflater.inflate(R.layout.wizard_page2, null);

        return rootView;
    }
}
