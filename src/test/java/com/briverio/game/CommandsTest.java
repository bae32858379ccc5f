/*
 * Calls NDKJavaLink.SendCommand the way the engine does and checks what happens. The commands
 * tested are screen and intent commands on a running GameActivity, the online check against a
 * local HTTP server chosen through a system property, and AsyncHttpRequest's signed URL with the
 * reply body handed back to the engine. Every local server binds port 0, so the system picks a
 * free port and the tests need no fixed one.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;

import com.briverio.game.natives.Utils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
	/**
	 * Fills the SendCommand arguments these tests never vary with null and zeros; only the first
	 * and third strings and the first int change.
	 */
	private static int send(int command, String param1, String param3, int param4) {
		return NDKJavaLink.SendCommand(command, param1, null, param3, param4, 0, 0, 0, 0, 0);
	}

	/** A web server on 127.0.0.1: every request gets the body as text and its URL is kept. */
	private static HttpServer server(String body, List<String> seen) throws Exception {
		// The handler reads the chosen port back from getAddress, so the recorded URL matches the
		// one the client requested.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			seen.add("http://127.0.0.1:" + server.getAddress().getPort() + x.getRequestURI());
			x.getResponseHeaders().set("Content-Type", "text/plain");
			// body.length() counts chars, which equals the byte count only for ASCII bodies such
			// as the ones these tests use.
			x.sendResponseHeaders(200, body.length());
			x.getResponseBody().write(body.getBytes());
			x.close();
		});
		server.start();
		return server;
	}

	@Test
	public void engineCommandsReachTheScreen() {
		GameActivity game = GameHost.startGame();
		send(NDKJavaLink.CMD_OPENLINK, "market://details?id=com.dratalor.sgasfree", null, 0);
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.dratalor.sgasfree", view.getDataString());

		send(NDKJavaLink.CMD_HIDE_NAB, null, null, 0);
		assertFalse(game.showAds);
		((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// With Wi-Fi switched on just above, the status command reports NETSTATUS_WIFI.
		assertEquals(NDKJavaLink.NETSTATUS_WIFI, send(NDKJavaLink.CMD_NETWORKSTATUS, null, null, 0));
		// param4 carries the flag: 1 sets keep-screen-on on the game view and 0 clears it.
		send(NDKJavaLink.CMD_SET_KEEPSCREENON, null, null, 1);
		assertTrue(game.gameView.getKeepScreenOn());
		send(NDKJavaLink.CMD_SET_KEEPSCREENON, null, null, 0);
		assertFalse(game.gameView.getKeepScreenOn());

		// param3 carries the share text. It arrives as EXTRA_TEXT of the intent that the chooser
		// wraps.
		send(NDKJavaLink.CMD_RESULTSCREEN_SHARE, null, "I scored 1200", 0);
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("I scored 1200", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// An unknown command number gives -1.
		assertEquals(-1, send(99, null, null, 0));

		// A restart starts StartupActivity and kills the game's own process, which ShadowProcess
		// records.
		send(NDKJavaLink.CMD_RESTART, null, null, 0);
		assertEquals(StartupActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// With true, the error dialog's positive button finishes the game. Idling the main looper
		// runs the work that shows the dialog, and a second idle runs the click.
		game.manageError("Save failed", true);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Save failed", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	/** The stored status, polled for up to 5 s while a check runs. */
	private static int onlineStatus() throws Exception {
		// 50 polls at 100 ms make the 5 s. An empty first string only reads the stored status,
		// while CHECK starts a new check.
		for (int i = 0; i < 50 && send(NDKJavaLink.CMD_ONLINESTATUS, "", null, 0) == NDKJavaLink.ONLINESTATUS_WAIT; i++) {
			Thread.sleep(100);
		}
		return send(NDKJavaLink.CMD_ONLINESTATUS, "", null, 0);
	}

	@Test
	public void onlineStatusAsksTheConfiguredServer() throws Exception {
		HttpServer server = server("ok", new ArrayList<>());
		// The check takes its URL from the online.check.url system property, so pointing it at the
		// local server needs no outside network.
		System.setProperty("online.check.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			// Starting a check answers ONLINESTATUS_WAIT at once, and the result comes in later.
			assertEquals(NDKJavaLink.ONLINESTATUS_WAIT, send(NDKJavaLink.CMD_ONLINESTATUS, "CHECK", null, 0));
			assertEquals(NDKJavaLink.ONLINESTATUS_TRUE, onlineStatus());
		} finally {
			server.stop(0);
		}
		// The socket is bound and closed at once, which leaves a local port that most likely has
		// no listener, so the next check's connection is refused and gives ONLINESTATUS_FALSE.
		try (ServerSocket closed = new ServerSocket(0, 1, server.getAddress().getAddress())) {
			System.setProperty("online.check.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
		try {
			send(NDKJavaLink.CMD_ONLINESTATUS, "CHECK", null, 0);
			assertEquals(NDKJavaLink.ONLINESTATUS_FALSE, onlineStatus());
		} finally {
			// Cleared so that later checks do not reuse this test's URL.
			System.clearProperty("online.check.url");
		}
	}

	@Test
	public void httpRequestSendsTheSignedUrlAndHandsTheBodyToTheEngine() throws Exception {
		GameHost.startGame();
		List<String> seen = new ArrayList<>();
		HttpServer server = server("rank=7", seen);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/score?dev=DEVUUID&s=1200";
		try {
			// Cleared so that only this request's engine call is left in the log.
			EngineLog.clear();
			// run() is called on the test thread, so the request has finished before the asserts.
			new AsyncHttpRequest(url, 12).run();
		} finally {
			server.stop(0);
		}
		// The client swaps DEVUUID for the device id before it signs the URL.
		String signed = url.replace("DEVUUID", Utils.Android_ID);
		// For example, a byte 0x0A adds "a" rather than "0a", so the hash can be shorter than 32
		// characters.
		StringBuilder hash = new StringBuilder(); // the code's hex: no leading zeros
		for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes())) {
			hash.append(Integer.toHexString(b & 0xFF));
		}
		// Exactly one request must arrive: the substituted URL, with the MD5 of that URL appended
		// as security_hash.
		assertEquals(List.of(signed + "&security_hash=" + hash), seen);
		// The engine gets RequestEnded with the body and the id 12 that was passed to the
		// constructor.
		assertEquals(List.of("RequestEnded rank=7 12"), EngineLog.lines());
	}
}
