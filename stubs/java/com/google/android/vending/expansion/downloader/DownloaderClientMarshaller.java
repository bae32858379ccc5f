/*
 * Stand-in for the Downloader Library's DownloaderClientMarshaller: starts the download of the
 * expansion files and makes the stub through which a client hears from it. The library's download
 * service is not rebuilt: the download runs in this process (DownloaderServiceMarshaller.Stub), so
 * no Service is declared or bound.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static void startDownloadServiceIfRequired(Context context) {
        DownloaderServiceMarshaller.sService.startDownload();
    }

    public static IStub CreateStub(final IDownloaderClient client) {
        return new IStub() {
            private boolean mConnected;
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (mConnected && msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }

            @Override
            public void connect(Context c) {
                mConnected = true;
                client.onServiceConnected(DownloaderServiceMarshaller.sService.mMessenger);
            }

            @Override
            public void disconnect(Context c) {
                mConnected = false;
            }
        };
    }
}
