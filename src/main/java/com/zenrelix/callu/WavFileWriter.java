package com.zenrelix.callu;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes PCM audio to a WAV file: onFrame sets the format and the file, onStarted writes the
 * 44-byte header with zero sizes, onBuffer appends samples and onStopped fills in the RIFF and
 * data sizes and closes the file.
 */
public class WavFileWriter implements AudioEventListener {
    private static final int HEADER_SIZE = 44;

    private RandomAccessFile file;
    private String filePath;
    private short audioFormat;
    private short channels;
    private int sampleRate;
    private short bitsPerSample;
    private int dataSize;

    /**
     * Arguments as AudioRecordingThread passes them: format (1 = PCM), channels, sample rate, bits
     * per sample (16 or 8), then two values the WAV file has no use for, and the file path.
     */
    @Override
    public synchronized void onFrame(short audioFormat, short channels, int sampleRate,
                                     short bitsPerSample, int unused, int bufferSize, String filePath) {
        this.audioFormat = audioFormat;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.filePath = filePath;
    }

    @Override
    public synchronized void onStarted() {
        try {
            file = new RandomAccessFile(filePath, "rw");
            file.setLength(0);
            dataSize = 0;
            file.write(header(0));
        } catch (IOException e) {
            Log.e("CallRecorder", "WAV, cannot open " + filePath, e);
            ErrorReporter.recordError(e);
            closeFile();
            file = null;
        }
    }

    /**
     * 16-bit samples are stored little-endian; for 8-bit files each sample's high byte is stored
     * as unsigned, as WAV wants it.
     */
    @Override
    public synchronized void onBuffer(short[] buffer, int size) {
        if (file == null || size <= 0) {
            return;
        }
        byte[] bytes;
        if (bitsPerSample == 8) {
            bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                bytes[i] = (byte) ((buffer[i] >> 8) + 128);
            }
        } else {
            bytes = new byte[size * 2];
            for (int i = 0; i < size; i++) {
                bytes[2 * i] = (byte) buffer[i];
                bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
            }
        }
        try {
            file.write(bytes);
            dataSize += bytes.length;
        } catch (IOException e) {
            Log.e("CallRecorder", "WAV, write failed", e);
            ErrorReporter.recordError(e);
        }
    }

    @Override
    public synchronized void onStopped() {
        if (file == null) {
            return;
        }
        try {
            file.seek(0);
            file.write(header(dataSize));
            file.close();
        } catch (IOException e) {
            Log.e("CallRecorder", "WAV, closing failed", e);
            ErrorReporter.recordError(e);
            closeFile();
        }
        file = null;
    }

    private void closeFile() {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (IOException e) {
            Log.e("CallRecorder", "WAV, close failed", e);
        }
    }

    private byte[] header(int dataLength) {
        int blockAlign = channels * bitsPerSample / 8;
        byte[] h = new byte[HEADER_SIZE];
        putText(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLength);
        putText(h, 8, "WAVE");
        putText(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, audioFormat);
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, sampleRate * blockAlign);
        putShort(h, 32, blockAlign);
        putShort(h, 34, bitsPerSample);
        putText(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putText(byte[] h, int at, String text) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] h, int at, int value) {
        putShort(h, at, value);
        putShort(h, at + 2, value >> 16);
    }

    private static void putShort(byte[] h, int at, int value) {
        h[at] = (byte) value;
        h[at + 1] = (byte) (value >> 8);
    }
}
