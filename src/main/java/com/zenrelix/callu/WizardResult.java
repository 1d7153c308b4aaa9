package com.zenrelix.callu;

/**
 * What a wizard page reports to its host: whether the page's action button is enabled, and its
 * visibility (View.VISIBLE, View.GONE, ...).
 */
public class WizardResult {
    public final boolean enabled;
    public final int visibility;

    public WizardResult(boolean enabled, int visibility) {
        this.enabled = enabled;
        this.visibility = visibility;
    }
}
