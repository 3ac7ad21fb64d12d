/*
 * Building a LocationUtil starts the lookup at once. start takes the first last known fix among
 * GPS, network and passive, in that order; if there is none, it asks the first enabled provider
 * for a single update. resolve reverse-geocodes the place, through a listener from API 33 and on a
 * new thread before that, and deliver posts the outcome to the main thread. If there is no
 * location service, no provider to ask, or no permission, only the failure alert is shown and
 * OnLocationResult is never called.
 */
package dalnovex.xiaoli.jiarebang.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.itboye.pondteam.utils.loadingutil.MAlert;

import java.util.List;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.app.App;

/**
 * Finds where the phone is, once: the last known location of the location service, else a single
 * update, then the province, city and district of that place from the geocoder. The result goes to
 * OnLocationResult on the main thread; names the geocoder cannot give are null.
 */
public class LocationUtil {

    public interface OnLocationResult {
        /**
         * provinceName comes from the address's admin area, cityName from its locality and
         * areaName from its sub-locality. All three are null when no address is found.
         */
        void getLatAndLng(String provinceName, String cityName, double lat, double lng, String areaName);
    }

    /**
     * The first provider holding any last fix wins, whatever its age compared with the others.
     */
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Activity activity;
    private final OnLocationResult result;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LocationUtil(Activity activity, OnLocationResult result) {
        this.activity = activity;
        this.result = result;
        // Even with a cached fix the callback runs later, because deliver posts it to the main
        // loop.
        start();
    }

    private void start() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            MAlert.alert(activity.getString(R.string.misc_location_fail));
            return;
        }
        try {
            for (String provider : PROVIDERS) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    resolve(last);
                    return;
                }
            }
            // Only the first enabled provider is asked. If it never reports a fix, neither the
            // callback nor the alert happens.
            for (String provider : PROVIDERS) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestSingleUpdate(provider, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            resolve(location);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    }, Looper.getMainLooper());
                    return;
                }
            }
        } catch (SecurityException e) {
            // no location permission: reported below like a missing provider
        }
        // Reached when no provider had a fix or was enabled, or when permission was refused.
        MAlert.alert(activity.getString(R.string.misc_location_fail));
    }

    /** Looks the place up off the main thread (the geocoder may go to the network). */
    private void resolve(final Location location) {
        final double lat = location.getLatitude();
        final double lng = location.getLongitude();
        // Without a geocoder the coordinates are still delivered, with all names null.
        if (!Geocoder.isPresent()) {
            deliver(null, lat, lng);
            return;
        }
        final Geocoder geocoder = App.getInstance().getGeocoder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(lat, lng, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    // An empty result gives a null address, so the names are null.
                    deliver(addresses.isEmpty() ? null : addresses.get(0), lat, lng);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(null, lat, lng);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    // This is a blocking call for at most one address. Any exception it throws
                    // leaves the address null.
                    List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = addresses.get(0);
                    }
                } catch (Exception e) {
                    address = null;
                }
                deliver(address, lat, lng);
            }
        }).start();
    }

    private void deliver(final Address address, final double lat, final double lng) {
        // Posting keeps the callback on the main thread whichever thread or listener produced the
        // address.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (address == null) {
                    result.getLatAndLng(null, null, lat, lng, null);
                } else {
                    result.getLatAndLng(address.getAdminArea(), address.getLocality(), lat, lng,
                            address.getSubLocality());
                }
            }
        });
    }
}
