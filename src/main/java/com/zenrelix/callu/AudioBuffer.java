package com.zenrelix.callu;

/**
 * One pooled block of PCM samples waiting for the MP3 encoder. Only the first length samples are
 * valid.
 */
public class AudioBuffer {
    public short[] samples;
    public int length;
}
