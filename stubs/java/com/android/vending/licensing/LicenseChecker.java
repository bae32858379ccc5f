// Stand-in for the Licence Verification Library's LicenseChecker and the licence server behind it: the server
// always refuses. As with the real server, the answer arrives later on the main thread, not inside checkAccess.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            public void run() {
                callback.dontAllow();
            }
        });
    }

    /** Drops an answer that has not been delivered yet. */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
