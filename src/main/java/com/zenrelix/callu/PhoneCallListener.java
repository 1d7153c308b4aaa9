/*
 * Turns telephony call-state changes into recording start and stop. RINGING marks the call
 * incoming and keeps its number. The first OFFHOOK marks the call active, starts shake detection
 * and either starts RecordService (when recording is enabled and RecordingResolver accepts the
 * number) or shows the record widget. The first IDLE picks the after-call view and tears
 * everything down. isRecording, inCall, phoneNumber and currentRecord are static, so every
 * instance sees the same call and recording state.
 */
package com.zenrelix.callu;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calldorado.Calldorado;

public class PhoneCallListener implements MotionGestureDetector.GestureListener
{
	/**
	 * Guards against starting or stopping RecordService twice; set by startRecording, cleared by
	 * stopRecording.
	 */
	static boolean isRecording = false;
	public static FileInfo currentRecord = null;
	private MotionGestureDetector shakeDetector = null;
	boolean shakeEnabled;
	boolean shakeTriggered = false;
	private RecordingResolver recordingResolver = null;
	
	public static boolean inCall = false;
	public static String phoneNumber = null;
	SharedPreferences prefs;
	/**
	 * Set by the first IDLE and cleared by RINGING or OFFHOOK, so repeated IDLE broadcasts for one
	 * call are handled once.
	 */
	boolean callEnded = false;
	boolean incomingCall = false;
	private Context context;
	
	public PhoneCallListener(Context context) {
		Log.e("CallRecorder", "MyPhoneListener constructor");
		this.context = context;
		recordingResolver = new RecordingResolver(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);


		Configuration config = context.getResources().getConfiguration();
		int mcc  = config.mcc;

	}

	private boolean shouldRecord(String phone)
	{
		boolean shouldRecord = recordingResolver.resolve(phone);
		if (!shouldRecord)
		{
			Log.w("CallRecorder", "RecordService::onStartCommand RESOLVER SAD FALSE, not recording");
			return false;
		} else
		{
			Log.w("CallRecorder", "RecordService::onStartCommand RESOLVER SAD TRUE, starting recording");
		}
		
		return true;
	}
	
	private String getPhoneNumber()
	{		
		return phoneNumber;
	}
	
