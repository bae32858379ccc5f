/*
 * Checks PermissionActivity's storage-permission screen. A grant moves on to StartupActivity. A
 * denial shows either the Grant button or the settings button. Coming back from settings with the
 * permission granted also continues. next gives the class of the next activity the screen started,
 * from Robolectric's queue.
 */
package com.briverio.game;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.view.View;

import com.dratalor.sgasfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
	/**
	 * Expected in this order, because the requested array is compared whole.
	 */
	private static final String[] BOTH = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

	private static String next(PermissionActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void grantStartsGame() {
		PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		assertEquals(a.getString(R.string.require_rw_permissions), a.infoText.getText().toString());
		a.permissionsBtn.performClick();
		var r = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(BOTH, r.requestedPermissions);
		// Granted through the shadow application before the result is delivered, so the permission
		// state agrees with the grant results passed next.
		shadowOf(a.getApplication()).grantPermissions(BOTH);
		a.onRequestPermissionsResult(r.requestCode, BOTH, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
		assertEquals("Starting game ...", a.infoText.getText().toString());
		assertEquals(StartupActivity.class.getName(), next(a));
	}

	@Test
	public void denialOffersGrantOrSettings() {
		var c = Robolectric.buildActivity(PermissionActivity.class).setup();
		PermissionActivity a = c.get();
		// With a rationale to show, only the Grant button comes back. Without one, which is the
		// case once the user has asked not to be asked again, only the settings button shows.
		for (boolean rationale : new boolean[] {true, false}) {
			shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(BOTH[0], rationale);
			a.onRequestPermissionsResult(0, BOTH, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
			assertEquals(rationale, a.permissionsBtn.getVisibility() == View.VISIBLE);
			assertEquals(!rationale, a.goToSettingsBtn.getVisibility() == View.VISIBLE);
		}
		a.goToSettingsBtn.performClick();
		var settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// Settings opens the details page of this app's own package.
		assertEquals("package:com.dratalor.sgasfree", settings.getDataString());

		c.pause().resume(); // back from settings without, then with it
		assertNull(shadowOf(a).getNextStartedActivity());
		// Only the write permission is granted, and that alone lets the next resume start
		// StartupActivity.
		shadowOf(a.getApplication()).grantPermissions(BOTH[0]);
		c.pause().resume();
		assertEquals(StartupActivity.class.getName(), next(a));
	}
}
