// Stand-in for Google Play services base (one stand-in for the gms family, as its unserved parts can't be built on
// the served 8.4.0 base).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
