/*
 * Wraps one AudioRecord and forwards reads, state queries, stop and release to it, while running
 * native recording fixes around it. The constructor picks the recorder from a native factory on
 * matching devices or builds a platform one, decides whether fixes apply, then starts them at
 * once. startRecording repeats the Huawei fix and schedules the native stop call 50 ms later on
 * the main thread. stop and release make that same stop call before delegating.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Forwards all calls to {@link android.media.AudioRecord} to the mAudioRecord, but in addition runs
 * native workarounds in the process for some broken devices/Android versions.
 */
@SuppressWarnings("unused")
public class MyAudioRecord implements AudioRecordInterface {
    private static final int O_MR1_VERSION = 27;
    public static final int PIE_BUILD_NUMBER = 28;
    private final AudioRecord mAudioRecord;
    private final Context mContext;
    /**
     * Fixed at construction: false on API 28 and for the voice call sources, otherwise the
     * caller's fixRecording value.
     */
    private final boolean mFixRecording;

    public MyAudioRecord(Context context, int audioSource, int sampleRateInHz, int channelConfig,
                         int audioFormat, int bufferSizeInBytes, boolean fixRecording)
            throws IllegalArgumentException {
        // Only the positive codes 5, 6 and 7 try the native factory; if it returns null the
        // platform constructor is used instead.
        int nativeNumber = useNativeAudioRecord();
        AudioRecord recorder = null;
        if (nativeNumber > 0) {
            recorder = (AudioRecord) Native.d(context, audioSource, sampleRateInHz, channelConfig, audioFormat,
                    bufferSizeInBytes, nativeNumber);
        }
        mAudioRecord = recorder == null ? new AudioRecord(audioSource, sampleRateInHz, channelConfig,
                audioFormat, bufferSizeInBytes) : recorder;
        mContext = context;

        // For example, on API 28 fixing stays off even when fixRecording is true, and the voice
        // sources skip it on every version.
        if (Build.VERSION.SDK_INT == PIE_BUILD_NUMBER) {
            mFixRecording = false;
            Log.e("CallRecorder", "PIE DETECTED, Fixing disabled");
        } else if (audioSource == MediaRecorder.AudioSource.VOICE_UPLINK ||
                audioSource == MediaRecorder.AudioSource.VOICE_CALL ||
                audioSource == MediaRecorder.AudioSource.VOICE_DOWNLINK) {
            mFixRecording = false;
        } else {
            mFixRecording = fixRecording;
        }

        startFixing();
    }

    /**
     * Returns a device code, and the first match wins: -2 on API 28; on API 26 to 27, 5 for a
     * Samsung board containing universal, 6 for a Samsung MSM8998 board, and 7 for a Motorola
     * board starting with MSM or SDM; -1 otherwise.
     */
    public static int useNativeAudioRecord() {
        if (Build.VERSION.SDK_INT == PIE_BUILD_NUMBER) {
            return -2;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= O_MR1_VERSION && Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.BOARD.contains("universal")) {
            return 5;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= O_MR1_VERSION && Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.BOARD.equalsIgnoreCase("MSM8998")) {
            return 6;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= O_MR1_VERSION && Build.MANUFACTURER.equalsIgnoreCase("motorola") && (Build.BOARD.startsWith("MSM") || Build.BOARD.startsWith("SDM"))) {
            return 7;
        }
        return -1;
    }

    @Override
    public void startRecording() throws IllegalStateException {
        mAudioRecord.startRecording();
        fixHuawei();
        // The delayed stop runs whether or not fixing is on, ending the native fix shortly after
        // recording starts.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stopFixing();
            }
        }, 50);
    }

    @Override
    public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        return mAudioRecord.read(audioData, offsetInBytes, sizeInBytes);
    }

    @Override
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        return mAudioRecord.read(audioData, offsetInShorts, sizeInShorts);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts, int readMode) {
        return mAudioRecord.read(audioData, offsetInShorts, sizeInShorts, readMode);
    }

    @Override
    public int getRecordingState() {
        return mAudioRecord.getRecordingState();
    }

    @Override
    public void stop() throws IllegalStateException {
        // The native fix is stopped before the underlying recorder, and this call does not depend
        // on mFixRecording.
        stopFixing();
        mAudioRecord.stop();
    }

    @Override
    public void release() {
        stopFixing();
        mAudioRecord.release();
    }

    @Override
    public int getState() {
        return mAudioRecord.getState();
    }

    private void startFixing() {
        fixRecording();
        fixHuawei();
    }

    private void stopFixing() {
        Native.fixAudioRecordStop();
    }

    /**
     * A missing native library raises UnsatisfiedLinkError, which is logged and reported so the
     * recorder keeps working without the fix.
     */
    private void fixRecording() {
        if (mFixRecording) {
            try {
                Native.fixAudioRecordStart(mContext, mAudioRecord);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    private void fixHuawei() {
        if (mFixRecording) {
            try {
                Native.fixAudioRecordHuawei(mContext, mAudioRecord);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }
}
