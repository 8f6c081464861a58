/*
 * Gets a single location fix through the Google Play services fused location API, and also offers
 * a static lookup of the best cached fix through the platform LocationManager. init connects a
 * GoogleApiClient. Once it is connected, the location settings are checked asynchronously, and
 * only if that check succeeds are high-accuracy updates requested. The first update starts tearing
 * down the listener and client and is then handed to the LocationCallback. Each asynchronous step
 * runs under the provider's own monitor and first re-checks the stopped flag, so a stop() between
 * steps ends the chain at the next step.
 */
package com.appnext.base.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.appnext.base.AppLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.List;

public class LocationProvider {

    /**
     * The 1000 ms interval and 500 ms fastest interval feed createLocationRequest, so the settings
     * check and the update request ask for the same rates.
     */
    private static final long UPDATE_INTERVAL_MS = 1000L;
    private static final long FASTEST_INTERVAL_MS = 500L;

    protected static final String TAG = LocationProvider.class.getSimpleName();

    /**
     * Built anew on every connectClient call, and set back to null once removeUpdates has finished
     * tearing down.
     */
    private GoogleApiClient apiClient;
    private ApiConnectionListener connectionCallbacks;
    /**
     * Non-null only between requesting updates and finishing their removal; removeUpdates uses it
     * to choose between asynchronous unregistration and an immediate disconnect.
     */
    private LocationUpdateListener locationListener;
    private LocationCallback callback;
    private LocationSettingsRequest settingsRequest;
    /**
     * Set by stop() and cleared by init(); every asynchronous step checks it first and tears down
     * instead of continuing.
     */
    private boolean stopped;

    //--------------------------------------------------------------------------------------------//

    public interface LocationCallback {
        /**
         * Called under the provider's lock from the update listener, after teardown of updates has
         * begun.
         */
        void onLocation(Location location);
        /**
         * Receives messages from the permission check, client setup, settings check, update
         * registration and connection callbacks.
         */
        void onError(String error);
    }

    //--------------------------------------------------------------------------------------------//

    public LocationProvider() {
        super();
    }

    //--------------------------------------------------------------------------------------------//

    public void setCallback(LocationCallback callback) {
        // Set this before init to see every error, because a missing permission is reported
        // synchronously inside init; with no callback set, locations and errors are silently
        // dropped.
        this.callback = callback;
    }

    /**
     * Returns before any location arrives; connection and every later step complete through
     * callbacks.
     */
    public void init() {
        synchronized (this) {
            if (!hasPermission()) {
                reportError("no location permissions");
            } else {
                // Cleared before connecting so that a provider stopped earlier can be started
                // again.
                stopped = false;
                connectClient();
            }
        }
    }

    public void stop() {
        synchronized (this) {
            stopped = true;

            // With no listener registered yet, only the flag is set; a pending connect or settings
            // step sees it later and disconnects.
            if (locationListener != null) {
                removeUpdates();
            }
        }
    }

    /**
     * Among the enabled providers' cached fixes, picks the one with the smallest accuracy radius,
     * so one provider's 12 m fix beats another's 40 m fix. Returns null without permission, when
     * no provider has a cached fix, or if any call throws.
     */
    public static Location getLastKnownLocation() {
        Location loc = null;

        try {
            if (hasPermission()) {
                LocationManager mgr = (LocationManager)AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
                // Passing true limits the list to enabled providers.
                List<String> list = mgr.getProviders(true);
                for (String pr : list) {
                    Location lastKnownLocation = mgr.getLastKnownLocation(pr);
                    if (lastKnownLocation != null) {
                        if (loc == null) {
                            loc = lastKnownLocation;
                        } else {
                            // A lower accuracy value means a tighter radius, so the smaller value
                            // wins; on a tie the earlier provider is kept.
                            if (lastKnownLocation.getAccuracy() < loc.getAccuracy()) {
                                loc = lastKnownLocation;
                            }
                        }
                    }
                }
            }

        } catch (Throwable e) {
            loc = null;
        }

        return loc;
    }

    //--------------------------------------------------------------------------------------------//

    private void connectClient() {
        // connect() is asynchronous, and ApiConnectionListener continues the chain once it
        // completes.
        if (this.buildClient()) {
            this.apiClient.connect();
        } else {
            this.reportError(TAG + "  Google Api LocationServices not available");
        }
    }

