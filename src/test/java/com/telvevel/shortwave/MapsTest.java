/*
 * Tests the map screens reached from a frequency search under Robolectric. It covers the osmdroid
 * map used without Google Play services or when offline, the Google map used when those services
 * are installed, and the offline geocoder that resolves named beam targets. Before each test,
 * TestApp starts the app, fine location is granted and a last known network location is set.
 * Helpers run the search screen, open one row's map or the whole listing's map, and count overlays
 * or marker titles. Two shadows give Paint a nonzero font ascent and descent and make the
 * zoom-button enable calls do nothing.
 */
package com.telvevel.shortwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.telvevel.shortwave.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowZoomButtonsController;

import app.device.DeviceHelper;
import app.geocode.OfflineGeocoder;
import app.map.MapFragment;
import app.map.MapFragment2;
import app.map.ViewIds;
import app.route.RouteOverlay;
import app.route.SolidRouteOverlay;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {MapsTest.FontMetrics.class, MapsTest.ZoomButtons.class})
public class MapsTest {
    /** A device font's ascent and descent, which Robolectric's legacy graphics report as 0. */
    @Implements(Paint.class)
    public static class FontMetrics extends ShadowPaint {
        @RealObject Paint paint;

        @Implementation
        protected float ascent() {
            // The ascent is negative because it is measured up from the baseline: a text size of
            // 20 gives -18.
            return -0.9f * paint.getTextSize();
        }

        @Implementation
        protected float descent() {
            // A text size of 20 gives 5, so ascent and descent together span 23.
            return 0.25f * paint.getTextSize();
        }
    }

    /** Robolectric's zoom buttons have no controls view to enable. */
    @Implements(ZoomButtonsController.class)
    public static class ZoomButtons extends ShadowZoomButtonsController {
        /**
         * Empty bodies, so enabling zoom buttons is a no-op in these tests.
         */
        @Implementation
        protected void setZoomInEnabled(boolean enabled) {
        }

        @Implementation
        protected void setZoomOutEnabled(boolean enabled) {
        }
    }

    private main activity;

