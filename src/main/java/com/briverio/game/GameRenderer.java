/*
 * Drives the native game engine from the GLSurfaceView render thread. The first onDrawFrame runs
 * init, which loads the native library, creates the save and document folders and passes paths,
 * device data and the surface size from onSurfaceChanged to the engine. Later frames forward
 * queued touch and key events, then either reload textures once after the surface was recreated or
 * update and render. Touch and key events come in from other threads and are guarded by this
 * object's lock, and purchase requests are stored in static fields that the render thread acts on
 * at the end of each frame.
 */
package com.briverio.game;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.briverio.game.natives.FileMgr;
import com.briverio.game.natives.Game;
import com.briverio.game.natives.InputMgr;
import com.briverio.game.natives.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer 
{
    private int scrWidth;
    private int scrHeight;
    public static boolean called_init;
    public static boolean lib_loaded;
    public boolean initDone;

    private ArrayList<MyTouchEvent> myTouchEventQueue = new ArrayList<MyTouchEvent>();
    private ArrayList<MyKeyEvent> myKeyEventQueue = new ArrayList<MyKeyEvent>();

    private AssetManager assetManager;    
    
    public static String billingProductId;
    public static String billingDevPayload;
    public static boolean restoreAllPurchases;

    public static void logHeap() 
    {	
    }

    public GameRenderer(AssetManager amanager)
    {
        assetManager = amanager;
        initDone = false;
        // Only called_init is reset; lib_loaded is static and stays true once set, so a later
        // surface created in the same process triggers a texture reload.
        called_init = false;
    }

    /**
     * Reads the old settings file under external storage line by line into a buffer; a missing or
     * unreadable file is only logged.
     */
    public void checkOldSave() {
        File sdcard = Environment.getExternalStorageDirectory();
        File file = new File( sdcard, "/games/revo/sgas/sr_settings.bin" );
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

            br.close();
        }
        catch (IOException e) {
            Log.d("REVO", "unable to read file " + file.getAbsolutePath() );
        }
    }

    public void init(AssetManager assetmgr)
    {
        // Must run before any native call below, since the Utils, FileMgr and Game methods depend
        // on the loaded library.
        System.loadLibrary("game");

        Utils.Register();
        Utils.InitAll();

        String saveFolder = GameActivity.getSavedObbPath();
        String docsFolder = Environment.getExternalStorageDirectory().getAbsolutePath()+"/games/revo/sgas/";
        File SaveDir = new File(saveFolder);
        if( !SaveDir.exists() )
            SaveDir.mkdirs();

        File DocsDir = new File(docsFolder);
        if( !DocsDir.exists() )
            DocsDir.mkdirs();

        Utils.SetDeviceLanguage(Utils.DevLocale);
        FileMgr.SetAppDir(saveFolder);
        FileMgr.SetDocDir(docsFolder);
        FileMgr.SetApkPath(GameActivity.apkFilePath);

        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String product = android.os.Build.PRODUCT;
        Utils.SetDeviceInfo(manufacturer, model, product);

        // Uses the landscape size stored by onSurfaceChanged; since init runs only once, later
        // size changes do not reach the engine.
        Game.Init(scrWidth, scrHeight, GameActivity.selfreference.T?1:0);
        initDone = true;
        called_init = true;
        lib_loaded = true;    
    }

    public static void appDestroy() 
    {
        GameActivity.selfreference.quitApp();
    }

    static int spc_count = -1;
    // Walks a directory tree recursively; spc_count holds the current depth.
    static void Process(File f)
    {

        // Depth rises on entry and falls on exit, so it is 0 while the root is processed and back
        // at -1 after the top-level call; directories whose listing returns null are skipped.
        spc_count++;

        if (!f.isFile() && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                int length = files.length;

                for (int i = 0; i < length; i++) {
                    Process(files[i]);
                }
            }
        }

        spc_count--;
    }

    boolean allowChangeOrientation = true;
    int callReloading = 0;
    @Override
    public void onDrawFrame(GL10 gl) 
    {
        

        if ( initDone ) 
        {
            //Lock screen orientation update
            if (  allowChangeOrientation != Game.AllowChangeOrientation() )    
            {
                // The assignment caches the engine's new value, so the activity is only called
                // when the setting changes, not on every frame.
                if ( allowChangeOrientation = Game.AllowChangeOrientation() )
                {
                    GameActivity.selfreference.enableScreenRotation();
                }
                else 
                {
                    GameActivity.selfreference.disableScreenRotation();
                }
            }


            // Joystick state is set to -1 on every frame before the queued input is passed on.
            InputMgr.SetJoystickState(-1);

            while (true) 
            {
                    MyTouchEvent ev = getTouchEvent();
                    if (ev == null)
                        break;

                    InputMgr.AddTouchEvent(ev.x, ev.y, ev.type, ev.id);
            }

            while (true) 
            {
                MyKeyEvent ev = getKeyEvent();
                if (ev == null)
                    break;

                InputMgr.AddKeyEvent(ev.keyCode, ev.type);
            }

            // After onSurfaceCreated sets 1, one frame reloads textures and skips update and
            // render (1 becomes 0); the next frame sees 0, decrements to -1, resets to 0 and draws
            // normally.
            if( callReloading-- > 0 )
                Game.ReloadTextures();
            else {
                callReloading = 0;
                Game.Update();
                Game.Render();
            }
        }
        else 
        {
            init(assetManager);
        }

        // A pending purchase takes priority, so a restore requested in the same frame waits for
        // the next one; this check also runs on the init frame.
        if (billingProductId != null) {
            GameActivity.selfreference.ExecPurchase(billingProductId);
            billingProductId  = null;
            billingDevPayload = null;
        }  else if ( restoreAllPurchases ) {
            GameActivity.selfreference.RestorePurchases();
            restoreAllPurchases = false;
        }

        if( Game.ForceQuit() )
            GameActivity.selfreference.quitApp();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {    

        // Width and height are swapped when needed so the width is always the longer side, e.g.
        // 600x1024 becomes 1024x600.
        if (width < height) 
        {
            int tmp = width;
            width = height;
            height = tmp;
        }
        scrWidth = width;
        scrHeight = height;     

        // Certain reported heights and widths are replaced with fixed values, e.g. a 1024x562
        // surface is stored as 1024x600; other sizes pass through unchanged.
        if ( scrHeight == 562) {
            scrHeight = 600;
        }
        else if ( scrHeight == 762) {
            scrHeight = 800;
        }
        else if ( scrHeight == 986) {
            scrHeight = 1024;
        }
        else if ( scrHeight == 580) {
            scrHeight = 600;
        }

        if( scrWidth == 562)
            scrWidth = 600;
        else if( scrWidth == 762)
            scrWidth = 800;

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
        // Surface creation before the library has loaded needs no reload, because init will run on
        // the first frame.
        if(lib_loaded) {
            callReloading = 1;
        }
    }

    /**
     * Called from outside the render thread; the lock on this object is shared with getTouchEvent
     * so adding and removing never overlap.
     */
    public void queueTouchEvent(MyTouchEvent event) 
    {
        synchronized (this) 
        {
            myTouchEventQueue.add(event);
        }
    }

    public void queueKeyEvent(MyKeyEvent event) 
    {
        synchronized (this) 
        {
            myKeyEventQueue.add(event);
        }
    }

    public MyTouchEvent getTouchEvent() 
    {
        synchronized (this) 
        {
            if (myTouchEventQueue.size() > 0) 
            {
                // Oldest first, like the key events below, so a press reaches the engine before its release.
                return myTouchEventQueue.remove(0);
            } 
            else 
            {
                return null;
            }
        }
    }

    public MyKeyEvent getKeyEvent() 
    {
        synchronized (this) 
        {
            if (myKeyEventQueue.size() > 0) 
            {
                // Keys are removed from the front, so they reach InputMgr in the order they were
                // queued.
                return myKeyEventQueue.remove(0);
            } 
            else 
            {
                return null;
            }
        }
    }

    /**
     * Only records the request; the render thread opens the purchase at the end of its next frame
     * and then clears both fields.
     */
    public void MakePurchase( String productId, String devPayload ) 
    {
        GameRenderer.billingProductId = productId;
        GameRenderer.billingDevPayload = devPayload;
    }

    public void RestoreAllPurchases() 
    {
        restoreAllPurchases = true;
    }


    /**
     * Always true.
     */
    public boolean mustSwap() 
    {
        return true;
    }
}
