/*
 * Exercises SoundManager's static SoundPool wrapper in the order init, load, play, release. It
 * reads the private static soundPool field so that the Robolectric shadow can list the playbacks
 * made for the loaded path.
 */
package com.galnenia.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	@Test
	public void initLoadPlayRelease() {
		SoundManager.AndroidSoundPoolInit(4);
		int hit = SoundManager.AndroidSoundPoolLoad("/data/se/hit.ogg");
		assertTrue(hit > 0);
		SoundManager.AndroidSoundPoolPlay(hit, 0.5f);
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "soundPool");
		List<ShadowSoundPool.Playback> plays = shadowOf(pool).getPathPlaybacks("/data/se/hit.ogg");
		assertEquals(1, plays.size());
		// Playback holds the sound id, equal left and right volumes of the given 0.5, priority 0,
		// loop 0 and rate 1.0.
		assertEquals(new ShadowSoundPool.Playback(hit, 0.5f, 0.5f, 0, 0, 1.0f), plays.get(0));
		SoundManager.AndroidSoundPoolRelease();
	}
}
