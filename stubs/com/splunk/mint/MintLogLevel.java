// Stand-in for Splunk MINT's com.splunk.mint.MintLogLevel: the level of a logged event.
package com.splunk.mint;

public enum MintLogLevel {
    Info
}
