package com.zenrelix.callu;

import android.app.Activity;

/**
 * The main screen's billing session: attached when the screen first resumes, it connects
 * BillingManager, which reads the purchases and sets the premium flag from the answer.
 */
public class SessionHelper {
    private BillingManager billingManager;

    public void attach(Activity activity) {
        billingManager = new BillingManager();
        billingManager.init(activity);
    }

    public void release() {
        billingManager = null;
    }
}
