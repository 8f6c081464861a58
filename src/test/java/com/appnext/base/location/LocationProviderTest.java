/*
 * Robolectric tests of LocationProvider's error and location reports. Each test sets AppContext,
 * builds a provider and hands it a callback that collects errors and locations into lists. The
 * cases cover init with no permission, a failed connection with fine permission granted, and the
 * last known location, which needs a permission and prefers the most accurate fix.
 */
package com.appnext.base.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

    private final List<String> errors = new ArrayList<>();
    private final List<Location> locations = new ArrayList<>();
    private Application app;
    private LocationProvider provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before the provider is created, since each test starts from the Robolectric
        // application.
        AppContext.setContext(app);
        provider = new LocationProvider();
        provider.setCallback(new LocationProvider.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                locations.add(location);
            }

            @Override
            public void onError(String error) {
                errors.add(error);
            }
        });
    }

    @Test
    public void initWithoutPermissionReportsIt() {
        provider.init();
        assertEquals(1, errors.size());
        // The error text is matched word for word.
        assertEquals("no location permissions", errors.get(0));
    }

    @Test
    public void failedConnectionReportsErrorAndNoLocation() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        provider.init();
        // The connection fails on Play services' own thread: this machine has none of them.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The provider is stopped before the asserts, so the counts are read after it has ended.
        provider.stop();
        assertEquals(1, errors.size());
        assertTrue(locations.isEmpty());
    }

    @Test
    public void lastKnownLocationIsMostAccurateWithPermissionOnly() {
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Accuracy is a radius in metres, so smaller is better: the network fix at 5 m beats GPS
        // at 50 m.
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 50));
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 5));
        // Both fixes exist, but with no permission granted no location is returned.
        assertNull(LocationProvider.getLastKnownLocation());

        // Coarse permission alone is enough, and the more accurate network fix wins.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(LocationManager.NETWORK_PROVIDER, LocationProvider.getLastKnownLocation().getProvider());
    }

    /**
     * Only the provider and accuracy are set; every other field keeps its default.
     */
    private static Location fix(String provider, float accuracy) {
        Location location = new Location(provider);
        location.setAccuracy(accuracy);
        return location;
    }
}
