/*
 * Plays short sounds through one shared SoundPool, using playback slots that each point at a
 * loaded sound buffer. InitSndMap must run first; it maps each raw resource's file name to its
 * resource id and length. LoadWavFile then loads a named sound into the next buffer index.
 * RequestSndId hands out a slot, and SetBuffIdForSndId binds that slot to a buffer before Play,
 * Pause, Stop and the queries act on it. Play state and position come from the wall clock measured
 * against the buffer's length, not from the pool.
 */
package com.briverio.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.TypedValue;

import com.dratalor.sgasfree.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class SoundSystem {
	
	/**
	 * Shared by every slot. CleanUp releases it, and nothing here creates a new one.
	 */
	public static SoundPool sndPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
	/**
	 * Indexed by buffer index; holds the sample id that sndPool.load returned for that buffer.
	 */
	public static int[] snd_ids = new int[128];	
	/**
	 * Playback slots, where null marks a free slot.
	 */
	public static SndStreamEntry[] snd_entries = new SndStreamEntry[128];	
	/**
	 * Parallel to snd_ids. Each entry is the same SndResDuration object that is stored in
	 * snds_map.
	 */
	public static SndResDuration[] buffer_entries = new SndResDuration[128];	
	
	public static int current_snd = 0, current_snd_stream = 0;
	
	/**
	 * buffer_id must be an index returned by LoadWavFile. The slot takes that buffer's pool sample
	 * id and its duration entry, and the next Play starts that sample.
	 */
	public static void SetBuffIdForSndId(int snd_id, int buffer_id) {
		if(snd_id < 0 || snd_id >= snd_entries.length || snd_entries[snd_id] == null) {
			return;
		}
		
		snd_entries[snd_id].snd_id = snd_ids[buffer_id];
		snd_entries[snd_id].snd_res = buffer_entries[buffer_id];
	}
	
	/**
	 * Returns the lowest free slot, or -1 when all 128 are taken. For example, with slot 0 taken
	 * and slot 1 free, it returns 1.
	 */
	public static int RequestSndId() {
	
		for(int i = 0; i < 128; i++) {
			if(snd_entries[i] == null) {
				snd_entries[i] = new SndStreamEntry();
				(snd_entries[i]).idx = i;
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * The stream is stopped first because the slot, which holds the only copy of its stream id, is
	 * dropped right after.
	 */
	public static void ReleaseSndId(int snd_id) {
		if(snd_id < 0 || snd_id >= snd_entries.length || snd_entries[snd_id] == null) {
			return;
		}
		
		sndPool.stop((snd_entries[snd_id]).stream_id);
		
		snd_entries[snd_id] = null;
	}
		
	public static Context my_context;
	static HashMap<String, SndResDuration> snds_map = new HashMap<String, SndResDuration>();
	static boolean sounds_map_inited = false;
		
	/**
	 * Must run before any load or play, since my_context is used by SoundPool.load and by Play's
	 * volume lookup. Slots and buffers are cleared, current_snd keeps its count, and snds_map gets
	 * each sound in res/raw under its file name (e.g. "tone.wav") with its R.raw id and its length
	 * in milliseconds from the canonical 44-byte WAV header.
	 */
	public static void InitSndMap(Context c) {
		my_context = c;		
		sounds_map_inited = true;
		
		for(int i = 0; i < 128; i++) {
			snd_entries[i] = null;
			buffer_entries[i] = null;
		}
		
		try {
			TypedValue value = new TypedValue();
			byte[] header = new byte[44];
			for(Field f : R.raw.class.getFields()) {
				int rid = f.getInt(null);
				c.getResources().getValue(rid, value, true);
				String name = value.string.toString();
				InputStream in = c.getResources().openRawResource(rid);
				in.read(header, 0, 44);
				in.close();
				// data size * 1000 / (sample rate * block align)
				long millis = arr2long(header, 40) * 1000L / (arr2long(header, 24) * arr22int(header, 32));
				// The 1000L makes the product a long. For example, 176400 data bytes at 44100 Hz
				// with a block align of 4 give 176400000 / 176400 = 1000 ms. The key is the path's
				// last segment, so "res/raw/tone.wav" becomes "tone.wav".
				snds_map.put(name.substring(name.lastIndexOf('/') + 1), new SndResDuration(rid, millis));
			}
		}
		catch(Exception e) { 
			// An exception ends the scan, and the entries added before it stay in the map.
			e.printStackTrace();
		}
	}
	
	/**
	 * snd_path must be a snds_map key. An unknown name throws a caught NullPointerException and
	 * returns -1, and so does a 129th load. In both cases current_snd does not advance. Loading
	 * the same name twice uses two buffer indices.
	 */
	public static int LoadWavFile(String snd_path) {
	    try 
		{
	    	SndResDuration entry = snds_map.get(snd_path);
	    	
	    	snd_ids[current_snd] = sndPool.load(my_context, entry.rid, 1);
	    	buffer_entries[current_snd] = entry;
	    	
	    	buffer_entries[current_snd].name = snd_path;
	    	
	    	current_snd++;
	    	
	    	return current_snd - 1;
		}
	    catch(Exception e) 
		{ 
			e.printStackTrace();
		}
	    
	    return -1;
	}

	// little-endian 16-bit value
	public static int arr22int(final byte[] array, final int index){
        return (array[index + 0] & 0xff) |
               (array[index + 1] & 0xff) << 8;
    }
	
	// little-endian 32-bit value
    public static int arr2long(byte[] array, int ini) {
        byte[] temp = new byte[4]; int cont=0;
        for(int i=ini;i<ini+4;i++) {
            temp[cont]=array[i]; cont++;
        }
        int valor=0; int j=0;
        for(int i=0;i<32;i+=8) {
            valor |= ((temp[j] & 0xFF) << i); j++;
        }
        return valor;
    }
    
		
	/**
	 * Only sets the flag; a looping stream starts on the next Play's sndPool.play call, not on a
	 * stream that is already running.
	 */
	public static void SetLoop(int sound_id) {
		if(sound_id < 0 || sound_id >= snd_entries.length) {
			return;
		}

		try {
			if(snd_entries[sound_id] != null) {
				// -1 loops forever
				(snd_entries[sound_id]).loop_entry = -1;				
			}
		}
		catch(Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Both channels get the music stream's volume as a fraction of its maximum; 7 of 15 gives
	 * about 0.467. When the slot is not paused, its old stream is stopped, so one slot never runs
	 * two streams.
	 */
	public static void Play(int sound_id) {
		if(sound_id < 0 || sound_id >= snd_entries.length) {
			return;
		}
		
	    try 
		{
	    	if(snd_entries[sound_id] != null) {
	    		AudioManager mgrAudio = (AudioManager)my_context.getSystemService(Context.AUDIO_SERVICE);
		    	int iVol = mgrAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
		    	int iMax = mgrAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		    	float fVol = (float)iVol / iMax;
		    	
		    	// 3 = paused
		    	if(snd_entries[sound_id].state == 3) {
		    		sndPool.resume((snd_entries[sound_id]).stream_id);

		    		(snd_entries[sound_id]).state = 2;
		    		// Pause kept the time already played, so the clock goes on from there.
		    		(snd_entries[sound_id]).start_milis = System.currentTimeMillis() - (snd_entries[sound_id]).start_milis;
		    	}
		    	else {
		    		sndPool.setLoop(snd_entries[sound_id].stream_id, 0);
			    	sndPool.stop((snd_entries[sound_id]).stream_id);
			    	
			    	
			    	(snd_entries[sound_id]).stream_id = sndPool.play((snd_entries[sound_id]).snd_id, fVol, fVol, 1, (snd_entries[sound_id]).loop_entry, 1);
			    	(snd_entries[sound_id]).start_milis = System.currentTimeMillis();
		    	}
		    	
		    	// 2 = playing
		    	(snd_entries[sound_id]).state = 2;
	    	}
	    	
		}
	    catch(Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Setting start_milis to 0 is what IsPlaying and GetPlaybackPosition read as stopped.
	 */
	public static void Stop(int sound_id) {
		if(sound_id < 0 || sound_id >= snd_entries.length) {
			return;
		}

		try {
			if(snd_entries[sound_id] != null) {
				sndPool.resume((snd_entries[sound_id]).stream_id);
				sndPool.stop((snd_entries[sound_id]).stream_id);
				
				(snd_entries[sound_id]).start_milis = 0;
				
				// 1 = stopped
				(snd_entries[sound_id]).state = 1;
			}
		}
		catch(Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Only a playing slot is paused, so a second Pause cannot turn the elapsed time into a
	 * timestamp again.
	 */
	public static void Pause(int sound_id) {
		if(sound_id < 0 || sound_id >= snd_entries.length) {
			return;
		}
	    
		try {
			if(snd_entries[sound_id] != null && snd_entries[sound_id].state == 2) {
				sndPool.pause(snd_entries[sound_id].stream_id);
				
				// While paused, start_milis holds the milliseconds played so far.
				(snd_entries[sound_id]).start_milis = System.currentTimeMillis() - (snd_entries[sound_id]).start_milis;
				
				(snd_entries[sound_id]).state = 3;
			}
		}
		catch(Exception e) { 
			e.printStackTrace();
		}
		    	
	}	
	
	/**
	 * The pitch is clamped to 0.5–2, so 3 becomes 2 and 0.1 becomes 0.5. It changes only the
	 * current stream, and the next Play starts at rate 1.
	 */
	public static void SetPlayPitch(int sound_id, float fPitch) {
		if(sound_id < 0 || sound_id >= snd_entries.length) {
			return;
		}
	    
		if(snd_entries[sound_id] != null) {
			if(fPitch < 0.5f) {
				fPitch = 0.5f;
			}
			else if(fPitch > 2) {
				fPitch = 2;
			}
			
			sndPool.setRate((snd_entries[sound_id]).stream_id, fPitch);
		}
	}
	
	
	/**
	 * Returns 1 for stopped, 2 for paused and 3 for playing. The internal state uses 2 for playing
	 * and 3 for paused.
	 */
	public static int GetPlayBackState(int sound_id) {
		if(sound_id < 0 || sound_id >= snd_entries.length) {
			return 1; // stopped
		}
		
		if(snd_entries[sound_id] == null) {
			return 1; // stopped
		}
		
		if(((snd_entries[sound_id]).state == 3)) {
			return 2; // paused
		}
		else if(IsPlaying(sound_id)) {
			return 3; // playing
		}
	    
		return 1; // stopped
	}
	
	

	public static int GetPlaybackPosition(int sound_id) {
		if(sound_id < 0 || sound_id >= snd_entries.length) {
			return 0;
		}
	    
		if(snd_entries[sound_id] != null) {
			 // Milliseconds played: the time kept by Pause while paused, 0 after Stop.
			 if((snd_entries[sound_id]).state == 3 || (snd_entries[sound_id]).start_milis == 0) {
				 return (int)(snd_entries[sound_id]).start_milis;
			 }
			 // A looping sound's position keeps growing past its length.
			 return (int)(System.currentTimeMillis() - (snd_entries[sound_id]).start_milis);
		}
	    
		return 0;
	}
	
	
	/**
	 * The gain holds only until the next Play, which sets the volume from the system ratio again.
	 */
	public static void SetVolume(int sound_id, float gain) {
		if(sound_id < 0 || sound_id >= snd_entries.length) {
			return;
		}
	    
		try {
	    	if(snd_entries[sound_id] != null) {
	    		sndPool.setVolume((snd_entries[sound_id]).stream_id, gain, gain);
	    	}
	    	
		}
	    catch(Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * This query can change state: a non-looping sound that has run past its length is set to 1.
	 */
	public static boolean IsPlaying(int sound_id) {
		if(sound_id < 0 || sound_id >= snd_entries.length) {
			return false;
		}
	    
		try {
			if(snd_entries[sound_id] != null) {
				
				// A paused sound is not playing, and keeps its state for the resume.
				if(snd_entries[sound_id].state == 3) {
					return false;
				}
				
				// Looping sounds never end by themselves, so they count as playing from Play until
				// Stop.
				if(snd_entries[sound_id].loop_entry == -1) {
					return (snd_entries[sound_id].start_milis != 0);
				}
				
				long millis_now = System.currentTimeMillis() - snd_entries[sound_id].start_milis;
				// Non-looping sounds are judged by elapsed time against the buffer duration, and
				// are marked stopped once it passes. Time before a pause is counted after resume.
				if(millis_now > snd_entries[sound_id].snd_res.millis) {
					snd_entries[sound_id].state = 1;
					return false;
				}
				
				return true;
			}
		}
		catch(Exception e) { 
			e.printStackTrace();
		}
	    
		return false;
	}
	
	/**
	 * Always 0.
	 */
	public static int GetPlaybackHeadPosition(int sound_id) {
		return 0;
	}

	/**
	 * Always 0.
	 */
	public static int GetPlaybackLength(int sound_id) {
		return 0;
	}

	/**
	 * After this call, the released pool cannot play anything again.
	 */
	public static void CleanUp() {
		try {
			for(int i = 0; i < snd_entries.length; i++) {
				if(snd_entries[i] != null) {
					sndPool.stop((snd_entries[i]).stream_id);
					
					snd_entries[i] = null;
				}
			}
				
	    }
		catch(Exception e) { 
			e.printStackTrace();
		}
		
		sndPool.release();
	}
}
