/*
 * Runs the main screen: it lists web receiver pages in a spinner, loads the chosen one in a
 * WebView, and sets its tuning and mode with injected JavaScript or a built query string, while a
 * navigation rail or drawer swaps feature fragments into one container. Billing callbacks
 * acknowledge in-app purchases, store a "paid" flag in the "swprefs" preferences and refresh the
 * title, menu items and alerts; that flag also gates some fragments. The static refreshDatabase
 * rebuilds the local "shortwave" SQLite database from bundled reference tables, a downloaded
 * schedule CSV, a second fixed-width list that fills per-row fields, and a downloaded receiver
 * list, reporting progress as it goes. Static fields such as currentUrl, pageType, selectedMode
 * and pageLoaded hold the player state that the spinner listeners, the play controls and
 * playStation share.
 */
package com.telvevel.shortwave;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.map.LayoutIds2;
import app.map.LayoutIds;
import app.map.LogFragment2;
import app.map.LogFragment;
import app.map.LogListFragment;
import app.map.MenuFragmentA;
import app.map.MenuFragmentB;
import app.map.PremiumAlertScheduler;
import app.map.RawResources;
import app.map.ScanFragment;
import app.map.ScheduleFragment2;
import app.map.ScheduleFragment;
import app.map.SdrFeed;
import app.map.SdrFeedManager;
import app.map.StringIds;
import app.map.TimePickerFragment;
import app.map.ViewIds;
import csv.CsvReader;
import startup.ActivityStartup;

/**
 * One activity instance owns the billing client, the spinner adapter and the fragment instances,
 * while the static fields live for the whole process and are shared with the static helpers.
 */
