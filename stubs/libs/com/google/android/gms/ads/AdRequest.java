// Stand-in for Google Mobile Ads in Play services (one stand-in for the gms family, as its unserved parts can't be
// built on the served 8.4.0 base).
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
