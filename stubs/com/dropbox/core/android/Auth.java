package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the Dropbox SDK's Auth: starts no sign-in (no Dropbox server here), so it stays "not signed in". */
public class Auth {

    public static void startOAuth2Authentication(Context context, String appKey) {
        AuthActivity.result = null;
    }

    /** The OAuth2 token of the last sign-in, or null when there was none. */
    public static String getOAuth2Token() {
        Intent data = AuthActivity.result;
        if (data == null) {
            return null;
        }
        String token = data.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN);
        String secret = data.getStringExtra(AuthActivity.EXTRA_ACCESS_SECRET);
        if ("oauth2:".equals(token) && secret != null && secret.length() > 0) {
            return secret;
        }
        return null;
    }
}
