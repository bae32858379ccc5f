/*
 * Stand-in for the Downloader Library's DownloaderServiceMarshaller, and (Stub) for the download
 * service behind it, which is not rebuilt: CreateProxy gives an IDownloaderService that sends a
 * client's requests as Messages to the download in this process. The store that serves expansion
 * files is not rebuilt either; it serves only a licensed app, and the licence server's stand-in
 * always refuses, so each download ends in STATE_FAILED_UNLICENSED, which goes to the client.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 4;
    static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    static final Stub sService = new Stub();

    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void requestContinueDownload() {
                send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message m = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                m.replyTo = clientMessenger;
                send(m);
            }

            private void send(Message m) {
                try {
                    msg.send(m);
                } catch (RemoteException e) {
                }
            }
        };
    }

    static class Stub extends Handler {
        final Messenger mMessenger = new Messenger(this);
        private int mState = IDownloaderClient.STATE_IDLE;
        private Messenger mClient;

        Stub() {
            super(Looper.getMainLooper());
        }

        void startDownload() {
            // The store hands out the file's address only for a licence, which is refused.
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }

        private void setState(int state) {
            mState = state;
            if (mClient != null) {
                try {
                    mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
                } catch (RemoteException e) {
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REQUEST_CONTINUE_DOWNLOAD) {
                startDownload();
            } else if (msg.what == MSG_REQUEST_CLIENT_UPDATE) {
                mClient = msg.replyTo;
                setState(mState);
            }
        }
    }
}
