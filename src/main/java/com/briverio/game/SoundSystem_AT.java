package com.briverio.game;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;

/**
 * AudioTrack-based variant: one static-mode track per loaded file, up to 64, indexed by load
 * order.
 */
public class SoundSystem_AT {
	
	public static AudioTrack[] snd_entries = new AudioTrack[64];	
	public static int[] last_frames = new int[64];
	public static int[] end_frames = new int[64];
	public static boolean[] loop_entry = new boolean[64];
	public static int[] sample_rates = new int[64];
	
	public static float[] entry_length = new float[64];
	
	public static int current_snd = 0;
	
	
	public static int LoadWavFile(String snd_path) {
	    try 
		{
	      // Reads the file straight from the app data path rather than through AssetManager.
	      String ruta = "/data/data/com.briverio.sog/assets/data/"+snd_path;
	      FileInputStream fin = new FileInputStream(ruta);
	      byte[] temp = new byte[4];
	      fin.read(temp, 0, 4);// RIFF
	      if(((char)temp[0] != 'R') || ((char)temp[1] != 'I') ||  
	         ((char)temp[2] != 'F') || ((char)temp[3] != 'F'))
	      {
	        fin.close();
	        return -1;
	      }
	      //El puntero de FileInputStream avanza
	      //ChunkSize. Hay que pasarlo de byte[] a long
	      byte[] temp2 = new byte[4];
	      fin.read(temp2, 0, 4);// 
	      arr2long(temp2, 0);
	      //WAVE
	      fin.read(temp2, 0, 4);//
	      if(((char)temp2[0] != 'W') || ((char)temp2[1] != 'A') || 
	         ((char)temp2[2] != 'V') || ((char)temp2[3] != 'E'))
	      {
	        fin.close();
	        return -1;
	      }
	      //fmt
	      fin.read(temp2, 0, 4);//
	      if(((char)temp2[0] != 'f') || ((char)temp2[1] != 'm') || 
	         ((char)temp2[2] != 't') || ((char)temp2[3] != ' ')) 
	      {
	        fin.close();
	        return -1;
	      }
	      
	      //Subchunk1Size es 16
	      fin.read(temp2, 0, 4);//
	      // Only a 16-byte fmt chunk is accepted, so the data chunk is expected right after it;
	      // WAVs with extra chunks are rejected.
	      if((temp2[0] != 16) || (temp2[1] != 0) || 
	         (temp2[2] != 0)  || (temp2[3] != 0)) 
	      {
	        fin.close();
	        return -1;
	      }
	 
	      //AudioFormat es 1 (PCM)
	      fin.read(temp2, 0, 2);// 
	      if((temp2[0] != 1) || (temp2[1] != 0)) 
	      {
	        fin.close();
	        return -1;
	      }
	     
	      //NumChannels. Pasar a int
	      fin.read(temp2, 0, 2);
	      int numChannels = arr22int(temp2, 0);
	 
	      //SampleRate.
	      fin.read(temp2, 0, 4);
	      int sampleRate = arr2long(temp2, 0);
	      sample_rates[current_snd] = sampleRate;
	      
	      //ByteRate. No lo paso a long
	      fin.read(temp2, 0, 4);
	      int byteRate = arr2long(temp2, 0);
	      
	      //BlockAlign. No lo paso a int
	      fin.read(temp2, 0, 2);
	 
	      //BitsPerSample. Pasar a int
	      fin.read(temp2, 0, 2);
	      int bitsPerSample = arr22int(temp2, 0);
	      
	      if(bitsPerSample != 16  && bitsPerSample != 8) {
	        fin.close();
	        return -1;
	      }
	       
	      //Data
	      fin.read(temp2, 0, 4);//
	      if(((char)temp2[0] != 'd') || ((char)temp2[1] != 'a') || 
	         ((char)temp2[2] != 't') || ((char)temp2[3] != 'a'))
	      {  
	        fin.close();
	        return -1;
	      }
	      
	      //Tamaño del array de bytes necesario. Pasar a int.
	      fin.read(temp2, 0, 4);
	      int dataSize = arr2long(temp2, 0);
	      
	      //Ahora puedo decir cuántos segundos dura el sonido:
	      entry_length[current_snd] = (float)dataSize / (float)byteRate;
	      // Frames equal data bytes over bytes per frame, e.g. 88200 bytes at byteRate 176400 and
	      // sampleRate 44100 gives 4 bytes per frame, so 22050 frames.
	      end_frames[current_snd] = dataSize / (byteRate / sampleRate);
	      //Puedo crear ya el array de bytes temporal
	      byte[] temp3 = new byte[dataSize];
	      //Leo el resto del fichero, los datos
	      int readed = fin.read(temp3, 0, dataSize);
	      //Termino la lectura
	      fin.close();
	      
	      snd_entries[current_snd] = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, 
	                  (numChannels == 2) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO: AudioFormat.CHANNEL_CONFIGURATION_MONO, 
	                  (bitsPerSample == 16) ? AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT, 
	                  readed, AudioTrack.MODE_STATIC);	    
	      
	      //Escribo el contenido del buffer
	      snd_entries[current_snd].write(temp3, 0, readed);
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
    
		
	public static void SetLoop(int sound_id) {
		try {
			// Loops the whole clip without limit.
			snd_entries[sound_id].setLoopPoints(0, end_frames[sound_id], -1);
			loop_entry[sound_id] = true;
		}
		catch(Exception e) { }
	}
	
	public static void Play(int sound_id) {
	    try 
		{
	      if(snd_entries[sound_id].getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
	    	  return;
	      }
	    	  
	      int state = snd_entries[sound_id].getState();
	      
	      if(state == AudioTrack.STATE_NO_STATIC_DATA) {
	        // A stopped static track must reload its data and rewind before it can play again.
	        snd_entries[sound_id].reloadStaticData();
	    	snd_entries[sound_id].setPlaybackHeadPosition(0);
	      }
	      else if(state == AudioTrack.STATE_UNINITIALIZED) {
	    	  return;
	      }
	      
	      if(loop_entry[sound_id]) {
	    	  // Loop points are set again because reloading the static data can clear them.
	    	  snd_entries[sound_id].setLoopPoints(0, end_frames[sound_id], -1);
	      }
	          
	      snd_entries[sound_id].play();  
	    }
	    catch(Exception e) { 
	    	e.printStackTrace();
	    }
	}
	
	public static void Stop(int sound_id) {
	    try 
		{
	      snd_entries[sound_id].stop();
	      last_frames[sound_id] = 0;
	      
	      snd_entries[sound_id].reloadStaticData();
	    }
	    catch(Exception e) { 
	    	e.printStackTrace();
	    }
	}
	
	public static void Pause(int sound_id) {
	    try 
		{
			snd_entries[sound_id].pause();
	    }
	    catch(Exception e) { 
	    	e.printStackTrace();
	    }
	    	
	}	
	
	public static void SetPlayPitch(int sound_id, float fPitch) {
		// The rate is the file's sample rate scaled by the pitch.
		SetPlayBackRate(sound_id, (int)(sample_rates[sound_id] * fPitch));
	}
	
	public static void SetPlayBackRate(int sound_id, int sampleRate) {
	    try 
		{
	      snd_entries[sound_id].setPlaybackRate(sampleRate);
	    }
	    catch(Exception e) { 
	    	e.printStackTrace();
	    }
	}
	
	public static int GetPlayBackState(int sound_id) {
		if(IsPlaying(sound_id)) {
			return AudioTrack.PLAYSTATE_PLAYING;
		}
		
		return AudioTrack.PLAYSTATE_STOPPED;
	}
	
	public static int GetPlaybackPosition(int sound_id) {
		int pos = snd_entries[sound_id].getPlaybackHeadPosition();
		if(pos == 0)
			return 0;
		
		// The length scaled by the share of frames played, pos / end_frames.
		return (int)(entry_length[sound_id] * pos / end_frames[sound_id]);
	}
	
	public static void SetVolume(int sound_id, float gain) {
	    try 
		{
	      float my_fGain = gain * 2;
	      snd_entries[sound_id].setStereoVolume(my_fGain, my_fGain);
	    }
	    catch(Exception e) { 
	    	e.printStackTrace();
	    }
	}
	
	public static boolean IsPlaying(int sound_id) {
	    try 
		{
	      int play_state = snd_entries[sound_id].getPlayState();
	      
	      if(play_state == AudioTrack.PLAYSTATE_PLAYING) {
	    	  int pos = snd_entries[sound_id].getPlaybackHeadPosition();
	    	  // A head that has not advanced since the last poll is taken as the end of play, so
	    	  // IsPlaying must be polled repeatedly while playing. A head still at 0 has not started
	    	  // yet, and Stop resets last_frames to 0 for the next play.
	    	  if(pos != 0 && pos == last_frames[sound_id]) {//really end of play, reset AudioTrack
	    		  Stop(sound_id);
	    		  return false;
	    	  }	    	  
	    	  last_frames[sound_id] = pos;
	    	  return true;
	      }
	      
	    }
	    catch(Exception e) { 
	    	e.printStackTrace();
	    }
	    
		return false;
	}
	
	public static int GetPlaybackHeadPosition(int sound_id) {
	    try 
		{
		    return snd_entries[sound_id].getPlaybackHeadPosition();
	    }
	    catch(Exception e) { 
	    	e.printStackTrace();
	    	return -1;
	    }
	}

	public static int GetPlaybackLength(int sound_id) {
	    try 
		{
		    return end_frames[sound_id];
	    }
	    catch(Exception e) { 
	    	e.printStackTrace();
	    	return -1;
	    }
	}
}
