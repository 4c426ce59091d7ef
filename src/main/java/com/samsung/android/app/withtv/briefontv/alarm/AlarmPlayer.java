/*
 * AlarmPlayer plays an alarm alert in one of four ways: a looping alarm-stream tone, a repeating
 * vibration, a looping tone on the music stream, or a one-shot beep, chosen by mPlayMode, which is
 * set before Play(). Play() checks the call state and the pause and finishing flags, then
 * dispatches to one of the play methods. Stop(), Pause() and Resume() either tear that playback
 * down or keep it for reuse. The sound modes share one MediaPlayer and the mHasFocus flag, and the
 * audio focus listener can release that player, after which the next Play() builds a new one. If a
 * tone cannot be opened, mSoundUri falls back to the default tone for the next attempt.
 */
package com.samsung.android.app.withtv.briefontv.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.app.withtv.briefontv.AlarmConst;

public class AlarmPlayer {
	private static final String TAG =                 "BriefOnTV_AlarmPlayer";
	private static final String DEFAULT_SOUND =       "/system/media/audio/ringtones/Basic_bell.ogg";
	/**
	 * The first value is the wait before vibrating, then on and off times alternate; because the
	 * array has an odd length and loops from index 0, two 1000 ms quiet periods meet at each wrap.
	 */
	private static final long[] vibPattern = { 1000, 1000, 1000, 1000, 1000 };

	private MediaPlayer	mSoundPlayer;
	private Vibrator    mVibPlayer;

	private Context             mContext;
	private Uri					mSoundUri;
	private Uri					mDefautSoundUri;
	/**
	 * Selects the branch taken by Play() and Stop(); with the constructor's PLAYMODE_NULL, Play()
	 * only logs.
	 */
	private int					mPlayMode;
	private boolean				mPause;
	/**
	 * One-way flag: once set, Play() starts nothing, and Stop() releases the sound player even
	 * while paused.
	 */
	private boolean				mIsFinishing;
	/**
	 * Left and right gain passed to MediaPlayer.setVolume, between 0 and 1, starting at 0.2.
	 */
	private float				mCurVolume;
	/**
	 * When true, a reused SoundPlay() player and a newly built SilentPlay() player start at volume
	 * 0; focus loss and onPause() set it.
	 */
	public  boolean				mIsMute = false;

	// audio focus
	//
	private boolean mHasFocus = false;
	/**
	 * Compared with TelephonyManager state strings; null means no state has been reported and
	 * counts as not in a call.
	 */
	private String mCallState = null;
	private AudioManager mAudioManager = null;
	/**
	 * Focus gain or duckable loss only clears the mute and pause flags and does not restart
	 * anything; either full or transient loss mutes and releases the player, so the next Play()
	 * must create a new one.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "onAudioFocusChange - focusChange : " + focusChange);
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mIsMute = false;
				mPause = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				Log.d(TAG, "case AudioManager.AUDIOFOCUS_LOSS:");
				mIsMute = true;
				if (mSoundPlayer != null){
					try{
						mSoundPlayer.setVolume(0,0);
						mSoundPlayer.pause();
						mSoundPlayer.stop();
						mSoundPlayer.reset();
						mSoundPlayer.release();
					}catch(Exception e){
						Log.e(TAG, "Exception : " + e.toString());
					}
					mSoundPlayer = null;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mIsMute = true;
				if (mSoundPlayer != null){
					try{
						mSoundPlayer.setVolume(0,0);
						mSoundPlayer.pause();
						mSoundPlayer.stop();
						mSoundPlayer.reset();
						mSoundPlayer.release();
					}catch(Exception e){
						Log.e(TAG, "Exception : " + e.toString());
					}
					mSoundPlayer = null;
				}
				break;
			default:
				break;
			}
		}
	};

	public AlarmPlayer(Context c) {
		mContext        = c;
		mPlayMode       = AlarmConst.PLAYMODE_NULL;
		mSoundPlayer    = null;
		mVibPlayer      = null;
		mCurVolume		= (float)0.2;
		// The user's default alarm tone is used; if none is returned, a fixed system ringtone path
		// is used instead.
		mDefautSoundUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM);
		if (mDefautSoundUri == null) {
			mDefautSoundUri = Uri.parse(DEFAULT_SOUND);
		}
		mSoundUri = Uri.parse("android.resource://com.samsung.android.app.withtv/2131034112");
		mPause    = false;
		mIsFinishing = false;
		mAudioManager = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
		Log.d(TAG, "AlertPlayer constructor call.");
	}

	public void setPlayMode(int mode) {
		mPlayMode = mode;
	}

	/**
	 * A null argument selects the default tone; a percent-encoded media URI such as
	 * "content%3A%2F%2Fmedia%2F..." is stored decoded, and any other string is parsed as given.
	 */
	public void setPlayResource(String uri) {
		if(uri != null) {
			if(Uri.decode(uri).contains("content://media/")){
				mSoundUri = Uri.parse(Uri.decode(uri));
			} else {
				mSoundUri = Uri.parse(uri);
			}
		} else {
			mSoundUri = mDefautSoundUri;
		}
	}

