/*
 * Answers reverse and forward place lookups from a bundled semicolon-separated table instead of a
 * network service. Both public methods call readPlaces, which reopens and parses the raw resource
 * on every call, so nothing is cached between lookups. getFromLocation sorts every row by distance
 * to the point and cuts the list to the limit. getFromLocationName walks the rows in file order
 * and keeps exact, case-insensitive name matches up to the limit.
 */
package app.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import app.map.RawResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder without a server: looks places up in the table res/raw/places.csv
 * (place;country;latitude;longitude). A row whose place is its country stands for the whole
 * country or region, and its addresses carry no locality.
 */
public class OfflineGeocoder {

    private final Context context;

    public OfflineGeocoder(Context context) {
        this.context = context;
    }

    /** The places of the table nearest to the point, nearest first. */
    public List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) throws IOException {
        List<Address> places = readPlaces();
        Collections.sort(places, new Comparator<Address>() {
            @Override
            public int compare(Address a, Address b) {
                return Float.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
        // subList is a view on the freshly built list; a maxResults above the row count is
        // clamped, while a negative maxResults makes subList throw.
        return places.subList(0, Math.min(maxResults, places.size()));
    }

    /** The places whose name, or whose country when it has no locality, is the given name. */
    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String wanted = locationName.trim();
        List<Address> found = new ArrayList<>();
        for (Address place : readPlaces()) {
            // Country rows carry no locality, so their country name is the name matched.
            String name = place.getLocality() != null ? place.getLocality() : place.getCountryName();
            // The loop still reads every row but stops adding once maxResults matches are held; a
            // maxResults of zero gives an empty list.
            if (found.size() < maxResults && name.equalsIgnoreCase(wanted)) {
                found.add(place);
            }
        }
        return found;
    }

    private static float distance(Address place, double latitude, double longitude) {
        float[] result = new float[1];
        // distanceBetween writes the distance in metres into result[0], so the comparator orders
        // rows by distance over the earth's surface.
        Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), result);
        return result[0];
    }

    private List<Address> readPlaces() throws IOException {
        List<Address> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(RawResources.places), "UTF-8"))) {
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(";");
                // Fields past the fourth are ignored and rows with fewer than four are skipped; a
                // non-numeric coordinate makes parseDouble throw NumberFormatException, which ends
                // the whole read.
                if (fields.length < 4) continue;
                Address address = new Address(Locale.getDefault());
                // Leaving locality null when place equals country is what lets getFromLocationName
                // fall back to the country name.
                if (!fields[0].equals(fields[1])) address.setLocality(fields[0]);
                address.setCountryName(fields[1]);
                address.setLatitude(Double.parseDouble(fields[2]));
                address.setLongitude(Double.parseDouble(fields[3]));
                places.add(address);
            }
        }
        return places;
    }
}
