/*
 * Builds an osmdroid map screen from a list of marker bundles passed in the fragment arguments,
 * drawn when the view is created. Each bundle with usable coordinates becomes a black text label
 * at the station. When the bundle also has a bearing and a target, a blue label and a translucent
 * red wedge are projected along the bearing; with a target but no usable bearing, a blue label and
 * a red line point to the target. All labels collect in the markers list and go into one icon
 * overlay, added after the wedges and lines. The device's last known fix is kept in a static field
 * shared by all instances, filled by the permission check or the later permission result, and is
 * drawn as one more label when present.
 */
package app.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import app.route.RouteOverlay;
import app.route.SolidRouteOverlay;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

import org.osmdroid.util.GeoPoint;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import app.geocode.OfflineGeocoder;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.osmdroid.views.MapView;

public class MapFragment2 extends Fragment {

    /**
     * Static, so one fix is shared by every instance and survives view recreation. It holds the
     * GPS last-known fix, possibly replaced by the network one, and is null when no provider has
     * given a fix.
     */
    static Location lastLocation;
    /**
     * Overlay items built in onCreateView: station labels, projected or target labels and the
     * user's location. All of them are handed to a single icon overlay at the end.
     */
    ArrayList markers = new ArrayList();
    ArrayList extraItems = new ArrayList();
    /**
     * Returns whether the permission is granted and, only then, overwrites lastLocation with the
     * GPS provider's last known fix, which can be null. On denial lastLocation keeps whatever it
     * held before.
     */
    public static boolean checkPermissionAndLocate(String permission, Context context, Activity activity){
        if(ContextCompat.checkSelfPermission(context, permission)== PackageManager.PERMISSION_GRANTED){
            LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            return true;
        } else {
            Log.i("SW2", "Checkpermfalse");
            return false;
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState ) {

        // With a null root, the layout's own root layout parameters are not applied; the fragment
        // attaches the returned view itself.
        View rootView = inflater.inflate(LayoutIds.fragment_map, null, false);
        // The fragment outlives its view on the back stack; the new view's overlay starts empty.
        markers.clear();

        MaterialButton closeButton = rootView.findViewById(ViewIds.close_button);
        // The null check lets a layout without a close button still load the map.
        if (closeButton != null){
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getParentFragmentManager()!= null){
                        getParentFragmentManager().popBackStack();
                    }
                }
            });
            // Moved to the end of its parent's child order, so it draws and takes touches above
            // its siblings such as the map.
            closeButton.bringToFront();
        }




        // Lifts all StrictMode thread checks for the calling thread, so disk or network access
        // done on it below is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        MapView osmMapView = rootView.findViewById(ViewIds.map_view);
        osmMapView.setBuiltInZoomControls(true);
        osmMapView.setMultiTouchControls(true);

        osmMapView.getController().setZoom(2);

        // This GeoPoint constructor takes integer microdegrees, so 53.60 and -3 degrees are scaled
        // by 1E6.
        int centerLat = (int) (53.60f * 1E6);
        int centerLng = (int) (-3f * 1E6);
        GeoPoint latLon = new GeoPoint(centerLat, centerLng);
        osmMapView.getController().setCenter(latLon);

        Bundle arguments = this.getArguments();

        // Without arguments or a markers list, the map keeps this default centre and shows neither
        // markers nor the user's location, since the location code below is never reached.
        if (arguments ==null){return rootView;}
        ArrayList markersBundles = null;
        markersBundles = (ArrayList) arguments.getSerializable("markers");
        if (markersBundles == null){return rootView;}
        arguments.getBoolean("all");
        // Offline mode skips every type 1 entry and caps the zoom at the end.
        boolean offlinemode = arguments.getBoolean("offline");

        // Entries are handled one by one; an entry that fails to parse is logged and skipped by
        // the catch below, while any markers it already added stay in the list.
        for (Object entry:markersBundles) {
            try {
                Bundle markerData = (Bundle) entry;
                Log.i("SW4", markerData.toString());
                String londms = markerData.getString("long");
                String latdms = markerData.getString("lat");
                String targetlat = markerData.getString("targetlat");
                String targetlong = markerData.getString("targetlong");
                String stationstate = markerData.getString("name");
                String freqText = markerData.getString("freq");
                String stationname = markerData.getString("stationname");
                String azi = markerData.getString("azi");
                String power = markerData.getString("power");
                // getLong yields 0 when the key is missing, so an entry without a type is treated
                // as type 0.
                Long type = markerData.getLong("type");
                String targets = markerData.getString("targets");
                // Entries missing either station coordinate are dropped. Every other missing
                // string becomes empty, so the length and equality checks below need no null
                // checks.
                if (londms == null || latdms == null||londms.isEmpty()|| latdms.isEmpty()) {continue;}
                if(stationstate==null){stationstate="";}
                if(azi==null){azi="";}
                if(power==null){power="";}
                if(targetlat==null){targetlat="";}
                if(targetlong==null){targetlong="";}
                if(targets==null){targets="";}
                if(freqText==null){freqText="";}
                if(stationname==null){stationname="";}
                //Handle getting the co-ordinate of the address
                String stationtext = targets;

                // For type 1 outside offline mode, the targets text is geocoded, and a hit
                // overwrites targetlat and targetlong with the first result. With no result or an
                // IOException, the bundle's own target values stay.
                if(type==1L && !offlinemode){
                    OfflineGeocoder geocoder = new OfflineGeocoder(getActivity());
                    try {
                        Log.i("SW4", "HERE2");
                        String address = stationtext.trim().toLowerCase();
                        List<Address> addresses = geocoder.getFromLocationName(address, 1);
                        if (addresses.size() > 0) {
                            targetlat = String.valueOf(addresses.get(0).getLatitude());
                            targetlong = String.valueOf(addresses.get(0).getLongitude());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Only type 0 entries, and type 1 entries outside offline mode, go on; for
                // example, type 2 is always skipped and type 1 is skipped offline.
                if (type!=0 && (type!=1 || offlinemode)){continue;}


                // Turn the hemisphere letters into signed decimal strings
                if (londms.contains("W")){
                    // The hemisphere letter between whole degrees and fraction becomes the decimal
                    // point: "3W15" turns into "-3.15" and "53N6" into "53.6".
                    londms = "-"+londms.replace("W", ".");
                }else{
                    londms = londms.replace("E", ".");
                }
                if (latdms.contains("S")){
                    latdms = "-"+latdms.replace("S", ".");
                }else{
                    latdms = latdms.replace("N", ".");
                }



                //Add the normal markers

                if(stationstate.length()>1){

                    // Stations whose name has fewer than two characters get no markers at all.
                    Resources res = getResources();
                    Bitmap bitmap = createTextBitmap(stationstate,20, Color.BLACK);
                    BitmapDrawable bd = new BitmapDrawable(res,bitmap);

                    // A malformed coordinate throws NumberFormatException, an
                    // IllegalArgumentException, so the entry is skipped before anything is added.
                    double stationLat = Double.parseDouble(latdms);
                    double stationLon = Double.parseDouble(londms);
                    GeoPoint stationPoint = new GeoPoint(stationLat, stationLon);
                    OverlayItem stationMarker = new OverlayItem(stationstate, stationstate,stationPoint);
                    stationMarker.setMarker(bd);
                    markers.add(stationMarker);




                    //Calculate new lat/long
                    if(azi.length()>1 && !azi.contains("ND") && !targetlat.equals("")){
                        // Taken only when azi has at least two characters and no "ND", and a
                        // target latitude exists. distanceTo gives the metres between station and
                        // target.
                        Location loc1 = new Location("point A");
                        loc1.setLatitude(Double.valueOf(latdms));
                        loc1.setLongitude(Double.valueOf(londms));

                        Location loc2 = new Location("point B");
                        loc2.setLatitude(Double.parseDouble(targetlat));
                        loc2.setLongitude(Double.parseDouble(targetlong));
                        float distance = loc1.distanceTo(loc2) ;

                        double lat = Math.toRadians(Double.valueOf(latdms));
                        double lon = Math.toRadians(Double.valueOf(londms));
                        // Empty power counts as 0, and a value with a closing bracket keeps only
                        // its digits, so "(100)" becomes "100".
                        if(power.length()<1){power="0";}
                        if (power.contains(")")){power = power.replaceAll("[^0-9]", "");}

                        // A frequency below 2000 once "Khz" is removed forces power to 0. A
                        // frequency without a number throws here, and the station marker already
                        // added stays.
                        if(Double.valueOf(freqText.replace("Khz", "").trim())<2000){
                            power = "0";
                        }

                        //Calculate new lat/long
                        double distance2 = distance/1000 + (Double.valueOf(power)*10) ;
                        // The great-circle destination formula below starts at the station and
                        // travels distance2 km along the azimuth on a sphere of radius 6371 km,
                        // giving radians. distance2 is the target distance in km plus ten per
                        // power unit, so 50000 m and power 100 give 50 + 1000 = 1050 km.
                        Double bearingRad = Math.toRadians(Double.valueOf(azi));
                        double R = 6371;
                        Double newLat = Math.asin(Math.sin(lat)*Math.cos((distance2)/R) + Math.cos(lat)*Math.sin((distance2)/R)*Math.cos(bearingRad));
                        Double newLng = lon + Math.atan2(Math.sin(bearingRad)*Math.sin((distance2)/R)*Math.cos(lat), Math.cos((distance2)/R)-Math.sin(lat)*Math.sin(newLat));


                        // n is 0 to 4 and is added in whole degrees to both latitude and longitude
                        // of the blue label, so the label can sit up to 4 degrees north and east
                        // of the projected point.
                        Random rand = new Random();
                        int  n = rand.nextInt(5);

                        //This makes a new marker in a different format
                        Resources res2 = getResources();
                        Bitmap bitmap2 = createTextBitmap(stationname+" - "+freqText,20, Color.BLUE);
                        BitmapDrawable bd2 = new BitmapDrawable(res2,bitmap2);

                        GeoPoint labelPoint = new GeoPoint(Math.toDegrees(newLat)+n, Math.toDegrees(newLng)+n);
                        OverlayItem labelMarker= new OverlayItem(stationstate, stationstate,labelPoint);
                        labelMarker.setMarker(bd2);
                        markers.add(labelMarker);

                        //Make the polygon to represent the coverage area
                        int x = 0;
                        // x and y shift the latitude and longitude of the wedge's first far
                        // corner, and x1 and y1 the second, in degrees around the projected point.
                        int y = 0;
                        int x1 = 0;
                        int y1 = 0;

                        //Case for north: 0,20,0,-20

                        if(Double.valueOf(azi)>-1 && Double.valueOf(azi)<46){
                            // Bearings near north or south (up to 45, 135 to 224, 315 to 360 in
                            // whole degrees) spread the corners 20 degrees east and west. Bearings
                            // near east or west, such as 90, spread them 20 degrees north and
                            // south. A bearing outside every range leaves all offsets at 0, so
                            // both corners land on the projected point.
                            x=0;
                            y=20;
                            x1=0;
                            y1=-20;
                        }else if(Double.valueOf(azi)>45 && Double.valueOf(azi)<135) {
                            x=20;
                            y=0;
                            x1=-20;
                            y1=0;
                        }else if (Double.valueOf(azi)>134 && Double.valueOf(azi)<225){
                            x=0;
                            y=20;
                            x1=0;
                            y1=-20;
                        }else if (Double.valueOf(azi)>224 && Double.valueOf(azi)<315){
                            x=20;
                            y=0;
                            x1=-20;
                            y1=0;
                        }else if(Double.valueOf(azi)>314 && Double.valueOf(azi)<361){
                            x=0;
                            y=20;
                            x1=0;
                            y1=-20;
                        }


                        //And draw it
                        ArrayList routePoints = new ArrayList();
                        // The outline is closed: station, two far corners, then the station again.
                        routePoints.add(new GeoPoint(Double.parseDouble(latdms), Double.parseDouble(londms)));

                        // primary polygon
                        routePoints.add(new GeoPoint(Math.toDegrees(newLat)+x, Math.toDegrees(newLng)+y));
                        routePoints.add(new GeoPoint(Math.toDegrees(newLat)+x1, Math.toDegrees(newLng)+y1));

                        routePoints.add(new GeoPoint(Double.parseDouble(latdms), Double.parseDouble(londms)));

                        RouteOverlay myPolygon = new RouteOverlay(getActivity());
                        myPolygon.setPoints(routePoints);
                        // Fill and stroke share the same translucent red, and the stroke width is
                        // zero.
                        myPolygon.setFillColor(0x3FFF0000);
                        myPolygon.setStrokeWidth(0.0f);
                        myPolygon.setStrokeColor(0x3FFF0000);

                        // Added straight to the map before the icon overlay, which is added last.
                        osmMapView.getOverlays().add(myPolygon);



                        //Draw point for targets
                    }else if (!targetlat.equals("")){
                        //Make more markers
                        Random rand = new Random();
                        // Without a usable bearing but with a target, the blue label goes at the
                        // target plus the same 0 to 4 degree random shift. A line is drawn from
                        // the station to the unshifted target.
                        int  n = rand.nextInt(5);

                        //This makes a new marker in a different format
                        Resources res2 = getResources();
                        Bitmap bitmap2 = createTextBitmap(stationname+" - "+freqText,20, Color.BLUE);
                        BitmapDrawable bd2 = new BitmapDrawable(res2,bitmap2);

                        // An empty targetlong throws here, so only this entry's station marker
                        // stays.
                        GeoPoint labelPoint = new GeoPoint(Double.parseDouble(targetlat)+(n), Double.parseDouble(targetlong)+(n));
                        OverlayItem labelMarker= new OverlayItem(stationstate, stationstate,labelPoint);
                        labelMarker.setMarker(bd2);
                        markers.add(labelMarker);

                        //Draw line to it
                        ArrayList routePoints = new ArrayList();
                        routePoints.add(new GeoPoint(Double.parseDouble(latdms), Double.parseDouble(londms)));
                        routePoints.add(new GeoPoint(Double.parseDouble(targetlat), Double.parseDouble(targetlong)));
                        SolidRouteOverlay myLine = new SolidRouteOverlay(getActivity());
                        myLine.setPoints(routePoints);
                        myLine.setStrokeWidth(5.0f);
                        myLine.setColor(Color.RED);
                        osmMapView.getOverlays().add(myLine);

                    }
                }

            } catch (IllegalArgumentException e){
                // Catches NumberFormatException from any of the parses above.
                Log.w("SW4","Skipping marker with invalid data", e);
            }



        }







        // With permission granted, the location is read now. Otherwise a request with code 6
        // starts, and its answer arrives later in onRequestPermissionsResult, after this view is
        // built.
        if (getActivity() != null && checkPermissionAndLocate(Manifest.permission.ACCESS_FINE_LOCATION, this.getActivity(), this.getActivity())) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Replaces the GPS fix that checkPermissionAndLocate just stored with the network
            // provider's last fix, when that provider has one.
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLocation != null) {lastLocation = networkLocation;}


        }else{
            requestPermissionWithRationale(Manifest.permission.ACCESS_FINE_LOCATION, 6, this.getActivity(), this.getActivity());
        }


        // A fix stored by an earlier view or instance is also shown, even when this call could not
        // read one.
        if(lastLocation != null){

            double lat = lastLocation.getLatitude();
            double lng2 = lastLocation.getLongitude();

            GeoPoint myLocation = new GeoPoint(lat, lng2);
            Resources res3 = getResources();
            Bitmap bitmap3 = createTextBitmap("Your Location",20, Color.BLACK);
            BitmapDrawable bd3 = new BitmapDrawable(res3,bitmap3);

            OverlayItem locationMarker= new OverlayItem("home", "home",myLocation);
            locationMarker.setMarker(bd3);
            markers.add(locationMarker);
        }




        // All labels go into one overlay with no tap listener.
        ItemizedIconOverlay<OverlayItem> markerOverlay = new ItemizedIconOverlay<OverlayItem>(this.getActivity(),markers, null);
        osmMapView.getOverlays().add(markerOverlay);

        osmMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);

        if(offlinemode) {
            // In offline mode, zoom is capped at level 4.
            osmMapView.setMaxZoomLevel(4);
        }

        return rootView;
    }



    /**
     * Handles only request code 6 from requestPermissionWithRationale. A grant refreshes
     * lastLocation the same way onCreateView does but adds no marker to the map already shown, so
     * the location appears the next time the view is created.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults){
        Log.i("SW2", "Run this please");
        switch (requestCode) {
            case 6:
                // An empty result array, as for a cancelled request, counts as not granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(checkPermissionAndLocate(Manifest.permission.ACCESS_FINE_LOCATION, this.getActivity(), this.getActivity())){
                        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (networkLocation != null) {lastLocation = networkLocation;}
                    }
                    Log.i("SW2", "Granted");

                } else {
                    Log.i("SW2", "Not Granted");

                }
                break;

        }
    }


    /**
     * Asks for the permission through this fragment, so the answer comes back to
     * onRequestPermissionsResult. When the system says a rationale should be shown, a dialog first
     * lets the user keep the denial or try again; RE-TRY repeats the request with the same code.
     */
    public void requestPermissionWithRationale(final String permission, final int requestCode, final Context context, final Activity activity){
        Log.i("SW2", "here");
        if (shouldShowRequestPermissionRationale(permission))
        {
            Log.i("SW2", "here2");
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("Permission Denied");
            alert.setMessage("Without this permission your location will not be shown on the map, are you use you want to deny this permission?");
            alert.setPositiveButton("I'M SURE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("RE-TRY", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();

                    requestPermissions(new String[]{permission},
                            requestCode);
                }
            });
            alert.show();
        } else
        {
            Log.i("SW2", "here3");

            requestPermissions(new String[]{permission},
                    requestCode);
        }
    }

    /**
     * Renders the text, left-aligned from x 0, into a bitmap just big enough for it at the given
     * size and colour. The text must not be empty, since a zero width makes Bitmap.createBitmap
     * throw.
     */
    public Bitmap createTextBitmap(final String text, final float textSize,
                                   final int textColor) {

        final Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // baseline is rounded to a whole pixel
        final float baseline = (int) (-paint.ascent() + 0.5f);
        // Width is the measured advance and height adds the descent below the baseline, each
        // rounded to the nearest pixel; an ascent of -18.6, for example, gives a baseline of 19.
        final int width = (int) (paint.measureText(text) + 0.5f);
        final int height = (int) (baseline + paint.descent() + 0.5f);
        final Bitmap image = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

}
