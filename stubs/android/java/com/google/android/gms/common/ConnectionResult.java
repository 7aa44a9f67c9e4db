package com.google.android.gms.common;

// Stand-in for Google Play services' ConnectionResult (not served here): the stand-in client never
// fails, so nothing is ever reported through it.

public final class ConnectionResult {
}
