/*
 * Robolectric tests of PluginSdkManager's recording and playback entry points, checked through the
 * mRecorder and mPlayer fields of RecordAudioUtil's shared instance. Each test makes a fresh
 * activity current for Unity. It also registers a 5000 ms media entry for the cache file, so the
 * shadow player can prepare and play it. The recorder is followed through start, pause, resume,
 * stop and a bad interval, and the player through play, pause, resume and stop. AudioDestroy is
 * checked to release both.
 */
package com.rentetor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import com.rentetor.PluginSdkManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioUtilTest {
	/**
	 * The same instance PluginSdkManager drives, so its fields show the recorder and the player in
	 * use.
	 */
	private final RecordAudioUtil util = RecordAudioUtil.getSDKInterface();
	private String file;

	@Before
	public void setUp() {
		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = player;
		file = new File(player.getCacheDir(), "voice.m4a").getPath();
		// Without registered media info, the shadow MediaPlayer can't prepare this path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	@Test
	public void recordingRunsIntoTheGivenFileForTheGivenTime() {
		// Stopping with no recording running must not throw.
		PluginSdkManager.StopRecording();
		PluginSdkManager.StartAudio(file, "30");
		MediaRecorder recorder = util.mRecorder;
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		assertEquals(file, shadowOf(recorder).getOutputPath());
		// The interval is in seconds: "30" becomes a maximum duration of 30000 ms.
		assertEquals(30000, shadowOf(recorder).getMaxDuration());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
		PluginSdkManager.PauseRecording();
		PluginSdkManager.ResumeRecording();
		PluginSdkManager.StopRecording();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		// Stopping releases the recorder and clears the field.
		assertNull(util.mRecorder);
	}

	@Test
	public void aBadIntervalReleasesTheRecorder() {
		// An interval that is not a number leaves no recorder behind.
		PluginSdkManager.StartAudio(file, "long");
		assertNull(util.mRecorder);
	}

	@Test
	public void playbackPlaysPausesResumesAndStops() {
		// Pausing before anything plays must not throw.
		PluginSdkManager.PausePlaying();
		PluginSdkManager.PlayingAudio(file);
		// Playback starts once preparation completes on the main looper, so the looper is idled
		// first.
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer mediaPlayer = util.mPlayer;
		assertTrue(mediaPlayer.isPlaying());
		PluginSdkManager.PausePlaying();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mediaPlayer).getState());
		PluginSdkManager.ResumePlaying();
		assertTrue(mediaPlayer.isPlaying());
		PluginSdkManager.StopPlayingAudio();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mediaPlayer).getState());
	}

	@Test
	public void audioDestroyReleasesPlayerAndRecorder() {
		PluginSdkManager.PlayingAudio(file);
		// The recording goes to a different file from the one playing.
		PluginSdkManager.StartAudio(file + ".new", "10");
		MediaPlayer mediaPlayer = util.mPlayer;
		MediaRecorder recorder = util.mRecorder;
		PluginSdkManager.AudioDestroy();
		// AudioDestroy releases both and clears both fields; a released player is in the END
		// state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertNull(util.mPlayer);
		assertNull(util.mRecorder);
	}
}
