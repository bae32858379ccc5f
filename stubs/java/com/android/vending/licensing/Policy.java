// Stand-in for the Licence Verification Library's Policy: what LicenseChecker is given to keep the server's answers.
package com.android.vending.licensing;

public interface Policy {
}
