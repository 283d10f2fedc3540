package com.telvevel.shortwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import app.map.StringIds;
import app.map.ViewIds;
import app.net.ContentFetcher;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UpdateTest {

    @Test
    public void firstStartFillsDatabaseFromServedData() throws Exception {
        main activity = TestApp.start();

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
            Cursor c = db.rawQuery("SELECT stations.name, stations.country, schedule.timestart, schedule.timeend,"
                    + " schedule.target, schedule.language, frequencyschedule.azi, frequencyschedule.power,"
                    + " transmitters.transmitter FROM frequencyschedule"
                    + " JOIN schedule ON frequencyschedule.schedule = schedule.id"
                    + " JOIN stations ON schedule.station = stations.id"
                    + " LEFT JOIN transmitters ON frequencyschedule.transmitter = transmitters.id"
                    + " WHERE frequencyschedule.frequency = ?", new String[]{"9410"});
            assertTrue(c.moveToFirst());
            String[] row = new String[9];
            for (int i = 0; i < 9; i++) row[i] = c.getString(i);
            c.close();
            // Azimuth and power come from the matching Aoki line.
            assertEquals("BBC|United Kingdom|0000|2400|Eu|E|120|250|Woofferton", String.join("|", row));
        } finally {
            db.close();
        }

        assertEquals(activity.getString(StringIds.scheduleVersionFormat, "B26"),
                ((TextView) activity.findViewById(ViewIds.scheduleVersionText)).getText().toString());
        String today = new SimpleDateFormat("d MMMM y").format(new Date());
        assertEquals(activity.getString(StringIds.lastUpdatePrefix) + today,
                ((TextView) activity.findViewById(ViewIds.lastUpdateText)).getText().toString());
        assertEquals(today.toUpperCase(), activity.getSharedPreferences("swprefs", Context.MODE_PRIVATE)
                .getString("lastupdatenewt15", null));
        // With storage allowed the offline map archive is copied out.
        try (ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), "osmdroid/sws.zip"))) {
            assertTrue(zip.getEntry("Mapnik/0/0/0.png") != null);
        }
    }

    @Test
    public void failedDownloadShowsToastAndStoresNoDate() throws Exception {
        TestApp.stopServers();
        try {
            main activity = TestApp.launch();
            assertEquals(activity.getString(StringIds.updateFailed), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.getSharedPreferences("swprefs", Context.MODE_PRIVATE).contains("lastupdatenewt15"));
        } finally {
            TestApp.startServers();
        }
    }

    // The Apache client builds its own SSL context, which trusts the stand-in's certificate
    // (javax.net.ssl.trustStore) through the JDK's provider, not Conscrypt's.
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void fetchContentReturnsServedPage() throws Exception {
        TestApp.startServers();
        String page = new String(Files.readAllBytes(Paths.get("stubs/data/receivers.example/index")), StandardCharsets.UTF_8);
        assertEquals(page, ContentFetcher.fetchContent("https://receivers.example/"));
    }

    private static long count(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }
}
