/*
 * Checks that BuyScreen opens the store page by itself after a delay, and that a screen left with
 * back finishes without opening anything.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyScreenTest {
	@Test
	public void opensStoreLaterUnlessLeftByBack() throws Exception {
		var left = Robolectric.buildActivity(BuyScreen.class).setup();
		left.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(left.get().isFinishing());
		// The pause follows the finish, as it would on a device; the last assertion shows that no
		// store intent came from this screen.
		left.pause(); // as the system does

		BuyScreen shown = Robolectric.buildActivity(BuyScreen.class).setup().get();
		// The loop polls up to 100 times at 100 ms each, 10 s in all, waiting for the delayed
		// finish; idling the main looper then runs the work the screen posted before the intent is
		// read.
		for (int i = 0; i < 100 && !shown.isFinishing(); i++) { // 5 s delay
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(shown).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(BuyScreen.BUY_URL, store.getDataString());
		assertTrue(shown.isFinishing());
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}
}
