// Stand-in for the Licence Verification Library's ServerManagedPolicy. The stand-in server never grants a
// licence, so there is no answer for it to keep.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
