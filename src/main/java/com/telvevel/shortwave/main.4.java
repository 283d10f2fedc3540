package com.telvevel.shortwave;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.map.LogFragment;
import app.map.ScheduleFragment;
import app.map.MenuFragmentA;
import app.map.StringIds;
import app.map.SdrFeed;
import app.map.TimePickerFragment;
import app.map.LogListFragment;
import app.map.ViewIds;
import app.map.LayoutIds2;
import app.map.LayoutIds;
import app.map.SdrFeedManager;
import app.map.PremiumAlertScheduler;
import collect.ImmutableLists;
import insets.WindowInsetsState;
import startup.ActivityStartup;

@SuppressLint("NewApi")
public class main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * These fields are static, so they are shared by every instance of the activity and outlive
     * its recreation within the same process.
     */
    static String currentFrequency = "";
    static Boolean pageLoaded = false;
    static int pageType = 0;
    /**
     * This holds the selected value from the mode array as a string. It is not a station: it picks
     * the mode name and the mode column in the page.
     */
    static String defaultStation = "3";
    static String currentUrl = "http://websdr.ewi.utwente.nl:8901/m.html";
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    // NavigationRailView primary navigation UI
    private NavigationRailView navigationRail;

    private Spinner bandSpinner;
    private FrequencyAdapter stationAdapter;

    private SharedPreferences preferences;
    private BillingClient billingClient;
    private final List frequencies = new ArrayList();
    /**
     * The map is keyed by product id. startPurchase reads "nowupgrade", and a missing entry shows
     * a toast instead of starting the flow.
     */
    private final Map productDetails = new HashMap();
    private boolean acknowledged = false;

    private Map scheduleCache = new HashMap<>();

    // fragments
    private Fragment timePickerFragment = new TimePickerFragment();
    private Fragment settingsFragment = new LogListFragment();
    private Fragment aboutFragment = new ScheduleFragment();
    private Fragment frequenciesFragment = new MenuFragmentA();
    private Fragment mapFragment = new LogFragment();

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Items 0 to 7 map to fragment indices of the same number, and item 8 opens an activity.
        // The drawer closes in every case, and true marks the item as selected.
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

    private final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // The purchase list can be null even when the result is OK, so both conditions are
            // checked before the loop.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    acknowledgePurchase(purchase);
                }
            } else {
                billingResult.getResponseCode();
            }
        }
    };

    public void startPurchase() {
        ProductDetails productDetails = (ProductDetails) this.productDetails.get("nowupgrade");
        if (productDetails == null) {
            Toast.makeText(this, "Product not found, please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }
        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(ImmutableLists.of(productParams))
                .build();
        billingClient.launchBillingFlow(this, flowParams);
    }

    public void playStation(String url) {
        // A null or empty URL changes nothing, not even currentUrl.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        currentUrl = url;
        // pageType must be updated before the branch below reads it.
        updatePageType(url);
        if (bandSpinner != null) {
            // Selecting a different position also fires the band listener, which loads the page.
            // An unchanged position is left alone.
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
            // The label shows the frequency as "Now: <freq>khz" and falls back to the raw URL when
            // no frequency is set.
            if (!TextUtils.isEmpty(currentFrequency)) {
                nowPlayingText.setText("Now: " + currentFrequency + "khz");
            } else {
                nowPlayingText.setText(url);
            }
        }
        // pageType 0 loads the URL unchanged. Any other type builds a URL from the frequency and
        // mode name and starts playback.
        if (pageType == 0) {
            webView.loadUrl(url);
        } else {
            String mode = getModeName(defaultStation);
            loadAndAutoPlay(webView, buildUrl(url, currentFrequency, mode));
        }
        pageLoaded = true;
    }

    public void refreshStations() {
        if (bandSpinner == null) return;
        // This opens the same "swprefs" file as onCreate, in case this method runs before that
        // assignment.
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
                // Built-in feeds, matched by id or by URL, and the feed with this one extra id
                // start enabled. Every other feed starts disabled until the user turns it on.
                boolean defaultValue = SdrFeedManager.isBuiltinId(feed.getId())
                        || SdrFeedManager.isBuiltinUrl(this, url)
                        || "f82e0c01a790".equalsIgnoreCase(feed.getId());
                // A key is written only when it is missing, so a choice the user already saved is
                // never overwritten. All the new defaults go into one editor that is applied once
                // after the loop.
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
            // Only index pairs present in both arrays are used. An extra label or value on either
            // side is ignored.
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

        // frequencies holds URLs in the same order as the labels given to the adapter. Spinner
        // positions, indexOf and getFrequency all depend on that pairing.
        frequencies.clear();
        frequencies.addAll(values);

        if (stationAdapter == null) {
            stationAdapter = new FrequencyAdapter(this);
            bandSpinner.setAdapter(stationAdapter);
        }
        stationAdapter.updateItems(labels);

        // With no enabled source the spinner is disabled and pageType goes back to 0, so a later
        // play loads the URL as-is.
        if (values.isEmpty()) {
            bandSpinner.setEnabled(false);
            pageType = 0;
        } else {
            bandSpinner.setEnabled(true);
            // The current URL is kept if it is still enabled. Otherwise the first entry takes
            // over, and its pageType is worked out before any load uses it.
            int index = values.indexOf(currentUrl);
            if (index < 0) {
                index = 0;
                currentUrl = values.get(0);
                updatePageType(currentUrl);
            }
            // A changed position fires the band listener, which loads the page.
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
        ActivityStartup.install(this);
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        setContentView(LayoutIds2.mainLayoutId);
        // This has to run after setContentView so the views it pads exist.
        applyWindowInsets();

        // Set up the toolbar
        MaterialToolbar toolbar = findViewById(ViewIds.toolbarId);
        setSupportActionBar(toolbar);

        navigationRail = findViewById(ViewIds.navigationRailId);
        // The layout decides the navigation. If the rail is present it is used; otherwise the
        // drawer is used.
        if (navigationRail != null) {
            // Primary navigation attached to the rail
            navigationRail.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    return main.this.onNavigationItemSelected(item);
                }
            });
            // Selecting the item goes through the listener above, which shows fragment 0. The
            // drawer path calls showFragment directly instead.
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
                // syncState runs here and again in onPostCreate, after the saved drawer state has
                // been restored.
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
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Disconnected
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products and purchases are queried only after setup succeeds.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                    queryPurchases();
                }
            }
        });
        // Initialize SharedPreferences
        preferences = getApplicationContext().getSharedPreferences("swprefs", MODE_PRIVATE);
        preferences.getBoolean("paid", false);
        acknowledged = true;

        updateTitle();

        // Refresh scheduled alerts
        PremiumAlertScheduler.getInstance(this).refreshAlerts();

        Spinner modeSpinner = findViewById(ViewIds.modeSpinnerId);
        bandSpinner = findViewById(ViewIds.bandSpinnerId);
        // bandSpinner has to be assigned first. Otherwise refreshStations returns without doing
        // anything.
        refreshStations();

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = findViewById(ViewIds.modeSpinnerId);
                int index = spinner.getSelectedItemPosition();
                String[] modes = getResources().getStringArray(LayoutIds.layoutThird);
                // The mode spinner's entries must be in the same order as this array and no more
                // numerous, because the position is used as an index into it.
                defaultStation = String.valueOf(modes[index]);
                WebView webView = findViewById(ViewIds.webViewId);
                webView.getSettings().setJavaScriptEnabled(true);
                if (pageType == 0) {
                    // The mode value is passed through sanitizeFrequency before it goes into the
                    // script. On these pages the mode is set through the 'modesel' select and its
                    // onchange handler.
                    webView.evaluateJavascript("document.getElementById('modesel').selectedIndex=" + sanitizeFrequency(defaultStation) + ";document.getElementById('modesel').onchange();", null);
                } else {
                    String js="";
                    // Each mode value clicks a fixed column, and the numbering is not the same on
                    // both sides: "3" clicks column 0 and "0" clicks column 4. Any other value
                    // leaves js empty, so nothing is clicked.
                    if (defaultStation.equals("3")) {
                        js="document.getElementById('0-id-mode-col').onclick();";
                    }
                    if (defaultStation.equals("4")) {
                        js="document.getElementById('1-id-mode-col').onclick();";
                    }
                    if (defaultStation.equals("1")) {
                        js="document.getElementById('3-id-mode-col').onclick();";
                    }
                    if (defaultStation.equals("0")) {
                        js="document.getElementById('4-id-mode-col').onclick();";
                    }
                    if (defaultStation.equals("2")) {
                        js="document.getElementById('5-id-mode-col').onclick();";
                    }
                    if (defaultStation.equals("5")) {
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
                int index = parent.getSelectedItemPosition();
                String selectedValue = getFrequency(index);
                // Positions with no matching URL are ignored.
                if (selectedValue == null) {
                    return;
                }
                currentUrl = selectedValue;
                updatePageType(selectedValue);
                WebView webView = findViewById(ViewIds.webViewId);
                webView.getSettings().setJavaScriptEnabled(true);
                if (pageType == 0) {
                    webView.loadUrl(currentUrl);
                    String js = "document.getElementById('modesel').selectedIndex=" + sanitizeFrequency(defaultStation) + ";document.getElementById('modesel').onchange();";
                    String jsFreq = "setfreq(" + sanitizeFrequency(currentFrequency) + ")";
                    webView.evaluateJavascript(js, null);
                    webView.evaluateJavascript(jsFreq, null);
                } else {
                    String mode = getModeName(defaultStation);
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
        playPauseButton.setOnClickListener(v -> activity.togglePlayback(playPauseButton, v));
        MaterialButton stopButton = findViewById(ViewIds.stopPlaybackButtonId);
        stopButton.setOnClickListener(v -> activity.stopPlayback(playPauseButton, v));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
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
        // Refreshing on resume picks up sources that were enabled or disabled while this screen
        // was hidden.
        refreshStations();
    }

    /**
     * The adapter holds only the display labels. The matching URLs stay in frequencies.
     */
    private final class FrequencyAdapter extends ArrayAdapter<String> {
        FrequencyAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item, new ArrayList<>());
            setDropDownViewResource(LayoutIds2.dropdownItemLayoutId);
        }

        void updateItems(List<String> labels) {
            clear();
            if (labels != null && !labels.isEmpty()) {
                addAll(labels);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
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
                // Only the row at the spinner's current position is shown as checked.
                textView.setChecked(bandSpinner != null && position == bandSpinner.getSelectedItemPosition());
            }
            return view;
        }
    }

    /**
     * This records a view's four padding values at one moment, so inset handling can start from
     * that fixed baseline.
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

    private static class ScheduleSource {
        final InputStream stream;
        final String key;

        ScheduleSource(InputStream stream, String key) {
            this.stream = stream;
            this.key = key;
        }
    }

    /**
     * All arguments are passed through to applyInsetPadding unchanged, as view and padding
     * snapshot pairs in the same order.
     */
    public static WindowInsetsState applyInsetsToViews(View toolbar, PaddingSnapshot toolbarPadding,
                                   View menuFragment, PaddingSnapshot menuPadding,
                                   View fragmentsHost, PaddingSnapshot fragmentsPadding,
                                   View webview, PaddingSnapshot webviewPadding,
                                   View player, PaddingSnapshot playerPadding,
                                   View rail, PaddingSnapshot railPadding,
                                   View drawer, PaddingSnapshot drawerPadding,
                                   View contentView,
                                   WindowInsetsState insets) {
        return applyInsetPadding(toolbar, toolbarPadding,
                menuFragment, menuPadding,
                fragmentsHost, fragmentsPadding,
                webview, webviewPadding,
                player, playerPadding,
                rail, railPadding,
                drawer, drawerPadding,
                contentView,
                insets);
    }
}
