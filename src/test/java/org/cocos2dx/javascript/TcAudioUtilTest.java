/*
 * Exercises TcAudioUtil's static play, pause, resume, seek and stop calls as JavaScript makes
 * them, with Robolectric's ShadowMediaPlayer standing in for real media. Work posted to the
 * TcAudioThread handler thread runs only when awaitAudio idles that thread's looper. Each case
 * therefore idles it before checking state. Player state carries across cases, which is why the
 * cases run in fixed name order.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** TcAudioUtil, called as the game's JavaScript calls it; the player lives on across the cases. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TcAudioUtilTest {
    private static final String URL = "http://localhost:8080/song.mp3";

    @Before
    public void launchGame() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The URL source reports 9000 ms and every other source 5000 ms, so getDuration shows
        // which track is loaded; the second argument is a zero preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new MediaInfo(source.equals(DataSource.toDataSource(URL)) ? 9000 : 5000, 0));
    }

    /** Waits until TcAudioThread has done all that was posted to it. */
    private static void awaitAudio() {
        // The thread is found by name among all live threads, and if none exists yet nothing is
        // idled.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("TcAudioThread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    @Test
    public void a_assetTrackPlaysAndCallsJavascriptAtItsEnd() {
        TcAudioUtil.play("assets/track.wav", "bb_listen_Next");
        awaitAudio();
        assertTrue(TcAudioUtil.isPlaying());
        assertEquals(5000, TcAudioUtil.getDuration());

        // Advancing the main clock 6 seconds passes the end of the 5000 ms track. Idling both
        // loopers then runs the completion handling and the JavaScript call it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        awaitAudio();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback name bb_listen_Next appears without underscores, prefixed by cc. and
        // guarded by an existence check.
        assertEquals("cc.bblistenNext && cc.bblistenNext();",
                ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).get(0).msg);
    }

    @Test
    public void b_pauseResumeAndSeek() {
        TcAudioUtil.play("jsb://track.wav", "");
        TcAudioUtil.pause();
        awaitAudio();
        assertFalse(TcAudioUtil.isPlaying());
        TcAudioUtil.resume();
        // getCurrPos must then return the same 2 that was passed to setCurrentTime.
        TcAudioUtil.setCurrentTime(2);
        awaitAudio();
        assertTrue(TcAudioUtil.isPlaying());
        assertEquals(2, TcAudioUtil.getCurrPos());
    }

    @Test
    public void c_stopReleasesThePlayer() {
        TcAudioUtil.play("/track.wav", "");
        TcAudioUtil.stop();
        // Resume after stop must not restart playback; -1 and 0 are the position and duration
        // reported once the player is released.
        TcAudioUtil.resume();
        awaitAudio();
        assertFalse(TcAudioUtil.isPlaying());
        assertEquals(-1, TcAudioUtil.getCurrPos());
        assertEquals(0, TcAudioUtil.getDuration());
    }

    @Test
    public void d_fileAndUrlPlayWhileEmptyOrMissingSourcesKeepTheOldTrack() throws Exception {
        File file = File.createTempFile("track", ".wav");
        file.deleteOnExit();
        TcAudioUtil.play(file.getPath(), "");
        awaitAudio();
        assertEquals(5000, TcAudioUtil.getDuration());
        TcAudioUtil.play(URL, "");
        awaitAudio();
        assertEquals(9000, TcAudioUtil.getDuration());

        // Neither an empty path nor a missing asset replaces the playing URL track, so its 9000 ms
        // duration remains.
        TcAudioUtil.play("", "");
        TcAudioUtil.play("assets/missing.wav", "");
        awaitAudio();
        assertTrue(TcAudioUtil.isPlaying());
        assertEquals(9000, TcAudioUtil.getDuration());
    }
}
