/*
 * Wraps one MediaRecorder and one MediaPlayer in a lazily created singleton that shares them
 * through its fields. Starting either one first releases the previous object of that kind. Every
 * failure path ends in the matching destroy method, which nulls the field, so the null checks in
 * the other methods turn later calls into no-ops. Recording and playback are independent and can
 * run at the same time.
 */
package com.rentetor.audio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import com.rentetor.SDkLoger;

/**
 * Records the microphone into a file and plays a file or URL back, one recorder and one player
 * at a time.
 */
public class RecordAudioUtil {
	private static final String TAG = "RecordAudioUtil";
	private static RecordAudioUtil recordAudioUtil;
	MediaRecorder mRecorder;
	MediaPlayer mPlayer;
	private boolean playPaused;

	public static synchronized RecordAudioUtil getSDKInterface() {
		if (recordAudioUtil == null) {
			recordAudioUtil = new RecordAudioUtil();
		}
		return recordAudioUtil;
	}

	/**
	 * Records into FileName for at most audioInterval seconds; a recording under way is dropped.
	 */
	public void StartAudio(Activity activity, String FileName, String audioInterval) {
		Recordingdestroy();
		try {
			// From API 31 (Android 12) the recorder is built with the activity as its context;
			// older releases only have the no-argument constructor.
			mRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(activity) : new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(FileName);
			// audioInterval is seconds as text, so "30" becomes a 30000 ms cap. Non-numeric text
			// throws NumberFormatException, which the catch logs before releasing the recorder.
			mRecorder.setMaxDuration(Integer.parseInt(audioInterval) * 1000);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			SDkLoger.e(TAG, "StartAudio failed: " + e);
			Recordingdestroy();
		}
	}

	public void PauseRecording() {
		if (mRecorder != null) {
			mRecorder.pause();
		}
	}

	public void ResumeRecording() {
		if (mRecorder != null) {
			mRecorder.resume();
		}
	}

	/**
	 * Stops and releases the recorder; the file stays.
	 */
	public void StopRecording() {
		if (mRecorder != null) {
			try {
				// stop() throws when no valid data was recorded, for example when it is called
				// right after start. The error is only logged, so the release below still runs.
				mRecorder.stop();
			} catch (RuntimeException e) {
				SDkLoger.e(TAG, "StopRecording failed: " + e);
			}
			Recordingdestroy();
		}
	}

	public void Recordingdestroy() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Plays the file path or URL once it is prepared; playback under way is dropped.
	 */
	public void PlayingAudio(Activity activity, String URL) {
		Playingdestroy();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(URL);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					SDkLoger.e(TAG, "PlayingAudio error: " + what + "/" + extra);
					Playingdestroy();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// an OnCompletionListener.
					return true;
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e) {
			SDkLoger.e(TAG, "PlayingAudio failed: " + e);
			Playingdestroy();
		}
	}

	public void pausePlaying() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			// resumePlaying restarts only a player that was paused here, not one that was stopped
			// or is still preparing.
			playPaused = true;
		}
	}

	public void resumePlaying() {
		if (mPlayer != null && playPaused) {
			mPlayer.start();
			playPaused = false;
		}
	}

	public void StopPlayingAudio() {
		if (mPlayer != null) {
			mPlayer.stop();
			playPaused = false;
		}
	}

	public void Playingdestroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			playPaused = false;
		}
	}
}
