package com.zenrelix.callu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The lock screen started, with the calling screen finished behind it, when
 * PinLockManager.shouldShowLock says the lock is due. The PIN saved in PinFragment unlocks the
 * session and opens the recordings again; a wrong one is cleared and the lock stays. When
 * fingerprint unlock was chosen and a fingerprint is ready, a touch unlocks too. Back leaves the
 * app still locked.
 */
public class PinEntryDialog extends AppCompatActivity {
    EditText pinField;
    TextView messageView;
    ImageView fingerprintIcon;
    private boolean useFingerprint = false;

    FingerprintAuthHelper.FingerprintResultListener fingerprintListener = new FingerprintAuthHelper.FingerprintResultListener() {
        @Override
        public void onSuccess() {
            unlock();
        }

        @Override
        public void onError(CharSequence errorMessage, boolean resetError) {
            if (errorMessage != null) {
                messageView.setText(errorMessage);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_entry_dialog);

        findViewById(R.id.pinback).setBackgroundColor(MainAppData.getInstance().getPrimaryColor());
        messageView = (TextView) findViewById(R.id.pin_message);
        pinField = (EditText) findViewById(R.id.pin);
        pinField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPin();
                    return true;
                }
                return false;
            }
        });

        Button okButton = (Button) findViewById(R.id.ok_button);
        ThemeStyler.applyButtonTheme(okButton, this);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPin();
            }
        });

        fingerprintIcon = (ImageView) findViewById(R.id.fingerprint_icon);
        useFingerprint = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && MainAppData.getInstance().getLockWithFingerprint()
                && FingerprintAuthHelper.getInstance().isFingerprintReady();
        if (useFingerprint) {
            fingerprintIcon.setVisibility(View.VISIBLE);
            FingerprintAuthHelper.getInstance().setup(fingerprintIcon, true, 500, fingerprintListener);
        } else {
            fingerprintIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the typed text with the saved PIN. A mismatch, or no saved PIN at all, keeps the lock.
     */
    void checkPin() {
        String saved = PinLockManager.getSavedPin(getApplicationContext());
        String entered = pinField.getText().toString();
        if (saved != null && TextUtils.equals(saved, entered)) {
            unlock();
        } else {
            pinField.setText("");
            pinField.setError(getString(R.string.pin_wrong));
            messageView.setText(R.string.pin_wrong);
        }
    }

    /**
     * Marks the session unlocked from now, so the screens opened next don't lock again at once.
     */
    private void unlock() {
        PinLockManager.recordUnlockTime();
        PinLockManager.setSessionUnlocked(true);
        startActivity(new Intent(this, CallRecorder.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (useFingerprint) {
            FingerprintAuthHelper.getInstance().startAuthentication(this);
        }
    }

    @Override
    protected void onPause() {
        if (useFingerprint) {
            FingerprintAuthHelper.getInstance().stopAuthentication();
        }
        super.onPause();
    }
}
