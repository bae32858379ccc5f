// Stand-in for Play Games' SnapshotMetadataChange: the change to a saved game's description that a commit carries;
// only the empty one is used.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
