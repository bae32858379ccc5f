/*
 * Drives Google Play Games sign-in and cloud saves the way the engine would, through NDKJavaLink
 * commands, while Robolectric gives the sign-in screen's answer. send runs one command and then
 * idles the main looper, so work posted there has finished before its answer is checked.
 * answerSignIn checks the sign-in screen that was started for a result, its request code and
 * class, then delivers the given result and idles again. One test cancels sign-in and checks the
 * log and the state answers. The other signs in, pushes a save file, overwrites it locally and
 * pulls it back.
 */
package com.briverio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesTest {
	/** As the engine: one command through NDKJavaLink, then the main thread runs what it queued. */
	private static int send(int command, String file, int param5) {
		// Only the command, the file name and the fifth int argument vary in these tests; every
		// other argument is null or 0.
		int answer = NDKJavaLink.SendCommand(command, file, null, null, 0, param5, 0, 0, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	/** The host's part: the sign-in screen, started for result, answers. */
	private static void answerSignIn(GameActivity game, int resultCode, Intent data) {
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(GoogleGames.RC_SIGN_IN, screen.requestCode);
		assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", screen.intent.getComponent().getClassName());
		shadowOf(game).receiveResult(screen.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leaderboardBeforeSignInOpensSignInAndACancelFailsTheEngine() throws Exception {
		GameActivity game = GameHost.startGame();
		EngineLog.clear();
		send(NDKJavaLink.CMD_GP_SHOW_LEADERBOARD, null, 0);
		// Answers 1 while the sign-in screen is still open, and 0 once the cancel has been
		// delivered.
		assertEquals(1, send(NDKJavaLink.CMD_GMS_AUTHENTICATING, null, 0));
		answerSignIn(game, Activity.RESULT_CANCELED, null);
		// A cancel is logged as GooglePlaySetLogged 0, then PullFailed and PushFailed, in that
		// order.
		assertEquals(List.of("GooglePlaySetLogged 0", "PullFailed", "PushFailed"), EngineLog.lines());
		assertEquals(0, send(NDKJavaLink.CMD_GMS_AUTHENTICATED, null, 0));
		assertEquals(0, send(NDKJavaLink.CMD_GMS_AUTHENTICATING, null, 0));
	}

	@Test
	public void signedInPlayerKeepsTheSaveFileInTheCloud() throws Exception {
		GameActivity game = GameHost.startGame();
		send(NDKJavaLink.CMD_GMS_LOGIN, null, 0);
		// The result carries a default account under the extra name the sign-in result is read
		// from, so sign-in counts as done.
		answerSignIn(game, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
		assertEquals(1, send(NDKJavaLink.CMD_GMS_AUTHENTICATED, null, 0));
		EngineLog.clear();
		send(NDKJavaLink.CMD_GP_UPDATE_SCORE, null, 1200);

		File save = new File(Environment.getExternalStorageDirectory(), "games/revo/sgas/sr_settings.bin");
		save.getParentFile().mkdirs();
		byte[] progress = {1, 2, 3, 42};
		Files.write(save.toPath(), progress);
		send(NDKJavaLink.CMD_SAVE_DATA_TO_CLOUD, "sr_settings.bin", 0);
		// Overwritten locally so that the pull below must put back the pushed bytes rather than
		// leave the file as it was.
		Files.write(save.toPath(), new byte[] {9});
		send(NDKJavaLink.CMD_GMS_LOAD_FROM_CLOUD, "sr_settings.bin", 0);
		assertArrayEquals(progress, Files.readAllBytes(save.toPath()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A push and a pull that both succeed write nothing to the engine log and leave the dialog
		// hidden.
		assertEquals(List.of(), EngineLog.lines());

		// no saved game of that name: the pull fails and the dialog goes
		send(NDKJavaLink.CMD_GMS_LOAD_FROM_CLOUD, "never_saved.bin", 0);
		assertEquals(List.of("PullFailed"), EngineLog.lines());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
