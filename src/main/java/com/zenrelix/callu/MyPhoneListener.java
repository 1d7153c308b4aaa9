/*
 * Turns telephony call-state changes into starts and stops of RecordService and sets the
 * after-call view. RINGING marks the call incoming and keeps the number. The first OFFHOOK of a
 * call starts shake detection and, if recording is enabled and the filter accepts the number,
 * starts the service. The first IDLE builds the after-call view from currentFileData, resets the
 * per-call flags, stops shake detection and stops the service. phoneNumber, rec_started and
 * currentFileData are static, so every instance shares them, and a shake during a call can also
 * start recording.
 */
package com.zenrelix.callu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calldorado.Calldorado;
import com.crashlytics.android.Crashlytics;

public class MyPhoneListener implements ShakeDetector.Listener {
    private Context m_context = null;
    private ShakeDetector shakeDetector = null;
    /**
     * Read from preferences at each OFFHOOK; while false, hearShake ignores shakes.
     */
    boolean shake_to_rec_enabled;
    SharedPreferences m_prefs;
    boolean shakedetected = false;

    private FilterResolver filterResolver = null;

    /**
     * Set on RINGING or OFFHOOK only when a number is given and cleared on IDLE, so an outgoing
     * call keeps null unless OFFHOOK supplies one.
     */
    public static String phoneNumber = null;
    /**
     * Guards startRecording and stopRecording so the service is started and stopped at most once
     * per call, even when OFFHOOK and a shake both ask.
     */
    static boolean rec_started = false;
    private static final String TAG = "CallRecorder";

    /**
     * Repeat IDLE events return early until the next RINGING or OFFHOOK clears this flag.
     */
    boolean idleCalled = false;
    /**
     * True only between RINGING and IDLE; it picks the inc or out call type.
     */
    boolean incomingCallType = false;

    /**
     * Set by the first OFFHOOK; a second OFFHOOK before IDLE returns early, and IDLE without it
     * takes the short path.
     */
    boolean inCall = false;

    /**
     * Created by startRecording, read on IDLE to build the after-call view, then set back to null.
     */
    public static RecFileData currentFileData;
    private long m_calltime = 0;
    private String finalPhone;
    private int finalType;
    int mcc = 0;

