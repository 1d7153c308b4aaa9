/*
 * Opens CallPlayer on a 2048-byte recording in the default calls folder and drives its buttons. A
 * shadow media entry makes the file a 60 s clip. Each click idles the main looper, so posted work
 * finishes before the asserts. The tests cover play and pause, 5 s skips held within the clip, and
 * moving the file to favorites and back. The source file goes only when the activity is destroyed.
 * They also cover playback volume saved in MainAppData for each output.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CallPlayerTest {
    private File allCalls;
    private File favorites;
    private File recording;

    @Before
    public void setUp() throws Exception {
        allCalls = new File(MainAppData.getInstance().getDefaultLocationFallback());
        favorites = new File(MainAppData.getInstance().getFavoritesLocationFallback());
        // Both folders are created up front, so the favorites move has a target.
        allCalls.mkdirs();
        favorites.mkdirs();
        recording = new File(allCalls, "rec_5551234.mp3");
        // The bytes are zeros and are never decoded, since the shadow player takes the clip's
        // length from the media info below.
        FileOutputStream out = new FileOutputStream(recording);
        out.write(new byte[2048]);
        out.close();
        // A 60 s recording that prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Opens the player with the extras the recordings list passes. */
    private ActivityController<CallPlayer> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallPlayer.class);
        intent.setData(Uri.fromFile(recording));
        // Every extra is a string except index. intduration 60 matches the 60000 ms media info,
        // and size matches the 2048 bytes written.
        intent.putExtra("date", "1 Jan 2026 10:00");
        intent.putExtra("phone", "5551234");
        intent.putExtra("name", "Ana Lopez");
        intent.putExtra("intduration", "60");
        intent.putExtra("filename", recording.getName());
        intent.putExtra("ct", "inc");
        intent.putExtra("size", "2048");
        intent.putExtra("index", 0);
        intent.putExtra("fullpath", recording.getAbsolutePath());
        intent.putExtra("folder", allCalls.getAbsolutePath());
        ActivityController<CallPlayer> controller = Robolectric.buildActivity(CallPlayer.class, intent).setup();
        // Setup starts the player; idling lets playback begin, which the first assert relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void click(CallPlayer player, int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsSeeksAndMovesToFavorites() {
        ActivityController<CallPlayer> controller = open();
        CallPlayer player = controller.get();
        // Playback starts on open without a click, so the first av_play click pauses it.
        assertTrue(player.mediaPlayer.isPlaying());
        click(player, R.id.av_play);
        assertFalse(player.mediaPlayer.isPlaying());

        // While paused, the position moves only through the skips.
        int start = player.mediaPlayer.getCurrentPosition();
        click(player, R.id.av_forward);
        // One forward step adds 5000 ms.
        assertEquals(start + 5000, player.mediaPlayer.getCurrentPosition());
        click(player, R.id.av_forward);
        click(player, R.id.av_rew);
        // A forward then a rewind cancel out, so rewind also steps 5000 ms.
        assertEquals(start + 5000, player.mediaPlayer.getCurrentPosition());

        click(player, R.id.menu_favorites);
        assertTrue(new File(favorites, recording.getName()).exists());
        // The source is removed only once the player is gone.
        assertTrue(recording.exists());
        // Tearing down the activity is what removes the source file.
        controller.pause().stop().destroy();
        assertFalse(recording.exists());
    }

    @Test
    public void secondFavoritesTapPutsTheRecordingBack() {
        ActivityController<CallPlayer> controller = open();
        CallPlayer player = controller.get();
        click(player, R.id.menu_favorites);
        click(player, R.id.menu_favorites);
        // After the second tap, fileInfo.folder holds the original file's full path again.
        assertEquals(recording.getAbsolutePath(), player.fileInfo.folder);
        controller.pause().stop().destroy();
        // The file is back with its full 2048 bytes, and the favorites copy is gone.
        assertEquals(2048, recording.length());
        assertFalse(new File(favorites, recording.getName()).exists());
    }

    @Test
    public void skipsStayWithinTheRecording() {
        CallPlayer player = open().get();
        click(player, R.id.av_play);
        // Rewinding at position 0 stays at 0 instead of going negative.
        click(player, R.id.av_rew);
        assertEquals(0, player.mediaPlayer.getCurrentPosition());
        // 58000 plus 5000 would pass the 60000 end, so forward stops at 60000.
        player.mediaPlayer.seekTo(58000);
        shadowOf(Looper.getMainLooper()).idle();
        click(player, R.id.av_forward);
        assertEquals(60000, player.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void volumeIsSavedForTheCurrentOutput() {
        // The speaker output is chosen before opening, so the volume bar writes the speaker level.
        MainAppData.getInstance().setSpeakerPhone(true);
        CallPlayer player = open().get();
        android.widget.SeekBar volume = player.findViewById(R.id.seekBarVolume);
        // Moving the bar saves the level at once, with no separate save step.
        volume.setProgress(40);
        assertEquals(40, MainAppData.getInstance().getPlaybackVolumeSpeaker());

        // Switching to the earpiece rebuilds the player at the same spot with the earpiece level.
        click(player, R.id.av_play);
        // The click above paused playback, so the position holds at 7000 until the output switch.
        player.mediaPlayer.seekTo(7000);
        shadowOf(Looper.getMainLooper()).idle();
        click(player, R.id.menu_speaker);
        assertFalse(MainAppData.getInstance().isSpeakerPhone());
        assertTrue(player.mediaPlayer.isPlaying());
        int position = player.mediaPlayer.getCurrentPosition();
        // Allows under 100 ms of playback after the rebuilt player resumes.
        assertTrue(position >= 7000 && position < 7100);
        // The bar now shows the earpiece level, not the 40 set for the speaker.
        assertEquals(MainAppData.getInstance().getPlaybackVolumeEar(), volume.getProgress());
    }
}
