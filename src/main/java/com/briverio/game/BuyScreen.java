/*
 * Shows the buy screen layout for five seconds, then opens the store page at BUY_URL and closes
 * itself. The countdown is a Timer restarted on every resume and cancelled on pause. Pausing also
 * finishes the activity, so leaving the screen ends it without opening the store.
 */
package com.briverio.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dratalor.sgasfree.R;

import java.util.Timer;
import java.util.TimerTask;

public class BuyScreen extends Activity 
{
	public static boolean finishOnResume =false;
	public Bundle mGameBundle;
	static final String BUY_URL="market://search?q=pname:com.namcobandaigames.riseofglory";
	private TimerTask mTask;
	private Timer mTimer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyscreen);
   		mTask = new TimerTask() 
		{ 
			@Override
			public void run() 
			{
				BuyScreen.this.startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse(BUY_URL) ) );
				BuyScreen.this.finish();
			}
		};
		mTimer = new Timer();
		try
		{
			mTimer.schedule(mTask, 5000);
		}
		catch(Exception e)
		{	
		}
    }
	@Override
	public void onResume()
	{
		super.onResume();
		// onResume always follows onCreate, so the timer scheduled there is cancelled here and
		// replaced, restarting the 5000 ms delay.
		if(mTimer!=null)
			mTimer.cancel();
		mTask = new TimerTask() 
		{ 
			@Override
			public void run() 
			{
				BuyScreen.this.startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse(BUY_URL) ) );
				BuyScreen.this.finish();
			}
		};
		mTimer = new Timer();
		try
		{
			mTimer.schedule(mTask, 5000);
		}
		catch(Exception e)
		{	
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
		if(mTimer!=null)
			mTimer.cancel();
		BuyScreen.this.finish();
	}

	  @Override public boolean onKeyDown(int keyCode, KeyEvent event)  
	  {
		  // Every key is consumed, and only Back has an effect, closing the screen early.
		  if(keyCode ==  KeyEvent.KEYCODE_BACK)
			  finish();
		  return true;
	  }
	  @Override
	  public boolean onTouchEvent(MotionEvent event) 
	  {
		  super.onTouchEvent(event);
		  // Returning true consumes all touches, so tapping does nothing.
		  return true;
	  }
}
