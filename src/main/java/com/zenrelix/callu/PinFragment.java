/*
 * Screen for switching the PIN lock on or off, entering and confirming a four-digit PIN, and on
 * supported devices enabling fingerprint unlock. onCreateView inflates the layout and reads the
 * stored lock state into the checkboxes before wiring their listeners. OK validates and stores the
 * PIN through PinLockManager, or turns the lock off. Cancel and a successful save both leave
 * through exitPinSetup. The host activity must be both a CallRecorder and a PinHost.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;


public class PinFragment extends Fragment implements FragmentCallback, PositionListener {
    View rootView;
    EditText pinField;
    EditText confirmPinField;
    CheckBox pinEnableCheck;
    CheckBox fingerprintEnableCheck;
    Button cancelButton;
    Button okButton;
    private Handler handler = new WeakMessageHandler(this);

    /**
     * Runs 100 ms after being posted and rechecks the activity, since the fragment may have been
     * detached in between.
     */
    final Runnable showKeyboardTask = new Runnable() {
        public void run() {
            Activity a = PinFragment.this.getActivity();
            if (a != null) {
                InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(pinField, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };
    /**
     * Cancel leaves without saving. OK with the PIN box checked validates and saves, staying on
     * screen if the input is rejected; with it unchecked, OK turns the lock off and leaves.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.cancel_button: {
                    exitPinSetup();
                }
                break;
                case R.id.ok_button: {
                    if (pinEnableCheck.isChecked()) {
                        savePin();
                    } else {
                        PinLockManager.setPinEnabled(getActivity().getApplicationContext(), false);
                        exitPinSetup();
                    }
                }
                break;

            }
        }
    };
    /**
     * Consumes the Done action on the confirm field by returning true, so the keyboard's default
     * handling doesn't run; it doesn't save anything.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean retVal = false;

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Activity activity = getActivity();

                return true;
            }

            return retVal;
        }
    };

    /**
     * Hides this fragment first, then tells the host the PIN flow is over; a host that isn't both
     * CallRecorder and PinHost throws ClassCastException here.
     */
    private void exitPinSetup() {
        ((CallRecorder) getActivity()).showFragment(null);
        ((PinHost) getActivity()).onPinFlowDone();

    }

    public interface PinHost {
        void onPinFlowDone();
    }

    /**
     * Enabling focuses the PIN field and shows the keyboard after a short delay; disabling wipes
     * both fields. The fingerprint box is ticked only when enabling with a ready fingerprint, and
     * its listener stores that choice.
     */
    private void setInputEnabled(boolean enabled) {
        if (enabled) {
            pinField.setFocusableInTouchMode(true);
            pinField.requestFocus();
            handler.postDelayed(showKeyboardTask, 100);
        } else {
            pinField.setText("");
            confirmPinField.setText("");
        }
        if (fingerprintEnableCheck != null) {
            if (enabled && FingerprintAuthHelper.getInstance().isFingerprintReady()) {
                fingerprintEnableCheck.setChecked(true);
            } else {

                fingerprintEnableCheck.setChecked(false);
            }
            fingerprintEnableCheck.setEnabled(enabled);

        }

        pinField.setEnabled(enabled);
        confirmPinField.setEnabled(enabled);
    }

    /**
     * Any view missing from the layout is caught and reported, leaving the theme partly applied.
     */
    private void applyTheme() {
        try {
            RelativeLayout m_ll = rootView.findViewById(R.id.pinback);
            m_ll.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());
            ThemeStyler.applyCheckBoxTheme(pinEnableCheck);
            if (fingerprintEnableCheck != null) ThemeStyler.applyCheckBoxTheme(fingerprintEnableCheck);
            ThemeStyler.applyButtonTheme(cancelButton, getActivity());
            ThemeStyler.applyButtonTheme(okButton, getActivity());
            pinField.setBackgroundColor(MainAppData.getInstance().getSecondaryAccentLightColor());
            confirmPinField.setBackgroundColor(MainAppData.getInstance().getSecondaryAccentLightColor());

            ImageView backIv = rootView.findViewById(R.id.ivback);
            backIv.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            ImageView labelIcon = rootView.findViewById(R.id.ivicon);
            labelIcon.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            TextView tvtitle = rootView.findViewById(R.id.tvtitle);

            tvtitle.setTextColor(MainAppData.getInstance().getSecondaryColor());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Explains why fingerprint unlock can't be enabled; tapping OK or cancelling just closes the
     * dialog.
     */
    private void showFingerprintInfo() {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.fingerprint_info_dialog);
        dialog.setCancelable(true);

        Button okButton = dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean accept(Fragment f) {
        // Tells the host which fragments this one stands for: only PinFragment instances.
        if (f instanceof PinFragment) return true;
        else return false;
    }

    @Override
    public void onPositionChanged(int newTop, int newCenterY, int newBottom) {

    }

    /**
     * The PIN must be exactly four characters, because the length checks are >= 4 and <= 4. For
     * example "123" sets the PIN warning, and "1234" against "1243" sets the mismatch warning and
     * clears the confirm field. Only a stored PIN returns true.
     */
    public boolean savePin() {
        if (pinField != null && confirmPinField != null) {
            Context appContext = CallRecorderApp.getAppContext();
            String pin = pinField.getText().toString();
            String confirmPin = confirmPinField.getText().toString();
            if (!TextUtils.isEmpty(pin) && pin.length() >= 4 && pin.length() <= 4) {
                if (!TextUtils.isEmpty(confirmPin)) {
                    if (TextUtils.equals(pin, confirmPin)) {
                        // Stored before leaving, so the host sees the new PIN when it is notified.
                        PinLockManager.savePin(appContext, true, pin);
                        exitPinSetup();
                        Activity activity = getActivity();
                        KeyboardUtils.hideKeyboard(activity.getApplicationContext(), confirmPinField);
                        return true;
                    } else {
                        confirmPinField.setError(appContext.getString(R.string.pin_match_warning));
                        confirmPinField.setText("");
                        confirmPinField.requestFocus();
                    }
                } else {
                    confirmPinField.setError(appContext.getString(R.string.pin_confirmation_warning));
                    confirmPinField.setText("");
                    confirmPinField.requestFocus();
                }
            } else {

                pinField.setError(appContext.getString(R.string.pin_warning));
                pinField.requestFocus();

            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.enter_pin_layout, container, false);
        LinearLayout titleLayout = rootView.findViewById(R.id.ll_title);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CallRecorder) getActivity()).showFragment(null);
            }
        });

        cancelButton = rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(buttonClickListener);
        okButton = rootView.findViewById(R.id.ok_button);
        okButton.setOnClickListener(buttonClickListener);
        pinField = rootView.findViewById(R.id.pin);
        confirmPinField = rootView.findViewById(R.id.pin_confirmation);
        confirmPinField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPinField.setOnEditorActionListener(editorActionListener);
        // Stored lock state that seeds the initial checkbox and field states.
        boolean pinSet = PinLockManager.isPinLocked(getActivity().getApplicationContext());

        LinearLayout fingerprintHolder = (LinearLayout) rootView.findViewById(R.id.fingerprint_holder);
        // Fingerprint controls exist only on API 23 and above with supported hardware; otherwise
        // fingerprintEnableCheck stays null, which is why later code checks it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hardwareSupported = FingerprintAuthHelper.getInstance().isHardwareSupported();
            if (hardwareSupported) {
                fingerprintHolder.setVisibility(View.VISIBLE);
                fingerprintEnableCheck = rootView.findViewById(R.id.fingerprint_enable_check);
                // Ticking without a ready fingerprint shows the info dialog and unticks the box,
                // which re-enters this listener with false and stores false.
                fingerprintEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            boolean fingerprintAvailable = FingerprintAuthHelper.getInstance().isFingerprintReady();
                            if (fingerprintAvailable) {
                                MainAppData.getInstance().setLockWithFingerprint(true);
                            } else {
                                showFingerprintInfo();
                                fingerprintEnableCheck.setChecked(false);
                            }
                        } else {
                            MainAppData.getInstance().setLockWithFingerprint(false);
                        }
                    }
                });
                // The listener is already attached, so this call runs it. A stored fingerprint
                // choice on a device whose fingerprint isn't ready therefore shows the info dialog
                // and is reset to false.
                fingerprintEnableCheck.setChecked(pinSet && MainAppData.getInstance().getLockWithFingerprint());
            } else {
                fingerprintHolder.setVisibility(View.GONE);
            }
        } else {
            fingerprintHolder.setVisibility(View.GONE);
        }

        pinEnableCheck = rootView.findViewById(R.id.pin_enable_check);
        // Set before the listener is attached, so the stored fingerprint setting is kept.
        pinEnableCheck.setChecked(pinSet);
        // Unticking clears the stored PIN at once, before OK is pressed; ticking only enables the
        // inputs.
        pinEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setInputEnabled(isChecked);
                if (!isChecked) {
                    PinLockManager.savePin(getContext(), false, "");
                }
            }
        });
        // The initial state was set without the listener, so apply the matching enabled states here.
        pinField.setEnabled(pinSet);
        confirmPinField.setEnabled(pinSet);
        // Null when the fingerprint controls were hidden above.
        if (fingerprintEnableCheck != null) fingerprintEnableCheck.setEnabled(pinSet);

        applyTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing focus and hiding the keyboard on each resume keeps the keyboard closed when
        // returning to this screen.
        if (pinField != null) {
            pinField.clearFocus();
            Activity activity = getActivity();
            KeyboardUtils.hideKeyboard(activity, pinField);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
