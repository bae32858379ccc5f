// Stand-in for the Licence Verification Library's ValidationException: a stored value that does not decode.
package com.android.vending.licensing;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
