/*
 * Stand-in for the Downloader Library's IDownloaderClient: what a download screen hears from the
 * download. The states keep the library's numbers: 1 to 5 idle to completed, 6 to 14 paused,
 * 15 to 19 failed; only those the project's code names are listed.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_IDLE = 1;
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
