/* Stand-in for Google Play services, which is absent here: only the members this app calls. */
package com.google.android.gms.common.api;

/** An API a GoogleApiClient can be built with; O is the type of its options. */
public final class Api<O> {
}
