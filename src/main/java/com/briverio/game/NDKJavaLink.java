/*
 * Bridges game code to Android services through static methods. A caller passes a numeric command
 * and a fixed set of string, int and float parameters to SendCommand, which runs purchases, link
 * opening, screen settings, sharing and Google Play Games calls reached through GameActivity's
 * GetGms(), or answers status queries with an int. Asset bytes come from the expansion archive
 * under a "bin/" prefix; the archive is opened once and cached in static fields, and ObbGetFile
 * reads from that cache. The online check runs on its own thread while callers poll a shared
 * static status. The analytics, leaderboard and achievement hooks named OF and Flurry are empty.
 */
package com.briverio.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.briverio.game.natives.Game;
import com.briverio.game.natives.Utils;

import java.io.IOException;
import java.io.InputStream;

public class NDKJavaLink {
  /**
   * Command codes that SendCommand's switch matches against its func argument; no constant uses
   * 19.
   */
  static final int CMD_INAPPPURCHASE = 1;
  static final int CMD_OF_ACHIEVUNLOCK = 2;
  static final int CMD_OF_LEADERBOARDPUBLISH = 3;
  static final int CMD_OF_SHOWDASH = 4;
  static final int CMD_OF_SHOWLEADERBOARDS = 5;
  static final int CMD_OF_SHOWACHIEVEMENTS = 6;
  static final int CMD_OF_LOGGEDIN = 7;
  static final int CMD_NETWORKSTATUS = 8;
  static final int CMD_OPENLINK = 9;
  static final int CMD_FLURRY_EVENT = 10;
  static final int CMD_SHOW_OFGF = 11;
  static final int CMD_HIDE_OFGF = 12;
  static final int CMD_SHOW_NAB = 13;
  static final int CMD_HIDE_NAB = 14;
  static final int CMD_TMOB_IAP_VALIDATE = 15;
  static final int CMD_SHOW_MNG = 16;
  static final int CMD_SET_KEEPSCREENON = 17;
  static final int CMD_RESTART = 18;
  static final int CMD_RESTOREALL = 20;
  static final int CMD_ENABLE_SCREEN_ROTATION = 21;
  static final int CMD_DISABLE_SCREEN_ROTATION = 22;
  static final int CMD_POST_GOOGLE_PLUS = 23;
  static final int CMD_POST_FACEBOOK = 24;
  static final int CMD_GP_SHOW_LEADERBOARD = 25;
  static final int CMD_GP_SHOW_ACHIEVEMENTS = 26;
  static final int CMD_GP_UPDATE_SCORE = 27;
  static final int CMD_GP_UPDATE_ACHIEVEMENT = 28;
  static final int CMD_SAVE_DATA_TO_CLOUD = 29;
  static final int CMD_GP_STARTNETWORK_GAME = 30;
  static final int CMD_ONLINESTATUS = 31;
  static final int CMD_PHREQUESTPLACEMENT = 32;
  static final int CMD_RESULTSCREEN_SHARE = 33;
  static final int CMD_GMS_LOGIN = 34;
  static final int CMD_GMS_CONNECT = 35; 
  static final int CMD_GMS_AUTHENTICATED = 36;  
  static final int CMD_GMS_AUTHENTICATING = 37;
  static final int CMD_GMS_LOAD_FROM_CLOUD = 38;

  
  
  /**
   * Results of GetNetworkStatus.
   */
  public static int NETSTATUS_UNKNOWN = 0;
  public static int NETSTATUS_TELSERV = 1;
  public static int NETSTATUS_WIFI = 2;

  /**
   * WAIT is what GetOnlineStatus reports from the moment a new check starts.
   */
  public static int ONLINESTATUS_WAIT = 2;
  public static int ONLINESTATUS_FALSE = 0;
  public static int ONLINESTATUS_TRUE = 1;
  
  public static void FlurryLogEvent(String etype, int is_timed_event, String param1name, String param1value, String param2name, String param2value, String param3name, String param3value, String param4name, String param4value)
  {
  }
  
  public static void ShowOFDashBoard()
  {
  }
  
  public static void ShowOFLeaderboard()
  {
  }

  public static void ShowOFAchievements()
  {
  }
  
  public static void OFReportScore(int score, String contestid)
  {
  }
  
