/*
 * Shows the first wizard page with a link text view and two consent checkboxes, and tells the host
 * activity after every checkbox click whether both are checked.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

public class WizardPage1Fragment extends Fragment {
    WizardCallback wizardCallback = null;
    private AppCompatCheckBox tosCheckBox;
    private AppCompatCheckBox legalCheckBox;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement WizardCallback; otherwise the cast throws
        // ClassCastException on attach.
        wizardCallback = (WizardCallback)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_page1, null);

        TextView ppLink = rootView.findViewById(R.id.pp_link);
        if (ppLink != null) {
            // LinkMovementMethod makes links inside the text clickable.
            ppLink.setMovementMethod(LinkMovementMethod.getInstance());
            ppLink.setClickable(true);
        }

        tosCheckBox = rootView.findViewById(R.id.tos_checkbox);
        if (tosCheckBox != null) {
            // Both checkboxes share one listener, so a click on either re-evaluates both states.
            tosCheckBox.setOnClickListener(checkListener);
        }

        legalCheckBox = rootView.findViewById(R.id.legal_checkbox);
        if (legalCheckBox != null) {
            legalCheckBox.setOnClickListener(checkListener);
        }

        return rootView;
    }

    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportConsent();
        }
    };

    /**
     * Sends WizardResult(true, 0) only when both boxes are checked, otherwise WizardResult(false,
     * 0); the first two event arguments are always null. Unchecking one box after consent
     * therefore sends false again. Returns silently if either checkbox was not found.
     */
    private void reportConsent() {
        if (legalCheckBox == null || tosCheckBox == null) {
            return;
        }

        if (tosCheckBox.isChecked() && legalCheckBox.isChecked()) {
            if (wizardCallback != null) {
                wizardCallback.onWizardEvent(null, null, new WizardResult(true, 0));
            }
        } else {
            if (wizardCallback != null) {
                wizardCallback.onWizardEvent(null, null, new WizardResult(false, 0));
            }
        }
    }
}
