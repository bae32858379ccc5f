// Stand-in for Play Games' AchievementsClient: keeps unlocked achievements and incremented steps in memory; the
// achievements screen itself is not rebuilt, only the intent that starts it.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
	static final Set<String> unlocked = ConcurrentHashMap.newKeySet();
	static final Map<String, Integer> steps = new ConcurrentHashMap<>();

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
	}

	public void unlock(String id) {
		unlocked.add(id);
	}

	public void increment(String id, int numSteps) {
		steps.merge(id, numSteps, Integer::sum);
	}
}