  public static void OFReportScore(int score, String contestid, String challengeid)
  {
  }

  public static void OFUnlockAchievement(String arg, boolean increment)
  {
  }
  
  public static boolean OFLoggedInStatus()
  {
    return false;
  }
  
  /**
   * Any exception thrown while starting the purchase is turned into a FAILED response for the same
   * product id, so the caller always gets a purchase result. The return value is 0 whether the
   * start succeeded or not.
   */
  public static int MakeInAppPurchase(String product_id)
  {
    // A fixed payload string is passed with every purchase.
    String developerPayload = "DEVPAYLOAD";
    try
    {
        GameActivity.selfreference.gameView.mRenderer.MakePurchase(product_id, developerPayload);
    }
    catch(Exception ex)
    {
      Utils.PurchaseResponse(product_id, CBPURCHASE_FAILED, 1);
    }
    
    return 0;
  }
  
  public static int RestoreAllInAppPurchases()
  {
    try
    {
    	// A failure here is reported with an empty product id, because no single product is
    	// involved.
    	GameActivity.selfreference.gameView.mRenderer.RestoreAllPurchases();
    }
    catch(Exception ex)
    {
      Utils.PurchaseResponse("", CBPURCHASE_FAILED, 1);
    }
    
    return 0;
  }
  
  /**
   * Status codes passed to Utils.PurchaseResponse; only FAILED is sent from this class.
   */
  static public int CBPURCHASE_FAILED = 1;
  static public int CBPURCHASE_PURCHASED = 2;
  static public int CBPURCHASE_REFUNDED = 3;
  static public int CBPURCHASE_USERCANCELED = 0;
  
  /**
   * Wi-Fi counts as soon as it is switched on, even with no connection. Otherwise a telephony
   * network type above 0 counts as mobile service, since 0 is the platform's unknown type.
   * Example: Wi-Fi off and an LTE network type gives 1; Wi-Fi off and type 0 gives 0.
   */
  public static int GetNetworkStatus()
  {
    int state;
    boolean wifi_enabled;
    
    WifiManager wifiManager = (WifiManager)GameView.game_context.getSystemService(Context.WIFI_SERVICE);    
    
    state = NETSTATUS_UNKNOWN;  
    wifi_enabled = wifiManager.isWifiEnabled();
    
    if(wifi_enabled)
      state = NETSTATUS_WIFI;
    else    
    {
      TelephonyManager tm = (TelephonyManager)GameView.game_context.getSystemService(Context.TELEPHONY_SERVICE);

      if(tm.getNetworkType()>0)
        state = NETSTATUS_TELSERV;
    }
    
    return state;
  }
  
  /**
   * Shared between the caller and the checking thread.
   */
  static int return_status = ONLINESTATUS_WAIT;
  
  /**
   * With check_again true, the status is reset to WAIT before a new check thread starts, so that
   * call always returns 2. Later calls with false return whatever the shared status holds at that
   * moment.
   */
  public static int GetOnlineStatus(boolean check_again)
  {
    if(check_again)
    {
      return_status = ONLINESTATUS_WAIT;
      CheckOnlinStatus onlineCheck = new CheckOnlinStatus();
      Thread thr = new Thread(onlineCheck);
      thr.start();
    }
    
    return return_status;
  }
  
  /**
   * Holds the bytes from the most recent ObbGetFile call.
   */
  static byte[] file = null;
  
  static int call_gc = 0;
  
  /**
   * Chunk buffer shared by every ObbGetFile call. Example: a 2.5 MB entry is read in chunks of up
   * to 1 MB each.
   */
  static byte[] data = new byte[1024*1024]; // 1MB buffer
  /**
   * Opened lazily by ObbContainsFile and reused for every later lookup and read.
   */
  static ZipResourceFile expansionFile = null;
  static ZipResourceFile.ZipEntryRO[] zipFiles;

