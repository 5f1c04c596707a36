/*
 * Wraps one static SoundPool for calls from Unity. AndroidSoundPoolInit must run before load, play
 * or release, since each of them dereferences the pool.
 */
package com.galnenia.sound;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

/**
 * SoundPool管理クラス
 */
public class SoundManager {
	// Members for SoundPool
	private static SoundPool soundPool;
	
	/**
	 * SoundPoolの初期化
	 * @param maxStreamCount
	 */
	@SuppressWarnings("deprecation")
	public static void AndroidSoundPoolInit(int maxStreamCount) 
	{
		// Before Lollipop, the deprecated constructor is used with the music stream; later
		// versions build the pool from media/music AudioAttributes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			soundPool = new SoundPool(maxStreamCount, AudioManager.STREAM_MUSIC, 0);
		}
		else {
			AudioAttributes.Builder attributeBuilder = new AudioAttributes.Builder();
			attributeBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
			attributeBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);			
			AudioAttributes attributes = attributeBuilder.build();			
			SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
			soundPoolBuilder.setAudioAttributes(attributes);
			soundPoolBuilder.setMaxStreams(maxStreamCount);
			soundPool = soundPoolBuilder.build();					
		}			
	}

	/**
	 * SoundPoolにSE読み込む
	 * @param path
	 * @return
	 */
	public static int AndroidSoundPoolLoad(String path)
	{
		// Loads at priority 1, and the returned ID is what AndroidSoundPoolPlay expects. SoundPool
		// loads asynchronously, so playing right after loading may stay silent.
		return soundPool.load(path, 1);
	}
	
	/**
	 * SEの再生
	 * @param soundID
	 * @param vol
	 */
	public static void AndroidSoundPoolPlay(int soundID, float vol)
	{
		Log.d("SoundPool", "Play");
		// Same volume on both channels, priority 0, no looping, normal rate.
		soundPool.play(soundID , vol, vol, 0, 0, 1.0f);
	}

	/**
	 * SoundPoolのデータ解放
	 */
	public static void AndroidSoundPoolRelease()
	{
		Log.d("SoundPool", "Release");
		// The field still points at the released pool, so call AndroidSoundPoolInit before any
		// further use.
		soundPool.release();
	}
}
