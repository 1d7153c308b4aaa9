/*
 * Runs whole calls through the phone-state broadcast path under Robolectric. phoneState sends
 * ACTION_PHONE_STATE_CHANGED and drains the main looper, and CallBroadcastReceiver reacts by
 * starting or stopping RecordService. recordCall runs that service by hand until a recording
 * appears in the default calls folder. The tests check the MP3 and WAV output, the after-call
 * screen setting and shake-to-record. They rely on setUp resetting the receiver's static recorder
 * field before each test.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentActivity;

import com.calldorado.ui.aftercall.CallerIdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

/** A call followed by the phone-state receiver, recorded by RecordService into the storage folder. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // The receiver keeps one listener for all calls; each test has a new application.
        Field recorder = CallBroadcastReceiver.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        // The first null is the target object, which is ignored because the field is static.
        recorder.set(null, null);
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // Idling runs the receiver and anything it posts before the next state is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rings, answers and ends a call; the call ends once the recording holds more than
     * headerBytes (at most 10 s). Returns the recording.
     */
    private File recordCall(long headerBytes) throws Exception {
        // Ringing then off-hook is an answered incoming call, which must start RecordService.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4712345678");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+4712345678");
        Intent start = shadowApp.getNextStartedService();
        assertEquals(RecordService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start intent, so the service is created and given
        // startCommand here with that same intent.
        ServiceController<RecordService> service =
                Robolectric.buildService(RecordService.class, start).create().startCommand(0, 1);
        File dir = new File(MainAppData.getInstance().getDefaultLocationFallback());
        // Polls every 50 ms for up to 10 s until exactly one file exists and is longer than
        // headerBytes. On timeout the loop just ends, and the assertions below catch a missing
        // file.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            File[] files = dir.listFiles();
            if (files != null && files.length == 1 && files[0].length() > headerBytes) {
                break;
            }
        }

        // Going idle ends the call, and the receiver must stop RecordService.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(RecordService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        // Runs the service's teardown, as the system would after the stop, before the file is
        // read.
        service.destroy();

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void answeredCallIsRecordedToAnMp3File() throws Exception {
        // With 0 header bytes, any file that is not empty ends the wait.
        File file = recordCall(0);
        assertTrue(file.getName(), file.getName().endsWith("_p4712345678.mp3"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        // an MPEG audio frame starts with 11 set sync bits
        assertEquals(0xFF, head[0] & 0xFF);
        assertEquals(0xE0, head[1] & 0xE0);
        // the new-recording notification
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(3));
    }

    @Test
    public void afterCallBoxDecidesWhetherACallEndsOnTheAfterCallScreen() {
        // a choice stored before the first start reaches the caller-ID SDK through the start
        MainAppData.getInstance().setShowAfterCallMenu(false);
        // Past first run with terms accepted, CallRecorder starts without the wizard, as in
        // AppStartTest.
        MainAppData.getInstance().setFirstTime(false);
        MainAppData.getInstance().setTermsAccepted(true);
        shadowApp.grantPermissions(OverlayPermission.RUNTIME_PERMISSIONS);
        Robolectric.buildActivity(CallRecorder.class).setup();
        // Drops the activities CallRecorder itself started, so the next check sees only what the
        // call starts.
        shadowApp.clearNextStartedActivities();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4712345678");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // A ring that goes straight to idle opens no after-call screen while the box is off.
        assertNull(shadowApp.getNextStartedActivity());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NotificationSettingsFragment screen = new NotificationSettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        // One click turns the box on, and the setting reaches the SDK without CallRecorder being
        // started again.
        screen.getView().findViewById(R.id.after_call_menu_check).performClick();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4712345678");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(CallerIdActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wavFormatCallGetsAHeaderWithTheDataSizes() throws Exception {
        // Format 1 gives WAV output, as the .wav name check below shows.
        MainAppData.getInstance().setAudioFormat(1);
        // 44 is the WAV header size, so the wait ends only once audio data follows the header.
        File file = recordCall(44);
        assertTrue(file.getName(), file.getName().endsWith("_p4712345678.wav"));
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Offset 4 is the RIFF chunk size, the file length minus 8. reverseBytes turns the
            // little-endian field into the value Java reads big-endian.
            in.seek(4);
            assertEquals(file.length() - 8, Integer.reverseBytes(in.readInt()));
            // Offset 40 is the data chunk size, the file length minus the 44-byte header.
            in.seek(40);
            assertEquals(file.length() - 44, Integer.reverseBytes(in.readInt()));
        }
    }

    @Test
    public void shakeDuringAnUnrecordedCallStartsRecording() {
        // With recording off, an answered call starts no service until the shake.
        MainAppData.getInstance().setRecording(false);
        // The shake-to-record switch is read from the default shared preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PREF_SHAKE_TO_RECORD", true).commit();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+4712345678");
        assertNull(shadowApp.getNextStartedService());

        // Four readings 100 ms apart (timestamps are in nanoseconds), each with 20 m/s² on the x
        // axis.
        for (int i = 0; i < 4; i++) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer)
                    .setTimestamp(i * 100_000_000L)
                    .setValues(new float[]{20f, 0f, 0f})
                    .build());
        }
        Intent start = shadowApp.getNextStartedService();
        assertEquals(RecordService.class.getName(), start.getComponent().getClassName());
        // An off-hook with no ring before it is treated as an outgoing call.
        assertEquals("out", start.getStringExtra("calltype"));

        // Going idle stops the service that the shake started.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(RecordService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
