package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.dratalor.sgasfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DRMLicensingTest {
    @After
    public void tearDown() {
        DRMLicensing.ENABLE_DRM = false;
        DRMLicensing.drmGraceRun = 0;
        DRMLicensing.timesAppLaunched = 0;
        DRMLicensing.hasBeenValidated = false;
        // isRetrying is set through reflection because the test cannot reach it directly.
        ReflectionHelpers.setStaticField(DRMLicensing.class, "isRetrying", false);
    }

    private static String next(Activity a) {
        // Gives the class name of the next activity started from a; if none was started,
        // getNextStartedActivity returns null and this throws a NullPointerException.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drmOffStartsGame() {
        DRMLicensing a = Robolectric.buildActivity(DRMLicensing.class).setup().get();
        assertEquals(GameActivity.class.getName(), next(a));
    }

    @Test
    public void drmOnValidatesAndRefusalOpensBuyScreen() {
        DRMLicensing.ENABLE_DRM = true;
        // create() alone leaves the check unanswered, so the validating text shows and nothing has
        // been started yet; idling the main looper then lets the refusal arrive and BuyScreen
        // start.
        DRMLicensing a = Robolectric.buildActivity(DRMLicensing.class).create().get();
        TextView text = a.findViewById(R.id.drm_menu_text);
        assertEquals(a.getString(R.string.drm_validating), text.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals(BuyScreen.class.getName(), next(a));
    }

    @Test
    public void unansweredCheckGivesThreeGraceLaunchesThenRetryOrExit() {
        DRMLicensing.ENABLE_DRM = true;
        for (int launch = 1; launch <= 4; launch++) { // each launch a new process, as a player's would be
            // Reset on each launch, as a new process would start with it false.
            ReflectionHelpers.setStaticField(DRMLicensing.class, "isRetrying", false);
            DRMLicensing a = Robolectric.buildActivity(DRMLicensing.class).create().get();
            // The callback's retry() is the unanswered-check path. Launches 1 to 3 still reach the
            // game, and the fourth starts DRMLicensing again.
            ReflectionHelpers.<LicenseCheckerCallback>getField(a, "mLicenseCheckerCallback").retry();
            assertEquals((launch <= 3 ? GameActivity.class : DRMLicensing.class).getName(), next(a));
        }
        DRMLicensing a = Robolectric.buildActivity(DRMLicensing.class).create().get(); // the relaunch: Retry or Exit
        // Both buttons must be visible, so the player can choose either one.
        assertEquals(View.VISIBLE, a.findViewById(R.id.retry_button).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.exit_button).getVisibility());
    }

    @Test
    public void prefsRoundTripAndForeignValueGivesNoGrace() {
        Context c = RuntimeEnvironment.getApplication();
        DRMLicensing.obfuscator = new AESObfuscator(new byte[20], c.getPackageName(), "device-a");
        DRMLicensing.drmGraceRun = 2;
        DRMLicensing.timesAppLaunched = 7;
        DRMLicensing.savePrefs(c);
        DRMLicensing.drmGraceRun = 0;
        DRMLicensing.timesAppLaunched = 0;
        DRMLicensing.loadPrefs(c);
        assertEquals(2, DRMLicensing.drmGraceRun);
        assertEquals(7, DRMLicensing.timesAppLaunched);

        // Under a different device id the saved values do not read back, and drmGraceRun comes out
        // as 3 rather than the saved 2.
        DRMLicensing.obfuscator = new AESObfuscator(new byte[20], c.getPackageName(), "device-b");
        DRMLicensing.loadPrefs(c);
        assertEquals(3, DRMLicensing.drmGraceRun);
    }
}
