package com.zenrelix.callu;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The MediaPlayer behind CallPlayer. The player reports back to the activity, which starts playback
 * in onPrepared. A new control is made for each output change, so the stream (loudspeaker or
 * earpiece) is picked once, here, from the saved speakerphone setting.
 */
public class AudioPlayerControl {
    private MediaPlayer player;

    /**
     * The path is the intent's file Uri path in its encoded form, so it is decoded before use.
     * Preparing runs in the background and ends in CallPlayer.onPrepared.
     */
    public AudioPlayerControl(String path, CallPlayer owner) throws IOException {
        player = new MediaPlayer();
        player.setOnPreparedListener(owner);
        player.setOnInfoListener(owner);
        player.setOnErrorListener(owner);
        player.setOnCompletionListener(owner);
        if (MainAppData.getInstance().isSpeakerPhone()) {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
            player.setDataSource(Uri.decode(path));
        } catch (IOException e) {
            player.release();
            throw e;
        }
        player.prepareAsync();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(int millis) {
        player.seekTo(millis);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        player.release();
    }
}
