// Stand-in for Google Play services (not available on these machines): a service API that a client is built with.
package com.google.android.gms.common.api;

/**
 * Names one API of the services (such as LocationServices.API). The stand-in's APIs need no
 * set-up, so it holds nothing.
 */
public final class Api {
}
