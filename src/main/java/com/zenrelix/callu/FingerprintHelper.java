/*
 * Drives a single shared fingerprint prompt through the Reprint library and mirrors each result on
 * an optional icon. Callers call init with the icon, options and callback, then startListening,
 * and stopListening to cancel. Reprint's listener recolours the icon on success or failure and
 * reports to the callback. A success is reported after a delay, and a fatal error is reported with
 * whether any failed tries came before it. The fields set in init are shared by every listener
 * that startListening registers.
 */
package com.zenrelix.callu;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper {

    /**
     * Created on the first getInstance call and shared by all callers, so each init replaces the
     * icon, options and callback of any earlier caller.
     */
    private static FingerprintHelper instance;
    /**
     * How long the red error icon stays after a non-fatal failure before resetIconRunnable
     * restores the fingerprint icon.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;


    private ImageView mIcon;
    private Runnable resetIconRunnable;

    private Callback mCallback;
    /**
     * Delay before onFingerprintAuthenticated runs, which leaves the check mark visible; 0 posts
     * it with no delay.
     */
    private int successDelayMillis = 0;
    /**
     * Set by stopListening and cleared by startListening, so a fatal failure that arrives after a
     * cancel from this class is dropped silently.
     */
    private boolean mSelfCancelled;
    /**
     * When false, the next fatal failure is neither shown nor reported, and the flag then becomes
     * true so later fatal failures are.
     */
    private boolean errorCallback;
    /**
     * Non-fatal failures since the last success or reported fatal error; onFingerprintError only
     * sees whether it is above zero.
     */
    private int numOfTries;

    private FingerprintHelper() {

    }

    public static FingerprintHelper getInstance() {
        if (instance == null) {
            instance = new FingerprintHelper();
        }
        return instance;
    }

    public boolean isHardwareDetected() {
        return Reprint.isHardwarePresent();
    }


    public  boolean isFingerprintAuthAvailable() {
        return (Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered());
    }

    /**
     * Must run before startListening, because the listener reads these fields and posts
     * resetIconRunnable. It also resets the try count.
     */
    public void init(ImageView icon, boolean showError, int successDelayMs, Callback callback) {
        mIcon = icon;
        errorCallback = showError;
        successDelayMillis = successDelayMs;
        this.mCallback = callback;
        numOfTries = 0;
        resetIconRunnable = new Runnable() {
            @Override
            public void run() {

                if(mIcon != null) {
                    mIcon.setColorFilter(ContextCompat.getColor(CallRecorderApp.getInstance(), R.color.player_title), PorterDuff.Mode.SRC_IN);
                    mIcon.setImageResource(R.drawable.baseline_fingerprint_black_36);
                }
            }
        };

    }

    /**
     * Returns without any callback when there is no hardware or no enrolled fingerprint. The idle
     * icon is set after authenticate is called.
     */
    public void startListening() {
        if(!isFingerprintAuthAvailable()) {
            return;
        }
        mSelfCancelled = false;
        Reprint.authenticate(new AuthenticationListener() {
            @Override
            public void onSuccess(int moduleTag) {
                if(mIcon != null) {
                    // Drops a pending reset from an earlier failure so it cannot replace the check
                    // mark with the fingerprint icon.
                    mIcon.removeCallbacks(resetIconRunnable);
                    mIcon.setColorFilter(ContextCompat.getColor(CallRecorderApp.getInstance(), R.color.material_green_600), PorterDuff.Mode.SRC_IN);
                    mIcon.setImageResource(R.drawable.baseline_check_black_36);
                }

                // Handler() binds to the calling thread's Looper, so the callback runs on the
                // thread that delivered onSuccess.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mCallback != null) {
                            mCallback.onFingerprintAuthenticated();
                        }
                    }
                }, successDelayMillis);
                numOfTries = 0;

            }

            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                if(fatal) {
                    if (mSelfCancelled) {
                        return;
                    } else if(errorCallback) {
                        if(mIcon != null) {
                            mIcon.setColorFilter(ContextCompat.getColor(CallRecorderApp.getInstance(), R.color.material_red_600), PorterDuff.Mode.SRC_IN);
                            mIcon.setImageResource(R.drawable.baseline_priority_high_black_36);
                        }
                        if(mCallback != null) {
                            // For example, two wrong fingers followed by a lockout give numOfTries
                            // 2, so hasTries is true.
                            mCallback.onFingerprintError(errorMessage, numOfTries > 0);
                        }
                        numOfTries = 0;
                    } else {
                        // this fatal error is not reported; later ones will be
                        errorCallback = true;
                    }

                } else {
                    if(mIcon != null) {
                        mIcon.setColorFilter(ContextCompat.getColor(CallRecorderApp.getInstance(), R.color.material_red_600), PorterDuff.Mode.SRC_IN);
                        mIcon.setImageResource(R.drawable.baseline_priority_high_black_36);
                        // Each non-fatal failure shows red and posts another reset 1600 ms later.
                        mIcon.postDelayed(resetIconRunnable, ERROR_TIMEOUT_MILLIS);
                    }
                    numOfTries++;
                }
            }

        });

        if(mIcon != null) {
            mIcon.setColorFilter(ContextCompat.getColor(CallRecorderApp.getInstance(), R.color.player_title), PorterDuff.Mode.SRC_IN);
            mIcon.setImageResource(R.drawable.baseline_fingerprint_black_36);
        }
    }

    /**
     * The flag is set before cancelling so that any fatal failure reported from here on counts as
     * self-caused.
     */
    public void stopListening() {
        mSelfCancelled = true;
        Reprint.cancelAuthentication();
    }

    public interface Callback {

        void onFingerprintAuthenticated();

        void onFingerprintError(CharSequence errorMessage, boolean hasTries);
    }
}