@SuppressLint("NewApi")
public class main extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Pairs an open schedule stream with the key it was fetched under, so refreshDatabase can
     * carry on with the season that actually answered rather than the one it first asked for.
     */
    private static class ScheduleSource {
        final InputStream stream;
        final String key;

        ScheduleSource(InputStream stream, String key) {
            this.stream = stream;
            this.key = key;
        }
    }

    /**
     * refreshDatabase writes "a" here when the downloaded schedule turns out to be the not-found
     * page.
     */
    static String seasonPrefix = "b";

    /**
     * Appended to receiver URLs and passed to setfreq(). An empty value gives "f=" followed only
     * by the mode, such as "f=AM", and becomes setfreq(0) after sanitizing.
     */
    static String currentFrequency = "";
    /**
     * True while a receiver page counts as playing. togglePlayback uses it to choose between
     * stopping and starting, and stopPlayback and playStation keep it in step.
     */
    static Boolean pageLoaded = false;
    /**
     * 0 for pages whose URL contains "m.html", which are driven by injecting setfreq and the
     * modesel selection. 1 for all others, which get a URL from buildUrl and an auto-click of
     * their play control. It is set through updatePageType, and by refreshStations when the list
     * is empty.
     */
    static int pageType = 0;
    /**
     * This holds the selected value from the mode array as a string: it picks the mode name and
     * the mode column in the page.
     */
    static String selectedMode = "3";
    /**
     * The receiver page last chosen. refreshStations keeps the spinner on it while it is still in
     * the enabled list, and otherwise replaces it with the first entry.
     */
    static String currentUrl = "http://websdr.ewi.utwente.nl:8901/m.html";
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    // NavigationRailView primary navigation UI
    private NavigationRailView navigationRail;

    private Spinner bandSpinner;
    /**
     * Spinner positions index both this adapter's labels and the frequencies list, and
     * refreshStations fills the two together so they stay aligned.
     */
    private FrequencyAdapter stationAdapter;

    private SharedPreferences preferences;
    private BillingClient billingClient;
    /**
     * Receiver page URLs in the same order as the spinner labels. getFrequency reads it by spinner
     * position and playStation searches it by URL.
     */
    private final List frequencies = new ArrayList();
    /**
     * Product details keyed by product id. Each successful details query replaces the whole map,
     * and startPurchase reads the "nowupgrade" entry.
     */
    private final Map productDetails = new HashMap();
    /**
     * The premium flag. onCreate loads it from the "paid" preference and unlockPremium sets it
     * true; it chooses fragments, the title suffix and the visibility of two menu items.
     */
    private boolean acknowledged = false;

    private Map scheduleCache = new HashMap<>();

    // fragments
    private Fragment updateFragment = new UpdateFragment();
    /**
     * Each fragment is created once per activity and reused by showFragment, so returning to a
     * screen puts the same instance back into the container.
     */
    private Fragment scanFragment = new ScanFragment();
    private Fragment searchFragment = new ScheduleFragment2();
    private Fragment timePickerFragment = new TimePickerFragment();
    private Fragment logsFragment = new LogListFragment();
    private Fragment nowFragment = new ScheduleFragment();
    private Fragment nowUpsellFragment = new MenuFragmentA();
    private Fragment favouritesFragment = new LogFragment();
    private Fragment favouritesUpsellFragment = new MenuFragmentB();
    private Fragment sdrSourcesFragment = new LogFragment2();

    /**
     * The billing client calls this for purchases made through the billing flow. Only an OK result
     * that carries a list leads to acknowledgement, with one request per purchase.
     */
    private final PurchasesUpdatedListener purchasesListener =
            (billingResult, purchases) -> {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        acknowledgePurchase(purchase);
                    }
                } else {
                    billingResult.getResponseCode();
                }
            };

    /**
     * After a successful acknowledgement the premium flag is set. The app restarts only when the
     * flag was false beforehand, so an acknowledgement for a user who already had premium causes
     * no restart.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener =
            new AcknowledgePurchaseResponseListener() {

                // Delegates to restartApp on the given activity.
                private static void restart(main activity) {
                    activity.restartApp();
                }

                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The flag is read before unlockPremium sets it, which is how a first
                        // unlock is told apart from a repeat.
                        boolean wasAcknowledged = acknowledged;
                        unlockPremium();
                        if (!wasAcknowledged) {
                            main activity = main.this;
                            // The restart is posted to the UI thread, where restartApp starts the
                            // launcher activity in a new task and then ends the process.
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
        // Null or empty input gives an empty list, which openSchedule answers with null without
        // making any request.
        if (season != null && season.length() != 0) {
            // A one-character key has no year digits, so it is returned alone in lower case.
            if (season.length() < 2) {
                candidates.add(season.toLowerCase(Locale.US));
                return candidates;
            }
            // modulus is 10 to the power of the number of digit characters, so years wrap within
            // that width. With "b24" it is 100, and stepping back from "a00" gives "b99".
            int modulus = 1;
            String digits = season.substring(1);
            int width = Math.max(1, digits.length());
            int count = 0;
            for (int k = 0; k < width; k++) {
                modulus *= 10;
            }
            int year;
            try {
                // Non-numeric digits, as in "bxy", make the list hold only the lowercased key.
                year = Integer.parseInt(digits);
            } catch (NumberFormatException e) {
                candidates.add(season.toLowerCase(Locale.US));
                return candidates;
            }
            char letter = Character.toLowerCase(season.charAt(0));
            // Any first letter other than a or b is treated as a.
            if (letter != 'a' && letter != 'b') {
                letter = 'a';
            }
            // Within one year "b" comes before "a". "b24" yields b24, a24, b23, a23 and so on,
            // down to a19 as the twelfth key, while "a25" starts a25, b24, a24.
            for (; count < 12; count++) {
                // The double modulo keeps value in 0 to modulus-1 even when the parsed digits are
                // negative.
                int value = (year % modulus + modulus) % modulus;
                // Zero-padding to the input width keeps leading zeros: year 5 at width 2 prints as
                // "05".
                String format = "%0" + width + "d";
                candidates.add(new StringBuilder().append(letter)
                        .append(String.format(Locale.US, format, value)).toString());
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

    /**
     * Appends the tuning query to a receiver URL. "?" is added when the URL has none, and "&" when
     * it has one but does not already end in "?" or "&". The second and third arguments are joined
     * after "f=" with no separator, so callers passing frequency "7300" and mode "AM" get
     * "f=7300AM", and "&u=ShortwaveApp" always closes the query.
     */
    public static String buildUrl(String baseUrl, String station, String frequency) {
        // A null or empty base is returned unchanged instead of becoming a bare query.
        if (TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        StringBuilder builder = new StringBuilder(baseUrl);
        if (!baseUrl.contains("?")) {
            builder.append('?');
        } else if (!baseUrl.endsWith("?") && !baseUrl.endsWith("&")) {
            builder.append('&');
        }
        builder.append("f=");
        if (!TextUtils.isEmpty(station)) {
            builder.append(station);
        }
        if (!TextUtils.isEmpty(frequency)) {
            builder.append(frequency);
        }
        builder.append("&u=ShortwaveApp");
        return builder.toString();
    }

    /**
     * Builds the spinner label: "CALL (Town)" when a town is present, the callsign alone
     * otherwise, and "" for a null feed.
     */
    private String formatSource(SdrFeed feed) {
        if (feed == null) {
            return "";
        }
        String callsign = feed.getCallsign();
        String town = feed.getTown();
        if (!TextUtils.isEmpty(town)) {
            return callsign + " (" + town + ")";
        }
        return callsign;
    }

    // Opens the first schedule that answers with a 2xx status; a network error stops the search.
    private static ScheduleSource openSchedule(List candidates) throws IOException {
        // The outer catch passes every throwable on through rethrow, so runtime exceptions and the
        // IOException leave exactly as they were thrown.
        try {
            // No candidates means no request at all and a null result.
            if (candidates == null || candidates.isEmpty()) {
                return null;
            }

            IOException lastError = null;
            Iterator iterator = candidates.iterator();
            while (iterator.hasNext()) {
                String candidate = (String) iterator.next();
                HttpURLConnection connection = null;
                try {
                    // Each key becomes a sked-<key>.csv file name on the schedule host. Both
                    // connecting and reading have 30-second timeouts.
                    URL url = new URL("http://eibispace.de/dx/sked-" + candidate + ".csv");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    int code = connection.getResponseCode();
                    // Only a 2xx status hands back the stream, and the connection is left open
                    // because the caller reads from it. Any other status, such as 404 for a season
                    // not yet published, disconnects and moves on to the next, older key.
                    if (code >= 200 && code < 300) {
                        return new ScheduleSource(connection.getInputStream(), candidate);
                    }
                    connection.disconnect();
                } catch (IOException ex) {
                    lastError = ex;
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // An IOException ends the whole search instead of trying the next key, and it
                    // is rethrown below.
                    break;
                }
            }

            if (lastError != null) {
                throw lastError;
            }
            // Reached when every key answered with a non-2xx status.
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Throws the given throwable unchanged, checked or not; the return type lets a caller write
    // "throw rethrow(t)".
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }


    /**
     * Returns the URL at a spinner position, or null when the position is out of range. This
     * includes -1, which the caller passes when the spinner is missing.
     */
    private String getFrequency(int index) {
        if (index >= 0 && index < frequencies.size()) {
            return (String) frequencies.get(index);
        }
        return null;
    }

    /**
     * Stores the flag in "swprefs" with apply(), which writes in the background. The UI refresh
     * goes through runOnUiThread so that billing callbacks can call this from any thread.
     */
    private void unlockPremium() {
        acknowledged = true;
        SharedPreferences sp = getApplicationContext().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("paid", true);
        editor.apply();
        runOnUiThread(this::refreshPremiumUi);
    }

    /**
     * Purchase state 1 is the purchased state. Pending or already acknowledged purchases send no
     * request, and acknowledgeListener receives the result of the ones that do.
     */
    private void acknowledgePurchase(Purchase purchase) {
        String productId = (String) purchase.getProducts().get(0);
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, acknowledgeListener);
        }
    }

    /**
     * Reads the night bits of the current configuration, which follow the system setting because
     * onCreate selects MODE_NIGHT_FOLLOW_SYSTEM.
     */
    private boolean isDarkMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True for anything Integer.parseInt accepts, signs included: "7" and "+7" pass, while ".", ""
     * and null fail.
     */
    public static boolean isNumeric(String strNum) {
        try {
            Integer.parseInt(strNum); // Attempt conversion
            return true;

        } catch (NumberFormatException e) {
            return false; // If conversion fails, it's not a number
        }
    }

    /**
     * Re-applies everything that depends on the premium flag: the title, menu visibility and
     * scheduled alerts.
     */
    private void refreshPremiumUi() {
        updateTitle();
        invalidateOptionsMenu();
        PremiumAlertScheduler.getInstance(this).refreshAlerts();
    }

    /**
     * Toggles on pageLoaded. A loaded page is replaced by about:blank to stop it; otherwise the
     * selected receiver is loaded with the current mode and frequency.
     */
    private void togglePlayback(MaterialButton playPauseButton, View view) {
        WebView webView = findViewById(ViewIds.webViewId);
        webView.getSettings().setJavaScriptEnabled(true);

        if (pageLoaded) {
            ((TextView) findViewById(ViewIds.statusTextId)).setText("Stopped");
            // Loading about:blank discards the receiver page, and its audio with it.
            webView.loadUrl("about:blank");
            playPauseButton.setIconResource(android.R.drawable.ic_media_play);
            pageLoaded = false;
            return;
        }

        Spinner modeSpinner = findViewById(ViewIds.modeSpinnerId);
        int index = modeSpinner.getSelectedItemPosition();
        // The mode spinner position indexes this value array, so the spinner entries and the array
        // have to line up or modes[index] fails.
        String[] modes = getResources().getStringArray(LayoutIds.layoutThird);
        String modeValue = modes[index];

        // use the global spinner, not findViewById
        int spinnerIndex = (bandSpinner != null) ? bandSpinner.getSelectedItemPosition() : -1;
        // baseUrl is null when the list is empty or the spinner is missing. That case shows a
        // toast and leaves the button and pageLoaded unchanged.
        String baseUrl = getFrequency(spinnerIndex);

        if (baseUrl == null) {
            Toast.makeText(this, StringIds.noFrequencySelected, Toast.LENGTH_SHORT).show();
            return;
        } else {
            ((TextView) findViewById(ViewIds.statusTextId)).setText("Now: " + currentFrequency + "khz");
            playPauseButton.setIconResource(android.R.drawable.ic_media_pause);
        }

        // For pageType 0 the two scripts go to ScriptInjectingClient. Both values pass through
        // sanitizeFrequency, so a mode value of "3" yields selectedIndex=3.
        if (pageType == 0) {
            webView.loadUrl(baseUrl);
            String jsFreq =
                    "setfreq(" + sanitizeFrequency(currentFrequency) + ")";
            String jsModeFlt =
                    "document.getElementById('modesel').selectedIndex=" + sanitizeFrequency(modeValue) + ";" + "document.getElementById('modesel').onchange();";

            webView.setWebViewClient(new ScriptInjectingClient(this, jsFreq, jsModeFlt));
        } else {
            // pageType 1 uses the static selectedMode, not the spinner value read above, to pick
            // the mode name.
            String modeName = getModeName(main.selectedMode);
            String streamUrl = buildUrl(baseUrl, currentFrequency, modeName);

            loadAndAutoPlay(webView, streamUrl);
            android.util.Log.i("SW10", streamUrl);
        }

        // Set after either branch, so a page that fails to load still counts as loaded until it is
        // stopped.
        pageLoaded = true;
    }

    /**
     * Resets the play/pause button passed in, hides the stop container and blanks the page.
     * pageLoaded ends false, so the next toggle starts playback.
     */
    private void stopPlayback(MaterialButton stopButton, View view) {
        WebView webView = findViewById(ViewIds.webViewId);
        stopButton.setIconResource(android.R.drawable.ic_media_play);
        findViewById(ViewIds.stopContainerId).setVisibility(View.GONE);
        pageLoaded = false;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("about:blank");
    }

    /**
     * Handles the list from queryPurchases, where response code 0 is OK. The first purchase in
     * state 1 unlocks premium and ends the loop, and unlike the acknowledgement path this never
     * restarts the app.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0 && purchases != null) {
            for (Object item : purchases) {
                Purchase purchase = (Purchase) item;
                if (purchase.getPurchaseState() == 1) {
                    unlockPremium();
                    return;
                }
            }
        }
    }

    /**
     * On OK the map is cleared and refilled by product id, so a product missing from the latest
     * answer disappears. On failure the previous map stays as it was.
     */
    private void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
        String debugMessage = billingResult.getDebugMessage();
        Log.i("BILLING", "Response code: " + billingResult.getResponseCode() + ", message: " + debugMessage);
        Log.i("BILLING", "Products returned: " + productDetailsList);
        if (billingResult.getResponseCode() == 0 && productDetailsList != null) {
            productDetails.clear();
            for (Object next : productDetailsList) {
                ProductDetails productDetail = (ProductDetails) next;
                productDetails.put(productDetail.getProductId(), productDetail);
            }
        }
    }

    /**
     * Pads each view from its snapshot plus the current system-bar insets, so repeated inset
     * passes never add up. The root gets the left and right insets, the scroll content the top
     * inset (or the bottom navigation when there is no content view), and the fallback, web
     * container, web view and stop container the bottom inset. For a 24 px status bar and a
     * snapshot top of 8, the content's top padding becomes 32 on every pass. Views with a null
     * view or snapshot are skipped.
     */
    private static WindowInsetsCompat applyInsetPadding(View view, PaddingSnapshot baseSnapshot, View content, PaddingSnapshot contentSnapshot, View bottomNav, PaddingSnapshot bottomSnapshot, View fallback, PaddingSnapshot fallbackSnapshot, View container, PaddingSnapshot containerSnapshot, View webView, PaddingSnapshot webViewSnapshot, View stopContainer, PaddingSnapshot stopSnapshot, View appliedView, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(baseSnapshot.left + systemBars.left, baseSnapshot.paddingTop, baseSnapshot.paddingRight + systemBars.right, baseSnapshot.bottom);
        if (content != null && contentSnapshot != null) {
            content.setPadding(contentSnapshot.left, contentSnapshot.paddingTop + systemBars.top, contentSnapshot.paddingRight, contentSnapshot.bottom);
        } else if (bottomNav != null && bottomSnapshot != null) {
            bottomNav.setPadding(bottomSnapshot.left, bottomSnapshot.paddingTop + systemBars.top, bottomSnapshot.paddingRight, bottomSnapshot.bottom);
        }
        if (fallback != null && fallbackSnapshot != null) {
            fallback.setPadding(fallbackSnapshot.left, fallbackSnapshot.paddingTop, fallbackSnapshot.paddingRight, fallbackSnapshot.bottom + systemBars.bottom);
        }
        if (container != null && containerSnapshot != null) {
            container.setPadding(containerSnapshot.left, containerSnapshot.paddingTop, containerSnapshot.paddingRight, containerSnapshot.bottom + systemBars.bottom);
        }
        if (webView != null && webViewSnapshot != null) {
            webView.setPadding(webViewSnapshot.left, webViewSnapshot.paddingTop, webViewSnapshot.paddingRight, webViewSnapshot.bottom + systemBars.bottom);
        }
        if (stopContainer != null && stopSnapshot != null) {
            stopContainer.setPadding(stopSnapshot.left, stopSnapshot.paddingTop, stopSnapshot.paddingRight, stopSnapshot.bottom + systemBars.bottom);
        }
        // Returning CONSUMED keeps the insets from being passed on to child views.
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Replaces the WebView's client so that every finished page load runs a script that starts
     * playback. The script calls play_button_click_cb when the page defines it, otherwise clicks
     * the first element whose onclick mentions it, and swallows script errors. A null WebView or
     * an empty URL does nothing.
     */
    public static void loadAndAutoPlay(WebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                super.onPageFinished(view, finishedUrl);

                // Try explicit helper first; fall back to clicking the element wired to it.
                String js =
                        // try explicit JS function
                        "javascript:(function(){try{" +
                                "if(typeof play_button_click_cb==='function'){play_button_click_cb();}" +
                                // else find an element that has the onclick wired and click it
                                "else{var btn=document.querySelector('[onclick*=\"play_button_click_cb\"]');" +
                                "if(btn){btn.click();}}}catch(e){}})();";

                view.evaluateJavascript(js, null);
            }
        });

        // The client is installed before the load, so the first onPageFinished already runs the
        // script.
        webView.loadUrl(url);
    }

    /**
     * Each call adds a back-stack entry and replaces the fallback container. Indexes 4, 5 and 7
     * depend on the premium flag: 4 and 5 show an upsell fragment without premium, while 7 without
     * premium, and any index outside 0 to 7, commit with nothing replaced.
     */
    private void showFragment(int fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        switch (fragment) {
            case 0:
                fragmentTransaction.replace(ViewIds.fallbackContainerId, updateFragment, null);
                break;
            case 1:
                fragmentTransaction.replace(ViewIds.fallbackContainerId, scanFragment, null);
                break;
            case 2:
                fragmentTransaction.replace(ViewIds.fallbackContainerId, searchFragment, null);
                break;
            case 3:
                fragmentTransaction.replace(ViewIds.fallbackContainerId, timePickerFragment, null);
                break;
            case 4:
                if (acknowledged) {
                    fragmentTransaction.replace(ViewIds.fallbackContainerId, nowFragment, null);
                } else {
                    fragmentTransaction.replace(ViewIds.fallbackContainerId, nowUpsellFragment, null);
                }
                break;
            case 5:
                if (acknowledged) {
                    fragmentTransaction.replace(ViewIds.fallbackContainerId, favouritesFragment, null);
                } else {
                    fragmentTransaction.replace(ViewIds.fallbackContainerId, favouritesUpsellFragment, null);
                }
                break;
            case 6:
                fragmentTransaction.replace(ViewIds.fallbackContainerId, logsFragment, null);
                break;
            case 7:
                if (acknowledged) {
                    fragmentTransaction.replace(ViewIds.fallbackContainerId, sdrSourcesFragment, null);
                }
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Asks for owned in-app purchases, which also covers purchases made on an earlier run, and
     * hands the result to onPurchasesUpdated.
     */
    private void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, list) -> {
            onPurchasesUpdated(billingResult, list);
        });
    }

    /**
     * Requests details for the in-app products "nowupgrade" and "test". Of these, only
     * "nowupgrade" is read, by startPurchase.
     */
    private void queryProductDetails() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId("nowupgrade").setProductType("inapp").build(), QueryProductDetailsParams.Product.newBuilder().setProductId("test").setProductType("inapp").build())).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, list) -> {
            onProductDetailsResponse(billingResult, list);
        });
    }

    /**
     * Maps mode values to names: 0 USB, 1 LSB, 2 CW, 4 SAM and 5 FM. Every other value, including
     * the default "3" and null, gives AM.
     */
    public static String getModeName(String mode) {
        if ("4".equals(mode)) return "SAM";
        if ("1".equals(mode)) return "LSB";
        if ("0".equals(mode)) return "USB";
        if ("2".equals(mode)) return "CW";
        if ("5".equals(mode)) return "FM";
        return "AM";
    }

    /**
     * Each lookup that comes back null ends the method without restarting. Otherwise the launcher
     * activity starts in a fresh task and exit(0) ends this process, so onCreate runs again and
     * reads the stored flag.
     */
    private void restartApp() {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) return;

        Intent launchIntent = packageManager.getLaunchIntentForPackage(getPackageName());
        if (launchIntent == null) return;

        ComponentName componentName = launchIntent.getComponent();
        if (componentName == null) return;

        Intent restartIntent = Intent.makeRestartActivityTask(componentName);
        restartIntent.setPackage(getPackageName());
        startActivity(restartIntent);

        // Kill this process to fully restart
        Runtime.getRuntime().exit(0);
    }

    /**
     * Keeps only digits and dots so the value can be placed inside a script. "7,300 kHz" becomes
     * "7300", and null, or a value with nothing left, becomes "0".
     */
    private static String sanitizeFrequency(String raw) {
        if (raw == null) return "0";
        String cleaned = raw.replaceAll("[^0-9.]", "");
        return cleaned.isEmpty() ? "0" : cleaned;
    }

    /**
     * Without the main content view the window keeps fitting system windows and nothing else
     * changes. Otherwise the app draws edge to edge: each view's starting padding is captured, an
     * InsetsPadder on the root receives the views and their snapshots, and requestApplyInsets
     * triggers a first pass.
     */
    private void applyWindowInsets() {
        View root = findViewById(ViewIds.mainContentId);
        if (root == null) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View scrollView = findViewById(ViewIds.contentId);
        View bottomNav = findViewById(ViewIds.bottomNavId);
        View fallbackContainer = findViewById(ViewIds.fallbackContainerId);
        View webContainer = findViewById(ViewIds.containerId);
        View stopContainer = findViewById(ViewIds.stopContainerId);
        View webView = findViewById(ViewIds.webViewId);

        // Snapshots are taken before any inset is applied. Taking them later would include inset
        // padding, which would then be added twice.
        PaddingSnapshot rootSnapshot = new PaddingSnapshot(root);
        PaddingSnapshot scrollSnapshot = scrollView != null ? new PaddingSnapshot(scrollView) : null;
        PaddingSnapshot navSnapshot = bottomNav != null ? new PaddingSnapshot(bottomNav) : null;
        PaddingSnapshot fallbackSnapshot = fallbackContainer != null ? new PaddingSnapshot(fallbackContainer) : null;
        PaddingSnapshot containerSnapshot = webContainer != null ? new PaddingSnapshot(webContainer) : null;
        PaddingSnapshot stopSnapshot = stopContainer != null ? new PaddingSnapshot(stopContainer) : null;
        PaddingSnapshot webViewSnapshot = webView != null ? new PaddingSnapshot(webView) : null;

        InsetsPadder listener = new InsetsPadder(root, rootSnapshot, scrollView, scrollSnapshot, bottomNav, navSnapshot, fallbackContainer, fallbackSnapshot, webContainer, containerSnapshot, webView, webViewSnapshot, stopContainer, stopSnapshot);
        ViewCompat.setOnApplyWindowInsetsListener(root, listener);
        ViewCompat.requestApplyInsets(root);

        Window window = getWindow();
        // Transparent bars let the padded content show behind them.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(window.getDecorView());
        if (controller != null) {
            // Outside night mode the bars use the light appearance, which the platform draws with
            // dark icons; in night mode they use the dark appearance.
            boolean lightIcons = !isDarkMode();
            controller.setAppearanceLightStatusBars(lightIcons);
            controller.setAppearanceLightNavigationBars(lightIcons);
        }
    }

    /**
     * Applies the premium visibility to whichever navigation UI exists, because either one may be
     * null depending on the layout.
     */
    private void updateMenuVisibility() {
        if (navigationView != null) {
            setPremiumMenuItems(navigationView.getMenu());
        }
        if (navigationRail != null) {
            setPremiumMenuItems(navigationRail.getMenu());
        }
    }

    /**
     * Shows the two premium items only when acknowledged is true. Items missing from a menu are
     * skipped.
     */
    private void setPremiumMenuItems(Menu menu) {
        if (menu == null) return;

        MenuItem premiumItem = menu.findItem(ViewIds.premiumItemId);
        if (premiumItem != null) premiumItem.setVisible(acknowledged);

        MenuItem premiumItem2 = menu.findItem(ViewIds.premiumItem2Id);
        if (premiumItem2 != null) premiumItem2.setVisible(acknowledged);
    }

    /**
     * Null, or any URL without "m.html", gives pageType 1.
     */
    private void updatePageType(String baseUrl) {
        if (baseUrl != null && baseUrl.contains("m.html")) {
            pageType = 0;
        } else {
            pageType = 1;
        }
    }

    /**
     * Needs the support action bar that onCreate sets. It appends " Premium" to the app name when
     * acknowledged, then refreshes the options menu and the navigation items.
     */
    private void updateTitle() {
        if (acknowledged) getSupportActionBar().setTitle(getString(StringIds.appName) + " Premium");
        else getSupportActionBar().setTitle(getString(StringIds.appName));
        invalidateOptionsMenu();
        updateMenuVisibility();
    }

    /**
     * Fills languages, transmitters and targets from the ';'-separated tables that ship in
     * res/raw. The first row of each file names the table's columns.
     */
    static void loadReferenceData(Context context) throws IOException {
        // files and tables are parallel arrays: index t pairs a raw resource with its table.
        int[] files = {RawResources.languages, RawResources.transmitters, RawResources.targets};
        String[] tables = {"languages", "transmitters", "targets"};
        SQLiteDatabase db = context.openOrCreateDatabase("shortwave", MODE_PRIVATE, null);
        // All three tables are filled in one transaction, so an exception on any row rolls back
        // the rows inserted into all three.
        db.beginTransaction();
        try {
            for (int t = 0; t < files.length; t++) {
                CsvReader csvReader = new CsvReader(new InputStreamReader(
                        context.getResources().openRawResource(files[t]), "UTF-8"));
                // The header row supplies the column names, so each file decides which columns are
                // filled.
                String[] columns = csvReader.readRow();
                StringBuilder marks = new StringBuilder("?");
                // One placeholder per header column: a three-column header gives VALUES (?,?,?).
                for (int c = 1; c < columns.length; c++) marks.append(",?");
                String insert = "INSERT INTO " + tables[t] + " (" + TextUtils.join(",", columns)
                        + ") VALUES (" + marks + ")";
                String[] row;
                while ((row = csvReader.readRow()) != null) {
                    db.execSQL(insert, row);
                }
                csvReader.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Rebuilds every schedule table from downloaded data, reporting progress from 0 to 100. It
     * throws IOException, leaving the schedule tables as they were, when no schedule CSV can be
     * opened from eibispace or the mirror or when its download breaks off.
     */
    public static void refreshDatabase(UpdateFragment.UpdateTask.ProgressReporter progressReporter, Context context) throws IOException {
        // x first counts the CSV rows read, header included, and is then reused as the loop index
        // of each later pass.
        int x;

        // The next id for a new schedule slot. It starts at 0 and grows only when a slot not seen
        // before is added.
        Integer rowCount = 0;
        System.gc();
        SQLiteDatabase myDatabase = null;

        SharedPreferences prefs = context.getSharedPreferences(
                "swprefs", Context.MODE_PRIVATE);

        // Favourite keys stored under "favset". Later each row builds a normalised string and is
        // marked fav when the set contains it.
        Set<String> favSet = prefs.getStringSet("favset", new HashSet<String>());

        // With the "ext" preference set, the bundled map archive is copied to osmdroid/sws.zip
        // under external storage, but only when that file does not exist yet.
        if (prefs.getBoolean("ext", false)) {

            Log.i("SW2", "downloading maps");

            // Open file

            String path = Environment.getExternalStorageDirectory().toString();

            if (path != null) {

                File dir = new File(path + "/osmdroid/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File outputFile = new File(path + "/osmdroid/sws.zip");

                if (!outputFile.exists()) {

                    InputStream zipInput = context.getResources().openRawResource(RawResources.mapArchive);

                    FileOutputStream outputStream = null;
                    // If the output file cannot be opened, the copy is skipped. Read and write
                    // errors are printed, and both streams are still closed.
                    boolean error = false;
                    try {
                        outputStream = new FileOutputStream(outputFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        error = true;
                    }
                    //copy

                    byte[] buffer = new byte[1024];
                    int length;

                    if (!error) {

                        try {
                            // Copies in 1 KiB chunks until read reports the end of the resource.
                            while ((length = zipInput.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, length);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                zipInput.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }

            }

        } else {

            Log.i("SW2", "NOT downloading maps");

        }

        // Open connection to database

        try {

            // Table creation runs on its own connection, which the finally block closes. Errors
            // here are logged and the refresh carries on.
            myDatabase = context.openOrCreateDatabase(
                   "shortwave",
                    Context.MODE_PRIVATE, null);
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS stations (id LONG PRIMARY KEY, name VARCHAR, country VARCHAR)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS logs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, stationname VARCHAR, freq VARCHAR, transname VARCHAR, logdatetime DATETIME, language VARCHAR, country VARCHAR, rxloc VARCHAR, power VARCHAR,azi VARCHAR,lat VARCHAR,long VARCHAR,logtext VARCHAR,target VARCHAR, filename VARCHAR, sig VARCHAR, url VARCHAR)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS schedule (id LONG PRIMARY KEY, timestart VARCHAR, timeend VARCHAR, station INTEGER, target INTEGER, language INTEGER, fav BOOLEAN)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS frequencyschedule (id INTEGER PRIMARY KEY, frequency VARCHAR, schedule VARCHAR, transmitter INTEGER, azi VARCHAR, power VARCHAR, fav STRING)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS targets (id INTEGER PRIMARY KEY, code VARCHAR, target  VARCHAR, type LONG, lat VARCHAR, long VARCHAR)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS transmitters (id INTEGER PRIMARY KEY, transmitter VARCHAR, code VARCHAR, country VARCHAR, latitude VARCHAR, longitude VARCHAR)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS languages (id INTEGER PRIMARY KEY, language VARCHAR, code VARCHAR)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS sdr (id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL, kiwiid VARCHAR, cont int, name VARCHAR, loc VARCHAR, url VARCHAR)");

            try {

                // Older databases lack the url column
                myDatabase.execSQL("ALTER TABLE sdr ADD COLUMN url VARCHAR");

            } catch (Exception ex) {

            }

        } catch (Exception ex) {

            Log.e("Error", "Error", ex);
        } finally {
            if (myDatabase != null) {

                myDatabase.close();

            }

        }

        // Launch download, parse and insert into database

        Integer dbProgress;

        SQLiteStatement stmt;

        SQLiteDatabase db;

        // This connection stays open through parsing because it serves the language and
        // transmitter lookups. It is closed before the bulk inserts, which use a new connection.
        myDatabase = context.openOrCreateDatabase(
                "shortwave",
                MODE_PRIVATE, null);

        // The reference tables are refilled from res/raw here. The schedule tables are emptied
        // only once the new schedule has been read, further down, so a failed download keeps them.
        myDatabase.execSQL("DELETE FROM languages;");
        myDatabase.execSQL("DELETE FROM targets;");
        myDatabase.execSQL("DELETE FROM transmitters");

        // loadReferenceData opens its own connection and transaction to refill the three tables
        // just emptied.
        loadReferenceData(context);

        // Calculate Month, Year, Next month, Next year

        DateFormat dateFormat = new SimpleDateFormat("y");
        DateFormat dateFormatMonth = new SimpleDateFormat("M");

        // Year and month come from the default time zone, and the month picks the season letter
        // below.
        Integer thisYear = Integer.valueOf(dateFormat.format(new Date()));
        Integer thisMonth = Integer.valueOf(dateFormatMonth.format(new Date()));
        Integer nextYear = thisYear;

        // Months 1 to 3 keep the initial "b" and use last year, since that season began the
        // previous autumn: February 2025 gives "b24".
        if ( thisMonth ==1 || thisMonth == 2 || thisMonth == 3 ) {

            nextYear = thisYear - 1;

        }

        String thisYearString = "b";

        // Months 4 to 10 give "a" of the current year, such as "a25" in May 2025. Months 11 and 12
        // give "b" of the current year, such as "b25" in November 2025.
        if ( thisMonth ==4 || thisMonth == 5 || thisMonth == 6 || thisMonth ==7 || thisMonth ==8 || thisMonth ==9 || thisMonth ==10  ) {

             nextYear = thisYear;
             thisYearString = "a";

        }

        if ( thisMonth ==11 || thisMonth == 12 ) {

            nextYear = thisYear;
            thisYearString = "b";

        }

        // Determine schedule name

        String eibi = thisYearString + String.format(Locale.US, "%02d", Math.abs(nextYear) % 100);

        // Shortwave Info table

        InputStream inputStream = null;
        String urlString;
        URL downloadURL;
        HttpURLConnection connection;
        // Records that the first schedule came from the mirror, so the second fetch further down
        // goes straight to the mirror as well.
        boolean csvFromMirror = false;

        // When the computed season is not published yet, openSchedule walks back to older ones,
        // and eibi and thisYearString then take the key that answered. For example, "b24"
        // answering 404 leads to "a24".
        List<String> candidates = buildScheduleCandidates(eibi);
        try {
            ScheduleSource source = openSchedule(candidates);
            if (source != null) {
                inputStream = source.stream;
                eibi = source.key;
                if (eibi != null && eibi.length() > 0) {
                    thisYearString = String.valueOf(Character.toLowerCase(eibi.charAt(0)));
                }
            }
        } catch (IOException e) {
            Log.e("SW7", "Unable to download schedule from eibispace", e);
        }

        // The mirror is tried when no season answered or the network failed. getInputStream throws
        // for an error status, which ends in the catch with inputStream still null.
        if (inputStream == null) {
            try {
                urlString = "https://mirror.example/eibilatest.csv";
                downloadURL = new URL(urlString);
                connection =
                        (HttpURLConnection) downloadURL.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                inputStream = connection.getInputStream();
                csvFromMirror = true;
            } catch (IOException e) {
                Log.e("SW7", "Unable to download schedule from mirror", e);
            }
        }

        // With neither source available, the database is closed and the refresh fails before any
        // schedule table is touched.
        if (inputStream == null) {
            myDatabase.close();
            throw new IOException("Unable to download schedule CSV");
        }

        // This first stream is read to the end only to test for the not-found text. Lines are
        // joined without separators, and the text is then discarded.
        StringBuilder lines = new StringBuilder();

        // Read errors are printed and keep whatever was read so far; they do not fail the refresh
        // here.
        try {
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream, "ISO-8859-1"), 65728);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                lines.append(line);
            }
            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On the not-found page the season flips from "b" to "a" of the b season's year, or from "a"
        // to "b" of the year before. For example, Dec 2024 with "b" gives "a24" and May 2024 with
        // "a" gives "b23". substring(2) assumes a four-digit year.
        if (lines.toString()
                .contains("The requested document was not found on this server")) {

            // Fall back to the previous season
            seasonPrefix = "a";
            String previousPrefix = "b";

            if (thisYearString.equals("b")) {

                previousPrefix = "a";

            } else if (thisYearString.equals("a")) {

            } else {

                previousPrefix = thisYearString;

            }

            eibi = previousPrefix + String.valueOf(previousPrefix.equals("a") ? nextYear : thisYear - 1).substring(2);
            thisYearString = previousPrefix;

        }

        // Aoki Mirror

        try {
            // The second list comes from a primary host with a backup. If both fail, inputStream
            // is null and no per-row fields are matched later.
            urlString = "https://mirror.example/aokilatest.txt";
            downloadURL = new URL(urlString);
            connection =
                    (HttpURLConnection) downloadURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            inputStream = connection.getInputStream();


        } catch (IOException e) {
            Log.i("SW10", "HERE");
            // Fallback mirror
            try {
                urlString = "https://backup.example/aokilatest.txt";
                downloadURL = new URL(urlString);
                connection =
                        (HttpURLConnection) downloadURL.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                inputStream = connection.getInputStream();
            } catch (IOException e2) {
                e2.printStackTrace();
                inputStream = null;
                }

            e.printStackTrace();
        }

        // Convert Input

        BufferedReader reader = null;
        try {
            // With both Aoki hosts down there is no list: reader stays null and logMap empty.
            if (inputStream != null) reader = new BufferedReader(new InputStreamReader(
                    inputStream, "ISO-8859-1"), 8192);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String line;

        // Keys are the leading field, then the part of columns 38 to 47 before "-", then a
        // counter. Values are five fields joined by "_". The counter keeps apart entries whose
        // first two key parts are the same.
        HashMap<String, String> logMap = new HashMap<>();

        // The loop ends at the end of the stream or on a read error, and does not run at all when
        // reader is null.
        while (reader != null) {

            try {
                if (!((line = reader.readLine()) != null)) break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            // Only lines whose fifth character is a digit are considered, and of those only lines
            // longer than 120 characters with something in columns 88 to 92.
            if (isNumeric(line.substring(4, 5))) {

                if (line.length() > 120) {

                    // transName2 is the upper-cased name from columns 6 to 38, rewritten so it can
                    // equal a station name in the schedule CSV. The order of replacements matters:
                    // "CNR 2" is replaced before "CNR", so it becomes "CHINA BUSINESS R." rather
                    // than "CHINA NATIONAL RADIO 2".
                    String transName2 = "";

                    if (line.substring(88, 92).trim().length() > 0) {

                        // Have log

                        transName2 = line.substring(6, 38).trim()
                                .toUpperCase()
                                .replace("CHINA RADIO INTER.", "CHINA RADIO INT.")
                                .replace("R.ROMANIA INT.", "RADIO ROMANIA INT.")
                                .replace("VO ISLAMIC REP.IRAN",
                                        "IRIB VOICE OF I.R.IRAN")
                                .replace("RFE/R.LIBERTY", "RADIO LIBERTY")
                                .replace("RADIO SLOVAKIA INTERNATIONAL",
                                        "RADIO SLOVAKIA INT.")
                                .replace("ALL INDIA RADIO", "ALL INDIA RADIO GOS")
                                .replace("VATICAN RADIO", "RADIO VATICANA")
                                .replace("CVC INTERNATIONAL", "CVC VOICE ASIA")
                                .replace("BIBLE VOICE BCN", "BIBLE VOICE")
                                .replace("WHRI CYPRESS", "WORLD HARVEST RADIO")
                                .replace("(DRM)", " DIGITAL")
                                .replace("PCJ RADIO INTERNATIONAL", "PCJ RADIO")
                                .replace("WRMI PCJ Radio", "PCJ RADIO")
                                .replace("CNR 2", "CHINA BUSINESS R.")
                                .replace("CNR", "CHINA NATIONAL RADIO")
                                .replace("THE OVERCOMER MINISTRY", "BROTHER STAIR")
                                .replace("VOICE OF GREECE", "ERT 3 THESSALONIKI")
                                .replace("R.BANGLADESH BETAR", "BANGLADESH BETAR")
                                .replace("TWR ASIA", "TRANS WORLD RADIO")
                                .replace("TWR EUROPE", "TRANS WORLD RADIO")
                                .replace("TWR AFRICA", "TRANS WORLD RADIO")
                                .replace("R.SLOVAKIA INT.", "RADIO SLOVAKIA INT.")
                                .replace("ADVENTIST WORLD R.", "ADVENTIST WORLD RADIO")
                                .replace("TWR GUAM", "TRANS WORLD RADIO")
                        ;

                        // Target code, 99 when missing

                        String target;

                        // substring(85, 87) is two characters, so target ends up as a
                        // two-character code or "99". The matching code later takes two characters
                        // from it.
                        if (line.substring(85, 87).trim().length() < 2) {

                            target = "99";

                        } else {

                            target = line.substring(85, 87).trim();

                        }

                        int logInt = 0;

                        // The counter starts at 0 and climbs past keys already taken, so the third
                        // line sharing the first two key parts is stored under counter 2.
                        while (logMap.get(
                                line.substring(0, 5).trim()
                                        + line.substring(38, 47).trim()
                                        .split("-")[0]
                                        + String.valueOf(logInt)) != null) {
                            logInt++;
                        }

                        if (line.length() < 115) {

                            continue;

                        }

                        // Value fields in order: columns 81 to 85, columns 77 to 81, the target
                        // code, columns 107 to 111, and the name. The schedule pass splits on "_"
                        // and reads them back by these positions.
                        logMap.put(line.substring(0, 5).trim()
                                        + line.substring(38, 47).trim().split("-")[0]
                                        + String.valueOf(logInt),
                                line.substring(81, 85).trim()
                                        + "_"
                                        + line.substring(77, 81).trim()
                                        + "_"
                                        + target
                                        + "_"
                                        + line.substring(107, 111).trim()
                                        + "_" + transName2
                                        .trim());

                        Log.i("SW2019",
                                line.substring(0, 5).trim()
                                        + line.substring(38, 47).trim().split("-")[0]
                                        + String.valueOf(logInt)
                                        + line.substring(81, 85).trim()
                                        + "_"
                                        + line.substring(77, 81).trim()
                                        + "_"
                                        + target
                                        +
                                        "_"
                                        + line.substring(107, 111).trim()
                                        + "_" + transName2
                                        .trim());

                    }

                }

            }

        }

        try {
            if (reader != null) reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Dropping the references lets the list's buffers be collected before the schedule is
        // fetched again.
        reader = null;
        inputStream = null;

        System.gc();

        // The schedule is fetched a second time for parsing, starting at eibi. eibi now holds
        // either the key that answered or the fallback key chosen on the not-found page.
        if (!csvFromMirror) {
            try {
                ScheduleSource source = openSchedule(buildScheduleCandidates(eibi));
                if (source != null) {
                    inputStream = source.stream;
                    eibi = source.key;
                    if (eibi != null && eibi.length() > 0) {
                        thisYearString = String.valueOf(Character.toLowerCase(eibi.charAt(0)));
                    }
                }
            } catch (IOException e) {
                Log.e("SW7", "Unable to download schedule from eibispace", e);
            }
        }

        // If the schedule host fails this time, or the first copy came from the mirror, the mirror
        // supplies the CSV.
        if (inputStream == null) {
            try {
                urlString = "https://mirror.example/eibilatest.csv";
                downloadURL = new URL(urlString);
                connection =
                        (HttpURLConnection) downloadURL.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                inputStream = connection.getInputStream();
            } catch (IOException e) {
                Log.e("SW7", "Unable to download schedule from mirror", e);
            }
        }

        // If both fail, the refresh ends here and the schedule tables are left as they were.
        if (inputStream == null) {
            myDatabase.close();
            throw new IOException("Unable to download schedule CSV");
        }

        try {
            reader = new BufferedReader(new InputStreamReader(
                    inputStream, "ISO-8859-1"), 8192);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Set dates and times

        Date date = new Date();
        // Each row's expiry day, taken at 23:59:59, is compared with this moment.
        Timestamp datetime = new Timestamp(date.getTime());

        // Write to CSV Reader

        String[] items;

        CsvReader csvReader = null;

        dbProgress = 0;

        ArrayList stationInfoRows = new ArrayList();

        String[] comps;

        x = 0;

        try {
            csvReader = new CsvReader(
                    reader);

            // An empty stream returns null at x 0, which only advances x; the next null then ends
            // the loop.
            while (true) {

                items = csvReader.readRow();

                if (items == null) {

                    // The header row is skipped; the end of data closes the reader
                    if (x != 0) {
                        csvReader.close();
                        break;
                    }

                } else if (x != 0) {

                    Double progress = 0.0;
                    try {
                        // Progress for this phase runs from 0 to 20, taken from the first field
                        // read as a number: "15000" gives 10, and "7,5" reads as 7.5. Unreadable
                        // values count as 0, and only increases are reported.
                        progress = (Double.valueOf(items[0].replace(",", ".")) / 30000.0) * 20.0;
                    } catch (Exception ex) {

                    }

                    if (progress.intValue() > dbProgress) {
                        progressReporter.reportProgress(progress.intValue());
                        dbProgress = progress.intValue();
                    }

                    // Move row to variable

                    comps = items;

                    // A row is kept unless its date in comps[10] has passed or its first time part
                    // is shorter than four characters.
                    Boolean add = true;



                    // comps[10] is reduced to its digits (day then month) and given a year. A "b"
                    // season runs from the autumn of its key's year into the next spring, so months
                    // 06 and later get the key's year and earlier months the year after. For
                    // example, under "b24" "31.10." gives "31102024" and "15.01." gives "15012025".
                    if (comps[10] != null) {

                        // Check if date has expired

                        String year = "";

                        if (comps[10].length() > 3) {

                            String dateDigits = comps[10];

                            dateDigits = dateDigits.replaceAll("[^\\d]", "");

                            if (!thisYearString.equals("a")) {

                                int seasonYear = thisYear / 100 * 100 + Integer.valueOf(eibi.substring(1));

                                if (Integer.valueOf(dateDigits.substring(2, 4)) >= 6) {

                                    year = dateDigits + String.valueOf(seasonYear);

                                } else {

                                    year = dateDigits + String.valueOf(seasonYear + 1);

                                }

                            } else {

                                year = dateDigits + String.valueOf(thisYear);

                            }



                            // Only an eight-digit ddMMyyyy result with a month below 13 and a day
                            // below 32 is checked. The row is dropped when 23:59:59 of that day is
                            // already past.
                            if (year.length() == 8
                                    && Integer.valueOf(year.substring(2, 4)) < 13
                                    && Integer.valueOf(year.substring(0, 2)) < 32
                                    && Timestamp.valueOf(year.substring(4, 8) + "-" + year.substring(2, 4) + "-"
                                        + year.substring(0, 2) + " 23:59:59.000").before(datetime)) {

                                add = false;

                            }

                            // A date containing "[" keeps the row even when the date has passed.
                            if (comps[10].contains("[")) add = true;

                        }

                    }

                    // The part of comps[1] before "-" needs at least four characters: "0000-2400"
                    // passes and "" does not.
                    if (comps[1].split("-")[0].length() < 4) {

                        add = false;

                    }

                    if (add) {

                        // Layout of the kept row: 0 and 1 are the parts of comps[1] around "-", 2
                        // is comps[3], 3 is comps[4] without apostrophes, 4 is comps[6] and 5 is
                        // comps[0]. After these come 6, a name built from comps[7]; 7, comps[5];
                        // and 8, the language id.
                        String[] bandComps = {comps[1].split("-")[0],
                                comps[1].split("-")[1], comps[3],
                                comps[4].replace("'", ""), comps[6],
                                comps[0]

                        };

                        ArrayList<String> bc = new ArrayList<>(Arrays.asList(bandComps));


                        // Add name of transmitter/target combo

                        if (comps[7].replace("/", "").trim().length() < 1) {

                            // If nothing in last column, use first target option

                            bc.add(comps[3].replace("/", ""));

                        } else {

                            // comps[7] without "/" is used alone when it has an upper-case letter
                            // and is not exactly "L"; otherwise it is joined to comps[3]. With
                            // comps[3] "ABC", "Xyz" stays "Xyz", while "L" and "xyz" give "ABC-L"
                            // and "ABC-xyz".
                            if (!comps[7].replace("/", "").trim()
                                    .toLowerCase()
                                    .equals(comps[7].replace("/", "").trim())) {

                                if (!comps[7].replace("/", "").equals("L")) {

                                    bc.add(comps[7].replace("/", "")
                                            .trim());

                                } else {

                                    bc.add(comps[3]
                                            + "-"
                                            + comps[7].replace("/", "")
                                            .trim());

                                }

                            } else {

                                bc.add(comps[3]
                                        + "-"
                                        + comps[7].replace("/", "")
                                        .trim());

                            }

                        }

                        bc.add(comps[5]);

                        String languageId = null;

                        // languageId is set only when more than one language row matches, and then
                        // the last row wins. With zero or one match, null is stored.
                        Cursor c = myDatabase.rawQuery(
                                "SELECT id FROM languages WHERE language = ?",
                                new String[]{comps[5]});
                        int matchCount = c.getCount();
                        if (matchCount > 1) {
                            while (c.moveToNext()) {
                                languageId = c.getString(0);
                            }
                        }
                        c.close();

                        bc.add(languageId);

                        stationInfoRows.add(bc);

                    }

                }

                x++;

            }

        } catch (IOException e) {
            // A read that breaks off leaves only part of the rows, so the refresh fails instead.
            myDatabase.close();
            throw e;
        }

        // The first phase ends at 20 percent, whatever value was last reported.
        dbProgress = 20;

        ArrayList dataRows = new ArrayList(x * 2);
        ArrayList stationRows = new ArrayList();
        ArrayList transmitterRows = new ArrayList();

        // The second pass matches each kept row to a station and a time slot, deduplicated in
        // memory, and turns it into one frequencyschedule row.
        for (x = 0; x < stationInfoRows.size(); x++) {

            ArrayList al = (ArrayList) stationInfoRows.get(x);

            // The local names follow the positions of the row built above: freqString is element
            // 3, target element 0, language element 1, timeStart element 4, timeEnd element 7 and
            // transmitter element 5.
            String freqString = al.get(3).toString();
            String country = al.get(2).toString();
            String target = al.get(0).toString();
            String language = al.get(1).toString();
            String timeStart = al.get(4).toString();
            String timeEnd = al.get(7).toString();
            String transmitter = al.get(5).toString();

            // A new station takes this row's index as its id, so station ids are unique but need
            // not be consecutive.
            String transmitterInt = String.valueOf(x);

            String transmitterCode = al.get(6).toString();

            Double progress = 0.0;
            try {
                // Progress here runs from 20 to 90, taken from transmitter: "15000" gives 55.
                progress = ((Double.valueOf(transmitter.replace(",", ".")) / 30000.0) * 70.0)
                        + 20.0;
            } catch (Exception ex) {

            }
            if (progress.intValue() > dbProgress) {
                progressReporter.reportProgress(progress.intValue());
                dbProgress = progress.intValue();
            }

            Boolean match = false;

            //Add new to transmitters table

            for (int i = 0; i < stationRows.size(); i++) {

                // Stations are deduplicated by freqString alone with a linear search, and a repeat
                // reuses the id stored for that name.
                ArrayList history = (ArrayList) stationRows.get(i);

                if (freqString
                        .compareTo(String.valueOf(history.get(1))) == 0) {

                    // Station already present, reuse its id

                    match = true;

                    transmitterInt = String.valueOf(history.get(0));

                    break;

                } else {

                    match = false;

                }

            }

            if (!match) {

                String stationCountry = country;

                // The station's country is the country of the last transmitters row whose code
                // equals element 2, or element 2 itself when no row matches.
                Cursor c = myDatabase.rawQuery(
                        "SELECT country FROM transmitters WHERE code = ?",
                        new String[]{country});
                int matchCount = c.getCount();
                if (matchCount > 0) {
                    while (c.moveToNext()) {
                        stationCountry = c.getString(0);
                    }
                }
                c.close();

                ArrayList dataPackage = new ArrayList();
                dataPackage.add(transmitterInt);
                dataPackage.add(freqString);
                dataPackage.add(stationCountry);
                stationRows.add(dataPackage);

            }

            match = false;
            int entryNum = 0;

            for (int i = 0; i < transmitterRows.size(); i++) {

                // Check row
                ArrayList history = (ArrayList) transmitterRows.get(i);

                // A time slot counts as a repeat only when the station id, target, language,
                // timeStart and timeEnd all match. A repeat reuses its id, and a new slot takes
                // rowCount.
                if (transmitterInt.compareTo(String.valueOf(history
                        .get(1))) == 0
                        && target.compareTo(String.valueOf(history.get(2))) == 0
                        && language.compareTo(String
                        .valueOf(history.get(3))) == 0
                        && timeStart.compareTo(String.valueOf(history
                        .get(4))) == 0
                        && timeEnd.compareTo(String.valueOf(history.get(5))) == 0) {

                    // See if line present

                    match = true;

                    entryNum = Integer.valueOf(String.valueOf(history.get(0)));

                    break;

                } else {

                    match = false;

                }

            }

            if (!match) {

                ArrayList transPack = new ArrayList();
                transPack.add(String.valueOf(rowCount));
                transPack.add(transmitterInt);
                transPack.add(target);
                transPack.add(language);
                transPack.add(timeStart);
                transPack.add(timeEnd);

                entryNum = rowCount;

                rowCount++;

                transmitterRows.add(transPack);

            }

            // Looks up the trimmed element 6 as a transmitter code. country2 takes the id column
            // of the last match, and pref1 and pref2 the first two characters and the first
            // character of its transmitter column. With no match, country2 stays null and both
            // prefixes stay empty.
            Cursor cursor = myDatabase
                    .rawQuery(
                            "SELECT id,transmitter FROM transmitters WHERE code = ?",
                            new String[]{transmitterCode.trim()});
            int dbCount = cursor.getCount();
            String pref2 = "";

            String country2 = null;
            String pref1 = "";
            if (dbCount > 0) {
                while (cursor.moveToNext()) {

                    country2 = cursor.getString(0);
                    if (cursor.getString(1).length() > 0) {

                        pref1 = cursor.getString(1).substring(0, 2);
                        pref2 = cursor.getString(1).substring(0, 1);

                    }

                }
            }
            cursor.close();

            // This replacement happens after the station row is stored, so only the list
            // comparison and the favourite key see the new text.
            if (freqString.trim().toUpperCase().contains("RADIO EXTERIOR ESP")) {

                freqString = "R.EXTERIOR DE ESPANA";

            }

            String transOptions = "";
            int i = 0;

            String compString = "";
            String comp3 = "";

            // Walks the list entries keyed by transmitter, target and counter 0, 1, ... until one
            // is missing. Each entry that passes any test overwrites the two fields, so the last
            // passing entry wins, not the one with the strongest test.
            while (logMap.get(transmitter.trim() + target
                    + String.valueOf(i)) != null) {

                transOptions = logMap.get(transmitter.trim() + target
                        + String.valueOf(i));

                Log.i("SW3", freqString.trim().toUpperCase() + transmitter.trim() + target );

                Log.i("SW4", "log" + transmitter.trim() + " " + target );

                if (transOptions != null & transOptions != "") {

                    Log.i("SW3", "NEW" + transOptions );

                    // After splitting, 4 is the name, 2 the target code and 3 columns 107 to 111
                    // of the list line, while 0 and 1 are the fields copied out. The tests run in
                    // order: name plus pref2 against the code's first character, then pref1 plus
                    // element 2, then name, then the name with "RADIO " shortened to "R.", then
                    // pref1 alone.
                    String compTransName = transOptions.split("_")[4];
                    String compCountry = transOptions.split("_")[2];
                    String compLang = transOptions.split("_")[3];

                    // Perform string compare

                    if (freqString.trim().toUpperCase()
                            .equals(compTransName)
                            && pref2.equals(compCountry.substring(0, 1))) {

                        // Great match

                        compString = transOptions.split("_")[0];
                        comp3 = transOptions.split("_")[1];

                    } else if (pref1.equals(compCountry.substring(0, 2)) && country.equals(compLang)) {

                        // Country match

                        compString = transOptions.split("_")[0];
                        // This test needs pref1 to equal the code's first two characters and
                        // element 2 to equal the fourth field.
                        comp3 = transOptions.split("_")[1];

                    } else if (freqString.trim().toUpperCase()
                            .equals(
                                    compTransName)) {

                        // Name match

                        compString = transOptions.split("_")[0];
                        comp3 = transOptions.split("_")[1];

                    } else if (freqString.trim().toUpperCase().replace("RADIO ", "R.")
                            .equals(
                                    compTransName)) {

                        // Abbreviated name match

                        compString = transOptions.split("_")[0];
                        comp3 = transOptions.split("_")[1];

                    } else if (pref1.equals(compCountry.substring(0, 2))) {

                        // The last fallback: only pref1 has to equal the first two characters of
                        // the target code.
                        compString = transOptions.split("_")[0];
                        comp3 = transOptions.split("_")[1];

                    }

                }

                i++;

            }

            ArrayList dataPackage = new ArrayList();
            dataPackage.add(transmitter);
            dataPackage.add(String.valueOf(entryNum));
            dataPackage.add(country2);
            dataPackage.add(compString);
            dataPackage.add(comp3);

            // The favourite key joins freqString, timeEnd, target and transmitter, lower-cases the
            // result and keeps only letters, digits and dots. "Radio X" + "eng" + "0100" + "7300"
            // gives "radioxeng01007300".
            if (favSet
                    .contains((freqString + timeEnd + target + transmitter)
                            .toLowerCase().replaceAll("[^A-Za-z0-9.]", ""))) {

                dataPackage.add("true");

            } else {

                dataPackage.add("false");

            }

            // Each dataRows entry holds transmitter, slot id, country2, the two copied fields and
            // the fav flag, in the order the frequencyschedule insert binds them.
            dataRows.add(dataPackage);

        }

        myDatabase.execSQL("DELETE FROM frequencyschedule;");
        myDatabase.execSQL("DELETE FROM schedule;");
        myDatabase.execSQL("DELETE FROM stations;");
        // sdr is emptied here too and is refilled only if the receiver list downloads below.
        myDatabase.execSQL("DELETE FROM sdr");

        myDatabase.close();

        // The bulk inserts use a new connection in three separate transactions, so a failure in a
        // later transaction leaves the earlier tables already committed.
        db = context.openOrCreateDatabase("shortwave",
                MODE_PRIVATE, null);

        db.beginTransaction();

        try {
            stmt = db
                    .compileStatement("INSERT INTO stations (id, name, country) "
                            + " VALUES (?,?,?)");

            for (x = 0; x < stationRows.size(); x++) {

                ArrayList al = (ArrayList) stationRows.get(x);
                // Station ids are row indexes kept as strings and parsed back to long here.
                stmt.bindLong(1, Long.valueOf(String.valueOf(al.get(0))));
                stmt.bindString(2, String.valueOf(al.get(1)));
                stmt.bindString(3, String.valueOf(al.get(2)));
                stmt.executeInsert();

            }
            stmt.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.beginTransaction();
        try {
            stmt = db
                    .compileStatement("INSERT INTO schedule (id, timestart, timeend, station, target, language) "
                            + " VALUES (?,?,?,?,?,?);");

            for (x = 0; x < transmitterRows.size(); x++) {

                ArrayList packageInt = (ArrayList) transmitterRows.get(x);
                // Binding is by position in the slot list: timestart gets element 2, timeend
                // element 3, station element 1, target element 4 and language element 5.
                stmt.bindLong(1, Long.valueOf(String.valueOf(packageInt.get(0))));
                stmt.bindString(2, String.valueOf(packageInt.get(2)));
                stmt.bindString(3, String.valueOf(packageInt.get(3)));
                stmt.bindString(4, String.valueOf(packageInt.get(1)));
                stmt.bindString(5, String.valueOf(packageInt.get(4)));
                stmt.bindString(6, String.valueOf(packageInt.get(5)));
                stmt.executeInsert();

            }
            stmt.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.beginTransaction();
        try {
            stmt = db
                    .compileStatement("INSERT INTO frequencyschedule (frequency, schedule, transmitter, azi, power,fav) "
                            + " VALUES (?,?,?,?,?,?)");

            // String.valueOf turns a null entry, such as a missing country2, into the text "null"
            // when it is bound.
            for (x = 0; x < dataRows.size(); x++) {

                ArrayList packageInt = (ArrayList) dataRows.get(x);
                stmt.bindString(1, String.valueOf(packageInt.get(0)));
                stmt.bindString(2, String.valueOf(packageInt.get(1)));
                stmt.bindString(3, String.valueOf(packageInt.get(2)));
                stmt.bindString(4, String.valueOf(packageInt.get(3)));
                stmt.bindString(5, String.valueOf(packageInt.get(4)));
                stmt.bindString(6, String.valueOf(packageInt.get(5)));
                stmt.executeInsert();

            }
            stmt.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        inputStream = null;

        // Open CSV - SDR

        urlString = "https://receivers.example/";
        // A failed download leaves inputStream null. The read below then fails inside its try,
        // result becomes "", and no receivers are stored.
        try {
            downloadURL = new URL(urlString);
            connection = (HttpURLConnection) downloadURL
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            Log.i("SW10", "HERE2");
            e.printStackTrace();
        }

        String result = null;

        try {
            BufferedReader reader2 = new BufferedReader(
                    new InputStreamReader(inputStream, "iso-8859-1"), 8);

            StringBuilder sb = new StringBuilder();
            String line2 = null;
            while ((line2 = reader2.readLine()) != null) {
                sb.append((line2 + "\n"));
            }

            inputStream.close();
            result = sb.toString();

        } catch (Exception e) {
            Log.e("Log_tag", "Error Converting result" + e.toString());
            result = "";
        }

        // Parsed feeds are saved through SdrFeedManager and inserted into sdr in one transaction.
        // Null feeds are skipped, and a null location is stored as "".
        if (inputStream != null && !result.equals("")) {
            List<SdrFeed> feeds = SdrFeedManager.parseCsvFeeds(result);
            if (feeds != null && !feeds.isEmpty()) {
                SdrFeedManager.saveFeeds(context, feeds);
                dbProgress = 90;
                int size = feeds.size();
                stmt = null;
                db.beginTransaction();
                try {
                    stmt = db.compileStatement("INSERT INTO sdr (kiwiid, name, loc, url) "
                            + " VALUES (?,?,?,?)");
                    for (int index = 0; index < size; index++) {
                        SdrFeed feed = feeds.get(index);
                        if (feed == null) {
                            continue;
                        }
                        stmt.clearBindings();
                        stmt.bindString(1, feed.id());
                        stmt.bindString(2, feed.name());
                        stmt.bindString(3, feed.location() != null ? feed.location() : "");
                        stmt.bindString(4, feed.url());
                        stmt.executeInsert();

                        Double progress = 0.0;
                        try {
                            // The last phase runs from 90 to 100 by position: with 10 feeds, the
                            // last index gives 99.
                            progress = ((((double) index) / Double.valueOf(size)) * 10.0)
                                    + 90.0;
                        } catch (Exception ex) {
                        }
                        if (progress.intValue() > dbProgress) {
                            progressReporter.reportProgress(progress.intValue());
                            dbProgress = progress.intValue();
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();

                    if (stmt != null) {
                        stmt.close();
                    }
                }
            }
        }

        db.close();

        System.gc();

        // The key that answered, or the fallback key, is stored upper-cased as the schedule
        // version, for example "B24".
        SharedPreferences.Editor versionEditor = prefs.edit();
        if (eibi != null && eibi.length() > 0) {
            versionEditor.putString("schedule_version", eibi.toUpperCase(Locale.US));
        } else {
            versionEditor.remove("schedule_version");
        }
        versionEditor.apply();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The eight fragment items map to showFragment indexes 0 to 7, and the ninth opens the
        // premium dashboard activity. The drawer closes after any item when there is one, and
        // returning true marks the item as selected.
        int id = item.getItemId();
        if (id == ViewIds.navItem0Id) {
            showFragment(0);
        } else if (id == ViewIds.navItem1Id) {
            showFragment(1);
        } else if (id == ViewIds.navItem2Id) {
            showFragment(2);
        } else if (id == ViewIds.navItem3Id) {
            showFragment(3);
        } else if (id == ViewIds.navItem4Id) {
            showFragment(4);
        } else if (id == ViewIds.navItem5Id) {
            showFragment(5);
        } else if (id == ViewIds.navItem6Id) {
            showFragment(6);
        } else if (id == ViewIds.navItem7Id) {
            showFragment(7);
        } else if (id == ViewIds.navItem8Id) {
            // Open premium dashboard
            startActivity(new Intent(this, PremiumDashboardActivity.class));
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        return true;
    }

    public void startPurchase() {
        // Needs product details from a completed query. Before that, or when "nowupgrade" was not
        // returned, it only shows a toast. The purchase result arrives at purchasesListener.
        ProductDetails productDetails = (ProductDetails) this.productDetails.get("nowupgrade");
        if (productDetails == null) {
            Toast.makeText(this, "Product not found, please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }
        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(ImmutableList.of(productParams))
                .build();
        billingClient.launchBillingFlow(this, flowParams);
    }

    public void playStation(String url) {
        // Plays a receiver by URL: the spinner moves to it when the URL is in the list, the player
        // panel is shown and the page is loaded. An empty URL does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        currentUrl = url;
        updatePageType(url);
        if (bandSpinner != null) {
            // A URL that is not in the list still plays, and the spinner keeps its current
            // position.
            int index = frequencies.indexOf(url);
            if (index >= 0 && bandSpinner.getSelectedItemPosition() != index) {
                bandSpinner.setSelection(index);
            }
            if (stationAdapter != null) {
                stationAdapter.notifyDataSetChanged();
            }
        }
        WebView webView = findViewById(ViewIds.webViewId);
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        View playerPanel = findViewById(ViewIds.playerPanelId);
        if (playerPanel != null) {
            playerPanel.setVisibility(View.VISIBLE);
        }
        MaterialButton playPauseButton = findViewById(ViewIds.playPauseButtonId);
        if (playPauseButton != null) {
            playPauseButton.setIconResource(android.R.drawable.ic_media_pause);
        }
        TextView nowPlayingText = findViewById(ViewIds.nowPlayingTextId);
        if (nowPlayingText != null) {
            if (!TextUtils.isEmpty(currentFrequency)) {
                nowPlayingText.setText("Now: " + currentFrequency + "khz");
            } else {
                nowPlayingText.setText(url);
            }
        }
        // pageType 0 pages are loaded as they are, with no scripts injected. pageType 1 pages get
        // the built URL and the auto-play script.
        if (pageType == 0) {
            webView.loadUrl(url);
        } else {
            String mode = getModeName(selectedMode);
            loadAndAutoPlay(webView, buildUrl(url, currentFrequency, mode));
        }
        pageLoaded = true;
    }

    public void refreshStations() {
        // Rebuilds the spinner from the enabled receiver feeds, or from the built-in label and URL
        // arrays when there are no feeds. Labels and frequencies are kept aligned by index.
        if (bandSpinner == null) return;
        if (preferences == null) {
            preferences = getApplicationContext().getSharedPreferences("swprefs", MODE_PRIVATE);
        }

        List<String> labels = new ArrayList<>();
        List<String> values = new ArrayList<>();

        List<SdrFeed> feeds = SdrFeedManager.allFeeds(this, preferences);
        if (feeds != null && !feeds.isEmpty()) {
            SharedPreferences.Editor editor = null;
            for (SdrFeed feed : feeds) {
                if (feed == null) continue;
                String url = feed.getUrl();
                if (TextUtils.isEmpty(url)) continue;
                String key = SdrFeedManager.sdrEnabledPrefKey(url);
                // A feed with no stored setting is enabled by default when SdrFeedManager reports
                // a built-in id or URL, or when its id equals one fixed value. That default is
                // written once, so later runs read the stored choice.
                boolean defaultValue = SdrFeedManager.isBuiltinId(feed.getId())
                        || SdrFeedManager.isBuiltinUrl(this, url)
                        || "f82e0c01a790".equalsIgnoreCase(feed.getId());
                if (!preferences.contains(key)) {
                    if (editor == null) editor = preferences.edit();
                    editor.putBoolean(key, defaultValue);
                }
                if (preferences.getBoolean(key, defaultValue)) {
                    labels.add(formatSource(feed));
                    values.add(url);
                }
            }
            if (editor != null) {
                editor.apply();
            }
        } else {
            // Fall back to the built-in arrays when no feeds are available
            String[] defaultLabels = getResources().getStringArray(LayoutIds.layoutFirst);
            String[] defaultValues = getResources().getStringArray(LayoutIds.layoutSecond);
            // Only pairs present in both arrays are used: 5 labels and 4 URLs give 4 entries. Each
            // entry is enabled unless its setting has been switched off.
            int count = Math.min(defaultLabels.length, defaultValues.length);
            SharedPreferences.Editor editor = null;
            for (int i = 0; i < count; i++) {
                String url = defaultValues[i];
                String key = SdrFeedManager.sdrEnabledPrefKey(url);
                if (!preferences.contains(key)) {
                    if (editor == null) editor = preferences.edit();
                    editor.putBoolean(key, true);
                }
                if (preferences.getBoolean(key, true)) {
                    labels.add(defaultLabels[i]);
                    values.add(url);
                }
            }
            if (editor != null) {
                editor.apply();
            }
        }

        frequencies.clear();
        frequencies.addAll(values);

        if (stationAdapter == null) {
            stationAdapter = new FrequencyAdapter(this);
            bandSpinner.setAdapter(stationAdapter);
        }
        stationAdapter.updateItems(labels);

        // An empty list disables the spinner and resets pageType to 0.
        if (values.isEmpty()) {
            bandSpinner.setEnabled(false);
            pageType = 0;
        } else {
            bandSpinner.setEnabled(true);
            // The current URL keeps its position. When it is no longer listed, the first entry
            // becomes current and its page type is recomputed.
            int index = values.indexOf(currentUrl);
            if (index < 0) {
                index = 0;
                currentUrl = values.get(0);
                updatePageType(currentUrl);
            }
            bandSpinner.setSelection(index);
            if (stationAdapter != null) {
                stationAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before applyWindowInsets looks views up, and the toolbar becomes the
        // support action bar before updateTitle reads it.
        ActivityStartup.install(this);
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        setContentView(LayoutIds2.mainLayoutId);
        applyWindowInsets();

        // Set up the toolbar
        MaterialToolbar toolbar = findViewById(ViewIds.toolbarId);
        setSupportActionBar(toolbar);

        // A layout with a navigation rail uses the rail and never creates the drawer toggle.
        // Otherwise the drawer and navigation view are wired up and the first screen is shown
        // explicitly.
        navigationRail = findViewById(ViewIds.navigationRailId);
        if (navigationRail != null) {
            // Primary navigation attached to the rail
            navigationRail.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    return main.this.onNavigationItemSelected(item);
                }
            });
            navigationRail.setSelectedItemId(ViewIds.navItem0Id);
        } else {
            // Fall back to DrawerLayout + NavigationView
            drawerLayout = findViewById(ViewIds.drawerLayoutId);
            navigationView = findViewById(ViewIds.navigationViewId);
            if (drawerLayout != null && navigationView != null) {
                drawerToggle = new ActionBarDrawerToggle(
                        this, drawerLayout, toolbar,
                        StringIds.drawerOpenStringId, StringIds.drawerCloseStringId);
                drawerLayout.addDrawerListener(drawerToggle);
                drawerToggle.syncState();
                navigationView.setNavigationItemSelectedListener(this);
                navigationView.setCheckedItem(ViewIds.navItem0Id);
                showFragment(0);
            }
        }

        // Initialize Billing client with listener
        billingClient = BillingClient
                .newBuilder(this)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
        // Product details and owned purchases are queried only after the connection succeeds. A
        // disconnect is not retried.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Disconnected
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                    queryPurchases();
                }
            }
        });
        // Initialize SharedPreferences
        preferences = getApplicationContext().getSharedPreferences("swprefs", MODE_PRIVATE);
        // The stored flag grants premium as soon as the app starts, before the billing queries
        // answer.
        acknowledged = preferences.getBoolean("paid", false);

        updateTitle();

        // Refresh scheduled alerts
        PremiumAlertScheduler.getInstance(this).refreshAlerts();

        Spinner modeSpinner = findViewById(ViewIds.modeSpinnerId);
        bandSpinner = findViewById(ViewIds.bandSpinnerId);
        // refreshStations needs bandSpinner, so it runs after the lookup.
        refreshStations();

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = findViewById(ViewIds.modeSpinnerId);
                int index = spinner.getSelectedItemPosition();
                String[] modes = getResources().getStringArray(LayoutIds.layoutThird);
                // The mode value comes from the string array at the spinner position and becomes
                // the shared selectedMode.
                selectedMode = modes[index];
                WebView webView = findViewById(ViewIds.webViewId);
                webView.getSettings().setJavaScriptEnabled(true);
                if (pageType == 0) {
                    // pageType 0 pages get the value as the modesel index, and then their onchange
                    // handler runs.
                    webView.evaluateJavascript("document.getElementById('modesel').selectedIndex=" + sanitizeFrequency(selectedMode) + ";document.getElementById('modesel').onchange();", null);
                } else {
                    String js="";
                    // pageType 1 pages get a click on a mode column: 3 goes to column 0, 4 to 1, 1
                    // to 3, 0 to 4, 2 to 5 and 5 to 6. Any other value runs an empty script.
                    if (selectedMode.equals("3")) {
                        js="document.getElementById('0-id-mode-col').onclick();";
                    }
                    if (selectedMode.equals("4")) {
                        js="document.getElementById('1-id-mode-col').onclick();";
                    }
                    if (selectedMode.equals("1")) {
                        js="document.getElementById('3-id-mode-col').onclick();";
                    }
                    if (selectedMode.equals("0")) {
                        js="document.getElementById('4-id-mode-col').onclick();";
                    }
                    if (selectedMode.equals("2")) {
                        js="document.getElementById('5-id-mode-col').onclick();";
                    }
                    if (selectedMode.equals("5")) {
                        js="document.getElementById('6-id-mode-col').onclick();";
                    }
                    webView.evaluateJavascript(js, null);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No action needed on deselect
            }
        });
        bandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a receiver makes it current, recomputes pageType and reloads the web
                // view with the shared mode and frequency. A position with no URL is ignored.
                int index = parent.getSelectedItemPosition();
                String selectedValue = getFrequency(index);
                if (selectedValue == null) {
                    return;
                }
                currentUrl = selectedValue;
                updatePageType(selectedValue);
                WebView webView = findViewById(ViewIds.webViewId);
                webView.getSettings().setJavaScriptEnabled(true);
                if (pageType == 0) {
                    webView.loadUrl(currentUrl);
                    String js = "document.getElementById('modesel').selectedIndex=" + sanitizeFrequency(selectedMode) + ";document.getElementById('modesel').onchange();";
                    String jsFreq = "setfreq(" + sanitizeFrequency(currentFrequency) + ")";
                    // Mode and frequency are set on the new page once it has loaded.
                    webView.setWebViewClient(new ScriptInjectingClient(main.this, js, jsFreq));
                } else {
                    // Other pages load through buildUrl with the shared frequency and the mode
                    // name, followed by the auto-play script.
                    String mode = getModeName(selectedMode);
                    String targetUrl = buildUrl(selectedValue, currentFrequency, mode);
                    loadAndAutoPlay(webView, targetUrl);
                    Log.i("SW10", targetUrl);
                }
                if (stationAdapter != null) {
                    stationAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No action needed on deselect
            }
        });

        // Wire up player controls
        MaterialButton playPauseButton = findViewById(ViewIds.playPauseButtonId);
        main activity = this;
        // Both buttons act on the play/pause button: stop resets its icon to play.
        playPauseButton.setOnClickListener(v -> activity.togglePlayback(playPauseButton, v));
        MaterialButton stopButton = findViewById(ViewIds.stopPlaybackButtonId);
        stopButton.setOnClickListener(v -> activity.stopPlayback(playPauseButton, v));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When a drawer exists, its toggle handles the home button first.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // syncState after restore keeps the toggle icon in line with the drawer's open state.
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list on every resume, so feed settings changed on other screens appear.
        refreshStations();
    }

    /**
     * Holds only the labels; the URLs live in frequencies at the same positions.
     */
    private final class FrequencyAdapter extends ArrayAdapter<String> {
        FrequencyAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item, new ArrayList<>());
            setDropDownViewResource(LayoutIds2.dropdownItemLayoutId);
        }

        /**
         * Replaces all labels, and null or empty input leaves the adapter empty.
         */
        void updateItems(List<String> labels) {
            clear();
            if (labels != null && !labels.isEmpty()) {
                addAll(labels);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown row matching the spinner's selection is shown checked, whether the row
            // itself is the CheckedTextView or holds one as text1.
            View view = super.getDropDownView(position, convertView, parent);
            CheckedTextView textView = null;
            if (view instanceof CheckedTextView) {
                textView = (CheckedTextView) view;
            } else {
                View inner = view.findViewById(android.R.id.text1);
                if (inner instanceof CheckedTextView) {
                    textView = (CheckedTextView) inner;
                }
            }
            if (textView != null) {
                textView.setChecked(bandSpinner != null && position == bandSpinner.getSelectedItemPosition());
            }
            return view;
        }
    }

    /**
     * The padding a view had when the snapshot was made, used as the base that insets are added
     * to.
     */
    static class PaddingSnapshot {
        final int left;
        final int paddingTop;
        final int paddingRight;
        final int bottom;

        PaddingSnapshot(View view) {
            this.left = view.getPaddingLeft();
            this.paddingTop = view.getPaddingTop();
            this.paddingRight = view.getPaddingRight();
            this.bottom = view.getPaddingBottom();
        }
    }


    /**
     * Public entry point with the same parameters, forwarding everything to applyInsetPadding.
     */
    public static WindowInsetsCompat applyInsetsToViews(View root, PaddingSnapshot rootSnapshot,
                                   View content, PaddingSnapshot contentSnapshot,
                                   View bottomNav, PaddingSnapshot bottomSnapshot,
                                   View fallback, PaddingSnapshot fallbackSnapshot,
                                   View container, PaddingSnapshot containerSnapshot,
                                   View webView, PaddingSnapshot webViewSnapshot,
                                   View stopContainer, PaddingSnapshot stopSnapshot,
                                   View appliedView,
                                   WindowInsetsCompat insets) {
        return applyInsetPadding(root, rootSnapshot,
                content, contentSnapshot,
                bottomNav, bottomSnapshot,
                fallback, fallbackSnapshot,
                container, containerSnapshot,
                webView, webViewSnapshot,
                stopContainer, stopSnapshot,
                appliedView,
                insets);
    }
}
