/*
 * Checks that a touch down and then up on the game view reach the engine as AddTouchEvent calls,
 * in order, once a frame has run as the GL thread would.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	@Test
	public void pressAndReleaseReachTheEngineInOrder() throws Exception {
		GameActivity game = GameHost.startGame();
		GameHost.draw(game, 800, 480, 1);
		// Cleared after the first frame has initialised the engine, so only the two touches below
		// are compared.
		EngineLog.clear();
		long now = SystemClock.uptimeMillis();
		game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 40, 0));
		// Asserted only after one more frame. The third number in each expected line is 0 for the
		// down and 1 for the up.
		GameHost.frames(game, 1);
		assertEquals(List.of("AddTouchEvent 10 20 0 0", "AddTouchEvent 30 40 1 0"), EngineLog.calls("AddTouchEvent"));
	}
}
