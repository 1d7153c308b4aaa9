package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google sign-in (no Google sign-in here): "not signed in" until a sign-in result
 * carrying an account (extra "googleSignInAccount", the e-mail) comes back, which only a test does.
 */
public final class GoogleSignIn {
    static volatile GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("googleSignInAccount");
        if (email == null) {
            return Tasks.forException(new Exception("12501: sign-in cancelled"));
        }
        lastAccount = new GoogleSignInAccount(email);
        return Tasks.forResult(lastAccount);
    }
}
