/*
 * Shows a Google map with the device's last known position and with stations passed in the
 * fragment arguments as a list of bundles under "markers". onCreateView builds and connects a
 * GoogleApiClient. onConnected then starts location updates if ACCESS_FINE_LOCATION is granted, or
 * asks for it with request code 2, and then requests the map from the child SupportMapFragment;
 * onMapReady draws everything. The static lastKnownLocation is written by
 * startLocationUpdatesIfPermitted and read by onMapReady, and mapMarkers collects the markers the
 * camera is fitted to.
 */
package app.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MapFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnMapReadyCallback {
    /**
     * A new client is built in each onCreateView and released in onDestroyView; every location
     * call goes through it.
     */
    private GoogleApiClient apiClient;
    private Location currentLocation;
    LocationRequest locationRequest;
    private GoogleMap googleMap;
    static final LatLng startLatLng = new LatLng(53.558, 9.927);
    static final LatLng endLatLng = new LatLng(53.551, 9.993);
    View rootView;
    /**
     * Holds only Marker objects, which onMapReady casts back to build the camera bounds, so
     * circles, polygons and lines don't count toward the fitted area.
     */
    ArrayList mapMarkers = new ArrayList();
    /**
     * Static, so it outlives this fragment: a later instance's onMapReady can show a fix read by
     * an earlier one. It stays null until a permitted startLocationUpdatesIfPermitted call stores
     * a fix.
     */
    static Location lastKnownLocation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds2.fragmentMap, null, false);
        MaterialButton closeButton = rootView.findViewById(ViewIds.mapButton);

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getParentFragmentManager() != null)
                        getParentFragmentManager().popBackStack();

                }
            });


            // Raises the button above its sibling views so it stays visible over the map.
            closeButton.bringToFront();
        }
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // Asks for a single low-power fix with no interval; after that one update the request
        // ends.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(0);
        locationRequest.setNumUpdates(1);
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        // Connecting is asynchronous; the rest of the setup happens in onConnected, which never
        // runs if the connection fails.
        apiClient.connect();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView builds and connects a new client for the next view, so this one lets go of
        // its location request and connection. Updates can only be removed while connected.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        apiClient.disconnect();
    }

    /**
     * Needs apiClient to be connected. When the permission is granted, it starts updates to this
     * listener and copies the fused provider's last fix, possibly null, into the static
     * lastKnownLocation. Otherwise it changes nothing and returns false so the caller can ask for
     * the permission.
     */
    public boolean startLocationUpdatesIfPermitted(String permission, Context context, Activity activity) {

        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

            lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            return true;
        } else {

            return false;
        }
    }

    /**
     * Receives the answer to requestPermissions; code 2 is the one onConnected passes. Only the
     * first result is checked, since a single permission is asked for. onMapReady is not called
     * again here, so if the map was already drawn, this grant doesn't add the position marker to
     * it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("SW2", "Run this please");
        switch (requestCode) {

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (startLocationUpdatesIfPermitted(Manifest.permission.ACCESS_FINE_LOCATION, getActivity(), getActivity())) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                        lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

                    }

                    Log.i("SW2", "Granted");
                } else {
                    Log.i("SW2", "Not Granted");
                }
            }
        }
    }


    /**
     * When the system says a rationale is due, because the user denied the permission before, a
     * dialog lets the user either keep the denial or ask again with the same request code.
     * Otherwise the system prompt is shown at once. Any prompt reports back to
     * onRequestPermissionsResult.
     */
    public void requestPermissionWithRationale(final String permission, final int requestCode, Context context, Activity activity) {
        Log.i("SW2", "here");
        if (shouldShowRequestPermissionRationale(permission)) {
            Log.i("SW2", "here2");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Permission Denied");
            builder.setMessage("Without this permission your location will not be shown on the map, are you use you want to deny this permission?");
            builder.setPositiveButton("I'M SURE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("RE-TRY", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestPermissions(new String[]{permission}, requestCode);
                }
            });
            builder.show();
        } else {
            Log.i("SW2", "here3");
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Renders text into a bitmap just big enough to hold it, for use as a marker icon. The
     * baseline sits at the rounded ascent height, and the height adds the descent: with an ascent
     * of -27.8 and a descent of 7.3, the baseline is 28 and the height 35. Empty text measures 0
     * wide, and Bitmap.createBitmap rejects a zero width with IllegalArgumentException.
     */
    public Bitmap createTextBitmap(String text, float textSize, int textColor) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float baseline = (int) (-textPaint.ascent() + 0.5f); // ascent() is negative
        int width = (int) (textPaint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + textPaint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, textPaint);
        return image;
    }

    /**
     * Draws the position marker, then one station marker per argument bundle with a cone, circle
     * or line, then fits the camera and sets the info window. Each bundle is handled in its own
     * try, so a NumberFormatException (a subclass of IllegalArgumentException) skips the rest of
     * that bundle while anything already drawn from it stays on the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The fragment outlives its view on the back stack; the camera fits this map's markers only.
        mapMarkers.clear();


        // Uses the static fix, not currentLocation, so this marker appears only if a permitted
        // request has already stored one.
        if (lastKnownLocation != null) {
            Marker marker;
            double lng = lastKnownLocation.getLongitude();
            double lat = lastKnownLocation.getLatitude();
            Log.i("SW6", "long" + lng);
            Log.i("SW6", "lat" + lat);


            LatLng currentLocation = new LatLng(lat, lng);
            marker = this.googleMap.addMarker(new MarkerOptions().position(currentLocation).title("Your Location")
                    .icon(BitmapDescriptorFactory.fromBitmap(createTextBitmap("Your Location", 30, Color.BLACK))));
            mapMarkers.add(marker);
        }

        Bundle arguments = this.getArguments();


        // Returning here, or at the missing-list check below, leaves only the position marker,
        // with no camera fit and no custom info window.
        if (arguments == null) return;


        ArrayList<Bundle> markersData = (ArrayList<Bundle>) arguments.getSerializable("markers");

        if (markersData == null) return;


        arguments.getBoolean("all");

        for (Bundle marker : markersData) {

            try {
                Log.i("SW5", marker.toString());

                String longi = marker.getString("long");
                String lat = marker.getString("lat");
                String targetLat = marker.getString("targetlat");
                String targetLong = marker.getString("targetlong");
                String name = marker.getString("name");
                String station_name = marker.getString("stationname");
                String language = marker.getString("language");
                String azimuth = marker.getString("azi");
                String power = marker.getString("power");
                // getLong gives 0 when the key is absent, so only an explicit 1 triggers
                // geocoding.
                Long type = marker.getLong("type");
                String targets = marker.getString("targets");
                String freq = marker.getString("freq");

                // A bundle missing either coordinate is skipped before anything from it is drawn.
                if (longi == null || lat == null || longi.isEmpty() || lat.isEmpty()) {
                    continue;
                }

                // Missing text fields become empty strings so the later length checks and
                // concatenations need no null checks.
                if (name == null) name = "";
                if (azimuth == null) azimuth = "";
                if (power == null) power = "";
                if (targetLat == null) targetLat = "";
                if (targetLong == null) targetLong = "";
                if (targets == null) targets = "";
                if (freq == null) freq = "";
                if (station_name == null) station_name = "";
                if (language == null) language = "";


                // For type 1 the target coordinates come from geocoding the targets text and
                // taking the first match. With no match or an IOException, the bundle's own
                // targetlat and targetlong are kept.
                if (type == 1 && getActivity() != null) {

                    Context context = getActivity();
                    Geocoder coder = new Geocoder(context);
                    List<Address> address;

                    try {
                        address = coder.getFromLocationName(targets.trim().toLowerCase(), 1);
                        if (address.size() > 0) {
                            targetLat = String.valueOf(address.get(0).getLatitude());
                            targetLong = String.valueOf(address.get(0).getLongitude());
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }


                // Hemisphere letters become the decimal point, and W or S make the value negative:
                // "9E55" gives "9.55", "3W10" gives "-3.10" and "53N33" gives "53.33". The digits
                // after the letter are read as a decimal fraction.
                longi = longi.contains("W") ? "-" + longi.replace("W", ".") : longi.replace("E", ".");
                lat = lat.contains("S") ? "-" + lat.replace("S", ".") : lat.replace("N", ".");

                // Names and coordinates of one character or fewer are ignored; the station
                // marker's label is the name text.
                if (name.length() > 1 && lat.length() > 1 && longi.length() > 1) {


                    Log.i("SW5", "Lat =" + lat + " Long=" + longi);
                    Marker marked = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(lat), Double.parseDouble(longi))).title(name)
                            .icon(BitmapDescriptorFactory.fromBitmap(createTextBitmap(name, 30, Color.BLACK))));
                    mapMarkers.add(marked);


                    // Directional case, which needs a numeric bearing and a known target. The cone
                    // runs from the station along the bearing for the target distance plus ten km
                    // per power unit.
                    if (azimuth.length() > 1 && !azimuth.contains("ND") && !targetLat.equals("")) {


                        Location locationA = new Location("point A");

                        locationA.setLatitude(Double.valueOf(lat));
                        locationA.setLongitude(Double.valueOf(longi));

                        Location locationB = new Location("point B");

                        Log.i("SW3", targetLat);

                        locationB.setLatitude(Double.parseDouble(targetLat));
                        locationB.setLongitude(Double.parseDouble(targetLong));

                        float distance = locationA.distanceTo(locationB);

                        double lat1 = Math.toRadians(Double.valueOf(lat));
                        double long1 = Math.toRadians(Double.valueOf(longi));

                        if (power.length() < 1) {
                            power = "0";
                        }

                        // Keeps only the digits: "100 (kW)" becomes "100", and a decimal point is
                        // dropped as well, so "2.5 (x)" becomes "25".
                        if (power.contains(")")) {
                            power = power.replaceAll("[^0-9]", "");
                        }

                        // Only the exact text "Khz" is removed before parsing, and frequencies
                        // below 2000 get no reach bonus. An empty or non-numeric freq throws here,
                        // leaving only the station marker from this bundle.
                        if (Double.valueOf(freq.replace("Khz", "").trim()) < 2000) {
                            power = "0";

                        }

                        // For example, power "100" and a target 1500 km away give 1000 + 1500 =
                        // 2500 km.
                        double powerReachKm = Double.valueOf(power) * 10;
                        double targetDistanceKm = distance / 1000;

                        double distKm = powerReachKm + targetDistanceKm;
                        double brng = Math.toRadians(Double.valueOf(azimuth));
                        // Mean Earth radius in km, the same unit as distKm.
                        double R = 6371;

                        // destination point from the station along the bearing, on a sphere of radius R
                        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(distKm / R) +
                                Math.cos(lat1) * Math.sin(distKm / R) * Math.cos(brng));


                        // long2 is not normalized and can pass ±π; LatLng wraps the longitude back
                        // into range when it is built.
                        double long2 = long1 + Math.atan2(Math.sin(brng) * Math.sin(distKm / R) * Math.cos(lat1),
                                Math.cos(distKm / R) - Math.sin(lat1) *
                                        Math.sin(lat2));


                        // The same random whole number from 0 to 4 is added, in degrees, to both
                        // label coordinates, so the label lands somewhere different on each draw.
                        Random random = new Random();
                        int i = random.nextInt(5);

                        Marker labelMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(
                                Math.toDegrees(lat2) + i, Math.toDegrees(long2) + i))
                                .snippet("Target: " + targets + "\n" + "Language: " + language + "\n" + "Power: " + power + "\n" + "Azimuth: " + azimuth)
                                .title(station_name + " " + freq).icon(BitmapDescriptorFactory.fromBitmap(createTextBitmap(station_name + " - " + freq, 30, Color.BLUE))));

                        // offsets of the two far corners of the cone, spread across the bearing
                        double coneLat1 = 0.0;
                        double coneLong1 = 0.0;
                        double coneLat2 = 0.0;
                        double coneLong2 = 0.0;


                        // The bands choose the axis along which the two far corners spread by ±20
                        // degrees. Bearings near north or south (such as 10 or 180) spread in
                        // longitude, and bearings near east or west (such as 90 or 270) spread in
                        // latitude. Ranges overlap at their edges and the first match wins, so
                        // 45.5 falls in the first band. A bearing outside -1 to 361 leaves every
                        // offset at 0, and the polygon collapses onto the line to the destination.
                        if (Double.valueOf(azimuth) > -1 && Double.valueOf(azimuth) < 46) {
                            coneLat1 = 0;
                            coneLong1 = 20;
                            coneLat2 = 0;
                            coneLong2 = -20;
                        } else if (Double.valueOf(azimuth) > 45 && Double.valueOf(azimuth) < 135) {
                            coneLat1 = 20;
                            coneLong1 = 0;
                            coneLat2 = -20;
                            coneLong2 = 0;

                        } else if (Double.valueOf(azimuth) > 134 && Double.valueOf(azimuth) < 225) {
                            coneLat1 = 0;
                            coneLong1 = 20;
                            coneLat2 = 0;
                            coneLong2 = -20;

                        } else if (Double.valueOf(azimuth) > 224 && Double.valueOf(azimuth) < 315) {
                            coneLat1 = 20;
                            coneLong1 = 0;
                            coneLat2 = -20;
                            coneLong2 = 0;

                        } else if (Double.valueOf(azimuth) > 314 && Double.valueOf(azimuth) < 361) {
                            coneLat1 = 0;
                            coneLong1 = 20;
                            coneLat2 = 0;
                            coneLong2 = -20;

                        }


                        mapMarkers.add(labelMarker);
                        // The fill's alpha of 0x3f makes the red about a quarter opaque, and the
                        // geodesic edges follow great circles.
                        googleMap.addPolygon((new PolygonOptions()).
                                add(new LatLng(Double.parseDouble(lat), Double.parseDouble(longi)),
                                        new LatLng(Math.toDegrees(lat2) + coneLat1, Math.toDegrees(long2) + coneLong1),
                                        new LatLng(Math.toDegrees(lat2) + coneLat2, Math.toDegrees(long2) + coneLong2))
                                .fillColor(0x3fff0000)
                                .strokeWidth(0)
                                .geodesic(true));

                    } else {


                        Random random = new Random();
                        int i;
                        // An "ND" azimuth draws a circle instead of a cone: 1 km per power unit
                        // below 2000 kHz and 15 km per unit otherwise, so power 5 at 6000 kHz
                        // gives 75 km. Power is parsed as given here, so an empty or bracketed
                        // power throws and skips the rest of this bundle.
                        if (azimuth.length() > 1 && azimuth.contains("ND")) {
                            i = random.nextInt(5);

                            double radius;
                            if ((Double.valueOf(freq.replace("Khz", "").trim())) < 2000) {
                                radius = 1000; // 1 km
                            } else {
                                radius = 15000; //15km
                            }


                            googleMap.addCircle(new CircleOptions().center(new LatLng(Double.parseDouble(lat),
                                    Double.parseDouble(longi)))
                                    .radius(radius * (Double.valueOf(power)))
                                    .strokeWidth(0)
                                    .fillColor(0x3fff0000));

                            // The label is moved north by 0 to 4 whole degrees, and its longitude
                            // is unchanged.
                            Marker labelMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(lat) + i, Double.parseDouble(longi)))
                                    .snippet("Target: " + targets + "\n" + "Language: " + language + "\n" + "Power: " + power + "\n" + "Azimuth: " + azimuth)
                                    .title(station_name + " " + freq).icon(BitmapDescriptorFactory.fromBitmap(createTextBitmap(station_name + " - " + freq, 30, Color.BLUE))));
                            mapMarkers.add(labelMarker);
                        } else {


                            // Without a usable bearing but with a target, a red line joins the
                            // station to the target, and the label sits at the target moved north
                            // by 0 to 4 degrees. With neither, only the station marker remains.
                            if (!targetLat.equals("")) {
                                i = random.nextInt(5);

                                Marker m = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(targetLat) + i, Double.parseDouble(targetLong)))
                                        .snippet("Target: " + targets + "\n" + "Language: " + language + "\n" + "Power: " + power + "\n" + "Azimuth: " + azimuth)
                                        .title(station_name + " " + freq).icon(BitmapDescriptorFactory.fromBitmap(createTextBitmap(station_name + " - " + freq, 30, Color.BLUE))));
                                mapMarkers.add(m);


                                googleMap.addPolyline(new PolylineOptions()
                                        .add(new LatLng(Double.parseDouble(lat), Double.parseDouble(longi)),
                                                new LatLng(Double.parseDouble(targetLat), Double.parseDouble(targetLong)))
                                        .width(5)
                                        .color(Color.RED)
                                        .geodesic(true));


                            }
                        }
                    }
                }
            } catch (IllegalArgumentException ex) {
                Log.w("SW5", "Skipping marker with invalid data", ex);
            }
        }

        // The bounds cover every collected marker, including the randomly moved labels, with 100
        // px of padding. moveCamera jumps there first, and animateCamera then targets the same
        // bounds.
        if (!mapMarkers.isEmpty()) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Object marker : mapMarkers) {
                Marker m = (Marker) marker;
                builder.include(m.getPosition());
            }

            LatLngBounds bounds = builder.build();

            int padding = 100;


            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            this.googleMap.moveCamera(cu);

            this.googleMap.animateCamera(cu);
        }

        // Returning null from getInfoWindow keeps the default frame, and getInfoContents fills it
        // with a bold centred title over the grey snippet. The snippet's "\n" separators put one
        // field on each line. Station and position markers have no snippet, so that line is empty
        // for them.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                LinearLayout info = new LinearLayout(getActivity());
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(getActivity());
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(getActivity());
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                return info;
            }
        });

    }

    /**
     * Keeps the newest fix in currentLocation. onMapReady draws from lastKnownLocation instead, so
     * fixes arriving here don't move the position marker.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    /**
     * Failures and suspensions are ignored. Only onConnected requests the map, so a failed
     * connection leaves the map undrawn.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

    /**
     * Runs once the client connects. A detached fragment has no activity, so the method stops
     * before touching permissions or child fragments.
     */
    @Override
    public void onConnected(Bundle arg0) {
        Log.i("SW6", "Connected Loc");
        if (getActivity() == null) {
            return;
        }
        if (startLocationUpdatesIfPermitted(Manifest.permission.ACCESS_FINE_LOCATION, getActivity(), getActivity())) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        } else {
            requestPermissionWithRationale(Manifest.permission.ACCESS_FINE_LOCATION, 2, getActivity(), getActivity());
        }


        // The map is requested whether or not the permission is granted, so onMapReady can run
        // before any permission answer, with lastKnownLocation null or left over from an earlier
        // instance. The cast requires the view with id ViewIds.map to hold a SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(ViewIds.map);
        mapFragment.getMapAsync(this);
    }
}
