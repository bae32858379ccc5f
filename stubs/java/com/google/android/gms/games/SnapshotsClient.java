// Stand-in for Play Games' SnapshotsClient (saved games): keeps each saved game's bytes in memory under its name.
// Being one store, it never has conflicting versions, so an open always gives the data.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SnapshotsClient {
	static final Map<String, byte[]> saved = new ConcurrentHashMap<>();

	public static class DataOrConflict<T> {
		private final T data;

		DataOrConflict(T data) {
			this.data = data;
		}

		public T getData() {
			return data;
		}
	}

	public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
		if(createIfNotFound)
			saved.putIfAbsent(fileName, new byte[0]);
		byte[] data = saved.get(fileName);
		if(data == null)
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "no saved game " + fileName)));
		return Tasks.forResult(new DataOrConflict<>(new Snapshot(fileName, data)));
	}

	/** The real client answers the saved game's new metadata, which no caller here reads. */
	public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		saved.put(snapshot.getUniqueName(), snapshot.getSnapshotContents().readFully());
		return Tasks.forResult(null);
	}
}