    /**
     * Returns false only if building the client throws; the exception is logged here and
     * connectClient reports a generic message.
     */
    private boolean buildClient() {
        boolean result = false;

        try {
            // The same listener object receives both the connected and the failed callbacks.
            connectionCallbacks = new ApiConnectionListener();

            this.apiClient = new GoogleApiClient.Builder(AppContext.getContext())
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionCallbacks)
                    .addApi(LocationServices.API)
                    .build();

            result = true;
        } catch (Throwable e) {
            AppLog.logError(e);
        }
        return result;
    }

    /**
     * A fresh request on each call, shared by the settings check and the update registration so
     * both use the same accuracy and rates.
     */
    private static LocationRequest createLocationRequest() {
        LocationRequest request = new LocationRequest();
        request.setInterval(UPDATE_INTERVAL_MS);
        request.setFastestInterval(FASTEST_INTERVAL_MS);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return request;
    }

    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest());
        this.settingsRequest = builder.build();
    }

    /**
     * Runs once the client is connected. The settings result arrives later, so its handler takes
     * the provider lock again before touching any state.
     */
    private void checkSettings() {
        if (stopped) {
            removeUpdates();
            return;
        }
        try {
            this.buildSettingsRequest();
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(this.apiClient, this.settingsRequest);
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    synchronized (LocationProvider.this) {
                        handleSettingsStatus(result.getStatus());
                    }
                }
            });
        } catch (Throwable e) {
            // A throw here is only logged; the callback is not told and the client stays as it is.
            AppLog.logError(e);
        }
    }

    /**
     * Only SUCCESS moves on to requesting updates; any other status code tears down and reports
     * the status message.
     */
    private void handleSettingsStatus(Status status) {
        if (stopped) {
            removeUpdates();
            return;
        }

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                this.requestUpdates();
                break;

            default:
                removeUpdates();
                this.reportError(status.getStatusMessage());
                break;
        }
    }

    /**
     * The annotation silences every lint warning for this method; the location permission is
     * checked earlier, in init.
     */
    @SuppressLint("all")
    private void requestUpdates() {
        if (stopped) {
            removeUpdates();
            return;
        }

        try {
            // Stored before registration so that removeUpdates can find and unregister it.
            this.locationListener = new LocationUpdateListener();
            PendingResult<Status> result =
                    LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, createLocationRequest(), this.locationListener);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    synchronized (LocationProvider.this) {
                        LocationProvider.this.handleUpdateStatus(status);
                    }
                }
            });
        } catch (Throwable e) {
            // On a throw, teardown runs and the exception's text goes to the callback.
            AppLog.logError(e);
            this.removeUpdates();
            this.reportError(e.toString());
        }
    }

    /**
     * Only a failed registration needs action; on success, locations arrive through
     * LocationUpdateListener.
     */
    private void handleUpdateStatus(Status status) {
        if (stopped) {
            removeUpdates();
            return;
        }

        if (!status.isSuccess()) {
            this.removeUpdates();
            this.reportError(status.getStatusMessage());
        }
    }

    /**
     * Has two teardown paths. With a listener registered, it unregisters asynchronously and only
     * then disconnects and clears the client, callbacks and listener. Without one, it disconnects
     * and clears at once. With neither set, it does nothing.
     */
    private void removeUpdates() {
        try {
            if (locationListener != null) {
                PendingResult<Status> result = LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this.locationListener);

                result.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        synchronized (LocationProvider.this) {
                            try {

                                // Checking for null and for a live connection covers a client that
                                // was cleared or disconnected before this result arrived.
                                if (LocationProvider.this.apiClient != null && LocationProvider.this.apiClient.isConnected()) {
                                    LocationProvider.this.apiClient.disconnect();
                                }

                                LocationProvider.this.apiClient = null;
                                LocationProvider.this.connectionCallbacks = null;
                                // Clearing the listener lets a later stop() skip removal and
                                // leaves nothing behind for the next init.
                                LocationProvider.this.locationListener = null;

                            } catch (Throwable e) {
                                AppLog.logError(e);
                            }
                        }
                    }
                });
            } else if (this.apiClient != null) {

                this.apiClient.disconnect();
                this.apiClient = null;
                this.connectionCallbacks = null;
            }
        } catch (Throwable e) {
            AppLog.logError(e);
        }
    }

    //--------------------------------------------------------------------------------------------//

    private static boolean hasPermission() {
        // Either the fine or the coarse location permission is enough.
        return
                PermissionUtil.isGranted(AppContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ||
                        PermissionUtil.isGranted(AppContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void deliverLocation(Location location) {
        if (this.callback != null) {
            this.callback.onLocation(location);
        }
    }

    private void reportError(String error) {
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    //--------------------------------------------------------------------------------------------//

    private class ApiConnectionListener implements GoogleApiClient.ConnectionCallbacks,  GoogleApiClient.OnConnectionFailedListener {

        /**
         * Connection complete: the chain continues with the settings check under the provider
         * lock.
         */
        @Override
        @SuppressLint("all")
        public void onConnected(Bundle bundle) {
            synchronized (LocationProvider.this) {
                LocationProvider.this.checkSettings();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            synchronized (LocationProvider.this) {
                LocationProvider.this.removeUpdates();
                LocationProvider.this.reportError("Connection suspended");
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // The code is logged before the lock is taken; then teardown runs and the library's
            // error message goes to the callback.
            AppLog.warn("Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
            synchronized (LocationProvider.this) {
                LocationProvider.this.removeUpdates();
                LocationProvider.this.reportError(result.getErrorMessage());
            }
        }
    }

    private class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Works as one shot: each fix first starts unregistering updates and is then
            // delivered, so the callback runs while removal is still pending.
            synchronized (LocationProvider.this) {
                LocationProvider.this.removeUpdates();
                LocationProvider.this.deliverLocation(location);
            }
        }
    }
}
