// Stand-in for the Licence Verification Library's LicenseCheckerCallback: how LicenseChecker reports its answer.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();

    /** The stand-in server never reports an application error, so the type has no values. */
    enum ApplicationErrorCode {
    }

    void applicationError(ApplicationErrorCode errorCode);

    void retry();

    void getResponse(int response);
}