	/**
	 * The volume applies at once only to a player that is playing; otherwise it is stored for the
	 * next time a sound mode sets its volume.
	 */
	public void setVolume(float nVol)
	{
		mCurVolume = nVol;
		Log.d(TAG, "setVolume : " + mCurVolume);
		if(mSoundPlayer != null && mSoundPlayer.isPlaying()) {
			mSoundPlayer.setVolume(mCurVolume, mCurVolume);
		}
	}

	public boolean isPlying()
	{
		return true;
	}
	
	public boolean isPause() {
		return mPause;
	}
	
	public void setPause(boolean bValue) {
		mPause = bValue;
		Log.d(TAG, "setPause mPause = " + mPause);
	}
	/**
	 * During an off-hook call the ALERTONCALL_VALUE setting is read with a default of 1; any other
	 * value stops the alert instead of playing it.
	 */
	public void Play() {
		if (mCallState != null
				&& mCallState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			Log.d(TAG, "mCallState = " + mCallState);
			int alertMode = Settings.System.getInt(mContext
					.getContentResolver(), AlarmConst.ALERTONCALL_VALUE, 1);

			if (alertMode != 1) {
				Stop();
				return;
			}
		}
		Log.d(TAG, "AlarmPlayer - PlayerMode = 0x"+Integer.toHexString(mPlayMode));
		if ((mPlayMode != AlarmConst.PLAYMODE_NULL) && (mPause == false) && (mIsFinishing == false)) {
			if(mPlayMode == AlarmConst.PLAYMODE_SOUND) {
				SoundPlay();
			} else if(mPlayMode == AlarmConst.PLAYMODE_VIB) {
				VibratePlay();
			} else if(mPlayMode == AlarmConst.PLAYMODE_SILENT) {
				SilentPlay();
			} else if(mPlayMode == AlarmConst.PLAYMODE_BEEP) {
				beepSoundPlay();
			}	
		} else {
			if(mPause == true)
				Log.d(TAG, "mPause = " + mPause);
			if(mIsFinishing == true)
				Log.d(TAG, "mIsFinishing = " + mIsFinishing);
		}
	}

	public void Stop() {
		Log.d(TAG, "Stop");
		// While paused Stop() keeps the sound player unless the alert is finishing, so Pause() keeps
		// it for Resume(). A vibration cannot be paused, so it is always cancelled, and Resume()
		// starts it again.
		if ((mPlayMode == AlarmConst.PLAYMODE_SOUND || mPlayMode == AlarmConst.PLAYMODE_SILENT || mPlayMode == AlarmConst.PLAYMODE_BEEP) && (mPause == false || mIsFinishing)) {
			SoundStop();
		} else if (mPlayMode == AlarmConst.PLAYMODE_VIB) {
			VibrateStop();
		}
	}

