/*
 * Performs one HTTP GET on the thread that runs it. The URL gets the device id substituted in and
 * an MD5 hash of itself appended, and the response body is handed to native code through
 * RequestEnded, keyed by the request id.
 */
package com.briverio.game;

import com.briverio.game.natives.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttpRequest implements Runnable 
{
	private String url;
	/**
	 * Passed back to RequestEnded so native code can match the reply to its request; -1 means no
	 * reply is delivered.
	 */
	private int id;
	public AsyncHttpRequest(String server_get, int request_id)
	{
		url=server_get;
		id=request_id;
	}
	public static native void RequestEnded(String data,int id);
	@Override
	public void run()
	{
		try
		{
			// Lets a thread interrupted before it starts skip the request; the exception lands in
			// the outer catch, so no callback is made.
			if (Thread.interrupted()) 
			{
				throw new InterruptedException();
			}
	
			// Stays empty if the request fails, so native code then receives an empty string.
			String returned_val = "";
			HttpClient client = new DefaultHttpClient();
			// Every DEVUUID placeholder is replaced before hashing, so the hash covers the final
			// device-specific URL.
			String requestUrl=url.replaceAll("DEVUUID",""+Utils.Android_ID);
			
			byte[]bytesOfMessage = requestUrl.getBytes();
			try 
			{	
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.reset();
				md.update(bytesOfMessage);
				byte[] bthash = md.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < bthash.length; i++) 
				{
					// toHexString drops leading zeros, so each byte gives one or two digits: 0x0A
					// yields "a" and 0xFF yields "ff".
					hexString.append(Integer.toHexString(0xFF & bthash[i]));
				}
				// Appended with &, so the URL is expected to already hold a query string; if MD5
				// is unavailable the URL is sent without this parameter.
				requestUrl+="&security_hash="+hexString;
			

			} 
			catch (NoSuchAlgorithmException e) 
			{
			}
					
				  HttpGet getEvent = new HttpGet(requestUrl);
				  
				  // Create a response handler
				  BasicResponseHandler rh = new BasicResponseHandler();
				  try
				  {
					// BasicResponseHandler returns the body as a string and throws for status
					// codes of 300 and above; any failure is only printed.
					returned_val = client.execute(getEvent, rh);				  
				  }
				  catch(Exception e)
				  {
					  e.printStackTrace();
				  }
			// Close the HttpClient
			client.getConnectionManager().shutdown();
			if(id!=-1)
				RequestEnded(returned_val,id);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
