/*
 * Wraps one Android MediaPlayer behind a lazily created shared instance, driven by values that
 * play, preload and setVolume read from the event_mediaPlayer dictionary through Game. Each public
 * step runs at once through runNow and holds the syncByte lock while it touches the player. Once
 * playback starts, a one-second timer samples position and duration, and notifyProgress posts
 * them, with the path, to the lua thread. On completion the player reports the end position,
 * clears the path and resets, so the next play reloads the file.
 */
package com.lanveria.made;

import android.media.MediaPlayer;

import com.lanveria.enginesh.Game;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AppMediaPlayer
{
	/**
	 * kMediaPlayer names the dictionary that is both read for commands and written with progress;
	 * kMediaPlayerTimePeriod is the name passed to call_lua after each write.
	 */
	private static final String kMediaPlayerTimePeriod = "event_mediaPlayer_play_timer_period";
	private static final String kMediaPlayer = "event_mediaPlayer";
	private static final String kMediaPlayerFilePath = "mediaPlayerFilePath";
	private static final String kDuration = "totalDuration";
	private static final String kPlayDuration = "playDuration";

	private MediaPlayer mPlayer;
	/**
	 * Tells the prepared listener whether to start after preparing: play sets it true before
	 * loading, preload sets it false.
	 */
	private boolean isStartPlay;
	private float mLeftVolume;
	private float mRightVolume;
	private String mFilePath;
	// 一些和计时器相关的变量
	private Timer mTimer;

	TimerTask mTimerTask;
	private int mPausePostion = 0; // 暂停时的播放点
	private int mPlayPostion = 0; // 不暂停的播放点
	/**
	 * Fraction of the total duration: 0.25 of a 200000 ms track seeks to 50000 ms.
	 */
	private double mSeekProgress = 0;
	private int mTotalDuration;
	private static AppMediaPlayer audioMediaPlayer;

	/**
	 * Empty array used only as the monitor shared by the timer thread and the public methods.
	 */
	private Byte[] syncByte = new Byte[0];

	public AppMediaPlayer()
	{

		runNow(new Runnable() {
			public void run()
			{
				synchronized (syncByte) {
					initData();
				}
			}
		});
	}

	public static AppMediaPlayer getInstance()
	{
		// Created on the first call and reused afterwards.
		if (audioMediaPlayer == null)
			audioMediaPlayer = new AppMediaPlayer();
		return audioMediaPlayer;
	}

	/**
	 * Runs the task on the caller's thread, with no handoff to another thread.
	 */
	void runNow(Runnable runnable)
	{
		runnable.run();
	}

	private void initData()
	{
		mLeftVolume = 0.5f;
		mRightVolume = 0.5f;
		isStartPlay = false;
		mPlayer = new MediaPlayer();
		mPlayer.setVolume(mLeftVolume, mRightVolume);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp)
			{
				if (isStartPlay) {
					seekAudio(mSeekProgress);
					mp.start();
					startTimer();
				}
			}
		});

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp)
			{
				isStartPlay = false;
				cancelTimer();
				// Reports the full duration as the position, so the last notice shows the track at
				// its end.
				mPlayPostion = mTotalDuration;
				notifyProgress();
				// Clearing the path, after the last notice took it, makes the next play() reload
				// the file instead of taking the same-path branch.
				mFilePath = null;
				mp.reset();
			}
		});
	}

	private void startTimer()
	{

		// Cancelling first keeps at most one timer ticking when playback restarts.
		cancelTimer();
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run()
			{
				synchronized (syncByte) {
					if (mPlayer != null && mPlayer.isPlaying()) {
						mPlayPostion = mPlayer.getCurrentPosition();
						mTotalDuration = mPlayer.getDuration();
						notifyProgress();
						// Sampling stops once the position reaches the duration.
						if (mPlayPostion >= mTotalDuration) {
							cancelTimer();
						}
					}
				}
			}
		};

		// First tick runs at once, then one every 1000 ms.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 0, 1000);
	}

	private void cancelTimer()
	{
		if (mTimerTask != null) {
			mTimerTask.cancel(); // 将原任务从队列中移除
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 把路径、总时长和播放点存入event_mediaPlayer，并在lua线程通知lua
	 */
	private void notifyProgress()
	{
		// The path is taken when the notice is posted, since a finished track clears it; the
		// durations are read when the task runs on the lua thread.
		final String filePath = mFilePath;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run()
			{
				AppActivity.dict_set_string(kMediaPlayer, kMediaPlayerFilePath, filePath);
				AppActivity.dict_set_int(kMediaPlayer, kDuration, mTotalDuration);
				AppActivity.dict_set_int(kMediaPlayer, kPlayDuration, mPlayPostion);
				AppActivity.call_lua(kMediaPlayerTimePeriod);
			}
		});
	}

	public void play()
	{
		final String playPath = Game.dict_get_string(kMediaPlayer, "filePath");
		mSeekProgress = Game.dict_get_double(kMediaPlayer, "progress", 0);

		runNow(new Runnable() {
			public void run()
			{

				synchronized (syncByte) {
					// For the path already loaded, the player seeks, prepares again and starts in
					// place; for a new path it loads the file and leaves starting to the prepared
					// listener.
					if (playPath.equals(mFilePath)) {
						seekAudio(mSeekProgress);
						try {
							mPlayer.prepare();
						}
						catch (IllegalStateException e) {
							e.printStackTrace();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
						mPlayer.start();
						startTimer();
					}
					else {
						isStartPlay = true;
						loadAudio(playPath);
					}
				}
			}
		});
	}

	// 预加载音频
	public void preload()
	{
		// Storing the path first means a later play with the same path takes the same-path branch.
		mFilePath = Game.dict_get_string(kMediaPlayer, "filePath");
		runNow(new Runnable() {
			public void run()
			{
				synchronized (syncByte) {
					isStartPlay = false;
					loadAudio(mFilePath);
				}
			}
		});
	}

	public void stop()
	{
		runNow(new Runnable() {
			public void run()
			{
				synchronized (syncByte) {
					mPlayer.stop();
				}
			}
		});
	}

	public void release()
	{
		runNow(new Runnable() {
			public void run()
			{
				synchronized (syncByte) {
					cancelTimer();
					mPlayer.release();
					mPlayer = null;
				}
			}
		});
	}

	public void pause()
	{
		runNow(new Runnable() {
			public void run()
			{
				synchronized (syncByte) {
					// Saves the position so that resume can seek back to it before starting.
					mPausePostion = mPlayer.getCurrentPosition();
					mPlayer.pause();
				}
			}
		});
	}

	public void resume()
	{
		runNow(new Runnable() {
			public void run()
			{
				synchronized (syncByte) {
					mPlayer.seekTo(mPausePostion);
					mPlayer.start();
				}
			}
		});
	}

	private void seekAudio(double progress)
	{
		// A progress of zero or less leaves the position unchanged; 0.5 of 180000 ms seeks to
		// 90000 ms.
		if (mPlayer != null && progress > 0) {
			mTotalDuration = mPlayer.getDuration();
			double postion = progress * mTotalDuration;
			mPlayer.seekTo((int) postion);
		}
	}

	private void loadAudio(String path)
	{
		if (mPlayer != null) {
			try {
				// The path is recorded before reset, so it stays set even if the load then throws.
				mFilePath = path;
				mPlayer.reset();
				mPlayer.setDataSource(path);
				mPlayer.prepare();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public float getVolume()
	{
		// setVolume gives both channels the same value, so this returns that value.
		return (mLeftVolume + mRightVolume) / 2;
	}

	public void setVolume()
	{
		// Both channels get one value from the dictionary, with 0.5 passed as the default.
		mRightVolume = mLeftVolume = (float) Game.dict_get_double(kMediaPlayer, "volume", 0.5);
		runNow(new Runnable() {
			public void run()
			{
				synchronized (syncByte) {
					mPlayer.setVolume(mLeftVolume, mRightVolume);
				}
			}
		});
	}
}
