// Stand-in for Play Games' Snapshot: an opened saved game, its name and its contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private final String name;
	private final SnapshotContents contents;

	public Snapshot(String name, byte[] data) {
		this.name = name;
		this.contents = new SnapshotContents(data);
	}

	/** The real one keeps its name in its metadata (getMetadata().getUniqueName()). */
	public String getUniqueName() {
		return name;
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}
}
