/*
 * A launcher activity that picks the next screen and then finishes itself. It checks the storage
 * write permission, then the expansion file, and starts the game only when a file is found.
 * expansionFilesDelivered tries each OBB version code in a fixed range. For each one it asks the
 * downloader helper for a file of the expected size, then checks several storage paths for a file
 * that merely exists. When a file is found, its path is passed to GameActivity.setSavedObbPath.
 */
package com.briverio.game;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.vending.expansion.downloader.Helpers;
import com.briverio.game.downloader.SampleDownloaderActivity;

import java.io.File;
import java.util.List;

public class StartupActivity extends Activity {

    /**
     * The constant is true. If it were false, expansionFilesDelivered would report delivery
     * without searching, and onCreate would always open PermissionActivity.
     */
    public static final boolean NAMCOBANDAIGAMES_VERSION = true;

    // relation of (APKCODE,OBBFILESIZE)
    // if any data in the assets dir is modified(change/delete/create), need to change the two parameters.
    public static int APKCodeVersion = 26;
    /**
     * The inclusive upper end of the versions tried, so at most 25 file names (26 through 50) are
     * checked.
     */
    public static int APKCodeVersion2 = 50;

    /**
     * Only the helper check compares sizes; the path scan accepts any existing file and uses this
     * value only in its log line.
     */
    public static long OBBFileSize = 981453123;

    public static boolean expansionFilesDelivered(Context context) {
        // Holds the last candidate path built. It is handed to GameActivity only when a file is
        // found.
        String savePath ="";
        boolean lDelivered = !NAMCOBANDAIGAMES_VERSION;
        for (int obbVersion = APKCodeVersion; obbVersion <= APKCodeVersion2&&!lDelivered; obbVersion++) {
            String fileName = Helpers.getExpansionAPKFileName(context, true, obbVersion);
            savePath = Helpers.generateSaveFileName(context, fileName);

            // false asks the helper not to delete a file whose size does not match.
            if (Helpers.doesFileExist(context, fileName, OBBFileSize, false)) {
                lDelivered =  true;
            } else {
                // fall back to scanning the usual OBB locations
                String[] paths = new String[]{
                        Environment.getExternalStorageDirectory().getPath() + "/Android/obb/", Environment.getExternalStorageDirectory().getPath() + "/",
                        Environment.getExternalStorageDirectory().getPath() + "/Android/",
                        "/mnt/shell/emulated/obb/", "/mnt/sdcard/Android/obb/", "/sdcard0/Android/obb/",
                        "/mnt/sdcard0/Android/obb/", "/storage/sdcard0/Android/obb/", "/storage/emulated/0/Android/obb/",
                        "/mnt/external_sd/Android/obb/"};
                int i = 0;
                // For each base path it checks path/package/file first and then path/file. The
                // first one that exists ends the scan.
                while(i <paths.length){
                    String path = paths[i];
                        File mainDataFile = new File(path + context.getPackageName() + "/", fileName);
                    savePath = path+context.getPackageName() + "/"+ fileName;
                        // Logs only files that have content; it does not affect the result.
                        if (mainDataFile.length()>0) {
                            android.util.Log.d("OBB","file ["+savePath+ "] exists "+(mainDataFile.exists()?"YES":"NO")+" size "+ mainDataFile.length() +" == "+OBBFileSize);
                        }
                        if (!mainDataFile.exists()) {
                            mainDataFile = new File(path, fileName);
                        savePath =path +fileName;
                            if (mainDataFile.length()>0) {
                                android.util.Log.d("OBB","file ["+savePath+ "] exists "+(mainDataFile.exists()?"YES":"NO")+" size "+ mainDataFile.length() +" == "+OBBFileSize);
                            }
                            if (!mainDataFile.exists()) {
                                // Neither candidate exists, so the scan moves to the next base
                                // path and skips the break.
                                i++;
                                continue;
                            }
                        }
                        // savePath now holds the path of the file that was found.
                        lDelivered = true;
                    break;
                }
            }
            if (lDelivered) {
                break;
            }
        }
        if (lDelivered) {
            GameActivity.setSavedObbPath(savePath);
        }
        return lDelivered;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        Log.d("OS_INFO", "OS_INFO"
                +" : manuf  = "+android.os.Build.MANUFACTURER
                +", model = "+android.os.Build.MODEL
                +", product = "+android.os.Build.PRODUCT
        );
        // Permission comes first, because the OBB scan reads external storage.
        if (!NAMCOBANDAIGAMES_VERSION || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, PermissionActivity.class);
            startActivity(intent);
        } else {
            if (!expansionFilesDelivered(this)) {
                Intent intent = new Intent(this, SampleDownloaderActivity.class);
                startActivity(intent);
            } else {
                // A new GameActivity is started only when selfreference is null; otherwise nothing
                // new is launched.
                if (GameActivity.selfreference == null) {
                    Intent intent = new Intent(this, GameActivity.class);
                    startActivity(intent);
                }
            }
        }
        
        // Runs in every branch, so this activity never stays on the back stack.
        finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    }
    
    /**
     * True when no running task belongs to this package, or when this package's first task has
     * exactly one activity.
     */
    private boolean needStartApp() {
		String packageName = getPackageName();
		boolean result = true;
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);  
	    final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1024);
	    if(!tasks.isEmpty()) {  
	    	int count = tasks.size();
	         for(int i=0;i<count;i++) {  
	        	 ActivityManager.RunningTaskInfo taskInfo = tasks.get(i);  
	        	 if(packageName.equals(taskInfo.baseActivity.getPackageName())){
	        		 result = (taskInfo.numActivities == 1);
	        		 break;
	        	 }
             }
         }

	    return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
