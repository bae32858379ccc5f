/*
 * Starts GameActivity through GameHost and reads from EngineLog what reached libgame. The tests
 * cover device-id handling and start-up, the first and later frames, keys from a gamepad and from
 * no device, accelerometer values scaled to g for each display rotation, and pause and resume with
 * and without an accelerometer. Each test clears the log after the step it is not checking, so
 * only the calls under test are compared.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Surface;

import com.briverio.game.natives.Utils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/** A key event from that device, none if null (Robolectric's getDevice() gives the shadow's device). */
	private static KeyEvent key(int action, int code, int repeat, InputDevice device) {
		// With no device the id is -1, and setDevice makes getDevice() return the given device or
		// null.
		KeyEvent event = new KeyEvent(0, 0, action, code, repeat, 0, device == null ? -1 : device.getId(), 0);
		shadowOf(event).setDevice(device);
		return event;
	}

	@Test
	public void startPadsOrCutsTheDeviceIdAndStartsTheRenderer() throws Exception {
		// A 16-character id is padded with zeros to 40 characters, and a 42-character one is cut
		// to its first 40.
		String[][] ids = {{"0123456789abcdef", "0123456789abcdef000000000000000000000000"},
			{"0123456789012345678901234567890123456789ab", "0123456789012345678901234567890123456789"}};
		for (String[] id : ids) {
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id[0]);
			// The log is cleared on each pass, so the assertion proves StartFMod ran exactly once
			// for this start.
			EngineLog.clear();
			GameActivity game = GameHost.startGame();
			assertEquals(id[1], Utils.Android_ID);
			assertTrue(game.gameView.mRenderer != null && GameActivity.selfreference == game);
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
			assertEquals(List.of("StartFMod"), EngineLog.calls("StartFMod"));
		}
	}

	@Test
	public void firstFrameInitsInLandscapeThenFramesUpdateOrReload() throws Exception {
		GameActivity game = GameHost.startGame();
		EngineLog.clear();
		// The first frame calls Init with width 1024 and height 600 for this 562x1024 surface,
		// then one Update and one Render; the trailing 1 is the installerChecked argument.
		GameHost.draw(game, 562, 1024, 2);
		assertEquals(List.of("Init 1024 600 1", "Update", "Render"), EngineLog.calls("Init|Update|Render|ReloadTextures"));
		EngineLog.clear();
		GameHost.draw(game, 480, 800, 2); // a new surface after the engine loaded
		// A later surface reloads textures instead of calling Init again.
		assertEquals(List.of("ReloadTextures", "Update", "Render"), EngineLog.calls("Init|Update|Render|ReloadTextures"));
	}

	@Test
	public void keysReachTheEngineOnceAfterTheFirstFrame() throws Exception {
		GameActivity game = GameHost.startGame();
		InputDevice pad = InputDeviceBuilder.newBuilder().setId(7).setSources(InputDevice.SOURCE_GAMEPAD).build();
		EngineLog.clear();
		// Before the first frame a key is not taken: dispatchKeyEvent returns false, and the final
		// list shows that nothing reached the engine.
		assertFalse(game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, pad)));
		GameHost.draw(game, 800, 480, 1);
		// The repeat (count 1) is dropped, so the pad's left key (21) reaches AddJoystickKeyEvent
		// once pressed and once released. Back (4) from the same pad goes through AddKeyEvent
		// instead.
		int[][] keys = {{KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0}, {KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1},
			{KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0}, {KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0}, {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0}};
		for (int[] k : keys) {
			assertTrue(game.dispatchKeyEvent(key(k[0], k[1], k[2], pad)));
		}
		// A key with no device is still consumed and goes to AddKeyEvent as code 29.
		assertTrue(game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, null)));
		assertEquals(List.of("AddJoystickKeyEvent 21 0", "AddJoystickKeyEvent 21 1", "AddKeyEvent 4 0", "AddKeyEvent 4 1", "AddKeyEvent 29 0"),
			EngineLog.calls("AddJoystickKeyEvent|AddKeyEvent"));
	}

	@Test
	public void accelerationReachesTheEngineInGByScreenRotation() throws Exception {
		GameActivity game = GameHost.startGame();
		GameHost.draw(game, 800, 480, 1);
		Sensor accelerometer = game.getSystemService(SensorManager.class).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		EngineLog.clear();
		for (int rotation : new int[] {Surface.ROTATION_0, Surface.ROTATION_90}) {
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
			game.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {2.45f, 4.9f, 9.8f}).build());
		}
		// Each value is divided by 9.8, so 2.45, 4.9 and 9.8 become 0.25, 0.5 and 1. At ROTATION_0
		// the engine gets (-y, x, -z), which is -0.5, 0.25, -1. At ROTATION_90 it gets (-x, -y,
		// -z), which is -0.25, -0.5, -1.
		assertEquals(List.of("SetAcceleration -0.5 0.25 -1", "SetAcceleration -0.25 -0.5 -1"), EngineLog.calls("SetAcceleration"));
	}

	@Test
	public void aPhoneWithoutAnAccelerometerStartsPausesAndResumes() throws Exception {
		// With the false flag, pause and resume still log the same four engine calls, in the same
		// order, as a normal start.
		GameActivity game = GameHost.startGame(false);
		GameHost.draw(game, 800, 480, 1);
		EngineLog.clear();
		game.onPause();
		game.onResume();
		assertEquals(List.of("Pause", "PauseFMod", "Resume", "StartFMod"), EngineLog.calls("Pause|PauseFMod|Resume|StartFMod"));
	}

	@Test
	public void twoPausesPauseOnceAndTheResumeResumes() throws Exception {
		GameActivity game = GameHost.startGame();
		GameHost.draw(game, 800, 480, 1);
		EngineLog.clear();
		game.onPause();
		// The second pause adds no engine call, so the log still holds one Pause and one
		// PauseFMod.
		game.onPause();
		SensorManager sensors = game.getSystemService(SensorManager.class);
		// The sensor listener is removed while the game is paused and registered again on resume.
		assertFalse(shadowOf(sensors).hasListener(game));
		game.onResume();
		assertTrue(shadowOf(sensors).hasListener(game));
		assertEquals(List.of("Pause", "PauseFMod", "Resume", "StartFMod"), EngineLog.calls("Pause|PauseFMod|Resume|StartFMod"));
	}
}
