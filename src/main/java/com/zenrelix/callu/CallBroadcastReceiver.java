package com.zenrelix.callu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Receives the system's phone-state and outgoing-call broadcasts and hands each state change to
 * the one PhoneCallListener, which follows the call across broadcasts (each broadcast gets a new
 * receiver instance).
 */
public class CallBroadcastReceiver extends BroadcastReceiver {
    private static PhoneCallListener recorder;

    /** The listener that follows the calls, created on first use. */
    public static synchronized PhoneCallListener getRecorder(Context context) {
        if (recorder == null) {
            recorder = new PhoneCallListener(context.getApplicationContext());
        }
        return recorder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            // The dialled number arrives before the call goes off-hook; the listener keeps it.
            PhoneCallListener.phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.d("CallRecorder", "Outgoing call to " + PhoneCallListener.phoneNumber);
            return;
        }
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            return;
        }

        String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        int state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else {
            return;
        }
        getRecorder(context).onCallStateChanged(state, number, this);
    }
}
