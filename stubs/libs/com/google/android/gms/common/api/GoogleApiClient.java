// Stand-in for Google Play services base (one stand-in for the gms family, as its unserved parts can't be built on
// the served 8.4.0 base). There is no Google service here: the client never connects, so neither callback is
// called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        public Builder(Context context) {}
        public Builder addApi(Api api) { return this; }
        public Builder addScope(Scope scope) { return this; }
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(); }
    }

    public void connect() {}

    public void disconnect() {}

    public boolean isConnected() {
        return false;
    }
}
