/*
 * Hosts the game's native library inside a full-screen Android activity and passes platform events
 * on to it. onCreate builds the GameView and its GameRenderer, stores storage and APK paths and a
 * 40-character device id in static fields, and registers for accelerometer updates. The lifecycle
 * methods then pause and resume the native game, the view and the FMod audio, with the static
 * IS_PAUSED flag shared between them. Key and joystick events go through a per-device
 * InputDeviceState, and accelerometer readings are rotated to match the display, before reaching
 * InputMgr. Billing, Play Games sign-in and result routing, dialogs, sharing and restart helpers
 * are reached by other code, often through the static selfreference that onCreate sets.
 */
package com.briverio.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dratalor.sgasfree.R;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.briverio.game.natives.Game;
import com.briverio.game.natives.InputMgr;
import com.briverio.game.natives.Utils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class GameActivity extends Activity implements SensorEventListener {
	public static final String EncodePublic_NBGA = "YOUR_NBGA_PUBLIC_KEY";
	public static final String EncodePublic_REVO = "YOUR_REVO_PUBLIC_KEY";
	/**
	 * Only used by debugLog, which writes nothing unless mDebugLog is true.
	 */
	private static String TAG = "REVO" ;
	private boolean mDebugLog = false;
	/**
	 * Points at the most recently created activity, set in onCreate; GetContext, ObbObserver and
	 * the dialog helpers read it, so they need onCreate to have run first.
	 */
	public static GameActivity selfreference ;
	public GameView gameView ;
	public RelativeLayout rl;

	/**
	 * Created in onCreate on the thread running it, so runnables posted here execute on that
	 * thread.
	 */
	public static Handler mHandler;
	
	static {
		System.loadLibrary("game");
	}
	
	private boolean enableParse = false;
	private GoogleGames m_gms = null ;
	private boolean m_pauseController = false;
	/**
	 * Set by onPause once the game has been paused and cleared at the end of onResume; it keeps
	 * onPause from pausing twice and lets onResume resume only after a pause.
	 */
	public static boolean IS_PAUSED ;
	private ProgressDialog mLoadingDialog = null;
	private static String ROG_IS_FULL = "ROG_IS_FULL";
	public boolean showAds = true;
	private BillingService m_billingService = null;
	
	public static String apkFilePath;
	public String adSpaceName = "NONE";
	public static String writeFolderPath;
	public static StorageManager sm;
	
	/**
	 * Stays null until setSavedObbPath stores a value; while it is null, mount failures reported
	 * to ObbObserver show a toast.
	 */
	private static String s_obbFilePath = null;
	/**
	 * The three methodPart strings are stored reversed; makeItEasy reverses each one and joins
	 * them in the order One, Two, Three to get the method name it looks up by reflection.
	 */
	private String methodPartThree = "emaN";
	private String methodPartTwo = "egakcaP";
	private String methodPartOne = "rellatsnIteg";
	/**
	 * Result of makeItEasy; it starts true and changes only when that method's check runs.
	 */
	public Boolean T = true;
	/**
	 * Minimum SDK_INT at which makeItEasy performs its check.
	 */
	public int V = 11;
	/**
	 * Reversed and joined in the order One, Two, Three to form the string makeItEasy compares
	 * against the installer name.
	 */
	private String keyPartOne = "gnidnev";
	private String keyPartTwo = "diordna";
	private String keyPartThree = "moc";
	
	void debugLog(String msg) {
		if(mDebugLog) Log.d(TAG, "GameActivity: "+msg);
	}
	
	public GoogleGames GetGms() {
		return m_gms;
	}
	
	public static GameActivity GetContext()
	{
		return selfreference;
	}
	
	public void ExecPurchase(String productId) {
		m_billingService.ExecPurchase(productId);
	}
	
	public void RestorePurchases() {
		m_billingService.RestorePurchases();
	}
	public void StartOBBDownload()
	{
		finish();
	}
	/**
	 * Requires onCreate to have created obbObserver; returns 0 before any callback or after an
	 * unmount, 1 for an already mounted file, and the raw platform code otherwise.
	 */
	public static int JOBBLoaded()
	{		
		return obbObserver.GetMountState();
	}
	public static String getSavedObbPath()
	{
		return s_obbFilePath;
	}
	public static void setSavedObbPath(String value)
	{
		s_obbFilePath = value;
	}
	public static boolean passedAdTest = false;
	private static int rotationIndex = 0;
	
	/**
	 * Receives StorageManager OBB mount results and turns them into the single integer that
	 * JOBBLoaded reports.
	 */
	public class ObbObserver extends OnObbStateChangeListener {
		private boolean m_waiting = true;
		private int m_state = 0;
		@Override
		public void onObbStateChange(String path, int state) {
			// The first callback ends the waiting state, whatever its result.
			m_waiting = false;
			m_state = state;
			
			// UNMOUNTED is mapped to 0 and ERROR_ALREADY_MOUNTED to 1, the platform's MOUNTED
			// code, so an already mounted file reads the same as a fresh mount.
			if (state == android.os.storage.OnObbStateChangeListener.UNMOUNTED)
				m_state = 0;
			
			if (state == android.os.storage.OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) {
				m_state = 1;
			}
			 // The other error codes keep their raw value; a toast appears only for these two
			 // errors and only while no saved OBB path exists.
			 if ( (state == android.os.storage.OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT ||
					 state == android.os.storage.OnObbStateChangeListener.ERROR_INTERNAL)
	    			 && getSavedObbPath() == null) {
	    		 String errmsg;
	    		 errmsg = "Failed to mount OBB file.\n" +
	                      "If the problem persists please try to restart your device.";
	    		 
	    	     Toast.makeText(selfreference, errmsg, Toast.LENGTH_LONG).show();
	     } 
			 	 
		}
		
		public boolean IsWaiting()
		{
			return m_waiting;
		}
		
		public int GetMountState()
		{
			return m_state;
		}
	}
	
	public static ObbObserver obbObserver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dispatchKeyEvent and onSensorChanged drop events while this is false.
		GameRenderer.lib_loaded = false;
		IS_PAUSED = false;
		// Set before anything else in onCreate so that code calling GetContext during setup sees
		// this instance.
		GameActivity.selfreference = this;
		m_billingService = new BillingService();

		m_gms = new GoogleGames(this);
		EnableFullscreen();
		System.loadLibrary("game");
		// Caches the display rotation in rotationIndex for onSensorChanged.
		GetWindowRotation();
		sm = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
		
		obbObserver = new ObbObserver();
        // Must exist before the first input event, since getInputDeviceState reads it.
        mInputDeviceStates = new SparseArray<InputDeviceState>();
		rl = new RelativeLayout(this);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);	
		mHandler = new Handler();
		
		gameView = new GameView(this);
        	
        // getDir returns the private directory and creates it if needed; if no path comes back, a
        // path built from the package name is used.
        File file = this.getDir("Documents", MODE_PRIVATE);
        if (file != null) {
            writeFolderPath = file.getAbsolutePath();
        }
        if(writeFolderPath == null) {
        	writeFolderPath = "/data/data/"+getPackageName();
        }
        
        String str_android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        
        if(str_android_id != null) {   
        	// pad or truncate the id to 40 characters
        	char[] id_str = new char[40];
        	for(int i = 0; i < 40; ++i) {
        		if(i < str_android_id.length()) {
        			id_str[i] = str_android_id.charAt(i);
        		}
        		else {
        			id_str[i] = '0';
        		}
        	}
        	Utils.Android_ID = new String(id_str);
        	// DevLocale is set only on this path; a null id leaves it untouched.
        	Utils.DevLocale = getResources().getConfiguration().locale.getDisplayName();
        }
        else {        
	        // Fixed fallback id, the same one OnUserAdID uses for a null id.
	        Utils.Android_ID = "BADIDafe770e719c4797b43750edfafbf199d4bbab5d5";
        }
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = null; 
        try {
            appInfo = pm.getApplicationInfo(getPackageName(), 0);
            // apkFilePath stays null if the package lookup fails.
            apkFilePath = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	
		// An exception anywhere in this block is printed, and setup goes on with the remaining
		// steps.
		try {
			
			GameRenderer renderer = new GameRenderer(getAssets());
			gameView.setRenderer(renderer);
			gameView.mRenderer = renderer;
			// Get an instance of the SensorManager
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	     
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        InputMgr.SetJoystickState(-1);
	        
		}catch(Exception e) {
		   	e.printStackTrace();
	    }
		rl.addView(gameView);
		 
	    setContentView(rl);		
	    makeItEasy(getPackageName(), pm);
	    // Registered at the fastest rate; onPause unregisters the listener and onResume registers
	    // it again.
	    mSensorManager.registerListener(this, 
		          mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
		          SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	// Called when the window focus has changed
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	   // Did we get the focus event?
	   if(hasFocus)
	   {   // Then set full screen again! 
	      // Reapplies the immersive flags every time focus returns, since dialogs and system bars
	      // can clear them.
	      EnableFullscreen();
	   }
	}
	
	/**
	 * Tracks one input device: the ids of its joystick axes, their last values, and the pressed
	 * state of its game keys, and forwards changes to InputMgr.
	 */
	private static class InputDeviceState {
		static final int KEY_PRESSED = 0;
		static final int KEY_RELEASED = 1;
		
		private final InputDevice mDevice;
		private final int[] mAxes;
		private final float[] mAxisValues;
		private final SparseIntArray mKeys;
		
		public InputDeviceState(InputDevice device) {
			mDevice = device;
			int axes = 0;
			int axisIndex = 0;
			List<InputDevice.MotionRange> motionRanges = null;
			// A first pass counts joystick ranges to size the arrays and a second pass fills in
			// their axis ids; for example, 6 joystick ranges plus 2 touch ranges give arrays of
			// length 6. Below API 15 the count stays 0.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { 
				motionRanges = mDevice.getMotionRanges();
				for (InputDevice.MotionRange range : motionRanges) {
					if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
						axes += 1;
					} 
				}
			}
			mAxes = new int[axes];
			mAxisValues = new float[axes];
			// Each new device state sends its own count, so the most recently created state's
			// count is what InputMgr holds until the next motion event.
			InputMgr.SetAxisCount(axes);
			if(axes > 0) {
				for (InputDevice.MotionRange range : motionRanges) {				
					if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
						mAxes[axisIndex] = range.getAxis();
						++axisIndex;
					} 
				}
			}
			mKeys = new SparseIntArray();
		}
		
		public InputDevice getDevice() {
			return mDevice;
		}
		
		public int getAxisCount() {
			return mAxes.length;
		}
		
		public int getAxis(int axisIndex) {
			return mAxes[axisIndex];
		}
		
		public float getAxisValue(int axisIndex) {
			return mAxisValues[axisIndex];
		}
		
		public int getKeyCount() {
			return mKeys.size();
		}
		
		public int getKeyCode(int keyIndex) {
			return mKeys.keyAt(keyIndex);
		}
		
		public boolean isKeyPressed(int keyIndex) {
			// Values are 1 after a press and 0 after a release.
			return mKeys.valueAt(keyIndex) != 0;
		}
		
		public boolean onKeyDown(KeyEvent event) {
			final int keyCode = event.getKeyCode();
			if (isGameKey(keyCode)) {
				// Repeats are ignored so the native side gets one press per physical press.
				if (event.getRepeatCount() == 0) {
					mKeys.put(keyCode, 1);
					InputMgr.AddJoystickKeyEvent(keyCode, KEY_PRESSED);
				}
				// Consume all events for game keys, regardless of repeat count.
				return true;
			} else {
				// Handle non-navigational keys.
				switch (event.getRepeatCount()) {
					case 0:
						switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								InputMgr.AddKeyEvent(keyCode, KEY_PRESSED);
								return true;
						}
				}
			}
			return false;
		}
		
		public boolean onKeyUp(KeyEvent event) {
			final int keyCode = event.getKeyCode();
			if (isGameKey(keyCode)) {
				// A release is forwarded only for a key whose press was recorded, so a key already
				// held when the state was created sends no release.
				int index = mKeys.indexOfKey(keyCode);
				if (index >= 0) {
					mKeys.put(keyCode, 0);
					InputMgr.AddJoystickKeyEvent(keyCode, KEY_RELEASED);
				}
				// Consume all events for game keys.
				return true;
			}
			// BACK releases are forwarded whatever their repeat count.
			switch(keyCode) {
				case KeyEvent.KEYCODE_BACK:
					InputMgr.AddKeyEvent(keyCode, KEY_RELEASED);
					return true;
			}
			return false;
		}
		
		public boolean onJoystickMotion(MotionEvent event) {
			// Sends the axis count again, then reads every recorded axis from the event, stores it
			// and passes it on; the event always counts as consumed.
			InputMgr.SetAxisCount(mAxes.length);
			for (int i = 0; i < mAxes.length; i++) {
				final int axis = mAxes[i];
		    	final float value = event.getAxisValue(axis);
		    	mAxisValues[i] = value;
		    	InputMgr.SetJoystickAxis(axis, value);
			}
		    return true;
		}
		
		/**
		 * D-pad keys and space always count as game keys; on API 15 and later any gamepad button
		 * does too.
		 */
		private static boolean isGameKey(int keyCode) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_SPACE:
					return true;
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				return KeyEvent.isGamepadButton(keyCode);
			}
			else {
				return false;
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Until the native library is marked loaded, returns false so the platform handles the
		// key.
		if(!GameRenderer.lib_loaded) return false;
		// Keys are swallowed while a Play Games connection is in progress.
		if(m_gms != null && m_gms.isConnecting()) return true;
	 	InputDeviceState state = getInputDeviceState(event);
	 	if(state != null) {
	 		switch(event.getAction()) {
	 			case KeyEvent.ACTION_DOWN:
	 				if(state.onKeyDown(event)) {
	 					return true;
	 				}
	 				else {
	 					return super.dispatchKeyEvent(event);
	 				}
	 			case KeyEvent.ACTION_UP:
	 				if(state.onKeyUp(event)) {
	 					return true;
	 				}
	 				else {
	 					return super.dispatchKeyEvent(event);
	 				}
	 		}
	 		
		}
	 	else {
	 		// With no device, the raw key code and action go straight to InputMgr; ACTION_DOWN is
	 		// 0 and ACTION_UP is 1, matching KEY_PRESSED and KEY_RELEASED.
	 		InputMgr.AddKeyEvent(event.getKeyCode(), event.getAction());
	 		return true;
	 	}
        // Actions other than down and up, such as ACTION_MULTIPLE, end up here and are consumed.
        return true;
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		if(m_gms != null && m_gms.isConnecting()) return true;
		// Check that input device is a joystick
	   
		if (((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) && (event.getAction() == MotionEvent.ACTION_MOVE)) {
	 		InputDeviceState state = getInputDeviceState(event);
	 		if(state != null) {
	 			state.onJoystickMotion(event);
	 		}
	 	}
	 	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			return super.dispatchGenericMotionEvent(event);
		}
		else {
			return false;
		}
	 	
	}
	
	private SparseArray<InputDeviceState> mInputDeviceStates;
	private SensorManager mSensorManager;
	
	/**
	 * States are cached per device id and created on a device's first event; an event without a
	 * device yields null and nothing is cached.
	 */
	private InputDeviceState getInputDeviceState(InputEvent event) {
		int deviceId = event.getDeviceId();
		InputDeviceState state = mInputDeviceStates.get(deviceId);
		if(state == null) {
			InputDevice device = event.getDevice();
			if(device == null) {
				return null;
			}
			state = new InputDeviceState(device);
			mInputDeviceStates.put(deviceId, state);
		}
		return state;
	}
	
	@Override
	protected void onPause()  {
		super.onPause();
		mSensorManager.unregisterListener(this);
		if (GameRenderer.lib_loaded && GameRenderer.called_init && !Game.ForceQuit()) {
			if(IS_PAUSED) return;
				IS_PAUSED = true;
				if(GameRenderer.lib_loaded) {
					Game.Pause();
				}
				gameView.onPause();
			    Utils.PauseFMod();
			}
	}
	static int spc_count = -1;
	
	/**
	 * Walks a directory tree depth first; spc_count rises on entry and falls on exit, so during a
	 * visit it holds the nesting depth, with 0 for the starting file.
	 */
	static void Process(File file) {
	    spc_count++;
	    if (file.isFile()) {
	    }
	    else if (file.isDirectory())  {
	    	
	         File[] contents = file.listFiles();
	         if (contents != null) {
	             for (int i = 0; i < contents.length; i++) {
	               // now go recursive
	               Process(contents[i]);
	             }
	         }
	    }  
	    
	    spc_count--;
	}
	
	@Override
	protected void onResume()  {
		try {
			super.onResume();
		  
	        mSensorManager.registerListener(this, 
	            mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
	            SensorManager.SENSOR_DELAY_FASTEST);
	
	        if(IS_PAUSED) {
                if(GameRenderer.lib_loaded) {
                	Game.Resume();
                }
	        	gameView.onResume();
	        	Utils.StartFMod();
	        	
	        	if(m_billingService != null) {
	        		m_billingService.TryConnect();
	        	}
	        	
	        	if(m_gms != null) {
        			// When the helper asks for a connection on resume, a silent sign-in runs;
        			// otherwise its connection state is reset.
        			if(m_gms.MustConnectOnResume())
        				m_gms.signInSilently();
        			else
        				m_gms.ResetConnect();
	        	}
	        	
		        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			        Display.HdrCapabilities dhc = gameView.getDisplay().getHdrCapabilities();
					Log.v("SGAS", "HDR CAPABILITY; " 
			        		+ "isHDR?  " + gameView.getDisplay().isHdr());
					debugLog(
				   		 "Display  " + gameView.getDisplay().toString());
			        // Logs once for each supported HDR type, only when debug logging is on.
			        for(int i=0;i<dhc.getSupportedHdrTypes().length;++i) {
			        	debugLog("HDR CAPABILITY  " + dhc.getSupportedHdrTypes().toString());
			        }
		        }
	        	
        }
        
	    }
	   	catch(Exception e)
	    {} // Do nothing!
        IS_PAUSED = false;
	}
	
	// Sets flags to show this Activity as fullscreen
	private void EnableFullscreen()
	{
	   // Set full screen flags...
	   runOnUiThread( new Runnable()
	   {
	      public void run()
	      {
	         getWindow().getDecorView().setSystemUiVisibility(
	               View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
	             | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	             | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	             | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	             | View.SYSTEM_UI_FLAG_FULLSCREEN
	             | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	         
	         getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	         getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	         getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	         getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	   
	      }
	   });
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)  {
		// Refreshes the cached rotation before the framework applies the new configuration.
		GetWindowRotation();
	    super.onConfigurationChanged(newConfig);    
	}
	
	/**
	 * Restarts audio, retries billing, allows both landscape directions and lets the Play Games
	 * helper start.
	 */
	protected void onStart() {
		debugLog("onStart");
		super.onStart();
		Utils.StartFMod();
		if(m_billingService != null)
		{
			m_billingService.TryConnect();
		}
		enableScreenRotation();
		
		if(m_gms != null)
			m_gms.onStart(this);
	}
	
	/**
	 * The dialog is created once and reused until DismissProgressDialog clears it; both steps run
	 * on the UI thread.
	 */
	public void ShowProgressDialog() {
    	GetContext().runOnUiThread(new Runnable() {
		    public void run() {
		    	if (mLoadingDialog == null) {
					mLoadingDialog = new ProgressDialog(GetContext());
					mLoadingDialog.setMessage(getString(R.string.loading_from_cloud));
				}
		    	if (mLoadingDialog != null) {
					mLoadingDialog.show();
				}
		    }
    	});
    }
    
    /* param force - if true, always dismisses the loading dialog.
     * if false, dismiss only if it hasn't been canceled already */
    public void DismissProgressDialog(boolean force) {
		if (mLoadingDialog != null && (force || mLoadingDialog.isShowing())) {
			// Clearing the reference makes the next ShowProgressDialog build a fresh dialog.
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
    }

	
	/**
	 * Shows an OK dialog on the UI thread; OK closes it and finishes the activity when isFatal is
	 * true, while cancelling with back only closes it.
	 */
	public void manageError(final String errMsg, final boolean isFatal)
	{
		GetContext().runOnUiThread(new Runnable() {
		    public void run() {
		    	final GameActivity gs = GetContext();  
		        AlertDialog.Builder alert = new AlertDialog.Builder(gs);
		        alert.setMessage(errMsg);
		        alert.setTitle("Error");
		        alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		            public void  onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();     
		                if(isFatal) {
		                	finish();
		                }
		            }
		        });
		        alert.setCancelable(true);
		        AlertDialog alertDialog = alert.create();
		        alertDialog.show();
		    }});
	}
	
	protected void onStop() {
		super.onStop();
		Utils.PauseFMod();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// The gravity and linear-acceleration cases have no effect; only accelerometer readings
		// are used.
		switch(event.sensor.getType()) {
		case Sensor.TYPE_GRAVITY:
			break;
		case Sensor.TYPE_LINEAR_ACCELERATION:
			break;
		}
	    if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) &&
	    		GameRenderer.lib_loaded) {
	    	// The rotation is read again on every reading, so the axis mapping follows the current
	    	// orientation.
	    	GetWindowRotation();
	    	   // Each value is divided by 9.8 to give units of g, and the axes are swapped and
	    	   // negated per rotation. Example at ROTATION_0: values (0, 9.8, 0) give (-1, 0, -0).
	    	   // ROTATION_180 and ROTATION_270 negate the first two results of ROTATION_0 and
	    	   // ROTATION_90.
	    	   switch (rotationIndex) {  
	           case Surface.ROTATION_0:
	        	   InputMgr.SetAcceleration(event.values[1]/-9.8f, event.values[0]/9.8f, event.values[2]/-9.8f );
	               break;
	           case Surface.ROTATION_90:
	        	   InputMgr.SetAcceleration(event.values[0]/-9.8f, event.values[1]/-9.8f, event.values[2]/-9.8f );
	               break;
	           case Surface.ROTATION_180:
	        	   InputMgr.SetAcceleration(-(event.values[1]/-9.8f), -(event.values[0]/9.8f), event.values[2]/-9.8f );

	               break;
	           case Surface.ROTATION_270:
	     	   		InputMgr.SetAcceleration(-(event.values[0]/-9.8f), -(event.values[1]/-9.8f), event.values[2]/-9.8f );
	               break;
	       }
	    }
	}
	
	/**
	 * Ends with killProcess, so nothing after it runs and the next launch starts a new process.
	 */
	public void quitApp() {
		System.gc();
		finish();
		onDestroy();
		super.onStop();
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Stores the result in the static rotationIndex, which onSensorChanged and
	 * disableScreenRotation read.
	 */
	public int GetWindowRotation() {
	   Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	   rotationIndex = display.getRotation();
	   return rotationIndex;
	}
	
	/**
	 * Replaces the padded device id set in onCreate; a null id falls back to the fixed
	 * placeholder.
	 */
	public void OnUserAdID(String aid)
	{
		if(aid != null) {
			Utils.Android_ID = aid;
		}
		else {
			Utils.Android_ID = "BADIDafe770e719c4797b43750edfafbf199d4bbab5d5";
		}
	}
	/**
	 * Marks the player as not logged in and reports both cloud pull and push as failed.
	 */
	public void OnUserAuthFail(String aid)
	{
		OnUserAdID(aid);
		Utils.GooglePlaySetLogged(0);
		Utils.PullFailed();
		Utils.PushFailed();
	}
	public void OnUserAuthSuccess(String aid,String url,String email)
	{
		OnUserAdID(aid);
	}
	/**
	 * Starts the launch activity with CLEAR_TOP, then kills this process so the app comes back in
	 * a new process.
	 */
	public void Restart() {
		 // Restart the app
		 Intent i = getBaseContext().getPackageManager().
		 getLaunchIntentForPackage( getBaseContext().getPackageName() );
		         i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		         startActivity( i );
		
		 android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Does its check only when SDK_INT is at least V and enableParse is true. It invokes the
	 * public PackageManager method whose name is built from methodPart and whose first parameter
	 * accepts a String, then sets T to true for a result equal to the built key or for any other
	 * non-empty result. A null installer from getInstallerPackageName then forces T to false. If
	 * invoke throws, T keeps its earlier value.
	 */
	public void makeItEasy(String packageName, PackageManager pm)
	{
		// method name and expected installer are stored reversed and rebuilt here
		String methodKey = new StringBuilder(methodPartOne).reverse().toString()
		+new StringBuilder(methodPartTwo).reverse().toString()
		+new StringBuilder(methodPartThree).reverse().toString();
		if(Build.VERSION.SDK_INT >= V && enableParse == true) { 
	    	  Class<?> pmc = pm.getClass();
	    	  
	    	  for(Method method:pmc.getMethods())
	    	  {
	    		  if(methodKey.equals(method.getName()))
	    		  {
	    			  if(method.getParameterTypes()[0].isAssignableFrom(packageName.getClass()))
	    			  {
	    				  try {
							String current_installer = (String)method.invoke(pm, packageName);
							String keyInVariable = new StringBuilder(keyPartOne).reverse().toString()
									+new StringBuilder(keyPartTwo).reverse().toString()
									+new StringBuilder(keyPartThree).reverse().toString();
							T = false;		
							if(current_installer != null && current_installer.equals(keyInVariable)) {
									T = true;
							}
							else if(current_installer != null && current_installer.length() > 0) {
								T = true;
							}
							
			    		} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
	    			  }
	    		  }
	    	   }
	    	  //check if google installer not null
	    	  String installer_google = pm.getInstallerPackageName(packageName);
	    	  if(installer_google == null) {
	    		  T = false;
	    	  }
		}
		// The ParseChecker thread is started whether or not the check ran.
		ParseChecker pCheck = new ParseChecker();
		Thread pC = new Thread(pCheck);
		pC.start();
	}
	class ParseChecker implements Runnable {
	    public void run() {
	    	boolean tmp = enableParse;
	    }
	}
	public void enableScreenRotation() {
		// Sensor landscape lets the screen turn between both landscape directions.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	public void disableScreenRotation() {
		 GetWindowRotation();
  	   // Locks whichever landscape direction is current: ROTATION_0 or ROTATION_90 map to
  	   // LANDSCAPE, and ROTATION_270, for example, maps to REVERSE_LANDSCAPE.
  	   if(rotationIndex == Surface.ROTATION_0 ||
  			   rotationIndex == Surface.ROTATION_90) {
  		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  	   }
  	   else {
  		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
  	   }
	}
	public void TogglePauseController(boolean newstate)
	{
		m_pauseController = newstate;
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		
		// Without the Play Games helper, results get only the default handling in super.
		if(m_gms == null)
			return;
		
		// These request codes belong to the Games helper and are passed to it. The leaderboard and
		// achievement screens disconnect only when a reconnect is required.
		if(requestCode == 9002 || requestCode == GoogleGames.RC_SIGN_IN || requestCode == GoogleGames.RC_INVITE)
		{
			GetGms().onActivityResult(requestCode, responseCode, intent);
		}
		else if(requestCode == GoogleGames.RC_LEADERBOARDS && responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED )
		{
			debugLog("onActivityResult leaderboards;reconnect required calling disconnect");					
			GetGms().disconnect();
		}
		else if(requestCode == GoogleGames.RC_ACHIEVEMENTS && responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED )
		{
			debugLog("onActivityResult achievements;reconnect required calling disconnect");					
			GetGms().disconnect();
		}
	}
	void ConnectToGooglePlayServices() {
		if(m_gms != null) {
			// Sign-in is started on the UI thread, and m_gms is checked again there because the
			// posted runnable runs later.
			runOnUiThread(new Runnable() {
				public void run() {
					if(m_gms != null)
						m_gms.beginUserInitiatedSignIn();
				}
			});
		}
	}
	/**
	 * The package counts as installed when getPackageInfo finds it and as absent when it throws
	 * NameNotFoundException.
	 */
	private boolean appInstalledOrNot(String uri) {
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try{
	      pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	      app_installed = true; }
	    catch (PackageManager.NameNotFoundException e) {
	      app_installed = false;
	    }
	    return app_installed;
	}
	public void showShareIntent(String t, String c) {
		// Sends t as plain text through a system chooser titled with the send_to string.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, t);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
	}
	
	static boolean ForceLowMemory() {
		// True when Build.MODEL begins with either of the two prefixes.
		return (Build.MODEL.startsWith("HTC One") || Build.MODEL.startsWith("HTC VLE"));
		
	}
}
