/*
 * Drives a fingerprint prompt through Reprint and shows its progress on an ImageView. setup must
 * be called before startAuthentication, since it supplies the view, listener, success delay and
 * the runnable that restores the idle icon. One shared instance holds this state, so a later setup
 * replaces the previous caller's view and listener. Failures tint the icon red; success turns it
 * green and notifies the listener after delayMs.
 */
package com.zenrelix.callu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthHelper {

    public interface FingerprintResultListener {
        void onSuccess();
        void onError(CharSequence errorMessage, boolean resetError);
    }

    private static FingerprintAuthHelper instance = null;

    private int delayMs = 0;
    /**
     * Counts unflagged failures since setup, the last reported error or the last success; onError
     * receives true as resetError when this is above zero.
     */
    private int failedAttempts;
    private boolean stopped;
    /**
     * When false, the first flagged failure is swallowed and this flag is set, so only later ones
     * reach the listener.
     */
    private boolean firstAttempt;

    private ImageView imageView;
    private FingerprintResultListener callback;
    private Runnable resetRunnable;

    private FingerprintAuthHelper() {
    }

    public static FingerprintAuthHelper getInstance() {
        if (instance == null) {
            instance = new FingerprintAuthHelper();
        }
        return instance;
    }

    public void setup(ImageView imageView, boolean firstAttempt, int delayMs, FingerprintResultListener callback) {
        this.imageView = imageView;
        this.firstAttempt = firstAttempt;
        this.delayMs = delayMs;
        this.callback = callback;
        failedAttempts = 0;
        // Restores the idle fingerprint icon; it is posted 1600 ms after a failure and removed on
        // success so it can't overwrite the check mark.
        resetRunnable = new Runnable() {
            @Override
            public void run() {
                if (FingerprintAuthHelper.this.imageView != null) {
                    int accent = ContextCompat.getColor(CallRecorderApp.getAppContext(), R.color.player_title);
                    FingerprintAuthHelper.this.imageView.setColorFilter(accent, PorterDuff.Mode.SRC_IN);
                    FingerprintAuthHelper.this.imageView.setImageResource(R.drawable.baseline_fingerprint_black_36);
                }
            }
        };
    }

    public boolean isFingerprintReady() {
        // Ready needs both checks on Reprint to pass. isHardwareSupported uses only the first.
        return Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered();
    }

    public boolean isHardwareSupported() {
        return Reprint.isHardwarePresent();
    }


    public void startAuthentication(final Context context) {
        if (!isFingerprintReady()) {
            return;
        }
        stopped = false;

        Reprint.authenticate(new AuthenticationListener() {
            @Override
            public void onFailure(AuthenticationFailureReason authResult, boolean success, CharSequence errorMessage, int errorCode, int helpCode) {
                // Unflagged failures are shown briefly and counted. Flagged ones are reported only
                // if stopAuthentication has not been called since the start.
                if (!success) {
                    if (imageView != null) {
                        int color = ContextCompat.getColor(context, R.color.material_red_600);
                        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        imageView.setImageResource(R.drawable.baseline_priority_high_black_36);
                        imageView.postDelayed(resetRunnable, 1600);
                    }
                    failedAttempts++;
                } else if (!stopped) {
                    if (firstAttempt) {
                        if (imageView != null) {
                            int color = ContextCompat.getColor(context, R.color.material_red_600);
                            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                            // Unlike the unflagged case, no reset is posted, so the error icon
                            // stays.
                            imageView.setImageResource(R.drawable.baseline_priority_high_black_36);
                        }
                        if (callback != null) {
                            callback.onError(errorMessage, failedAttempts > 0);
                        }
                        failedAttempts = 0;
                    } else {
                        firstAttempt = true;
                    }
                }
            }

            @Override
            public void onSuccess(int helpCode) {
                if (imageView != null) {
                    imageView.removeCallbacks(resetRunnable);
                    int color = ContextCompat.getColor(context, R.color.material_green_600);
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    imageView.setImageResource(R.drawable.baseline_check_black_36);
                }

                // Handler() binds to the calling thread's looper, so the listener's onSuccess runs
                // there after delayMs; with 0 it is still posted, not called inline.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }, delayMs);
                failedAttempts = 0;
            }
        });
        // Set after authenticate is called, so the idle icon shows while waiting for a finger.
        if (imageView != null) {
            int accent = ContextCompat.getColor(context, R.color.player_title);
            imageView.setColorFilter(accent, PorterDuff.Mode.SRC_IN);
            imageView.setImageResource(R.drawable.baseline_fingerprint_black_36);
        }
    }

    public void stopAuthentication() {
        // Set before cancelling, so any flagged failure that arrives afterwards is not reported as
        // an error.
        stopped = true;
        Reprint.cancelAuthentication();
    }
}