	private void dismissWidget()
	{
		try {
			RecordWidget.getInstance().hide();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void startShakeDetection()
	{
		try {			
			// The preference is reread for each call; the sensitivity defaults to 10 when unset.
			shakeEnabled = prefs.getBoolean("PREF_SHAKE_TO_RECORD", false);
			if (shakeEnabled) {
				Log.w("CallRecorder", "Shake to Record Enabled, starting detection!!!");
				shakeDetector = new MotionGestureDetector(this);
				shakeDetector.setThreshold(prefs.getInt("PREF_SHAKE_SENSITIVITY", 10));
				SensorManager sensorManager = (SensorManager)context
						.getSystemService( Context.SENSOR_SERVICE );
				shakeDetector.start( sensorManager );
			} else
			{
				Log.w("CallRecorder", "Shake to Record Disabled, detection not active!!!");				
			}
		} catch (Exception e)
		{
			Log.e("CallRecorder", "", e);
		}
	}
	
	private void showWidget(CallBroadcastReceiver receiver)
	{
		if (MainAppData.getInstance().isRecordingWidgetEnabled())
		{
			Log.w("CallRecorder", "Showing Widget!");
			// goAsync keeps the broadcast pending after onReceive returns; the PendingResult is
			// handed to the widget.
			final BroadcastReceiver.PendingResult pendingResult = receiver.goAsync();
			RecordWidget.getInstance().show(context, pendingResult);
		}
	}
	
	@Override
	public void onShake()
	{
		Log.i("CallRecorder", "Shake detected!!!");
		// Shakes outside a call or with the preference off are ignored.
		if (!inCall)
		{
			Log.e("CallRecorder", "hearShake received while not in call!");
			return;
		}
		
		if (!shakeEnabled)
		{
			Log.e("CallRecorder", "hearShake received but shake disabled!");
			return;
		}
		try {
			if (!shakeTriggered)
			{					
				Log.i("CallRecorder", "Shake detected starting service!");
				startRecording();	
			} else
			{
				Log.i("CallRecorder", "Shake detected but already recording!");				
			}
		} catch (Exception e)
		{
			Log.e("CallRecorder", "", e);
		}
		// Set even if startRecording threw, so later shakes in the same call do nothing; cleared
		// at IDLE.
		shakeTriggered = true;
	}
	
	@Override
	public void onFlip()
	{
	}

	public void onCallStateChanged(int state, String incomingNumber, CallBroadcastReceiver receiver)
	{
		try {
			Log.i("CallRecorder", "MyPhoneListener::onCallStateChanged state:" + state + " incomingNumber:" + incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Log.d("CallRecorder", "CALL_STATE_RINGING, incoming number:" + incomingNumber);
				callEnded = false;
				incomingCall = true;
				if (incomingNumber != null)
				{
					phoneNumber = incomingNumber;

				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				callEnded = false;
				// Only the first OFFHOOK of a call acts; inCall stays true until IDLE.
				if (!inCall)
				{
					inCall = true;
					// A null number here keeps any number stored earlier, such as the one saved at
					// RINGING.
					if (incomingNumber != null) {
						phoneNumber = incomingNumber;
					}
					
					boolean recordingEnabled = MainAppData.getInstance().isRecordingEnabled();
					
					startShakeDetection();
					long now = System.currentTimeMillis();
					if (recordingEnabled && shouldRecord(getPhoneNumber())) {
						startRecording();
					} else
					{
						showWidget(receiver);
					}
				} else
				{
					Log.e("CallRecorder", "CALL_STATE_OFFHOOK, ALREADY CALLED");
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d("CallRecorder", "CALL_STATE_IDLE, stoping recording");
				if (!callEnded)
				{
					callEnded = true;
					incomingCall = false;
					phoneNumber = null;
					try
					{
						Calldorado.setCalldoradoAftercallColors(context, context.getResources().getColor(R.color.white),
								context.getResources().getColor(R.color.after_call_green),
								context.getResources().getColor(R.color.after_call_green));
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// Without an OFFHOOK, no recording, shake detector or widget was started, so
					// only the after-call view is set.
					if (!inCall)
					{
						Log.d("CallRecorder", "CALL_STATE_IDLE, NOT IN CALL");
						currentRecord = null;
						Calldorado.setAftercallCustomView(context, new AfterCallView(context, null, true));
					} else
					{
						if (currentRecord != null)
						{
							// startRecording filled in only the direction and number; the record
							// passes through FileOperations.refreshRecordingInfo before the
							// after-call view gets it.
							currentRecord = FileOperations.refreshRecordingInfo(currentRecord);
							Calldorado.setAftercallCustomView(context, new AfterCallView(context, currentRecord, false));
						} else
						{
							// With no record, the view's third argument is true when recording is
							// enabled and false when it is off; the not-in-call case always passes
							// true.
							if (!MainAppData.getInstance().isRecordingEnabled())
							{
								Calldorado.setAftercallCustomView(context, new AfterCallView(context, null, false));
							} else
							{
								Calldorado.setAftercallCustomView(context, new AfterCallView(context, null, true));
							}
						}
						currentRecord = null;
						inCall = false;
						currentRecord = null;
						inCall = false;
						if (shakeDetector != null) {
							shakeDetector.stop();
							shakeDetector = null;
						}
						shakeTriggered = false;
						dismissWidget();
						// isRecording is checked inside, so calls that never recorded skip
						// stopService.
						stopRecording();
					}
				} else
				{
					Log.e("CallRecorder", "CALL_STATE_IDLE, ALREADY CALLED");
				}
				break;
			}
		} catch (Exception e)
		{
			Log.e("CallRecorder", "", e);
		} catch (Error e)
		{
			Log.e("CallRecorder", "", e);
			ErrorReporter.recordError(e);
		}
	}

	public void startRecording() {
		if (isRecording)
		{
			Log.i("CallRecorder","Recording Already started, skipping...");
			return;
		}
		isRecording = true;
		
		// currentRecord.phoneNumber holds "out" or "inc" and contactName holds the number; the
		// same two values go to RecordService as extras.
		currentRecord = new FileInfo();
		try
		{
			Intent intent = new Intent(context, RecordService.class);
			// A call with no RINGING before OFFHOOK counts as outgoing.
			if (!incomingCall )
			{
				intent.putExtra("phonenumber", phoneNumber);
				intent.putExtra("calltype", "out");
				currentRecord.phoneNumber="out";
				currentRecord.contactName = phoneNumber;				
				Log.d("CallRecorder", "call type:out, usind dialed phone from buffer:" + phoneNumber);
			} else if (incomingCall )
			{
				intent.putExtra("phonenumber", phoneNumber);
				intent.putExtra("calltype", "inc");
				currentRecord.phoneNumber="inc";
				currentRecord.contactName = phoneNumber;
				Log.d("CallRecorder", "call type:inc, usind incoming phone from buffer:" + phoneNumber);
			}
			
			// From Android O, apps in the background may not call startService, so those versions
			// go through RecordService.startForegroundService.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				ComponentName cname = context.startService(intent);
				if (cname == null) {
					Log.e("CallRecorder", "startService for RecordService returned null ComponentName");
				} else {
					Log.i("CallRecorder", "startService returned " + cname.flattenToString());
				}
			} else
			{
				RecordService.startForegroundService(context, intent);
			}
		} catch (Exception e)
		{
			Log.e("CallRecorder", "", e);
		}
	}
	
	public void stopRecording() {
		if (isRecording)
		{
			isRecording = false;
			Intent intent = new Intent(context, RecordService.class);
			context.stopService(intent);
		}
	}


	
}
