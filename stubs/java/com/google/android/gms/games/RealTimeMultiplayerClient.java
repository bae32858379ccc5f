// Stand-in for Play Games' RealTimeMultiplayerClient: only the intent for the screen where the player picks whom
// to invite; that screen and the multiplayer service are not rebuilt.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RealTimeMultiplayerClient {
	public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
				.putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers));
	}
}
