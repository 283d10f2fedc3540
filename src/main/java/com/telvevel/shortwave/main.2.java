package com.telvevel.shortwave;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.map.LayoutIds;
import app.map.LogFragment;
import app.map.LogFragment2;
import app.map.LogListFragment;
import app.map.MenuFragmentA;
import app.map.MenuFragmentB;
import app.map.PremiumAlertScheduler;
import app.map.ScanFragment;
import app.map.ScheduleFragment;
import app.map.ScheduleFragment2;
import app.map.StringIds;
import app.map.TimePickerFragment;
import app.map.ViewIds;

@SuppressLint("NewApi")
public class main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private NavigationView navigationView;
    private NavigationRailView navigationRail;
    static String currentFrequency = "";
    private Spinner bandSpinner;

    private final List frequencies = new ArrayList<>();
    static String bandPrefix = "b";

    static int pageType = 0;
    static String defaultStation = "3";

    static Boolean pageLoaded = false;
    private final Map productDetails = new HashMap<>();

    private BillingClient billingClient;
    private boolean acknowledged = false;

    static class PaddingSnapshot {
        final int left;
        final int paddingTop;
        final int paddingRight;
        final int bottom;

        PaddingSnapshot(View view) {
            left = view.getPaddingLeft();
            paddingTop = view.getPaddingTop();
            paddingRight = view.getPaddingRight();
            bottom = view.getPaddingBottom();
        }
    }

    private Fragment homeFragment = new UpdateFragment();
    private Fragment scanFragment = new ScanFragment();
    private Fragment logFragment = new ScheduleFragment2();
    private Fragment timePickerFragment = new TimePickerFragment();
    private Fragment settingsFragment = new LogListFragment();
    private Fragment aboutFragment = new ScheduleFragment();
    private Fragment frequenciesFragment = new MenuFragmentA();
    private Fragment mapFragment = new LogFragment();
    private Fragment listenFragment = new MenuFragmentB();
    private Fragment helpFragment = new LogFragment2();

    private String getFrequency(int index) {
        if (index >= 0 && index < frequencies.size()) {
            return (String) frequencies.get(index);
        }
        return null;
    }

    private void unlockPremium() {
        acknowledged = true;
        SharedPreferences sp = getApplicationContext().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("paid", true);
        editor.apply();
        runOnUiThread(this::refreshPremiumUi);
    }

    private void acknowledgePurchase(Purchase purchase) {
        String productId = (String) purchase.getProducts().get(0);
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            d1.a_2 params = d1.a_2.b().b(purchase.getPurchaseToken()).a();
            billingClient.acknowledgePurchase(params, acknowledgeListener);
        }
    }

    private boolean isDarkMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNumeric(String strNum) {
        try {
            Integer.parseInt(strNum); // Attempt conversion
            return true;

        } catch (NumberFormatException e) {
            return false; // If conversion fails, it's not a number
        }
    }

    private void refreshPremiumUi() {
        updateTitle();
        invalidateOptionsMenu();
        PremiumAlertScheduler.getInstance(this).refreshAlerts();
    }

    private void togglePlayback(MaterialButton playPauseButton, View view) {
        WebView webView = findViewById(ViewIds.webViewId);
        webView.getSettings().setJavaScriptEnabled(true);

        if (pageLoaded) {
            ((TextView) findViewById(ViewIds.statusTextId)).setText("Stopped");
            webView.loadUrl("about:blank");
            playPauseButton.setIconResource(android.R.drawable.ic_media_play);
            pageLoaded = false;
            return;
        }

        Spinner localBandSpinner = findViewById(ViewIds.bandSpinnerId);
        int index = localBandSpinner.getSelectedItemPosition();
        String[] bands = getResources().getStringArray(LayoutIds.layoutThird);
        String bandName = String.valueOf(bands[index]);

        // use the global spinner, not findViewById
        int spinnerIndex = (bandSpinner != null) ? bandSpinner.getSelectedItemPosition() : -1;
        String baseUrl = getFrequency(spinnerIndex);

        if (baseUrl == null) {
            Toast.makeText(this, StringIds.noFrequencySelected, Toast.LENGTH_SHORT).show();
            return;
        } else {
            ((TextView) findViewById(ViewIds.statusTextId)).setText("Now: " + currentFrequency + "khz");
            playPauseButton.setIconResource(android.R.drawable.ic_media_pause);
        }

        if (pageType == 0) {
            webView.loadUrl(baseUrl);
            String jsFreq =
                    "setfreq(" + sanitizeFrequency(currentFrequency) + ")";
            String jsModeFlt =
                    "document.getElementById('modesel').selectedIndex=" + sanitizeFrequency(bandName) + ";" + "document.getElementById('modesel').onchange();";

            webView.setWebViewClient(new ScriptInjectingClient(this, jsFreq, jsModeFlt));
        } else {
            String modeName = getModeName(main.defaultStation);
            String streamUrl = buildUrl(baseUrl, currentFrequency, modeName);

            loadAndAutoPlay(webView, streamUrl);
            android.util.Log.i("SW10", streamUrl);
        }

        pageLoaded = true;
    }

    private void stopPlayback(MaterialButton stopButton, View view) {
        WebView webView = findViewById(ViewIds.webViewId);
        stopButton.setIconResource(android.R.drawable.ic_media_play);
        findViewById(ViewIds.stopContainerId).setVisibility(View.GONE);
        pageLoaded = false;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("about:blank");
    }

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
        return WindowInsetsCompat.CONSUMED;
    }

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

        webView.loadUrl(url);
    }

    private void showFragment(int fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        switch (fragment) {
            case 0:
                fragmentTransaction.replace(ViewIds.fallbackContainerId, homeFragment, null);
                break;
            case 1:
                fragmentTransaction.replace(ViewIds.fallbackContainerId, scanFragment, null);
                break;
            case 2:
                fragmentTransaction.replace(ViewIds.fallbackContainerId, logFragment, null);
                break;
            case 3:
                fragmentTransaction.replace(ViewIds.fallbackContainerId, timePickerFragment, null);
                break;
            case 4:
                if (acknowledged) {
                    fragmentTransaction.replace(ViewIds.fallbackContainerId, aboutFragment, null);
                } else {
                    fragmentTransaction.replace(ViewIds.fallbackContainerId, frequenciesFragment, null);
                }
                break;
            case 5:
                if (acknowledged) {
                    fragmentTransaction.replace(ViewIds.fallbackContainerId, mapFragment, null);
                } else {
                    fragmentTransaction.replace(ViewIds.fallbackContainerId, listenFragment, null);
                }
                break;
            case 6:
                fragmentTransaction.replace(ViewIds.fallbackContainerId, settingsFragment, null);
                break;
            case 7:
                if (acknowledged) {
                    fragmentTransaction.replace(ViewIds.fallbackContainerId, helpFragment, null);
                }
                break;
        }
        fragmentTransaction.commit();
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(d1.g_2.a().b("inapp").a(), (billingResult, list) -> {
            onPurchasesUpdated(billingResult, list);
        });
    }

    private void queryProductDetails() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(p3.g_2.m(QueryProductDetailsParams.Product.newBuilder().setProductId("nowupgrade").setProductType("inapp").build(), QueryProductDetailsParams.Product.newBuilder().setProductId("test").setProductType("inapp").build())).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, list) -> {
            onProductDetailsResponse(billingResult, list);
        });
    }

    public static String getModeName(String mode) {
        if ("4".equals(mode)) return "SAM";
        if ("1".equals(mode)) return "LSB";
        if ("0".equals(mode)) return "USB";
        if ("2".equals(mode)) return "CW";
        if ("5".equals(mode)) return "FM";
        return "AM";
    }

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

    private static String sanitizeFrequency(String raw) {
        if (raw == null) return "0";
        String cleaned = raw.replaceAll("[^0-9.]", "");
        return cleaned.isEmpty() ? "0" : cleaned;
    }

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
        window.setStatusBarColor(0x00000000);
        window.setNavigationBarColor(0x00000000);
        WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(window.getDecorView());
        if (controller != null) {
            boolean lightIcons = !isDarkMode();
            controller.setAppearanceLightStatusBars(lightIcons);
            controller.setAppearanceLightNavigationBars(lightIcons);
        }
    }

    private void updateMenuVisibility() {
        if (navigationView != null) {
            setPremiumMenuItems(navigationView.getMenu());
        }
        if (navigationRail != null) {
            setPremiumMenuItems(navigationRail.getMenu());
        }
    }

    private void setPremiumMenuItems(Menu menu) {
        if (menu == null) return;

        MenuItem premiumItem = menu.findItem(ViewIds.premiumItemId);
        if (premiumItem != null) premiumItem.setVisible(acknowledged);

        MenuItem premiumItem2 = menu.findItem(ViewIds.premiumItem2Id);
        if (premiumItem2 != null) premiumItem2.setVisible(acknowledged);
    }

    private void updatePageType(String baseUrl) {
        if (baseUrl != null && baseUrl.contains("m.html")) {
            pageType = 0;
        } else {
            pageType = 1;
        }
    }

    private void updateTitle() {
        if (acknowledged) getSupportActionBar().setTitle(getString(StringIds.appName) + " Premium");
        else getSupportActionBar().setTitle(getString(StringIds.appName));
        invalidateOptionsMenu();
        updateMenuVisibility();
    }
}
