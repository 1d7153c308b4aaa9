package com.zenrelix.callu;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity that hosts the wizard pages.
 */
public interface WizardCallback {
    /**
     * A page reports its state; page and action may be null, result sets the page's action button.
     */
    void onWizardEvent(Fragment page, String action, WizardResult result);
}
