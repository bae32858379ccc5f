/*
 * Checks where StartupActivity sends the user: to PermissionActivity without write permission, to
 * the downloader when there is no expansion file, and to GameActivity once the file exists, with
 * the file's path saved for the game.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.briverio.game.downloader.SampleDownloaderActivity;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
	private static String launch(Class<? extends Activity> expected) {
		// Reset before each launch, so every route starts from no GameActivity reference.
		GameActivity.selfreference = null;
		Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertTrue(startup.isFinishing());
		// Startup always finishes and hands over to one next screen.
		assertEquals(expected.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
		// Only meaningful for the GameActivity case, where it must equal the placed file's path.
		return GameActivity.getSavedObbPath();
	}

	@Test
	public void routesByPermissionAndExpansionFile() throws Exception {
		launch(PermissionActivity.class);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		launch(SampleDownloaderActivity.class);

		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.dratalor.sgasfree/main.27.com.dratalor.sgasfree.obb");
		obb.getParentFile().mkdirs();
		for (long size : new long[] {StartupActivity.OBBFileSize, 10}) { // exact size through Helpers, any in the fallback
			try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
				file.setLength(size);
			}
			// Both sizes lead to GameActivity with the same path.
			assertEquals(obb.getPath(), launch(GameActivity.class));
		}
		obb.delete();
	}
}
