package com.briverio.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.dratalor.sgasfree.R;

public class DRMLicensing extends Activity {
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0 };

    /**
     * When true, denial, errors and retry() all open GameActivity instead of BuyScreen or the
     * retry screen.
     */
    private static boolean QA_BUILD;

    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    /**
     * Static, so it outlives this activity instance and tells the next DRMLicensing created in
     * this process to show the retry screen instead of starting a check.
     */
    private static boolean isRetrying = false;
    // A handler on the UI thread.
    final Handler mHandler = new Handler();

    public static AESObfuscator obfuscator;
    private static CustomObfuscator customObfuscator;
    
    public Display display;
    private Button retryButton;
    private Button exitButton;
    private ProgressBar progress;
    private TextView textview;
    public static int timesAppLaunched = 0;
    /**
     * Number of retry() results that still let the game start; saved with the other counters and
     * reset to 0 by allow().
     */
    static int drmGraceRun = 0;
    static boolean hasBeenValidated = false;
    static boolean ENABLE_DRM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        obfuscator = 
                new AESObfuscator(SALT, getPackageName(), getAndroidID());

        loadPrefs(getApplication());
        
        // When DRM is off, no layout is shown and no check is made: the activity finishes and
        // opens GameActivity at once.
        if (ENABLE_DRM)
        {
            customObfuscator = new CustomObfuscator();

            if (isRetrying)
            {
        setContentView(R.layout.retryscreen);
                this.textview = (TextView) findViewById(R.id.retry_text);
            
                // Get the screen resolution, so we can set the button widths
                this.display = this.getWindowManager().getDefaultDisplay(); 

                // Each of the two buttons gets half the display width, so together they span the
                // screen.
                this.retryButton = (Button) findViewById(R.id.retry_button);

                // Display the button
                this.retryButton.setVisibility(View.VISIBLE);

                // Set the width
                this.retryButton.setWidth(display.getWidth() / 2);

                // Set the button's event handler
                this.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before relaunching so the new instance takes the check branch
                        // instead of showing this screen again.
                        isRetrying = false;

                        // Kill the activity and start a new license check
                        finish();
                        Intent intent = new Intent(DRMLicensing.this,
                                DRMLicensing.class);
                        startActivity(intent);
                    }
                });
                
                
                
                this.exitButton = (Button) findViewById(R.id.exit_button);

                // Display the button
                this.exitButton.setVisibility(View.VISIBLE);

                // Set the width
                this.exitButton.setWidth(display.getWidth() / 2);

                // Set the button's event handler
                this.exitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        finish();
                    }
                });
                
            }
            else
            {
                setContentView(R.layout.drmmenu);

                this.progress = (ProgressBar) findViewById(R.id.progress_bar);
                this.textview = (TextView) findViewById(R.id.drm_menu_text);

                mLicenseCheckerCallback = new MyLicenseCheckerCallback();
                mChecker = new LicenseChecker(
                        this,
                        new ServerManagedPolicy(this, new AESObfuscator(SALT,
                                getPackageName(), getAndroidID())),
                        BASE64_PUBLIC_KEY); // Your public licensing key.
                mChecker.checkAccess(mLicenseCheckerCallback);

                // The spinner and the validating text stay up until a callback finishes this
                // activity.
                this.progress.setVisibility(View.VISIBLE);
                this.textview.setText(this.getResources().getString(R.string.drm_validating));
            }
        }
        else // DRM not enabled
        {            
            // Kill the activity
            finish();

            // Start the game activity
            Intent intent = new Intent(DRMLicensing.this, GameActivity.class);
            startActivity(intent);
        }
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow() {
            // A callback can arrive after the activity has already finished; returning here keeps
            // it from starting a second activity.
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }


            // The saved state records the success and resets the grace count before the game
            // starts.
            hasBeenValidated = true;
            drmGraceRun = 0;
            savePrefs(getApplication());

            // Kill the activity
            finish();

            // Start the game activity
            Intent intent = new Intent(DRMLicensing.this, GameActivity.class);
            startActivity(intent);
        }

        public void dontAllow() {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // Kill the activity
            finish();

            // Load the appropriate activity
            Intent intent;

            if (QA_BUILD)
            {
                intent = new Intent(DRMLicensing.this, GameActivity.class);
            }
            else
            {
                intent = new Intent(DRMLicensing.this, BuyScreen.class);
            }

            startActivity(intent);
        }

        /**
         * Handled like dontAllow(): the QA build goes on to the game, otherwise the buy screen
         * opens.
         */
        public void applicationError(ApplicationErrorCode errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // Kill the activity
            finish();

            // Load the appropriate activity
            Intent intent;

            if (QA_BUILD)
            {
                intent = new Intent(DRMLicensing.this, GameActivity.class);
            }
            else
            {
                intent = new Intent(DRMLicensing.this, BuyScreen.class);
            }

            startActivity(intent);
        }

        /**
         * isRetrying is set on every path, including the grace path, so the next DRMLicensing made
         * in this process shows the retry screen instead of checking.
         */
        public void retry() {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            
            // Set that the user has failed, so that we can load on the correct
            // activity when reloaded.
            isRetrying = true;

            if (QA_BUILD)
            {
                // Kill the activity
                finish();

                // Load the appropriate activity
                Intent intent = new Intent(DRMLicensing.this, GameActivity.class);

                startActivity(intent);
            }
            else
            {
                // Allows three graced starts: with drmGraceRun at 0, 1 and 2 the game opens and
                // the count becomes 1, 2 and 3; at 3 the activity restarts on the retry screen.
                if (drmGraceRun <= 2)
                {
                    drmGraceRun++;
                    savePrefs(getApplication());

                    // Kill the activity
                    finish();

                    // Load the appropriate activity
                    Intent intent = new Intent(DRMLicensing.this, GameActivity.class);

                    startActivity(intent);
                }
                else
                {               
                    // Kill the activity
                    finish();

                    // Reload the activity - allow user to select a retry
                    Intent myIntent = new Intent(DRMLicensing.this, DRMLicensing.class);

                    startActivity(myIntent);
                }
            }
        }

        public void getResponse(int response) {
        }
    }

    /**
     * Posts to mHandler, created with this activity, so the view changes run on the UI thread even
     * when called from a license callback thread.
     */
    private void displayResult(final String result) {
        mHandler.post(new Runnable() {
            public void run() {
                DPRINT(result);
                textview.setText(result);
                progress.setVisibility(View.GONE);
            }
        });
    }

    public String getAndroidID() {

        try {
            if (Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) != null)
                return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            DPRINT("Error Retrieveing Android ID" + e.toString());
        }
        return null;
    }

    public static void savePrefs(Context context)
    {
        try {
            SharedPreferences pref = context.getSharedPreferences("DRM_ONE", 0);
            SharedPreferences.Editor editor = pref.edit();
            String stringToAdd = String.valueOf(drmGraceRun);      
            String stringToAdd2 = String.valueOf(timesAppLaunched);      
            String stringToAdd3 = String.valueOf(hasBeenValidated);

            String outputOne = obfuscator.obfuscate(stringToAdd);
            String outputTwo = obfuscator.obfuscate(stringToAdd2);
            String outputThree = obfuscator.obfuscate(stringToAdd3);

            editor.putString("GraceRunOne", outputOne);
            editor.putString("AppLaunch", outputTwo);
            editor.putString("Validated", outputThree);
            editor.commit();

        } catch (Exception e) {}
    }

    /**
     * Reads back what savePrefs wrote; fields decoded before a failure keep their new values and
     * later ones keep their old values.
     */
    public static void loadPrefs(Context context)
    {          
        String output2 = "";
        try {
            SharedPreferences pref = context.getSharedPreferences("DRM_ONE", 0);
            output2 = pref.getString("GraceRunOne", "");
            String input3 = pref.getString("AppLaunch", "");
            drmGraceRun = Integer.valueOf(obfuscator.unobfuscate(output2));
            timesAppLaunched = Integer.valueOf(obfuscator.unobfuscate(input3));

            String input4 = pref.getString("Validated", "");
            hasBeenValidated = Boolean.valueOf(obfuscator.unobfuscate(input4));
        } catch (Exception e) {
            // A missing grace entry comes back as the empty default, which means a first run and
            // starts at 0; any other read or parse failure sets 3, so the next retry() goes
            // straight to the retry screen.
            if (output2 == ""){
                drmGraceRun = 0;
            }
            else {
                // Stored data could not be read: no grace runs left
                drmGraceRun = 3;
            }
        }
    }    

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mChecker is null when DRM is off or the retry screen was shown; otherwise the checker is
        // told to shut down with the activity.
        if (mChecker != null) {
            mChecker.onDestroy();
        }
    }

    // Debug logging, disabled
    public static void DPRINT(String string) {
    }

}