  /**
   * Returns 1 when "bin/" plus fname exists in the archive, otherwise 0. An IOException, from
   * opening the archive or the entry, is printed and leaves the result at 0. The archive path
   * comes from GameActivity's saved OBB path the first time only.
   */
  public static int ObbContainsFile(String fname)
  {
    int is_contained = 0;
    
    String obbpath = GameActivity.getSavedObbPath();
    
    InputStream fStream;
    try
    {
      if(expansionFile==null)
      {
        expansionFile = new ZipResourceFile(obbpath);
        zipFiles = expansionFile.getAllEntries();
      }
      
      fStream = expansionFile.getInputStream("bin/"+fname);
      
      if(fStream!=null)
      {
        is_contained = 1;
        // The stream is opened only to test that the entry exists, so it is closed right away.
        fStream.close();
      }
      
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    
    return is_contained;
  }
  
  
  /**
   * Returns the entry's bytes, or null when it is missing or reading fails. The call_gc counter forces a collection
   * at most about once every 31 calls before the explicit one below.
   */
  public static byte[] ObbGetFile(String fname)
  {
    // Resetting first means a failure before the new array is allocated returns null, not the
    // previous file's bytes.
    file = null;

    if(call_gc++>30)
    {
      call_gc = 0;
      System.gc();
    }
   
    try
    {
      InputStream fStream = null;
      // On low-memory devices a ".etc" texture is swapped for its "L.etc" variant only when the
      // archive holds it, for example "a.etc" becomes "aL.etc".
      boolean load_lowres = fname.endsWith(".etc") && (GameActivity.ForceLowMemory() || Game.HasMemoryProblemDevice());
      
      if(load_lowres)
        load_lowres = ObbContainsFile(fname.replace(".etc", "L.etc"))==1;
      
      if(load_lowres)
        fStream = expansionFile.getInputStream("bin/"+fname.replace(".etc", "L.etc"));
      else
        fStream = expansionFile.getInputStream("bin/"+fname);

      
      System.gc();     
      // The counter is set just under the threshold of 30, which makes the collection before the
      // read run again on the second call after this one.
      call_gc = 30;

      int count;
      int cnt = 0;
      // The output is sized from available() before any read.
      file = new byte[fStream.available()];
      
      while((count = fStream.read(data, 0, data.length)) != -1) 
      {
        // Each chunk is appended at offset cnt. Example: reads of 1 MB, 1 MB and 0.5 MB land at
        // offsets 0, 1 MB and 2 MB.
        System.arraycopy(data, 0, file, cnt, count);
        cnt += count;
      }
      
      fStream.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    return file;
  }
  
  /**
   * Commands that only act leave rv at -1, while query commands return their own value straight
   * away. Codes with no case, or with an empty case, do nothing and return -1.
   */
  public static int SendCommand(int func, String param1, String param2, String param3, int param4, int param5, int param6, float fparam1, float fparam2, float fparam3)
  {
    int rv = -1;

    switch(func)
    {
    case CMD_INAPPPURCHASE:
      rv = MakeInAppPurchase(param1);
      break;
    case CMD_FLURRY_EVENT:
      break;
    case CMD_OPENLINK:
      // Opens param1 as a URI with whatever app handles ACTION_VIEW for it.
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(param1));
      GameActivity.selfreference.startActivity(i);
      break;
    case CMD_SHOW_OFGF:
      break;
    case CMD_SHOW_NAB:
      break;
    case CMD_HIDE_NAB:
      GameActivity.selfreference.showAds = false;
      break;
    case CMD_ONLINESTATUS:
      // param1 must not be null. "CHECK" starts a fresh check, and any other value only reads the
      // current status.
      return GetOnlineStatus(param1.equals("CHECK"));
    case CMD_SHOW_MNG:
      break;
    case CMD_OF_SHOWLEADERBOARDS:
      ShowOFLeaderboard();
      break;
    case CMD_OF_SHOWACHIEVEMENTS:
      ShowOFAchievements();
      break;
    case CMD_OF_LEADERBOARDPUBLISH:
    {
      // A non-null param2 selects the three-argument form. There param4 is the score, param2 goes
      // in as the contest id and param1 as the challenge id; without param2, param1 is the contest
      // id.
      if (param2 != null)
      {
        OFReportScore(param4, param2, param1);
      }
      else
      {
        OFReportScore(param4, param1);
      }
      break;
    }      
    case CMD_OF_ACHIEVUNLOCK:
      // param4 equal to 1 means increment.
      OFUnlockAchievement(param1, param4==1);
      break;
    
    // Every Google Play Games case does nothing when GetGms() returns null.
    case CMD_GP_SHOW_LEADERBOARD:
    	if(GameActivity.selfreference.GetGms()!=null)   
    		GameActivity.selfreference.GetGms().ShowLeaderboard();
    	break;
    case CMD_GP_SHOW_ACHIEVEMENTS:
    	if(GameActivity.selfreference.GetGms()!=null)   
    		GameActivity.selfreference.GetGms().ShowAchievements();
    	break;
    case CMD_GP_UPDATE_SCORE:
    	if(GameActivity.selfreference.GetGms()!=null)   
    		GameActivity.selfreference.GetGms().UpdateLeaderboard(param4, param5);
    	break;
    	
    case CMD_GP_UPDATE_ACHIEVEMENT:
    	if(GameActivity.selfreference.GetGms()!=null)   
    		GameActivity.selfreference.GetGms().UpdateAchievements(param4, param5);
    	break;

    case CMD_GMS_CONNECT:
    	// start a silent sign-in.
    	if (GameActivity.GetContext().GetGms() != null)
    		GameActivity.GetContext().GetGms().beginSystemInitiatedSignIn(param1);

       	break;
    
    case CMD_GMS_LOGIN:
    	// start an interactive sign-in
    	if (GameActivity.GetContext().GetGms() != null)
    		GameActivity.GetContext().GetGms().beginUserInitiatedSignIn();
    	break;
  
    	
    case CMD_GP_STARTNETWORK_GAME:
    	if (GameActivity.GetContext().GetGms() != null)
    		GameActivity.GetContext().GetGms().inviteFriends();
    	
    	break;

    case CMD_GMS_AUTHENTICATED:
    	
    	// Returns 1 only when the services object exists and reports being signed in, otherwise 0.
    	if(GameActivity.GetContext().GetGms()!=null && GameActivity.GetContext().GetGms().isSignedIn())
    		return 1;
    	else
    		return 0;

    case CMD_GMS_AUTHENTICATING:
    	
    	// Returns 1 while a connection is in progress, otherwise 0.
    	if(GameActivity.GetContext().GetGms()!=null && GameActivity.GetContext().GetGms().isConnecting())
    		return 1;
    	else
    		return 0;

    	
    case CMD_RESTOREALL:
      return RestoreAllInAppPurchases();
    case CMD_OF_LOGGEDIN:
    {
      return (OFLoggedInStatus())?1:0;
    }    
    case CMD_NETWORKSTATUS:
    {
      return GetNetworkStatus();
    }
    case CMD_ENABLE_SCREEN_ROTATION:
    {
    	GameActivity.selfreference.enableScreenRotation();
    	break;
    }
    case CMD_DISABLE_SCREEN_ROTATION:
    {
      GameActivity.selfreference.disableScreenRotation();
      break;
    }
    case CMD_SET_KEEPSCREENON:
    {
      // param4 of 0 lets the screen turn off; any other value keeps it on.
      if(param4 == 0)
      {
        System.out.println("###########################################################");
        System.out.println("###########    setKeepScreenOn(false)    ##################");
        System.out.println("###########################################################");

        GameActivity.selfreference.gameView.setKeepScreenOn(false);
      }
      else
      {
        System.out.println("###########################################################");
        System.out.println("###########    setKeepScreenOn(true)    ##################");
        System.out.println("###########################################################");
        
        GameActivity.selfreference.gameView.setKeepScreenOn(true);
      }
      break;
    }
    
    case CMD_RESTART:
    	GameActivity.selfreference.Restart();
    	break;
    	
    case CMD_RESULTSCREEN_SHARE:
    	// param3 is passed first, then param2.
    	GameActivity.selfreference.showShareIntent(param3, param2);
    	break;
    
    case CMD_SAVE_DATA_TO_CLOUD:
    {
        Log.d("REVO","CMD_GMS_SAVE_SNAPSHOT");

        if(GameActivity.GetContext().GetGms()!=null)
        	GameActivity.GetContext().GetGms().SaveSettings(param1, true);
        	
        break;
    }
    case CMD_GMS_LOAD_FROM_CLOUD:
    {
        Log.d("REVO","CMD_GMS_LOAD_SNAPSHOT");

        if(GameActivity.GetContext().GetGms()!=null)
        	GameActivity.GetContext().GetGms().LoadSettings(param1, param4);
        	
        break;
    }
    }
    
    return rv;
  }
  
}