	/**
	 * Focus is abandoned only when a call state is known and is neither off-hook nor ringing, so
	 * during a call the paused alarm keeps focus.
	 */
	public void Pause() {
		mPause = true;
		if(mSoundPlayer != null) {
			mSoundPlayer.setVolume(0,0);
			mSoundPlayer.pause();
			if (mCallState != null && !mCallState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && !mCallState.equals(TelephonyManager.EXTRA_STATE_RINGING)){
				if (mHasFocus){
					mAudioManager.abandonAudioFocus(mAudioFocusListener);
					mHasFocus = false;
				}
			}
		}
		// mPause is already true at this point, so this Stop() call cancels a vibration, and stops
		// sound only when the alert is finishing.
		Stop();
	}

	/**
	 * For sound modes Play() takes the reuse branch, so the paused player continues from where it
	 * stopped rather than restarting.
	 */
	public void Resume() {
		mPause = false;
		Play();
	}

	public void setCallState(String strValue) {
		Log.d(TAG, "setCallState strValue = " + strValue);
		mCallState = strValue;
	}

	/**
	 * Only the sound player is freed, and a running vibration is left alone; after mContext is
	 * cleared, any later path that uses the context will fail.
	 */
	public void Release() { 
		SoundStop();
		mContext  = null;
	}

