package com.google.api.client.googleapis.extensions.android.gms.auth;

/**
 * Stand-in for Google sign-in's "Play services are missing or out of date" error.
 */
public class GooglePlayServicesAvailabilityIOException extends UserRecoverableAuthIOException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityIOException(String message, int connectionStatusCode) {
        super(message, null);
        this.connectionStatusCode = connectionStatusCode;
    }

    public final int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
