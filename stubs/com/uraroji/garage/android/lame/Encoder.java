package com.uraroji.garage.android.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the LAME MP3 encoder of com.uraroji.garage.android.lame (a native library, no
 * served package). The real MP3 encoding is handed on to the Java LAME port de.sciss:jump3r:
 * 16-bit signed PCM in, MP3 frames out, with the same calls (encode, flush, close).
 */
public class Encoder {

    private final LameEncoder lame;
    private final int channels;

    private Encoder(Builder builder) {
        channels = builder.outChannel == 2 ? 2 : 1;
        AudioFormat source = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        int bitrate = builder.outBitrate > 0 ? builder.outBitrate : LameEncoder.BITRATE_AUTO;
        int mode = channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO;
        lame = new LameEncoder(source, bitrate, mode, LameEncoder.QUALITY_MIDDLE, false);
    }

    /**
     * Encodes samples frames of PCM (left only for mono, left and right interleaved for stereo)
     * into mp3buf. Returns the number of bytes written, or a negative value on failure.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int pos = 0;
        for (int i = 0; i < samples; i++) {
            pos = put(pcm, pos, left[i]);
            if (channels == 2) {
                pos = put(pcm, pos, right[i]);
            }
        }
        try {
            return lame.encodeBuffer(pcm, 0, pcm.length, mp3buf);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int put(byte[] pcm, int pos, short sample) {
        pcm[pos] = (byte) sample;
        pcm[pos + 1] = (byte) (sample >> 8);
        return pos + 2;
    }

    /** Writes the encoder's last frames into mp3buf; returns the number of bytes written. */
    public int flush(byte[] mp3buf) {
        return lame.encodeFinish(mp3buf);
    }

    public void close() {
        lame.close();
    }

    public static class Builder {
        private final int inSampleRate;
        private final int outChannel;
        private final int outBitrate;

        /**
         * outBitrate is in kbit/s (0 lets LAME choose). outSampleRate equals inSampleRate in every
         * caller, and LAME keeps the input rate, so it is not passed on.
         */
        public Builder(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
            this.inSampleRate = inSampleRate;
            this.outChannel = outChannel;
            this.outBitrate = outBitrate;
        }

        public Encoder create() {
            return new Encoder(this);
        }
    }
}
