// Stand-in for Splunk MINT's com.splunk.mint.MintLogLevel: the level of a logged event.
package com.splunk.mint;

import android.util.Log;

public enum MintLogLevel {
    Info(Log.INFO);

    final int priority;

    MintLogLevel(int priority) {
        this.priority = priority;
    }
}