    @Before
    public void start() throws Exception {
        activity = TestApp.start();
        // The permission is granted before any map opens. The coordinates set below are also the
        // first point the geocoder test queries.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.2);
        here.setLongitude(6.9);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installGooglePlayServices() {
        PackageInfo gms = new PackageInfo();
        // Registering a package with this name is enough for DeviceHelper.getMapType to return 0,
        // as the Google map test shows.
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty capabilities on the active network mean no internet capability, which the second
        // map test treats as offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    /** The frequency search's listing, once its rows are in. */
    private LogFragment searchFrequency(String frequency) throws InterruptedException {
        ((NavigationView) activity.findViewById(ViewIds.navigationViewId)).getMenu().performIdentifierAction(ViewIds.navItem3Id, 0);
        // Each idle() lets the pending fragment transaction finish before the next view lookup.
        idle();
        ((EditText) activity.findViewById(ViewIds.frequencyEditId)).setText(frequency);
        activity.findViewById(ViewIds.submitButtonId).performClick();
        idle();
        LogFragment listing = (LogFragment) shown();
        // Rows arrive asynchronously, so the test polls until the adapter has at least one row.
        waitFor(() -> listing.getListAdapter() != null && listing.getListAdapter().getCount() > 0);
        return listing;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.containerId);
    }

    private Fragment openRowMap(LogFragment listing, int position) {
        ListView list = listing.getListView();
        // The row view is built straight from the adapter, so the button exists without the list
        // being laid out.
        list.getAdapter().getView(position, null, list).findViewById(ViewIds.rowMapButton).performClick();
        idle();
        return shown();
    }

    private Fragment openAllMap(LogFragment listing) {
        listing.getView().findViewById(ViewIds.showAllButtonId).performClick();
        idle();
        return shown();
    }

    // Gathers marker titles from every itemized overlay, keeping the overlay order.
    private static List<String> titles(MapView mapView) {
        List<String> titles = new ArrayList<>();
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof ItemizedIconOverlay) {
                ItemizedIconOverlay<?> items = (ItemizedIconOverlay<?>) overlay;
                for (int i = 0; i < items.size(); i++) titles.add(items.getItem(i).getTitle());
            }
        }
        return titles;
    }

    // Counting uses isInstance, so an overlay also counts under any superclass passed as the type.
    private static int count(MapView mapView, Class<?> type) {
        int n = 0;
        for (Overlay overlay : mapView.getOverlays()) if (type.isInstance(overlay)) n++;
        return n;
    }

    @Test
    public void withoutGoogleServicesTheOsmdroidMapShowsBeamLineAndLocationAndCloses() throws Exception {
        // No services package is installed yet in this test, so the map type is nonzero and the
        // osmdroid map is used.
        assertNotEquals(0, DeviceHelper.getMapType(activity));
        LogFragment listing = searchFrequency("9410");
        Fragment map = openRowMap(listing, 0);
        assertTrue(map instanceof MapFragment2);
        MapView mapView = map.getView().findViewById(ViewIds.map_view);
        // 9410 has the beam's azimuth in the Aoki list; 6195 and 12095 of the same broadcast have
        // none, so lines to the target.
        assertEquals(1, count(mapView, RouteOverlay.class));
        assertEquals(2, count(mapView, SolidRouteOverlay.class));
        List<String> titles = titles(mapView);
        assertTrue(titles.toString(), titles.contains("Woofferton"));
        assertTrue(titles.toString(), titles.contains("Ascension"));
        assertTrue(titles.toString(), titles.contains("home"));

        map.getView().findViewById(ViewIds.close_button).performClick();
        idle();
        // Closing pops back to the same listing instance, not a new one.
        assertSame(listing, shown());

        // BBC's Arabic broadcasts on 5875 and 5880 aim at the Middle East and at an unknown target:
        // only the first gets a line.
        listing = searchFrequency("5875");
        // Between the two rows, popBackStackImmediate returns to the listing so the second row's
        // map can be opened.
        assertEquals(1, count(openRowMap(listing, 0).getView().findViewById(ViewIds.map_view), SolidRouteOverlay.class));
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(0, count(openRowMap(listing, 1).getView().findViewById(ViewIds.map_view), SolidRouteOverlay.class));
    }

    @Test
    public void osmdroidMapGeocodesNamedTargetsOnlineAndSkipsThemOffline() throws Exception {
        // China Radio Int. on 11650 aims at South America, a target that has a name but no
        // coordinates: the beam needs the offline geocoder's answer.
        Fragment map = openAllMap(searchFrequency("11650"));
        MapView mapView = map.getView().findViewById(ViewIds.map_view);
        // One beam is drawn from Kashi toward the geocoded target.
        assertEquals(1, count(mapView, RouteOverlay.class));
        assertTrue(titles(mapView).contains("Kashi"));

        // Offline, even a device with Google's services gets the osmdroid map, capped at zoom 4,
        // and the targets that need a lookup are left out.
        installGooglePlayServices();
        // Both changes happen after start. The first map is then popped so the new search starts
        // from the listing.
        goOffline();
        activity.getSupportFragmentManager().popBackStackImmediate();
        map = openAllMap(searchFrequency("11650"));
        assertTrue(map instanceof MapFragment2);
        mapView = map.getView().findViewById(ViewIds.map_view);
        // Offline, the maximum zoom is capped at 4.
        assertEquals(4, mapView.getMaxZoomLevel());
        assertEquals(0, count(mapView, RouteOverlay.class));
        // Even the transmitter marker is dropped, so only home remains.
        assertEquals(List.of("home"), titles(mapView));
    }

    @Test
    public void withGoogleServicesTheGoogleMapShowsShapesFitsTheCameraAndInfoWindows() throws Exception {
        installGooglePlayServices();
        // With the services package present, map type 0 selects the Google map fragment.
        assertEquals(0, DeviceHelper.getMapType(activity));
        LogFragment listing = searchFrequency("9410");
        Fragment map = openRowMap(listing, 0);
        assertTrue(map instanceof MapFragment);
        idle();
        // getMapAsync answers through a callback, so a one-slot array carries the map out of the
        // lambda once idle() runs it.
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(ViewIds.map)).getMapAsync(m -> ready[0] = m);
        idle();
        GoogleMap googleMap = ready[0];

        List<String> titles = new ArrayList<>();
        for (Marker marker : googleMap.getMarkers()) titles.add(marker.getTitle());
        assertTrue(titles.toString(), titles.contains("Your Location"));
        assertTrue(titles.toString(), titles.contains("Woofferton"));
        assertTrue(titles.toString(), titles.contains("BBC 9410Khz"));
        // As on the osmdroid map, there is one beam, here a three-point polygon, and two plain
        // lines for the broadcasts without an azimuth.
        assertEquals(1, googleMap.getPolygons().size());
        assertEquals(3, googleMap.getPolygons().get(0).getPoints().size());
        assertEquals(2, googleMap.getPolylines().size());

        LatLngBounds bounds = googleMap.getCamera().bounds;
        // Every marker lies within the camera bounds, so the camera was fitted to include them
        // all.
        for (Marker marker : googleMap.getMarkers()) {
            assertTrue(marker.getPosition().latitude >= bounds.southwest.latitude && marker.getPosition().latitude <= bounds.northeast.latitude);
            assertTrue(marker.getPosition().longitude >= bounds.southwest.longitude && marker.getPosition().longitude <= bounds.northeast.longitude);
        }

        Marker beamLabel = googleMap.getMarkers().get(titles.indexOf("BBC 9410Khz"));
        // A null info window keeps the default frame, so getInfoContents supplies the title and
        // details shown inside it.
        assertNull(googleMap.getInfoWindowAdapter().getInfoWindow(beamLabel));
        ViewGroup info = (ViewGroup) googleMap.getInfoWindowAdapter().getInfoContents(beamLabel);
        assertEquals("BBC 9410Khz", ((TextView) info.getChildAt(0)).getText().toString());
        // The details text starts with the target line.
        assertTrue(((TextView) info.getChildAt(1)).getText().toString().startsWith("Target: Europe\n"));

        map.getView().findViewById(ViewIds.mapButton).performClick();
        idle();
        // mapButton closes the map and returns to the same listing.
        assertSame(listing, shown());
        // Closed, the map leaves no location request behind.
        assertTrue(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void offlineGeocoderFindsTheNearestPlacesAndPlacesByName() throws Exception {
        OfflineGeocoder geocoder = new OfflineGeocoder(activity);
        // Results come back nearest first, so Enschede is followed by Amsterdam.
        List<Address> near = geocoder.getFromLocation(52.2, 6.9, 2);
        assertEquals(2, near.size());
        assertEquals("Enschede", near.get(0).getLocality());
        assertEquals("Netherlands", near.get(0).getCountryName());
        assertEquals("Amsterdam", near.get(1).getLocality());
        // A region stands under its own name, with no town.
        Address region = geocoder.getFromLocation(-16, -61, 1).get(0);
        assertNull(region.getLocality());
        assertEquals("South America", region.getCountryName());

        // Name lookup ignores leading spaces and letter case.
        Address london = geocoder.getFromLocationName(" london", 1).get(0);
        assertEquals(51.507, london.getLatitude(), 1e-6);
        // A region resolves to its own stored point.
        assertEquals(-15.0, geocoder.getFromLocationName("south america", 1).get(0).getLatitude(), 1e-6);
        // An unknown name gives an empty list, not null.
        assertTrue(geocoder.getFromLocationName("atlantis", 1).isEmpty());
    }
}