    public MyPhoneListener(Context context) {
        Log.e(TAG, "MyPhoneListener constructor");
        m_context = context;
        filterResolver = new FilterResolver(context);

        m_prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        mcc = context.getResources().getConfiguration().mcc;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    /**
     * Any Exception is only logged and any Error is logged and reported, so nothing thrown here
     * reaches the caller.
     */
    public void onCallStateChanged(int state, String incomingNumber) {
        try {
            Log.i(TAG, "MyPhoneListener::onCallStateChanged state:" + state + " incomingNumber:" + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "CALL_STATE_RINGING, incoming number:" + incomingNumber);
                    idleCalled = false;
                    incomingCallType = true;
                    if (incomingNumber != null) {
                        phoneNumber = incomingNumber;
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    idleCalled = false;
                    if (inCall) {
                        Log.e(TAG, "CALL_STATE_OFFHOOK, ALREADY CALLED");
                        return;
                    }
                    inCall = true;

                    if (incomingNumber != null) {
                        phoneNumber = incomingNumber;
                    }

                    Boolean is_rec_enabled = MainAppData.getInstance().isRecordingEnabled();

                    // Shake detection starts before the enabled and filter checks, so a shake can
                    // still start recording on a call those checks rejected.
                    setupshakedetection();

                    m_calltime = System.currentTimeMillis();
                    if (!is_rec_enabled) {
                        return;
                    }

                    String number = getphone();
                    if (!checkfilter(number)) {
                        return;
                    }

                    startRecording();

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG, "CALL_STATE_IDLE, stoping recording");

                    if (idleCalled) {
                        Log.e(TAG, "CALL_STATE_IDLE, ALREADY CALLED");
                        return;
                    }
                    // Set first so a repeated IDLE for the same call returns at once.
                    idleCalled = true;

                    incomingCallType = false;
                    phoneNumber = null;

                    try {
                        // A failure setting the colors is only printed, so the after-call view
                        // below is still set.
                        Calldorado.setCalldoradoAftercallColors(m_context, m_context.getResources().getColor(R.color.white), m_context.getResources().getColor(R.color.after_call_green), m_context.getResources().getColor(R.color.after_call_green));
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An IDLE with no OFFHOOK since the last one, such as a ringing call that
                    // never connected, shows the view with no file data and true as third
                    // argument.
                    if (!inCall) {
                        Log.d(TAG, "CALL_STATE_IDLE, NOT IN CALL");
                        currentFileData = null;
                        Calldorado.setAftercallCustomView(new AfterCallCustomView(m_context, null, true));
                        return;
                    }
                    if (currentFileData != null) {
                        // The recording's data is passed through FileUtil.getFileData, and the
                        // result is what the view receives.
                        currentFileData = FileUtil.getFileData(currentFileData);

                        Calldorado.setAftercallCustomView(new AfterCallCustomView(m_context, currentFileData, false));
                    } else {
                        // Without file data, the third argument is false when recording is
                        // disabled and true otherwise.
                        if (MainAppData.getInstance().isRecordingEnabled() == false) {
                            Calldorado.setAftercallCustomView(new AfterCallCustomView(m_context, null, false));
                        } else {
                            Calldorado.setAftercallCustomView(new AfterCallCustomView(m_context, null, true));
                        }
                    }

                    currentFileData = null;
                    inCall = false;

                    currentFileData = null;

                    inCall = false;

                    // Dropping the detector ends shake callbacks after the call; hearShake also
                    // rejects shakes once inCall is false.
                    if (shakeDetector != null) {
                        shakeDetector.stop();
                        shakeDetector = null;
                    }

                    shakedetected = false;

                    stopRecording();

                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } catch (Error err) {
            Log.e(TAG, "", err);
            Crashlytics.logException(err);
        }
    }

    private void setupshakedetection() {
        try {
            shake_to_rec_enabled = m_prefs.getBoolean("PREF_SHAKE_TO_RECORD", false);
            if (shake_to_rec_enabled == true) {
                Log.w(TAG, "Shake to Record Enabled, starting detection!!!");
                shakeDetector = new ShakeDetector(this);
                SensorManager sensorMgr = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);
                shakeDetector.start(sensorMgr);
            } else
                Log.w(TAG, "Shake to Record Disabled, detection not active!!!");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private boolean checkfilter(String incoming_phone) {
        boolean res = filterResolver.FilterShouldRecord(incoming_phone);
        if (!res) {
            Log.w(TAG, "RecordService::onStartCommand RESOLVER SAD FALSE, not recording");
            return false;
        } else {
            Log.w(TAG, "RecordService::onStartCommand RESOLVER SAD TRUE, starting recording");
            return true;
        }
    }

    public void stopRecording() {
        if (rec_started) {
            // The flag is cleared before stopService so the next call's startRecording is not
            // skipped.
            rec_started = false;
            Intent intent = new Intent(m_context, RecordService.class);
            m_context.stopService(intent);
        }
    }

    public void startRecording() {
        if (rec_started) {
            Log.i(TAG, "Recording Already started, skipping...");
            return;
        }

        rec_started = true;

        // Each started recording gets a new RecFileData whose type and phone match the intent
        // extras.
        currentFileData = new RecFileData();

        try {
            Intent intent = new Intent(m_context, RecordService.class);

            // For example, after RINGING incomingCallType is true and the extras carry calltype
            // inc; for a call with no RINGING they carry out.
            if (!incomingCallType) {
                intent.putExtra("phonenumber", phoneNumber);
                intent.putExtra("calltype", "out");
                currentFileData.type = "out";
                currentFileData.Phone = phoneNumber;
                Log.d(TAG, "call type:out, usind dialed phone from buffer:" + phoneNumber);

            } else if (incomingCallType) {
                intent.putExtra("phonenumber", phoneNumber);
                intent.putExtra("calltype", "inc");
                currentFileData.type = "inc";
                currentFileData.Phone = phoneNumber;
                Log.d(TAG, "call type:inc, usind incoming phone from buffer:" + phoneNumber);
            }

            // Below API 26 a plain startService is used and a null ComponentName is logged; from
            // API 26 the service is started as a foreground service, which must then call
            // startForeground promptly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                ComponentName cn = m_context.startService(intent);
                if (cn == null) {
                    Log.e(TAG, "startService for RecordService returned null ComponentName");
                } else {
                    Log.i(TAG, "startService returned " + cn.flattenToString());
                }
            } else {
                ContextCompat.startForegroundService(m_context, intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private String getphone() {
        return phoneNumber;
    }

    /**
     * Ignored outside a call or with the preference off; the first shake calls startRecording,
     * which itself skips when already recording, and shakedetected is set even if that throws.
     */
    @Override
    public void hearShake() {
        Log.i(TAG, "Shake detected!!!");
        if (!inCall) {
            Log.e(TAG, "hearShake received while not in call!");
            return;
        }

        if (!shake_to_rec_enabled) {
            Log.e(TAG, "hearShake received but shake disabled!");
            return;
        }

        try {
            if (!shakedetected) {
                Log.i(TAG, "Shake detected starting service!");
                startRecording();
            } else {
                Log.i(TAG, "Shake detected but already recording!");
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        shakedetected = true;
    }

    @Override
    public void faceDown() {

    }
}
