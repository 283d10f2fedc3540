/*
 * Keeps one StandInServer per JVM in a static field, together with the controller of the last
 * launched main activity, so tests share the servers and can reach the activity later. start() is
 * startServers() followed by launch(). launch() grants the storage permission and gives the active
 * network validated internet before the activity is built with the launcher intent. It then pumps
 * the main looper until the requested orientation is unspecified again. waitFor, open and prefs
 * are helpers a test calls after that.
 */
package com.telvevel.shortwave;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.io.File;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.map.ViewIds;
import stubs.server.StandInServer;

/**
 * Shared by the tests: starts the stand-in servers (stubs/data) and launches main as the launcher
 * does, on a device with a working network and storage allowed, then lets the first-start update
 * run to its end so the schedule database is filled.
 */
public final class TestApp {

    /**
     * Null when nothing was started, and also when startServers met a BindException. In that case
     * stopServers stops nothing and a later startServers tries again.
     */
    private static StandInServer servers;
    /**
     * Replaced on every launch. controller() returns the latest one, or null before any launch.
     */
    private static ActivityController<main> controller;

    private TestApp() {
    }

    /** Starts the servers once; a later call while they run does nothing. */
    public static synchronized void startServers() {
        if (servers != null) return;
        try {
            // The constructor binds ports, so a BindException means another instance already holds
            // them. That case counts as servers already up and leaves the field null.
            servers = new StandInServer(new File("stubs/data"));
        } catch (BindException alreadyRunning) {
            // Held already: by another sandbox of this JVM, or another test run on this machine.
        } catch (Exception e) {
            // Any other failure is rethrown unchecked, so the calling test fails at this point.
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stopServers() {
        if (servers != null) servers.stop();
        servers = null;
    }

    /** Starts the servers and main, and waits for the first-start update. */
    public static main start() {
        startServers();
        return launch();
    }

    /** Starts main with the launcher intent and waits for the first-start update to end. */
    public static main launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so checks made during setup already see the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Registers internet and validated capabilities on whatever network the shadow reports as
        // active, before setup, so connectivity checks during the first start find a working
        // network.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, main.class.getName());
        // setup() runs create, start, postCreate, resume and visible, so the activity is shown and
        // its first-start work is under way when this returns.
        controller = Robolectric.buildActivity(main.class, intent).setup();
        // The update pins the orientation while it runs, and its end, posted to the main
        // thread, releases it.
        for (int i = 0; i < 3000; i++) {
            // idle() runs only what is posted to the main thread, and the sleep lets background
            // threads advance. 3000 rounds of 20 ms allow about a minute. On timeout the loop ends
            // without failing and the activity is still returned, so the caller's own asserts must
            // catch an unfinished update.
            shadowOf(Looper.getMainLooper()).idle();
            if (controller.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return controller.get();
    }

    /** Runs the main looper until done holds, for 10 seconds at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round. 1000 rounds with a 10 ms sleep give the 10
        // seconds, and the sleeps let worker threads post their results.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs anything posted during the final sleep. The assert then fails the test
        // if done still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Picks a drawer entry and returns the fragment it shows. */
    public static Fragment open(main activity, int itemId) {
        NavigationView nav = activity.findViewById(ViewIds.navigationViewId);
        // Runs the item's action as a tap would, through the navigation view's menu. The following
        // idle lets the fragment transaction commit before the lookup.
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the item placed no fragment in that container.
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fallbackContainerId);
    }

    public static SharedPreferences prefs() {
        // Same file name the tests read directly, so a test can inspect or seed stored values
        // through it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
    }

    public static ActivityController<main> controller() {
        return controller;
    }
}
