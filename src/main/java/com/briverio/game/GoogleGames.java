package com.briverio.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dratalor.sgasfree.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.briverio.game.natives.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Play Games for the engine: Google Sign-In with the games options, then leaderboards, achievements, the
 * invite screen and the engine's save file kept in a saved game. The engine calls in from the GL thread;
 * every answer (task listeners, screens) comes on the main thread.
 */
public class GoogleGames {
	static final int RC_LEADERBOARDS = 1;
	static final int RC_ACHIEVEMENTS = 2;
	static final int RC_SIGN_IN = 9001;
	static final int RC_INVITE = 9006;

	private final GameActivity mActivity;
	private final GoogleSignInClient mClient;
	private volatile GoogleSignInAccount mAccount = null;
	private volatile boolean mConnecting = false;
	// The sign-in screen is up and its answer has not come back yet.
	private boolean mAwaitingScreen = false;

	public GoogleGames(GameActivity activity) {
		mActivity = activity;
		mClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
	}

	public boolean isSignedIn() {
		return mAccount != null;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/** A player who signed in before is signed in again without a screen. */
	public void onStart(Activity activity) {
		if(mAccount == null && !mConnecting && GoogleSignIn.getLastSignedInAccount(activity) != null)
			signInSilently();
	}

	public void signInSilently() {
		mConnecting = true;
		mClient.silentSignIn().addOnCompleteListener(this::onSignInResult);
	}

	/** The engine's request for a sign-in without a screen; what it names does not change the sign-in. */
	public void beginSystemInitiatedSignIn(String reason) {
		if(mAccount == null && !mConnecting)
			signInSilently();
	}

	public void beginUserInitiatedSignIn() {
		if(mAccount != null || mConnecting)
			return;
		mConnecting = true;
		mAwaitingScreen = true;
		mActivity.runOnUiThread(() -> mActivity.startActivityForResult(mClient.getSignInIntent(), RC_SIGN_IN));
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if(requestCode == RC_SIGN_IN) {
			mAwaitingScreen = false;
			GoogleSignIn.getSignedInAccountFromIntent(intent).addOnCompleteListener(this::onSignInResult);
		}
		// The other Play Games screens (the invite screen among them) can only ask for a new connection.
		else if(responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			disconnect();
		}
	}

	private void onSignInResult(Task<GoogleSignInAccount> task) {
		if(task.isSuccessful()) {
			mAccount = task.getResult();
			mConnecting = false;
			Uri photo = mAccount.getPhotoUrl();
			Utils.GooglePlaySetLogged(1);
			mActivity.OnUserAuthSuccess(mAccount.getId(), photo == null ? null : photo.toString(), mAccount.getEmail());
		}
		else {
			mAccount = null;
			mConnecting = false;
			mActivity.OnUserAuthFail(Utils.Android_ID);
		}
	}

	public void disconnect() {
		mAccount = null;
		mClient.signOut();
		Utils.GooglePlaySetLogged(0);
	}

	/** After a pause a signed-in player is signed in again silently, as the account may have changed meanwhile. */
	public boolean MustConnectOnResume() {
		return mAccount != null && !mConnecting;
	}

	/** Otherwise: back in the game with the sign-in screen still unanswered, that sign-in has failed. */
	public void ResetConnect() {
		if(mAwaitingScreen) {
			mAwaitingScreen = false;
			onSignInResult(Tasks.forCanceled());
		}
	}

	public void ShowLeaderboard() {
		if(mAccount == null)
			beginUserInitiatedSignIn();
		else
			showScreen(Games.getLeaderboardsClient(mActivity, mAccount).getAllLeaderboardsIntent(), RC_LEADERBOARDS);
	}

	public void ShowAchievements() {
		if(mAccount == null)
			beginUserInitiatedSignIn();
		else
			showScreen(Games.getAchievementsClient(mActivity, mAccount).getAchievementsIntent(), RC_ACHIEVEMENTS);
	}

	public void inviteFriends() {
		if(mAccount == null)
			beginUserInitiatedSignIn();
		else
			showScreen(Games.getRealTimeMultiplayerClient(mActivity, mAccount).getSelectOpponentsIntent(1, 7), RC_INVITE);
	}

	private void showScreen(Task<Intent> screen, int requestCode) {
		screen.addOnSuccessListener(intent -> mActivity.startActivityForResult(intent, requestCode));
	}

	public void UpdateLeaderboard(int index, int score) {
		String id = idAt(R.array.leaderboard_ids, index);
		if(mAccount != null && id != null)
			Games.getLeaderboardsClient(mActivity, mAccount).submitScore(id, score);
	}

	/** A value above 0 adds that many steps to an incremental achievement; 0 unlocks the achievement. */
	public void UpdateAchievements(int index, int value) {
		String id = idAt(R.array.achievement_ids, index);
		if(mAccount == null || id == null)
			return;
		AchievementsClient achievements = Games.getAchievementsClient(mActivity, mAccount);
		if(value > 0)
			achievements.increment(id, value);
		else
			achievements.unlock(id);
	}

	private String idAt(int array, int index) {
		String[] ids = mActivity.getResources().getStringArray(array);
		return index >= 0 && index < ids.length ? ids[index] : null;
	}

	/** Puts the save file's bytes into the saved game named after it, made first if it is missing and create is set. */
	public void SaveSettings(String file, boolean create) {
		File save = saveFile(file);
		byte[] data;
		try {
			if(mAccount == null)
				throw new IOException("not signed in");
			data = readFile(save);
		}
		catch(IOException e) {
			Utils.PushFailed();
			return;
		}
		SnapshotsClient snapshots = Games.getSnapshotsClient(mActivity, mAccount);
		snapshots.open(save.getName(), create).continueWithTask(task -> {
			Snapshot snapshot = task.getResult().getData();
			if(!snapshot.getSnapshotContents().writeBytes(data))
				throw new IOException("saved game closed");
			return snapshots.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
		}).addOnFailureListener(e -> Utils.PushFailed());
	}

	/** Writes the saved game named after the save file back into that file, under the "loading from cloud" dialog. */
	public void LoadSettings(String file, int param) {
		if(mAccount == null) {
			Utils.PullFailed();
			return;
		}
		File save = saveFile(file);
		mActivity.ShowProgressDialog();
		Games.getSnapshotsClient(mActivity, mAccount).open(save.getName(), false).addOnCompleteListener(task -> {
			try {
				writeFile(save, task.getResult().getData().getSnapshotContents().readFully());
			}
			catch(Exception e) {
				Utils.PullFailed();
			}
			mActivity.DismissProgressDialog(true);
		});
	}

	/** The engine names its save file relative to its documents folder (GameRenderer.init's FileMgr.SetDocDir). */
	private static File saveFile(String name) {
		File file = new File(name);
		return file.isAbsolute() ? file : new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/games/revo/sgas/", name);
	}

	private static byte[] readFile(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		try(DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
		}
		return data;
	}

	private static void writeFile(File file, byte[] data) throws IOException {
		try(FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}
}
