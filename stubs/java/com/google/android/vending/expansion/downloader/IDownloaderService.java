/*
 * Stand-in for the Downloader Library's IDownloaderService: the requests a client sends to the
 * download.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void requestContinueDownload();

    void onClientUpdated(Messenger clientMessenger);
}
