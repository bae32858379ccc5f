package com.briverio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start, not a test (it asserts nothing, and the test command does not run it): runs the app in
 * Robolectric, its host, playing the host's part and no more. It places the expansion file named by
 * -Dobb where the store would, launches StartupActivity as the launcher does, follows each activity
 * started, taps Grant on the permission request, and drives GameActivity's renderer as the GL
 * thread does. It prints each screen reached and the engine's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		EngineLog.clear();
		String obb = System.getProperty("obb", "");
		if (!obb.isEmpty()) {
			File placed = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, StartupActivity.APKCodeVersion)));
			placed.getParentFile().mkdirs();
			Files.copy(Paths.get(obb), placed.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ShadowActivity shadow = null;
		while (next != null) {
			if (next.getComponent() == null || next.getComponent().getClassName().startsWith("com.google")) {
				System.out.println("opens: " + next);
				next = shadow.getNextStartedActivity();
				continue;
			}
			System.out.println("screen: " + next.getComponent().getShortClassName());
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = type == GameActivity.class ? GameHost.startGame() : Robolectric.buildActivity(type, next).setup().get();
			shadow = shadowOf(screen);
			if (screen instanceof PermissionActivity) {
				((PermissionActivity) screen).permissionsBtn.performClick();
				shadow.getNextStartedActivity(); // the system's permission dialog, answered here as a user who taps Grant
				ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
				shadowOf(app).grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			}
			if (screen instanceof GameActivity) {
				DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
				GameHost.draw((GameActivity) screen, metrics.widthPixels, metrics.heightPixels, 5);
			}
			next = shadow.getNextStartedActivity();
		}
		System.out.println("engine log:");
		EngineLog.lines().forEach(System.out::println);
	}
}
