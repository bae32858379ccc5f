package com.briverio.game;

import android.content.pm.Signature;

import com.android.vending.licensing.Obfuscator;
import com.android.vending.licensing.ValidationException;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class CustomObfuscator implements Obfuscator
{
	 private static final String TAG_UNOBFUSCATION = "UNOBFUSCATION_EVENT";
  private static final String TAG = "CustomObfuscator";
        public static String androidId;
        public static Signature signature;
	private static final String PREFERRED_ENCODING = "UTF-8";
	public static final boolean DEBUG = true;
 
	/**
	 * Returns the first four bytes of androidId in the platform default charset; when androidId is
	 * null the four bytes are filled with zero.
	 */
	public static byte []getAndroidId()
	{
		byte [] byteArray = new byte[4];
                    if(androidId!=null)
		{
			DPRINT("androidID" +androidId);

			byte []result = androidId.getBytes();
			for(int i = 0 ;i< 4;i++)
			{
				byteArray[i] = result[i];
			}
		}
		else
		{
			for(int i = 0 ;i< 4;i++) byteArray[i] = 0;
		}
		return byteArray;
	}

	/**
	 * Works like getAndroidId but reads from the signature's byte form.
	 */
	public static byte[] getSignatureBytes()
	{		
		 byte [] byteArray = new byte[4];
                    if(signature != null)
		{
			DPRINT("Signature" +signature);
			
			byte [] result = signature.toByteArray();
			for(int i = 0 ;i< 4;i++)
			{
				byteArray[i] = result[i];
			}		
		}
		else  
		{
			for(int i =0 ;i < 4;i++)  byteArray[i] = 0;
		}
		return byteArray;
	}

    @Override
    public String obfuscate(String original) 
	{
        // Encrypt the clear text
        byte [] clearTextBytes = original.getBytes();
        byte []ciphertext = new byte[clearTextBytes.length + 4];
		
        int idx =0;
        byte[] androidIdBytes = getAndroidId();
		// Worked case: 6 clear bytes give one full loop over key bytes 0 to 3, then 2 remaining
		// bytes use key bytes 0 and 1, so byte j always uses key byte j % 4.
		int next_index =  clearTextBytes.length%4;
		int total_loops = clearTextBytes.length/4;
    
		//for original message
		for(int k = 0 ;k< total_loops;k++)
		{
			for(int i=0;i<4;i++)
			{
				ciphertext[idx] = (byte) ((byte)clearTextBytes[idx] ^ (byte)androidIdBytes[i]);
				idx++;
			}
		}
		//remaining
		for(int i=0;i<next_index;i++)
		{
			ciphertext[idx+i] = (byte) ((byte)clearTextBytes[idx+i] ^ (byte)androidIdBytes[i]);
		}
				
		//append the plain signature bytes
		byte []signatureBytes = getSignatureBytes();
		for (int i = 0; i < 4; i++) 
		{
			// The last four bytes are the signature bytes, unmasked, so the output is four bytes
			// longer than the input.
			ciphertext[clearTextBytes.length+i] = signatureBytes[i];	
		}		
        // The CRC32 is taken over the raw masked bytes and written as lowercase hex without
        // leading zeros.
        return new String(ciphertext)
                + ";" + crc32(ciphertext);
    }
    
    @Override
    public String unobfuscate(String obfuscated) throws ValidationException 
	{
        String[] fields = obfuscated.split(";");
        // A semicolon inside the encoded part also yields more than two fields and is rejected.
        if (fields.length != 2) 
		{
            throw new ValidationException("Multiple delimiters detected");
        }
        String encrypted = fields[0];
        String crc = fields[1];
        // The checksum here is computed over the string's UTF-8 bytes.
        if (!crc32(encrypted).equals(crc)) 
		{
            throw new ValidationException("Checksum mismatch");
        }
    	byte[] b = encrypted.getBytes();  		//we have to decrypt without the signature length
        // Drops the four trailing signature bytes; input of four bytes or fewer is rejected.
        int cipherLength = b.length -4;
		if(cipherLength <=0)
		{
			throw new ValidationException("message length is 0");
		}
        byte []cipherText = new byte[cipherLength];
		for(int j =0 ;j< cipherText.length;j++)
		{
			cipherText[j] = b[j];
		}
		
		int total_loops = cipherText.length/4;
		int next_index =  cipherText.length%4;
		byte[] androidIdBytes = getAndroidId();


		int idx =0;
		for(int k = 0 ;k< total_loops;k++)
		{
			for(int i=0;i<4;i++)
			{
				// XOR with the same key byte order restores the clear text, since applying it
				// twice cancels out.
				cipherText[idx] =  (byte) ((byte)cipherText[idx] ^ (byte)androidIdBytes[i]);
				idx++;
			}
		}

		//remaining
		for(int i=0;i<next_index;i++)
		{
			cipherText[idx+i] = (byte) ((byte)cipherText [idx+i]^ (byte)androidIdBytes[i]);
		}

        return new String(cipherText);

    }
    private static String crc32(String str) 
	{
        CRC32 crc32 = new CRC32();
        try 
		{
            // Java guarantees UTF-8 support, so the fallback to the default charset is not
            // expected to run.
            crc32.update(str.getBytes(PREFERRED_ENCODING));
        } 
		catch (UnsupportedEncodingException e) 
		{
            crc32.update(str.getBytes());
        }
        return Long.toHexString(crc32.getValue());
    }
    private static String crc32(byte[] array) 
	{
        CRC32 crc32 = new CRC32();
        crc32.update(array);
        return Long.toHexString(crc32.getValue());
    }
    
    public static String obfuscateType2(String obfuscatedData, int append1,
			int append2)
	{
		// Insert both values into the data, then mask it

		StringBuffer ciphertextBufr = new StringBuffer(obfuscatedData);
		// Example: data "abc", append1 7, append2 3; insert(1) gives "a3bc" and insert(2) gives
		// "a37bc", which is then masked and followed by ; and its CRC32.
		ciphertextBufr.insert(1, append2);
		ciphertextBufr.insert(2, append1);

		byte[] clearTextBytes = ciphertextBufr.toString().getBytes();
		String ciphertext = maskBytes(clearTextBytes);

		return ciphertext + ";" + crc32(ciphertext);
	}
    /**
     * XORs every byte in place with the low eight bits of getMaskBytes, so the caller's array is
     * changed; applying it twice returns the original bytes.
     */
    public static String maskBytes(byte []clearTextBytes)
    {		
		
	    int sigvalue = getMaskBytes();
		DPRINT("sig value" +sigvalue);
		for(int i=0;i<clearTextBytes.length;i++)
		{
			clearTextBytes[i] = (byte) ((byte)clearTextBytes[i] ^ (byte)sigvalue);
		}
		String ciphertext = new String(clearTextBytes);
		return ciphertext;
    }
	public static int unobfuscateType2(String obfuscatedData,String mkey) 
	{

		String[] fields = obfuscatedData.split(";");

		if (fields.length != 2)
		{
			return -1001;
		}

		String encrypted = fields[0];
		String crc = fields[1];
		if (!crc32(encrypted).equals(crc))
		{
			return -1001;
		}

		byte[] cipherText = encrypted.getBytes();
		// Masking again undoes maskBytes, since XOR with the same byte cancels.
		String newContentStr = maskBytes(cipherText);
		DPRINT(TAG_UNOBFUSCATION +newContentStr);
		StringBuffer obfMessage = new StringBuffer(newContentStr);
		obfMessage.delete(1, 2);// delete location 1 to 2, exclusive.
		char charValue = obfMessage.charAt(1);
		DPRINT(TAG_UNOBFUSCATION +charValue +Character.getNumericValue(charValue));

		obfMessage.delete(1, 2);// delete location 1 to 2, exclusive.

		DPRINT(TAG_UNOBFUSCATION +obfMessage.toString());
	
                        // Format or checksum failures and a key mismatch (ignoring case) all
                        // return -1001; otherwise the result is the embedded digit's numeric
                        // value, 7 in the example.
                        if(!obfMessage.toString().equalsIgnoreCase(mkey))
		{
				return -1001;/*信息不匹配 */
		}
                        return Character.getNumericValue(charValue);				

	}
	/**
	 * Big-endian: {0x01, 0x02, 0x03, 0x04} gives 0x01020304; intToByteArray is the reverse.
	 */
	public static int byteArrayToInt(byte[] bytes) 
	{ 
		int value=0; 
		//由高位到低位 
		for(int i = 0; i < 4; i++)
		{ 
			int shift= (4 - 1 - i) * 8; 
			value +=(bytes[i] & 0x000000FF) << shift;//往高位游 
		} 
		return value; 
	} 
	public static byte [] intToByteArray(int i) 
	{ 
		byte[] abyte0 = new byte[4]; 
		abyte0[0] = (byte) ((i >>> 24)&0XFF); 
		abyte0[1] = (byte) ((i >>> 16)&0XFF); 
		abyte0[2] = (byte) ((i>>> 8)&0XFF); 
		abyte0[3] = (byte) (i&0XFF); 
		return abyte0; 

	} 

	public static int getMaskBytes() 
	{
		byte[] encryptkey = getAndroidId();
		byte[] sigbyte = getSignatureBytes();
		for (int i = 0; i < 4; i++) 
		{
			encryptkey[i] = (byte) ((byte) sigbyte[i] ^ (byte) encryptkey[i]);
		}
		int sigvalue = byteArrayToInt(encryptkey);
		// The key bytes are the id bytes XORed with the signature bytes, read as a big-endian int
		// and rotated right by 13 bits.
		return rotateRight(sigvalue, 13);
	}
    
    public static final void DPRINT(String message) 
    {
    	// Prints unconditionally to standard output; the DEBUG flag is not consulted.
    	System.out.println(message);
	}
    public static int rotateRight(int x, int distance)
	{
		if (distance == 0)
			return x;
		// Java uses only the low five bits of an int shift count, so -13 acts as 19 and the result
		// is (x << 19) | (x >>> 13).
		return (x << -distance) | (x >>> distance);
	}
	public static int rotateLeft(int x, int distance)
	{
		if (distance == 0)
			return x;
		return (x >>> -distance) | (x << distance);
	}
}
