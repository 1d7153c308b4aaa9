package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Dropbox SDK's sign-in activity (dropbox.com can't be reached here). It never
 * signs in by itself; {@link #result} holds the outcome of a sign-in, as in the SDK.
 */
public class AuthActivity extends Activity {
    public static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String EXTRA_ACCESS_SECRET = "ACCESS_SECRET";
    public static final String EXTRA_UID = "UID";

    public static Intent result = null;
}
