// Stand-in for Play Games' LeaderboardsClient: keeps each leaderboard's best (highest) score in memory; the
// leaderboards screen itself is not rebuilt, only the intent that starts it.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
	static final Map<String, Long> scores = new ConcurrentHashMap<>();

	public Task<Intent> getAllLeaderboardsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
	}

	public void submitScore(String leaderboardId, long score) {
		scores.merge(leaderboardId, score, Math::max);
	}
}
