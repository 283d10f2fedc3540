/*
 * Checks the schedule update end to end against served data. The first test expects table counts,
 * one fully joined row, the version and day shown on screen, and the same day stored in prefs. It
 * then reruns with only the schedule folder served and expects the schedule without azimuth and
 * power. The second test starts with no servers and expects a toast and no stored date. It then
 * expects later failed refreshes, one unreachable and one cut mid-download, to keep the nine rows
 * of the last good update. The third fetches one page over HTTPS. Tests stop the shared servers,
 * so each finally restarts them.
 */
package com.telvevel.shortwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import app.map.StringIds;
import app.map.ViewIds;
import app.net.ContentFetcher;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UpdateTest {

    @Test
    public void firstStartFillsDatabaseFromServedData() throws Exception {
        main activity = TestApp.start();

        // Closed in finally, so the handle is released even when an assert fails.
        SQLiteDatabase db = activity.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        try {
            // 12 schedule lines, one expired: 4 stations, 9 distinct broadcasts, 11 frequencies.
            assertEquals(4, count(db, "stations"));
            assertEquals(9, count(db, "schedule"));
            assertEquals(11, count(db, "frequencyschedule"));
            assertEquals(6, count(db, "languages"));
            assertEquals(9, count(db, "transmitters"));
            assertEquals(6, count(db, "targets"));
            // Offline and inactive receivers are left out.
            assertEquals(2, count(db, "sdr"));
            // Joins one frequency row back to its broadcast and station. The LEFT JOIN keeps the
            // row when its transmitter id has no match, and the transmitter column then reads
            // null.
            Cursor c = db.rawQuery("SELECT stations.name, stations.country, schedule.timestart, schedule.timeend,"
                    + " schedule.target, schedule.language, frequencyschedule.azi, frequencyschedule.power,"
                    + " transmitters.transmitter FROM frequencyschedule"
                    + " JOIN schedule ON frequencyschedule.schedule = schedule.id"
                    + " JOIN stations ON schedule.station = stations.id"
                    + " LEFT JOIN transmitters ON frequencyschedule.transmitter = transmitters.id"
                    + " WHERE frequencyschedule.frequency = ?", new String[]{"9410"});
            // False when no row has that frequency, so the test fails here rather than in
            // getString.
            assertTrue(c.moveToFirst());
            String[] row = new String[9];
            // getString returns numeric columns as text, which lets azimuth and power be compared
            // as part of one joined string.
            for (int i = 0; i < 9; i++) row[i] = c.getString(i);
            c.close();
            // Azimuth and power come from the matching Aoki line.
            assertEquals("BBC|United Kingdom|0000|2400|Eu|E|120|250|Woofferton", String.join("|", row));
        } finally {
            db.close();
        }

        // The expected text is built from the same format resource, so the assert holds whatever
        // the resource's wording is.
        assertEquals(activity.getString(StringIds.scheduleVersionFormat, "B26"),
                ((TextView) activity.findViewById(ViewIds.scheduleVersionText)).getText().toString());
        // Day, full month name and year, formatted in the default locale.
        String today = new SimpleDateFormat("d MMMM y").format(new Date());
        assertEquals(activity.getString(StringIds.lastUpdatePrefix) + today,
                ((TextView) activity.findViewById(ViewIds.lastUpdateText)).getText().toString());
        // The stored value is the same text upper-cased with the default locale's rules.
        assertEquals(today.toUpperCase(), activity.getSharedPreferences("swprefs", Context.MODE_PRIVATE)
                .getString("lastupdatenewt15", null));
        // With storage allowed the offline map archive is copied out.
        try (ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), "osmdroid/sws.zip"))) {
            assertTrue(zip.getEntry("Mapnik/0/0/0.png") != null);
        }

        // With both Aoki hosts down the schedule still fills, only without azimuth and power.
        TestApp.stopServers();
        // A fresh temp folder holding only a symbolic link to the schedule data, so the new server
        // has just that one folder to serve. createSymbolicLink throws on file systems without
        // link support.
        Path data = Files.createTempDirectory("data");
        Files.createSymbolicLink(data.resolve("eibispace.de"), Paths.get("stubs/data/eibispace.de").toAbsolutePath());
        // Built only after stopServers, so the ports the shared servers held are free again.
        StandInServer eibispaceOnly = new StandInServer(data.toFile());
        try {
            update(activity);
        } finally {
            // Restarted in finally, so the next test finds the shared servers up even if the
            // update or its wait fails.
            eibispaceOnly.stop();
            TestApp.startServers();
        }
        // No toast means the update reported no failure. update() resets ShadowToast first, so an
        // older toast cannot count.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        db = activity.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        try {
            assertEquals(9, count(db, "schedule"));
            Cursor c = db.rawQuery("SELECT azi, power FROM frequencyschedule WHERE frequency = ?", new String[]{"9410"});
            assertTrue(c.moveToFirst());
            // Passes only when both columns read as empty text. A NULL in either would be spelled
            // out as the word null by string concatenation.
            assertEquals("|", c.getString(0) + "|" + c.getString(1));
            c.close();
        } finally {
            db.close();
        }
    }

    @Test
    public void failedDownloadShowsToastAndStoresNoDate() throws Exception {
        // Declared outside the try so it is still usable after the servers come back.
        main activity;
        // Stopped before the launch, so the first-start update has nothing to download.
        TestApp.stopServers();
        try {
            // launch() waits for the orientation release, so the toast and prefs checks see the
            // finished update.
            activity = TestApp.launch();
            assertEquals(activity.getString(StringIds.updateFailed), ShadowToast.getTextOfLatestToast());
            // contains tests only whether the key exists, so even an empty value stored on failure
            // fails this check.
            assertFalse(activity.getSharedPreferences("swprefs", Context.MODE_PRIVATE).contains("lastupdatenewt15"));
        } finally {
            TestApp.startServers();
        }

        // A later failed refresh keeps the schedule of the last good one: with the sources
        // unreachable, and with eibispace dropping the connection in the middle of the CSV.
        update(activity);
        // The update just before ran with the servers back and set the nine-row baseline that both
        // later failures must keep.
        assertEquals(9, scheduleRows(activity));
        // Read while the file is reachable. Only its first 300 bytes are sent below, so a shorter
        // file would make write throw an IndexOutOfBoundsException.
        byte[] csv = Files.readAllBytes(Paths.get("stubs/data/eibispace.de/dx/sked-b26.csv"));
        TestApp.stopServers();
        HttpServer dropping = null;
        try {
            // First failure: nothing is listening, so the update cannot connect at all.
            update(activity);
            assertEquals(activity.getString(StringIds.updateFailed), ShadowToast.getTextOfLatestToast());
            assertEquals(9, scheduleRows(activity));
            // Port 80 on the loopback interface. Binding needs the port free, which is why this
            // comes after stopServers.
            dropping = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            dropping.createContext("/", exchange -> {
                // Length 0 selects chunked encoding, so no body size is announced. Sending 300
                // bytes and then throwing makes the server close the exchange without the final
                // chunk, which the client sees as a cut connection.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(csv, 0, 300);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            });
            dropping.start();
            update(activity);
            assertEquals(activity.getString(StringIds.updateFailed), ShadowToast.getTextOfLatestToast());
            assertEquals(9, scheduleRows(activity));
        } finally {
            // dropping is still null when create threw. stop(0) closes at once without waiting for
            // open exchanges.
            if (dropping != null) dropping.stop(0);
            TestApp.startServers();
        }
    }

    // The Apache client builds its own SSL context, which trusts the stand-in's certificate
    // (javax.net.ssl.trustStore) through the JDK's provider, not Conscrypt's.
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void fetchContentReturnsServedPage() throws Exception {
        // Started here as well, because this test may run first or after another test stopped the
        // servers.
        TestApp.startServers();
        // The expectation is the served file decoded as UTF-8, so it follows any change to that
        // file.
        String page = new String(Files.readAllBytes(Paths.get("stubs/data/receivers.example/index")), StandardCharsets.UTF_8);
        assertEquals(page, ContentFetcher.fetchContent("https://receivers.example/"));
    }

    /** Presses "Update now" and waits for the update's end, which releases the orientation. */
    private static void update(main activity) throws InterruptedException {
        // Cleared first, so a toast from an earlier update cannot satisfy the caller's toast
        // assert.
        ShadowToast.reset();
        activity.findViewById(ViewIds.updateButton).performClick();
        // If the orientation never returns to unspecified, waitFor fails the test after ten
        // seconds.
        TestApp.waitFor(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private static long scheduleRows(main activity) {
        // A fresh handle for each call, closed in finally, so the count reads what the last update
        // committed.
        SQLiteDatabase db = activity.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        try {
            return count(db, "schedule");
        } finally {
            db.close();
        }
    }

    private static long count(SQLiteDatabase db, String table) {
        // The table name is concatenated because placeholders bind only values, not identifiers.
        // COUNT(*) always yields exactly one row, so moveToFirst needs no check.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }
}
