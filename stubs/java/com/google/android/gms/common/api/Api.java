// Stand-in for Google Play services (not on these devices): only the members the app calls.
package com.google.android.gms.common.api;

/** Names a service a GoogleApiClient connects to. */
public final class Api {
}
