// Stand-in for Google Play services (not on these devices): only the members the app calls.
package com.google.android.gms.common;

/** The outcome of a failed connection. The stand-in always connects, so none is made. */
public final class ConnectionResult {
}
