// Stand-in for Google Play services (not available on these machines): the outcome of a connection or availability check.
package com.google.android.gms.common;

/**
 * The result of connecting to Play services. The stand-in's services are always there, so only
 * the success code is defined.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
