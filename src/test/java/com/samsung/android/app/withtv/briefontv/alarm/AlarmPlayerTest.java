/*
 * Drives AlarmPlayer in each mode the tests name by number: 1 for sound, 32 for silent, 16 for
 * vibrate and 3 for beep. It checks which stream or vibrator each mode uses and how Pause, Resume,
 * Stop, focus loss and dismissal change the shadow players. Every MediaPlayer built is captured in
 * creation order, so the player count shows whether a call built a new one.
 */
package com.samsung.android.app.withtv.briefontv.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmPlayerTest {
    private static final String BEEP = "android.resource://com.samsung.android.app.withtv/raw/s_alarms_in_call";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the real MediaPlayer objects so that isLooping can be asked of them; last() wraps the
     * newest one in its shadow.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void sounds() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Both the alarm tone and the in-call beep need media info before either can be prepared.
        for (String uri : new String[] {AlarmAlertTest.SOUND, BEEP}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)), new MediaInfo(1000, 0));
        }
    }

    private AlarmPlayer play(int mode) {
        AlarmPlayer player = new AlarmPlayer(app);
        // The mode must be set before Play, which picks the sound, stream or vibration from it.
        player.setPlayMode(mode);
        player.Play();
        return player;
    }

    private ShadowMediaPlayer last() {
        return shadowOf(players.get(players.size() - 1));
    }

    private static void dismiss(AlarmPlayer player) {
        // Marking the player as finishing before Stop turns a stop into a dismissal, so a later
        // Play does nothing, as the player count of 2 at the end of the first test shows.
        player.setIsFinishing();
        player.Stop();
    }

    @Test
    public void soundModePausesResumesAndYieldsToFocusLoss() {
        AlarmPlayer player = play(1);
        assertEquals(State.STARTED, last().getState());
        assertTrue(players.get(0).isLooping());
        assertEquals(AudioManager.STREAM_ALARM, last().getTheAudioStreamType());

        player.Pause();
        assertEquals(State.PAUSED, last().getState());
        player.Resume();
        assertEquals(State.STARTED, last().getState());

        // focus loss releases the player; the next Play builds a new one
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(State.END, last().getState());
        assertTrue(player.mIsMute);
        player.Play();
        assertEquals(2, players.size());
        assertEquals(State.STARTED, last().getState());

        dismiss(player);
        assertEquals(State.END, last().getState());
        // Dismissal abandons the same focus listener that was used when focus was requested.
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
        player.Play();
        assertEquals(2, players.size());
    }

    @Test
    public void silentModeStopsWhenDismissed() {
        AlarmPlayer player = play(32);
        assertEquals(State.STARTED, last().getState());
        // The silent mode still plays, but on the music stream rather than the alarm stream.
        assertEquals(AudioManager.STREAM_MUSIC, last().getTheAudioStreamType());
        dismiss(player);
        assertEquals(State.END, last().getState());
    }

    @Test
    public void vibrateModeStopsForACallAndWhenDismissed() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        AlarmPlayer player = play(16);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Vibrate mode uses only the vibrator and builds no media player.
        assertTrue(players.isEmpty());
        // a call pauses the alert and its end resumes it
        player.Pause();
        assertFalse(shadowOf(vibrator).isVibrating());
        player.Resume();
        assertTrue(shadowOf(vibrator).isVibrating());
        // paused again, then dismissed
        player.Pause();
        dismiss(player);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void beepModePlaysTheInCallBeepOnceUntilStopped() {
        AlarmPlayer player = play(3);
        assertEquals(State.STARTED, last().getState());
        // The beep does not loop, uses the in-call beep source and plays on the notification
        // stream. Stop alone, without finishing, releases it.
        assertFalse(players.get(0).isLooping());
        assertEquals(DataSource.toDataSource(app, Uri.parse(BEEP)), last().getDataSource());
        assertEquals(AudioManager.STREAM_NOTIFICATION, last().getTheAudioStreamType());
        player.Stop();
        assertEquals(State.END, last().getState());
    }
}
