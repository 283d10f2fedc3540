package com.telvevel.shortwave;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.map.LogFragment;
import app.map.ScheduleFragment;
import app.map.MenuFragmentA;
import app.map.MenuFragmentB;
import app.map.LogFragment2;
import app.map.ScheduleFragment2;
import ui.StationsFragment;
import app.map.SdrFeed;
import app.map.TimePickerFragment;
import app.map.LogListFragment;

@SuppressLint("NewApi")
public class main extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Pairs an open schedule stream with the candidate key whose request answered, so callers know
     * which season was found.
     */
    private static class ScheduleSource {
        final InputStream stream;
        final String key;

        ScheduleSource(InputStream stream, String key) {
            this.stream = stream;
            this.key = key;
        }
    }

    static String bandPrefix = "b";
    static String currentFrequency = "";
    static Boolean pageLoaded = Boolean.FALSE;
    static int pageType = 0;
    static String defaultStation = "3";
    static String currentUrl = "http://websdr.ewi.utwente.nl:8901/m.html";
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationRailView navigationRail;
    private Spinner bandSpinner;
    private FrequencyAdapter stationAdapter;
    private SharedPreferences preferences;
    private BillingClient billingClient;
    private final List frequencies = new ArrayList<>();
    private final Map productDetails = new HashMap<>();
    private boolean acknowledged = false;
    private Map scheduleCache = new HashMap<>();

    private Fragment homeFragment = new HomeFragment();
    private Fragment stationsFragment = new StationsFragment();
    private Fragment scheduleFragment2 = new ScheduleFragment2();
    private Fragment timePickerFragment = new TimePickerFragment();
    private Fragment logListFragment = new LogListFragment();
    private Fragment scheduleFragment = new ScheduleFragment();
    private Fragment menuFragmentA = new MenuFragmentA();
    private Fragment logFragment = new LogFragment();
    private Fragment menuFragmentB = new MenuFragmentB();
    private Fragment logFragment2 = new LogFragment2();

    private final PurchasesUpdatedListener purchasesListener =
            (billingResult, purchases) -> {
                int responseCode = billingResult.getResponseCode();
                // Purchases are acknowledged only on an OK result with a non-null list; any other
                // response does nothing here.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        acknowledgePurchase(purchase);
                    }
                } else {
                    billingResult.getResponseCode();
                }
            };

    AcknowledgePurchaseResponseListener acknowledgeListener =
            new AcknowledgePurchaseResponseListener() {

                private static void restart(main activity) {
                    activity.restartApp();
                }

                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The flag is read before unlockPremium runs, so the restart decision
                        // rests on the state before this acknowledgement.
                        boolean wasAcknowledged = acknowledged;
                        unlockPremium();
                        if (!wasAcknowledged) {
                            main activity = main.this;
                            // restartApp is posted to the UI thread rather than called from the
                            // billing callback.
                            activity.runOnUiThread(() -> restart(activity));
                        }
                    } else {
                        Log.w("BILLING", "Failed to acknowledge purchase: " + result.getDebugMessage());
                    }
                }
            };

    // Builds the schedule keys to try, starting at the given season ("a"/"b" plus year digits)
    // and stepping back one season at a time, twelve in all.
    private static List buildScheduleCandidates(String season) {
        List candidates = new ArrayList<>();
        // A null or empty season yields an empty list.
        if (season != null && season.length() != 0) {
            // A lone character has no year digits, so it is returned lowercased as the only
            // candidate.
            if (season.length() < 2) {
                candidates.add(season.toLowerCase(Locale.US));
                return candidates;
            }
            int modulus = 1;
            String digits = season.substring(1);
            // The modulus keeps the year at the width of the given digits, e.g. "b24" gives width
            // 2 and modulus 100.
            int width = Math.max(1, digits.length());
            int count = 0;
            for (int k = 0; k < width; k++) {
                modulus *= 10;
            }
            int year;
            try {
                year = Integer.parseInt(digits);
            } catch (NumberFormatException e) {
                // Non-numeric year digits fall back to the lowercased input as the only candidate.
                candidates.add(season.toLowerCase(Locale.US));
                return candidates;
            }
            char letter = Character.toLowerCase(season.charAt(0));
            if (letter != 'a' && letter != 'b') {
                // Any letter other than 'a' or 'b' is treated as 'a'.
                letter = 'a';
            }
            for (; count < 12; count++) {
                int value = (year % modulus + modulus) % modulus;
                String format = "%0" + width + "d";
                candidates.add(new StringBuilder().append(letter)
                        .append(String.format(Locale.US, format, value)).toString());
                // The order goes b to a within a year, then a to the previous year's b. For
                // example, "b24" gives b24, a24, b23, a23 and on to a19. "a00" wraps to b99 after
                // a00.
                if (letter == 'b') {
                    letter = 'a';
                } else {
                    year--;
                    year = (year + modulus) % modulus;
                    letter = 'b';
                }
            }
            return candidates;
        }
        return candidates;
    }

    public static String buildUrl(String baseUrl, String station, String frequency) {
        // A null or empty base is returned unchanged.
        if (TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        StringBuilder builder = new StringBuilder(baseUrl);
        // Adds '?' when there is no query yet, or '&' unless the base already ends with a
        // separator. For example, "…/m.html" becomes "…/m.html?f=", and "…?x=1" becomes
        // "…?x=1&f=".
        if (!baseUrl.contains("?")) {
            builder.append('?');
        } else if (!baseUrl.endsWith("?") && !baseUrl.endsWith("&")) {
            builder.append('&');
        }
        builder.append("f=");
        // Station and frequency are joined with no separator, so station "3" and frequency "7200"
        // give "f=37200&u=ShortwaveApp".
        if (!TextUtils.isEmpty(station)) {
            builder.append(station);
        }
        if (!TextUtils.isEmpty(frequency)) {
            builder.append(frequency);
        }
        builder.append("&u=ShortwaveApp");
        return builder.toString();
    }

    private String formatSource(SdrFeed feed) {
        if (feed == null) {
            return "";
        }
        String callsign = feed.getCallsign();
        String town = feed.getTown();
        // A feed with a town gives "callsign (town)"; without one, just the callsign.
        if (!TextUtils.isEmpty(town)) {
            return callsign + " (" + town + ")";
        }
        return callsign;
    }

    // Opens the first schedule that answers with a 2xx status; a network error stops the search.
    private static ScheduleSource openSchedule(List candidates) {
        try {
            // Returns null for a null or empty list, and also when every candidate answers outside
            // 2xx.
            if (candidates == null || candidates.isEmpty()) {
                return null;
            }

            IOException lastError = null;
            Iterator iterator = candidates.iterator();
            while (iterator.hasNext()) {
                String candidate = (String) iterator.next();
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("http://eibispace.de/dx/sked-" + candidate + ".csv");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        // The connection stays open behind the returned stream, so the caller has
                        // to close that stream.
                        return new ScheduleSource(connection.getInputStream(), candidate);
                    }
                    // A non-2xx answer is dropped and the next candidate is tried.
                    connection.disconnect();
                } catch (IOException ex) {
                    lastError = ex;
                    if (connection != null) {
                        connection.disconnect();
                    }
                    break;
                }
            }

            if (lastError != null) {
                // The stored IOException is caught by the outer handler below and passed to
                // rethrow, like any other throwable from this method.
                throw lastError;
            }
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
}
