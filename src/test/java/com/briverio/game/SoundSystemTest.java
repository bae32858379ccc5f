/*
 * Covers two sound back ends: SoundSystem, which finds a named sound among the raw resources, and
 * SoundSystem_AT, which reads WAV files into AudioTrack. wav builds a minimal WAV in memory, so
 * the loader can be given both valid and invalid formats. The tests load the shipped tone, bind it
 * to a slot, then play and pause it; check that an unknown name and slot 128 are refused; and
 * check the format checks and the rate set for a pitch of 1.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dratalor.sgasfree.R;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundSystemTest {

	// Canonical 44-byte header, mono 16-bit, then silent frames.
	static byte[] wav(int format, int rate, int frames) {
		// For frames = 100 the buffer is 44 + 200 = 244 bytes. The RIFF size written next is 36 +
		// 200 = 236, the file length less 8.
		ByteBuffer b = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
		// In order: fmt size 16, the format tag (1 is PCM, 3 is float), 1 channel, sample rate,
		// byte rate (rate × 2), block align 2, 16 bits, then the size of the data.
		b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16)
			.putShort((short)format).putShort((short)1).putInt(rate).putInt(rate * 2)
			.putShort((short)2).putShort((short)16).put("data".getBytes()).putInt(frames * 2);
		return b.array();
	}

	@Test
	public void shippedToneLoadsBindsPlaysAndPauses() throws Exception {
		SoundSystem.InitSndMap(RuntimeEnvironment.getApplication());
		int buf = SoundSystem.LoadWavFile("tone.wav");
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.tone)) {
			in.read(h.array());
		}
		assertEquals(R.raw.tone, SoundSystem.buffer_entries[buf].rid);
		// Byte 40 holds the data size and byte 28 the byte rate, so millis is the length in ms.
		// For example, 88200 bytes at 44100 bytes/s gives 2000.
		assertEquals(h.getInt(40) * 1000L / h.getInt(28), SoundSystem.buffer_entries[buf].millis);

		int slot = SoundSystem.RequestSndId();
		SoundSystem.SetBuffIdForSndId(slot, buf);
		assertSame(SoundSystem.buffer_entries[buf], SoundSystem.snd_entries[slot].snd_res);
		SoundSystem.Play(slot);
		assertEquals(3, SoundSystem.GetPlayBackState(slot));
		SoundSystem.Pause(slot);
		assertEquals(2, SoundSystem.GetPlayBackState(slot));
	}

	@Test
	public void unknownNameAndSlot128AreRefused() {
		SoundSystem.InitSndMap(RuntimeEnvironment.getApplication());
		assertEquals(-1, SoundSystem.LoadWavFile("no_such_sound.wav"));
		// Slot 128 is refused: neither setter throws, and the getters give 1 and 0.
		SoundSystem.SetBuffIdForSndId(128, 0);
		SoundSystem.SetPlayPitch(128, 1f);
		assertEquals(1, SoundSystem.GetPlayBackState(128));
		assertEquals(0, SoundSystem.GetPlaybackPosition(128));
	}

	@Test
	public void audioTrackLoadsPcmWavRejectsOthersAndPitchesAtItsRate() throws Exception {
		// SoundSystem_AT loads names from this assets/data folder in Robolectric's file system.
		File dir = new File("/data/data/com.briverio.sog/assets/data");
		dir.mkdirs();
		Files.write(new File(dir, "at_ok.wav").toPath(), wav(1, 11025, 100));
		Files.write(new File(dir, "at_float.wav").toPath(), wav(3, 11025, 100));
		Files.write(new File(dir, "at_text.wav").toPath(), "not a sound".getBytes());
		assertEquals(-1, SoundSystem_AT.LoadWavFile("at_float.wav"));
		assertEquals(-1, SoundSystem_AT.LoadWavFile("at_text.wav"));

		int id = SoundSystem_AT.LoadWavFile("at_ok.wav");
		// The length is counted in frames, 100, not in the 200 bytes of data.
		assertEquals(100, SoundSystem_AT.GetPlaybackLength(id));
		int[] rate = {0};
		// The framework keeps no playback rate here, so a track that records the call stands in.
		SoundSystem_AT.snd_entries[id] = new AudioTrack(AudioManager.STREAM_MUSIC, 11025,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 200, AudioTrack.MODE_STATIC) {
			@Override
			public int setPlaybackRate(int r) {
				rate[0] = r;
				return 0;
			}
		};
		// A pitch of 1.0 sets the file's own rate of 11025 Hz.
		SoundSystem_AT.SetPlayPitch(id, 1.0f);
		assertEquals(11025, rate[0]);
	}
}
