/*
 * Gets a single device location from the fused location provider and passes it to a chat presenter
 * as a Geolocation. requestLocation sets up a high-accuracy request and a fresh callback, then
 * asks the presenter for location access, either at once or after connecting a Google API client
 * whose onConnected asks the same. Updates begin only when startLocationUpdates is called. A
 * result is forwarded only if setLocationRequested(true) was set beforehand, and the callback
 * clears that flag, so later results are ignored until it is set again.
 */
package oracle.cloud.bots.mobile.ui.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import oracle.cloud.bots.mobile.core.payload.Geolocation;
import oracle.cloud.bots.mobile.ui.activity.ChatPresenter;

public class LocationTracker
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String logTag = "a";

    private Context context;
    private LocationManager locationManager;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedClient;
    private ChatPresenter sink;
    private GoogleApiClient apiClient;
    /**
     * One-shot gate: set by setLocationRequested and cleared by the first result, so at most one
     * location is sent per request.
     */
    private boolean locationRequested;
    private LocationCallback locationCallback;

    public LocationTracker(Context context, ChatPresenter sink) {
        this.context = context;
        this.sink = sink;
    }

    /**
     * Builds and connects a new client on each call; onConnected only requests location access.
     */
    protected synchronized void  connectApiClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    @SuppressLint("MissingPermission")
    public void requestLocation() {
        // Unregisters the callback from an earlier call before the field is replaced, so the old
        // callback does not stay registered with the provider.
        stopLocationUpdates();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = new LocationRequest();
        // Both intervals are 10000 milliseconds, so fixes arrive at most every ten seconds.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(10000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // A new callback is created on every call; the previous one is removed first.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationRequested) {
                    locationRequested = false;
                    // A fix is sent only if the GPS provider is enabled when the result arrives;
                    // otherwise an error is logged and the request still counts as used.
                    if (locationResult != null && isGpsEnabled()) {
                        Geolocation geolocation = new Geolocation(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());
                        sink.sendLocation(geolocation);
                    } else {
                        if (Log.isLoggable(getLogTag(), Log.ERROR)) {
                            Log.e(getLogTag(), "GPS Provider unavailable. Unable to send location.");
                        }
                    }
                }
            }
        };

        // apiClient is null until connectApiClient has run once, so the first call connects and
        // later calls ask for access directly.
        if (apiClient != null && fusedClient != null) {
            fusedClient.removeLocationUpdates(locationCallback);
            sink.requestLocationAccess();
        } else {
            connectApiClient();
        }
    }

    /**
     * Needs requestLocation to have run first, since locationManager is assigned there.
     */
    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    public void stopLocationUpdates() {
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Does nothing until requestLocation has created the client; results are delivered on the
        // calling thread's looper.
        if (fusedClient != null) {
            fusedClient.requestLocationUpdates(locationRequest,
                    locationCallback, Looper.myLooper());
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // A successful connection only triggers the presenter's access request; updates start when
        // startLocationUpdates is called.
        sink.requestLocationAccess();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            Log.d(logTag, "Google Client API connection failed.");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            Log.d(logTag, "Google Client API connection suspended.");
        }
    }

    static String getLogTag() {
        return logTag;
    }

    public void setLocationRequested(boolean locationRequested) {
        this.locationRequested = locationRequested;
    }
}
