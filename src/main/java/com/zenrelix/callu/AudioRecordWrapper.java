package com.zenrelix.callu;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

/**
 * Forwards to an AudioRecord and, where the device needs it, runs the native capture fixes of
 * Native around it. Without the native library the fixes are skipped and the plain AudioRecord
 * records on its own.
 */
public class AudioRecordWrapper {
    private static final int PIE = 28;
    private final AudioRecord audioRecord;
    private final Context context;
    private final boolean fixRecording;

    public AudioRecordWrapper(Context context, int audioSource, int sampleRate, int channelConfig,
                              int audioFormat, int bufferSize, boolean fixRecording) {
        // A positive profile asks Native for a recorder that can capture the voice call. If it
        // gives none, a plain AudioRecord is built with the same arguments.
        int profile = getVoiceCallSupport();
        AudioRecord recorder = null;
        if (profile > 0) {
            try {
                recorder = (AudioRecord) Native.d(context, audioSource, sampleRate, channelConfig,
                        audioFormat, bufferSize, profile);
            } catch (UnsatisfiedLinkError e) {
                ErrorReporter.recordError(e);
            }
        }
        audioRecord = recorder == null
                ? new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize)
                : recorder;
        this.context = context;
        // The fixes are off on API 28 and for the voice-call sources, whatever the caller asks.
        this.fixRecording = fixRecording && Build.VERSION.SDK_INT != PIE
                && audioSource != MediaRecorder.AudioSource.VOICE_UPLINK
                && audioSource != MediaRecorder.AudioSource.VOICE_CALL
                && audioSource != MediaRecorder.AudioSource.VOICE_DOWNLINK;
    }

    /**
     * The native voice-call profile for this device: 5, 6 or 7 for the listed manufacturer and
     * board pairs on API 26 to 27, -2 on API 28 and -1 otherwise. Only values above zero mean the
     * voice call itself can be captured.
     */
    public static int getVoiceCallSupport() {
        boolean oreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= 27;
        if (Build.VERSION.SDK_INT == PIE) {
            return -2;
        } else if (oreo && Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.BOARD.contains("universal")) {
            return 5;
        } else if (oreo && Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.BOARD.equalsIgnoreCase("MSM8998")) {
            return 6;
        } else if (oreo && Build.MANUFACTURER.equalsIgnoreCase("motorola")
                && (Build.BOARD.startsWith("MSM") || Build.BOARD.startsWith("SDM"))) {
            return 7;
        }
        return -1;
    }

    public int getState() {
        return audioRecord.getState();
    }

    public void startRecording() {
        audioRecord.startRecording();
        if (fixRecording) {
            try {
                Native.startCapture(context, audioRecord);
            } catch (UnsatisfiedLinkError e) {
                ErrorReporter.recordError(e);
            }
        }
    }

    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        return audioRecord.read(audioData, offsetInShorts, sizeInShorts);
    }

    public int read(short[] audioData, int offsetInShorts, int sizeInShorts, int readMode) {
        return audioRecord.read(audioData, offsetInShorts, sizeInShorts, readMode);
    }

    public void stop() {
        if (fixRecording) {
            try {
                Native.stopCapture(context, audioRecord);
            } catch (UnsatisfiedLinkError e) {
                ErrorReporter.recordError(e);
            }
        }
        audioRecord.stop();
    }

    public void release() {
        audioRecord.release();
        if (fixRecording) {
            Native.release();
        }
    }
}
