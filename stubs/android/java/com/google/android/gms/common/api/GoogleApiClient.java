package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

// Stand-in for Google Play services' GoogleApiClient (not served here): connect() always succeeds,
// calling onConnected later on the main thread unless disconnect() comes first.

public class GoogleApiClient {
    private final Context mContext;
    private final ConnectionCallbacks mConnectionCallbacks;
    private boolean mConnecting;
    private boolean mConnected;

    GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks) {
        mContext = context;
        mConnectionCallbacks = connectionCallbacks;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The real client binds to Play services and can fail; here onConnected always gets a null
     * hint.
     */
    public void connect() {
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mConnecting) {
                    mConnecting = false;
                    mConnected = true;
                    mConnectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public static final class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mConnectionCallbacks;

        /**
         * The failure listener is never called, since connecting never fails.
         */
        public Builder(Context context, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
            mContext = context;
            mConnectionCallbacks = connectedListener;
        }

        /**
         * API ignored; the real builder adds it to the connection.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mConnectionCallbacks);
        }
    }
}
