// Stand-in for Play Games' GamesActivityResultCodes: the result a Play Games screen gives when the game must
// connect again.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
