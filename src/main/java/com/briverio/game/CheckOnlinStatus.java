/*
 * Probes network reachability by fetching a URL, taken from the online.check.url system property
 * or a built-in default. It writes ONLINESTATUS_TRUE or ONLINESTATUS_FALSE to the static
 * NDKJavaLink.return_status.
 */
package com.briverio.game;

import java.net.HttpURLConnection;
import java.net.URL;

class CheckOnlinStatus  implements Runnable
{
	CheckOnlinStatus()
	{
	}
	
	public void run()
	{
		try
		{
			URL url = new URL( System.getProperty("online.check.url", "http://www.apple.com"));
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			// Both timeouts are 300 ms, so a slow link counts as offline.
			urlc.setReadTimeout(300);
			urlc.setConnectTimeout(300);
			urlc.getContent();
 			NDKJavaLink.return_status = NDKJavaLink.ONLINESTATUS_TRUE;
		}
		catch(Exception e)
		{
			 NDKJavaLink.return_status = NDKJavaLink.ONLINESTATUS_FALSE;
			 e.printStackTrace();
		}
	}
}
