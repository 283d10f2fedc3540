/*
 * Drives the main activity end to end under Robolectric at SDK 35. The tests cover the launcher
 * start, drawer items for paid and unpaid users, station lists read from a database, the WebView
 * steered by the band and mode spinners and the play buttons, and a completed purchase.
 * freshProcess resets main's static player state before each test, and every test starts its own
 * activity. Most checks read Robolectric shadows, such as the last URL or JavaScript the WebView
 * received, the latest toast, or the next started activity.
 */
package com.telvevel.shortwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.telvevel.shortwave.TestApp.open;
import static com.telvevel.shortwave.TestApp.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.map.LogFragment2;
import app.map.LogListFragment;
import app.map.MenuFragmentA;
import app.map.MenuFragmentB;
import app.map.ScanFragment;
import app.map.ScheduleFragment;
import app.map.ScheduleFragment2;
import app.map.TimePickerFragment;
import app.map.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainTest {
    /**
     * These two constants are the feed URLs behind band positions 0 and 1, as the spinner tests
     * below show.
     */
    private static final String TWENTE = "http://websdr.ewi.utwente.nl:8901/m.html";
    private static final String KIWI = "http://sdr.example:8073/";

    @Before
    public void freshProcess() {
        // main keeps its player state in statics, which a new process starts from.
        main.currentFrequency = "";
        main.pageLoaded = false;
        main.pageType = 0;
        main.selectedMode = "3";
        // This matches band 0, the first source listed.
        main.currentUrl = TWENTE;
    }

    private static main start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so its views and
        // initial fragments exist on return.
        return Robolectric.buildActivity(main.class, launcher).setup().get();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as spinner selection callbacks and
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowWebView web(main activity) {
        return shadowOf((WebView) activity.findViewById(ViewIds.webViewId));
    }

    private static String status(main activity) {
        return ((TextView) activity.findViewById(ViewIds.nowPlayingTextId)).getText().toString();
    }

    @Test
    public void startShowsToolbarDrawerHomeAndSources() {
        main activity = start();
        assertEquals("Shortwave", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.findViewById(ViewIds.drawerLayoutId) instanceof DrawerLayout);
        // Before any drawer choice, the fallback container holds UpdateFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.fallbackContainerId) instanceof UpdateFragment);
        Spinner bands = activity.findViewById(ViewIds.bandSpinnerId);
        assertEquals(2, bands.getCount());
        assertTrue(bands.getItemAtPosition(0).toString().startsWith("University of Twente"));
        assertEquals(6, ((Spinner) activity.findViewById(ViewIds.modeSpinnerId)).getCount());
    }

    @Test
    public void drawerOpensFreeScreensAndUpgradeScreensWhenUnpaid() {
        main activity = start();
        // While unpaid, items 4 and 5 open the menu fragments instead of the screens that
        // storedPaidOpensPremiumScreens expects.
        assertTrue(open(activity, ViewIds.navItem1Id) instanceof ScanFragment);
        assertTrue(open(activity, ViewIds.navItem2Id) instanceof ScheduleFragment2);
        assertTrue(open(activity, ViewIds.navItem3Id) instanceof TimePickerFragment);
        assertTrue(open(activity, ViewIds.navItem4Id) instanceof MenuFragmentA);
        assertTrue(open(activity, ViewIds.navItem5Id) instanceof MenuFragmentB);
        assertTrue(open(activity, ViewIds.navItem6Id) instanceof LogListFragment);
        assertTrue(open(activity, ViewIds.navItem0Id) instanceof UpdateFragment);
        Menu menu = ((NavigationView) activity.findViewById(ViewIds.navigationViewId)).getMenu();
        // Items 7 and 8 stay hidden while the paid flag is unset.
        assertFalse(menu.findItem(ViewIds.navItem7Id).isVisible());
        assertFalse(menu.findItem(ViewIds.navItem8Id).isVisible());
    }

    @Test
    public void storedPaidOpensPremiumScreens() {
        // The flag must be written before start(), since the title and menu already reflect it
        // when setup returns.
        prefs().edit().putBoolean("paid", true).commit();
        main activity = start();
        assertEquals("Shortwave Premium", activity.getSupportActionBar().getTitle().toString());
        assertTrue(open(activity, ViewIds.navItem4Id) instanceof ScheduleFragment);
        assertTrue(open(activity, ViewIds.navItem5Id) instanceof app.map.LogFragment);
        assertTrue(open(activity, ViewIds.navItem7Id) instanceof LogFragment2);
        open(activity, ViewIds.navItem8Id);
        // Item 8 starts a separate activity instead of swapping a fragment.
        assertEquals(PremiumDashboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingAStationListsItsSchedule() {
        main activity = start();
        // The rows are written after start but before the station list opens, so the list's query
        // sees them.
        SQLiteDatabase db = activity.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS stations (id LONG PRIMARY KEY, name VARCHAR, country VARCHAR)");
        db.execSQL("INSERT INTO stations (id, name, country) VALUES (7, 'Radio Seven', 'HOL'), (3, 'Alpha Radio', 'G')");
        db.close();
        ListFragment stations = (ListFragment) open(activity, ViewIds.navItem1Id);
        // Alpha Radio was inserted second but appears first, so position 1 is Radio Seven.
        assertEquals("Alpha Radio", stations.getListAdapter().getItem(0));
        // Clicking position 1 picks Radio Seven, whose id 7 arrives as the listing's station
        // argument.
        stations.getListView().performItemClick(null, 1, 1);
        idle();
        Fragment listing = activity.getSupportFragmentManager().findFragmentById(ViewIds.containerId);
        assertTrue(listing instanceof LogFragment);
        assertEquals("7", listing.getArguments().getString("station"));
        assertEquals("999", listing.getArguments().getString("language"));
    }

    @Test
    public void sourcesModesAndPlayerDriveTheWebView() {
        main activity = start();
        Spinner bands = activity.findViewById(ViewIds.bandSpinnerId);
        Spinner modes = activity.findViewById(ViewIds.modeSpinnerId);
        modes.setSelection(3);
        idle();
        bands.setSelection(1);
        idle();
        // Mode 3 was chosen before the band switch, so the second source loads with f=AM and the
        // ShortwaveApp tag in its query.
        assertEquals(KIWI + "?f=AM&u=ShortwaveApp", web(activity).getLastLoadedUrl());
        modes.setSelection(1);
        idle();
        // On the second source, a mode change is sent as JavaScript that calls an element's
        // onclick rather than reloading the page.
        assertEquals("document.getElementById('3-id-mode-col').onclick();", web(activity).getLastEvaluatedJavascript());

        // Fires the WebViewClient's page-load callbacks for the page that is currently loaded.
        web(activity).performSuccessfulPageLoadClientCallbacks();
        bands.setSelection(0);
        idle();
        assertEquals(TWENTE, web(activity).getLastLoadedUrl());
        // The mode, then the frequency, go to the new page once it has loaded.
        assertEquals("setfreq(0)", web(activity).getLastEvaluatedJavascript());
        activity.findViewById(ViewIds.playPauseButtonId).performClick();
        idle();
        // currentFrequency is empty after freshProcess, so no number appears before "khz".
        assertEquals("Now: khz", status(activity));
        // On the first source, the mode is set as the modesel element's selectedIndex, and then
        // its onchange is called.
        assertEquals("document.getElementById('modesel').selectedIndex=1;document.getElementById('modesel').onchange();",
                web(activity).getLastEvaluatedJavascript());
        activity.findViewById(ViewIds.playPauseButtonId).performClick();
        // A second press stops playback, which also blanks the page below.
        assertEquals("Stopped", status(activity));
        assertEquals("about:blank", web(activity).getLastLoadedUrl());

        // playStation moves the band spinner to the source with that URL, and the page reloads
        // with a frequency in the query.
        activity.playStation(KIWI);
        idle();
        assertEquals(1, bands.getSelectedItemPosition());
        assertTrue(web(activity).getLastLoadedUrl().startsWith(KIWI + "?f="));
        activity.findViewById(ViewIds.stopContainerId).setVisibility(View.VISIBLE); // as a tune from a listing shows it
        activity.findViewById(ViewIds.stopPlaybackButtonId).performClick();
        assertEquals(View.GONE, activity.findViewById(ViewIds.stopContainerId).getVisibility());
        assertEquals("about:blank", web(activity).getLastLoadedUrl());
    }

    @Test
    public void playWithNoSourceShowsNoFrequencySelected() {
        // The flag keys are "pref_sdr_enabled_" plus the URL. With both flags off there is no
        // source, so pressing play only shows the toast.
        prefs().edit().putBoolean("pref_sdr_enabled_" + TWENTE, false).putBoolean("pref_sdr_enabled_" + KIWI, false).commit();
        main activity = start();
        activity.findViewById(ViewIds.playPauseButtonId).performClick();
        assertEquals(activity.getString(app.map.StringIds.noFrequencySelected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completedPurchaseIsAcknowledgedStoredAndRestartsTheApp() {
        main activity = start();
        // Menu A's first button starts a purchase, and completeLaunchedFlow finishes it. Its
        // handling only runs during the idle() below.
        open(activity, ViewIds.navItem4Id).getView().findViewById(ViewIds.menuAFirstButtonId).performClick();
        BillingClient.completeLaunchedFlow();
        SecurityManager previous = System.getSecurityManager();
        // The replacement manager turns the process exit into a SecurityException that the test
        // catches. checkPermission is empty so every other check still passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            idle();
            fail("restart expected");
        } catch (SecurityException restarted) {
            // restartApp ends the process after starting the launcher again.
        } finally {
            // The previous manager is restored whether idle() throws, as expected, or fail()
            // throws instead.
            System.setSecurityManager(previous);
        }
        // Even though the process would have ended, the paid flag is stored, the title says
        // Premium, and main was started again.
        assertTrue(prefs().getBoolean("paid", false));
        assertEquals("Shortwave Premium", activity.getSupportActionBar().getTitle().toString());
        assertEquals(main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
