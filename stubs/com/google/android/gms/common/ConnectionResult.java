// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the outcome of a
// failed GoogleApiClient connection (the stand-in client always connects, so it is never handed out).
package com.google.android.gms.common;

public final class ConnectionResult {
}
