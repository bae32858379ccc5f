package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.dratalor.sgasfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DRMLicensingTest {
    @After
    public void tearDown() {
        DRMLicensing.ENABLE_DRM = false;
        DRMLicensing.drmGraceRun = 0;
        DRMLicensing.timesAppLaunched = 0;
        DRMLicensing.hasBeenValidated = false;
    }

    private static String next(Activity a) {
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
        DRMLicensing a = Robolectric.buildActivity(DRMLicensing.class).create().get();
        TextView text = a.findViewById(R.id.drm_menu_text);
        assertEquals(a.getString(R.string.drm_validating), text.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals(BuyScreen.class.getName(), next(a));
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

        DRMLicensing.obfuscator = new AESObfuscator(new byte[20], c.getPackageName(), "device-b");
        DRMLicensing.loadPrefs(c);
        assertEquals(3, DRMLicensing.drmGraceRun);
    }
}