	/**
	 * The beep never loops, plays at a fixed 0.6 gain and requests no focus; vibrate or silent
	 * ringer modes route it to the voice-call stream, and other modes route it to the notification
	 * stream.
	 */
	public void beepSoundPlay() {
		Log.d(TAG, "beepSoundPlay");
		if(mSoundPlayer == null) {
			mSoundPlayer = new MediaPlayer();
			try {
				mSoundPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e(TAG, "Error occurred while playing audio.");
						mp.stop();
						mp.release();
						mSoundPlayer = null;
						return true;
					}
				});
				mSoundPlayer.setDataSource(mContext, Uri.parse(AlarmConst.BEEP_SOUND));
				if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
					mSoundPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				} else {
					mSoundPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				}
				mSoundPlayer.prepare();
				mSoundPlayer.setLooping(false);
				mSoundPlayer.setVolume((float)0.6, (float)0.6);
				mSoundPlayer.start();
				Log.d(TAG, "beep stream volume current : " + ((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));
			} catch (Exception e) {
				Log.d(TAG, "Unable to play track" + e);
				mSoundPlayer.release();
				mSoundPlayer = null;
			}
		} else {
			if(mSoundPlayer != null && mSoundPlayer.isPlaying() == false) {
				mSoundPlayer.setLooping(false);
				mSoundPlayer.start();
			}
		}
	}

	/**
	 * The tone starts only when focus is granted; if focus is refused, the prepared player stays
	 * unstarted and the next Play() asks for focus again through the reuse branch.
	 */
	private void SoundPlay() {
		
		Log.d(TAG, "SoundPlay");
		if(mSoundPlayer == null && mIsFinishing == false) {
			mSoundPlayer = new MediaPlayer();

			try {
				mSoundPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e(TAG, "Error occurred while playing audio.");
						mp.stop();
						mp.release();
						mSoundPlayer = null;
						return true;
					}
				});
				mSoundPlayer.setDataSource(mContext, mSoundUri);
				mSoundPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mSoundPlayer.prepare();
				mSoundPlayer.setLooping(true);
				mSoundPlayer.setVolume(mCurVolume, mCurVolume);
				
				int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				Log.d(TAG, "result audio focus  :::: "+ result);
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					// A URI ending "?highlight_offset=1500" starts playback 1.5 s into the tone,
					// and a URI without that parameter starts at 0.
					int offset = getRecommandedRingtonOffset(mSoundUri);
					Log.d(TAG, "offset : " + offset);
					mSoundPlayer.seekTo(offset);
					mSoundPlayer.start();
					mHasFocus = true;
				}
			 
				Log.d(TAG, "melody stream system(alarm) volume current : " + ((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_SYSTEM));
			} catch (Exception e) {
				Log.d(TAG, "Unable to play track" + e);
				mSoundPlayer.release();
				mSoundPlayer = null;
				if (mHasFocus){
					mAudioManager.abandonAudioFocus(mAudioFocusListener);
					mHasFocus = false;
				}
				// The next attempt uses the default tone, so a bad custom URI fails only once.
				mSoundUri = mDefautSoundUri;
			}
		} else {
			// Reuse path for a player that was paused or never started for lack of focus.
			if(mSoundPlayer != null && mSoundPlayer.isPlaying() == false) {
				mSoundPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mSoundPlayer.setLooping(true);
				
				if (!mIsMute){
					mSoundPlayer.setVolume(mCurVolume, mCurVolume);
				}else{
					mSoundPlayer.setVolume(0,0);
				}
				
				int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				Log.d(TAG, "else result audio focus  :::: "+ result);
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					mSoundPlayer.start();
					mHasFocus = true;
				}
			}  
		} 
	}

	/**
	 * With repeat index 0 the pattern loops until VibrateStop(); while mVibPlayer is set, further
	 * calls do nothing.
	 */
	private void VibratePlay() {
		Log.d(TAG, "VibratePlay");
		if(mVibPlayer == null && mIsFinishing == false) {
			mVibPlayer = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			mVibPlayer.vibrate(vibPattern, 0);
			Log.d(TAG, "VibratePlay " + mVibPlayer.toString());	
		}
	}
	
	/**
	 * Works like SoundPlay() but uses the music stream, applies the mute flag when the player is
	 * created, does not seek to an offset and sets no error listener.
	 */
	private void SilentPlay() {
		if(mSoundPlayer == null && mIsFinishing == false) {
			mSoundPlayer = new MediaPlayer();
			try {
				mSoundPlayer.setDataSource(mContext, mSoundUri);
				mSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mSoundPlayer.prepare();
				mSoundPlayer.setLooping(true);
				if (!mIsMute){
					mSoundPlayer.setVolume(mCurVolume, mCurVolume);
				}else{
					mSoundPlayer.setVolume(0,0);
				}
				
				int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					mHasFocus = true;
					mSoundPlayer.start();
				}
					
				Log.d(TAG, "SilentPlay - melody alarm(system) stream volume current : " + ((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_SYSTEM));
			} catch (Exception e) {
				
				Log.d(TAG, "Unable to play track" + e);
				mSoundPlayer.release();
				mSoundPlayer = null;
				if (mHasFocus){
					mAudioManager.abandonAudioFocus(mAudioFocusListener);
					mHasFocus = false;
				}
				mSoundUri = mDefautSoundUri;
			}
		} else {
			if(mSoundPlayer != null && mSoundPlayer.isPlaying() == false) {
				mSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mSoundPlayer.setLooping(true);
				int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					mHasFocus = true;
					mSoundPlayer.start();
				}
			}
		}
	}

	/**
	 * All the player calls share one try block, so a call that throws in a bad player state still
	 * lets the player be cleared and focus be given back.
	 */
	private void SoundStop() {
		Log.d(TAG, "SoundStop");
		if(mSoundPlayer != null) {
			try{
				mSoundPlayer.setVolume(0,0);
				mSoundPlayer.pause();
				mSoundPlayer.stop();
				mSoundPlayer.reset();
				mSoundPlayer.release();
			}catch(Exception e){
				Log.e(TAG, "Exception : " + e.toString());
			}
			mSoundPlayer = null;
			if (mHasFocus){
				mAudioManager.abandonAudioFocus(mAudioFocusListener);
				mHasFocus = false;
			}
		}		
	}

	private void VibrateStop() {
		Log.d(TAG, "VibrateStop");
		if(mVibPlayer != null) {
			mVibPlayer.cancel();
		}
		mVibPlayer = null;
	}

	public void setIsFinishing() {
		mIsFinishing = true;
	}
	
	/**
	 * onPause() and onResume() only flip the mute flag, so a tone that is already playing keeps
	 * its volume until it is restarted.
	 */
	public void onPause(){
		mIsMute = true;
	}
	
	public void onResume(){
		mIsMute = false;
	}
	
	public int getRecommandedRingtonOffset(Uri tone) {
		// start position in ms, taken from the tone's "highlight_offset" query parameter
		String seekToMillis = tone.getQueryParameter("highlight_offset");
		
		// A non-numeric parameter makes Integer.valueOf throw NumberFormatException; inside
		// SoundPlay() that is caught, the player is released and the default tone is adopted.
		return (seekToMillis == null) ? 0 : Integer.valueOf(seekToMillis);
	}
}
