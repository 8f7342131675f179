// Stand-in for Google Play services base (one stand-in for the gms family, as its unserved parts can't be built on
// the served 8.4.0 base). Results come only over a connected GoogleApiClient, which never connects here, so the
// callback is never called.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    public void setResultCallback(ResultCallback<? super R> callback) {}
}
