/*
 * Checks how in-app purchase commands and the store listener's answers reach the engine as
 * PurchaseResponse and PurchasesRestored calls. sendAndDraw clears the log, sends the command and
 * draws one frame. It then idles the main looper and sleeps 100 ms, up to 50 times (5 s), stopping
 * early once a PurchaseResponse is logged. The tests read GameActivity's BillingService and its
 * listener by reflection, so they can feed them store answers directly.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static BillingResult answer(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	private static Purchase owned(String sku) throws Exception {
		// Builds a purchase from store JSON that holds only a product id and a token derived from
		// it, with a fixed signature text.
		return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}", "signature");
	}

	/** The engine's command and a frame on the GL thread; the store (unavailable here) answers within 5 s. */
	private static List<String> sendAndDraw(GameActivity game, int command, String sku) throws Exception {
		EngineLog.clear();
		NDKJavaLink.SendCommand(command, sku, null, null, 0, 0, 0, 0, 0, 0);
		GameHost.frames(game, 1);
		for (int i = 0; i < 50 && EngineLog.calls("PurchaseResponse").isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return EngineLog.calls("PurchaseResponse");
	}

	@Test
	public void purchaseFailsWhileTheStoreIsUnavailableAndTheStoresAnswersReachTheEngine() throws Exception {
		GameActivity game = GameHost.startGame();
		// The store is unavailable, so the command alone yields one PurchaseResponse for the
		// product asked for.
		assertEquals(List.of("PurchaseResponse gems_100 1 1"), sendAndDraw(game, NDKJavaLink.CMD_INAPPPURCHASE, "gems_100"));

		BillingService.PurchaseListener store = ReflectionHelpers.getField(ReflectionHelpers.getField(game, "m_billingService"), "m_purchaseListener");
		EngineLog.clear();
		store.onPurchasesUpdated(answer(BillingResponseCode.OK), List.of(owned("gems_100")));
		store.onPurchasesUpdated(answer(BillingResponseCode.USER_CANCELED), null);
		// An OK update reports the owned product. A cancel that comes with no purchase list
		// reports null as the product.
		assertEquals(List.of("PurchaseResponse gems_100 2 1", "PurchaseResponse null 0 1"), EngineLog.lines());
	}

	@Test
	public void restoreAsksTheStoreAndReportsEachOwnedItem() throws Exception {
		GameActivity game = GameHost.startGame();
		// The command only sets the flag and answers 0. The GL thread's next frame acts on it and
		// clears it.
		assertEquals(0, NDKJavaLink.SendCommand(NDKJavaLink.CMD_RESTOREALL, null, null, null, 0, 0, 0, 0, 0, 0));
		assertTrue(GameRenderer.restoreAllPurchases);
		GameHost.frames(game, 1); // the GL thread asks the store
		assertFalse(GameRenderer.restoreAllPurchases);

		BillingService billing = ReflectionHelpers.getField(game, "m_billingService");
		EngineLog.clear();
		// RestorePurchases returns the count of owned items: 0 for an empty list, 2 for two.
		// Across both calls the log holds one PurchasesRestored, ahead of one PurchaseResponse per
		// item.
		assertEquals(0, billing.RestorePurchases(new Purchase.PurchasesResult(answer(BillingResponseCode.OK), List.of())));
		assertEquals(2, billing.RestorePurchases(new Purchase.PurchasesResult(answer(BillingResponseCode.OK), List.of(owned("gems_100"), owned("no_ads")))));
		assertEquals(List.of("PurchasesRestored", "PurchaseResponse gems_100 3 1", "PurchaseResponse no_ads 3 1"), EngineLog.lines());
	}
}
