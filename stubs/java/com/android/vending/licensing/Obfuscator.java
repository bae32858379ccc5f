// Stand-in for the Licence Verification Library's Obfuscator: turns a string into a stored form and back.
package com.android.vending.licensing;

public interface Obfuscator {
    String obfuscate(String original);

    String unobfuscate(String obfuscated) throws ValidationException;
}
