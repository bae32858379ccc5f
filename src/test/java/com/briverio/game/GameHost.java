package com.briverio.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** The host's part for the tests and the start: a phone's accelerometer, GameActivity, and the GL thread's calls. */
public class GameHost {
	public static GameActivity startGame() {
		return startGame(true);
	}

	/** On a phone with an accelerometer, or with none if the test has added none. */
	public static GameActivity startGame(boolean accelerometer) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (accelerometer && sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty()) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		if (GameActivity.getSavedObbPath() == null) {
			GameActivity.setSavedObbPath(RuntimeEnvironment.getApplication().getCacheDir().getPath());
		}
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** As the GL thread: a new surface of that size, then frames; the first frame inits the engine. */
	public static GameRenderer draw(GameActivity game, int width, int height, int frames) {
		GameRenderer renderer = game.gameView.mRenderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		frames(game, frames);
		return renderer;
	}

	public static void frames(GameActivity game, int frames) {
		for (int i = 0; i < frames; i++) {
			game.gameView.mRenderer.onDrawFrame(null);
		}
	}
}
