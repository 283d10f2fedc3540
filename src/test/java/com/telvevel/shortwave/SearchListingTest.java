/*
 * These Robolectric tests walk through the station and frequency searches, the schedule listing
 * both produce, and the reception-log dialog opened from its rows: favourites, tuning, SINPO logs
 * with a location, sharing, and microphone recordings encoded to MP3 and uploaded. Every test
 * starts a fresh activity with main's static page state reset, moves between screens through the
 * navigation menu, and idles the main looper so fragment transactions and listeners finish. The
 * results are checked in the widgets, in the "shortwave" SQLite database, in the "swprefs"
 * preferences, and in the MP3 files written to external storage, whose frame headers `frames`
 * walks to count the encoded samples.
 */
package com.telvevel.shortwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvevel.shortwave.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.map.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchListingTest {
    /**
     * The activity is started fresh for each test in start(); every helper and test works on this
     * instance.
     */
    private main activity;

    @Before
    public void start() throws Exception {
        // pageType and pageLoaded are static on main, so they are reset before the activity reads
        // them on start.
        main.pageType = 0;
        main.pageLoaded = false;
        activity = TestApp.start();
    }

    @After
    public void noSource() {
        // The fake microphone source is static in ShadowAudioRecord, so it is cleared after every
        // test to keep the tone from feeding a later one.
        ShadowAudioRecord.clearSource();
    }

    private void open(int itemId) {
        ((NavigationView) activity.findViewById(ViewIds.navigationViewId)).getMenu().performIdentifierAction(itemId, 0);
        // Idling runs the fragment transaction that the menu action committed, so the new screen's
        // views exist on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The schedule listing once its loader has handed over the rows. */
    private LogFragment listing() throws InterruptedException {
        // Lets the submit handler commit the listing fragment before it is looked up in the
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the container holds the listing; if the search opened nothing, the
        // lookup returns null and the wait below fails with a NullPointerException.
        LogFragment listing = (LogFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.containerId);
        // The rows load in the background, and the adapter stays null until they arrive.
        waitFor(() -> listing.getListAdapter() != null);
        return listing;
    }

    private static View row(LogFragment listing, int position) {
        // Builds a fresh view for the position, as the adapter currently would.
        ListView list = listing.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(ViewIds.rowStationText)).getText().toString();
    }

    private String query(String sql, String... args) {
        SQLiteDatabase db = activity.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static void select(Spinner spinner, String item) {
        // Matches on the item's string form and selects the last match; the assertion then fails
        // if no item matched, since the selection is left where it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    private LogFragment searchFrequency(String frequency, String utc) throws InterruptedException {
        open(ViewIds.navItem3Id);
        ((EditText) activity.findViewById(ViewIds.frequencyEditId)).setText(frequency);
        // A null `utc` searches without a time, while "HHMM" is split into hour and minute; for
        // example, "2330" sets 23 and 30.
        if (utc != null) {
            CheckBox time = activity.findViewById(ViewIds.timeCheckBoxId);
            // Clicking only when unchecked keeps the time box on across repeated searches, since a
            // second click would turn it off.
            if (!time.isChecked()) time.performClick();
            TimePicker picker = activity.findViewById(ViewIds.timePickerId);
            picker.setHour(Integer.parseInt(utc.substring(0, 2)));
            picker.setMinute(Integer.parseInt(utc.substring(2)));
        }
        activity.findViewById(ViewIds.submitButtonId).performClick();
        return listing();
    }

    @Test
    public void searchByStationTypedOrPickedAlsoOnASecondVisit() throws Exception {
        open(ViewIds.navItem2Id);
        AutoCompleteTextView search = activity.findViewById(ViewIds.stationSearchId);
        // Focus must be on the field for the autocomplete dropdown to filter and open when text is
        // set.
        search.requestFocus();
        search.setText("Voice");
        shadowOf(Looper.getMainLooper()).idle();
        // Completing with the first suggestion copies the chosen station into the station spinner.
        search.setListSelection(0);
        search.performCompletion();
        Spinner stations = activity.findViewById(ViewIds.stationSpinnerId);
        assertEquals("Voice of America", stations.getSelectedItem());
        select(activity.findViewById(ViewIds.languageSpinnerId), "English");
        activity.findViewById(ViewIds.setTimeButtonId).performClick();
        // Voice of America in English matches one broadcast, on 4930.
        LogFragment listing = listing();
        assertEquals(1, listing.getListAdapter().getCount());
        assertTrue(text(row(listing, 0)).contains("4930"));

        // An update brings a new station ahead of the others; the second visit reads the new lists.
        SQLiteDatabase db = activity.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        // The new station sorts ahead of the others, which shifts the positions of every station
        // in the list.
        db.execSQL("INSERT INTO stations (id, name, country) VALUES (9999, 'AAA Radio', 'X')");
        db.close();
        open(ViewIds.navItem3Id);
        // Leaving and coming back rebuilds the search screen, so its spinners are filled again
        // from the database.
        open(ViewIds.navItem2Id);
        select(activity.findViewById(ViewIds.stationSpinnerId), "Voice of America");
        select(activity.findViewById(ViewIds.languageSpinnerId), activity.getString(app.map.StringIds.anyLanguage));
        activity.findViewById(ViewIds.setTimeButtonId).performClick();
        listing = listing();
        // The listing receives the station id from the database, which shows the selection was
        // mapped through the new list and not by its old position.
        assertEquals(query("SELECT id FROM stations WHERE name = 'Voice of America'"), listing.getArguments().getString("station"));
        // With any language selected, both Voice of America broadcasts are listed.
        assertEquals(2, listing.getListAdapter().getCount());
        assertTrue(text(row(listing, 0)).contains("Voice of America"));
    }

    @Test
    public void searchByFrequencyNeedsADigitAndKeepsTimesAcrossMidnight() throws Exception {
        open(ViewIds.navItem3Id);
        ((EditText) activity.findViewById(ViewIds.frequencyEditId)).setText("BBC");
        // Text without a digit is rejected, and no listing fragment is added to the container.
        activity.findViewById(ViewIds.submitButtonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(ViewIds.containerId));

        // A frequency typed with its unit is searched by its digits.
        LogFragment listing = searchFrequency("9410 kHz", null);
        assertEquals(1, listing.getListAdapter().getCount());
        assertTrue(text(row(listing, 0)).contains("BBC"));
        // China Radio Int. on 9560 runs 2200-0200 UTC.
        assertEquals(1, searchFrequency("9560", "2330").getListAdapter().getCount());
        // At 12:00 the 2200-0200 broadcast is off air, so a time window that wraps past midnight
        // has to be handled.
        assertEquals(0, searchFrequency("9560", "1200").getListAdapter().getCount());
    }

    @Test
    public void rowTogglesFavouriteTunesAndLogsAReception() throws Exception {
        // The search for 9410 returns the single BBC row; the rest of the test works on that row.
        LogFragment listing = searchFrequency("9410", null);
        // The row is BBC's English broadcast to Europe on 6195, 9410 and 12095 kHz. The list redraws
        // it after each tick, and it keeps the picked frequency.
        select(listing.getListView().getChildAt(0).findViewById(ViewIds.rowFrequencySpinner), "9410");
        // Changing the frequency makes the list redraw, so the child view is taken again after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        listing.getListView().getChildAt(0).findViewById(ViewIds.rowFavouriteButton).performClick();
        // Favouriting stores "true" in the database and adds the station's key to the "favset"
        // preference.
        assertEquals("true", query("SELECT fav FROM frequencyschedule WHERE frequency = '9410'"));
        assertTrue(activity.getSharedPreferences("swprefs", 0).getStringSet("favset", null).contains("bbce00009410"));
        shadowOf(Looper.getMainLooper()).idle();
        // The row is fetched again after the redraw, because the old child view may no longer be
        // the one on screen.
        View row = listing.getListView().getChildAt(0);
        row.findViewById(ViewIds.rowFavouriteButton).performClick();
        assertEquals("false", query("SELECT fav FROM frequencyschedule WHERE frequency = '9410'"));
        assertFalse(activity.getSharedPreferences("swprefs", 0).getStringSet("favset", null).contains("bbce00009410"));

        // Tuning shows the chosen frequency in the now-playing label and loads main.currentUrl in
        // the WebView.
        row.findViewById(ViewIds.rowTuneButton).performClick();
        assertEquals("Now: 9410khz", ((TextView) activity.findViewById(ViewIds.nowPlayingTextId)).getText().toString());
        assertEquals(main.currentUrl, shadowOf((WebView) activity.findViewById(ViewIds.webViewId)).getLastLoadedUrl());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.2);
        here.setLongitude(6.9);
        // A last known network location is set, so the location button has a position to resolve.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        row(listing, 0).findViewById(ViewIds.rowLogButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] sinpo = {ViewIds.sinpoSignal, ViewIds.sinpoInterference, ViewIds.sinpoNoise, ViewIds.sinpoPropagation, ViewIds.sinpoOverall};
        // Index 1 is the interference rating, so the ratings read 4, 3, 4, 4, 4 and the code is
        // "43444".
        for (int i = 0; i < 5; i++) ((RatingBar) dialog.findViewById(sinpo[i])).setRating(i == 1 ? 3 : 4);
        ((EditText) dialog.findViewById(ViewIds.commentsText)).setText("Clear");
        dialog.findViewById(ViewIds.locationButton).performClick();
        EditText place = dialog.findViewById(ViewIds.locationNameText);
        // The place name is filled in asynchronously after the location lookup, so the test waits
        // for it.
        waitFor(() -> place.getText().length() > 0);
        dialog.findViewById(ViewIds.doneButton).performClick();
        assertFalse(dialog.isShowing());
        String log = query("SELECT logtext FROM logs WHERE freq = '9410Khz'");
        // The log text joins the SINPO code, the comment and the place name, each ending with a
        // period.
        assertTrue(log, log.contains("SINPO = 43444. Clear. Received at " + place.getText()));
        // The sig column keeps only the SINPO part, with a leading space and a trailing space.
        assertEquals(" SINPO = 43444. ", query("SELECT sig FROM logs WHERE freq = '9410Khz'"));

        row(listing, 0).findViewById(ViewIds.rowLogButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Share from the log dialog sends the log text, which starts with the frequency, through a
        // chooser.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("9410Khz"));
        // Two logs exist, the Done one and the shared one, so Share also saves the log.
        assertEquals("2", query("SELECT COUNT(*) FROM logs"));
    }

    @Test
    public void recordingBecomesAnMp3ThatPlaysAndIsUploadedWithTheLog() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone delivers a 440 Hz tone in real time.
        var tone = new ShadowAudioRecord.AudioRecordSource() {
            // Counts every sample delivered across all reads and is never reset, so assertions
            // compare differences taken before and after each step.
            int n;
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // A 440 Hz sine at amplitude 8000 with 8000 samples per second; n advances once
                // per sample.
                for (int i = 0; i < size; i++) buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n++ / 8000));
                try {
                    // Sleeping size/8 ms paces delivery at 8 samples per ms, for example 1600
                    // samples in 200 ms, so the source behaves like a live microphone.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    // An interrupt ends the read with 0 samples, which lets the recording thread
                    // stop promptly.
                    return 0;
                }
                return size;
            }
        };
        ShadowAudioRecord.setSource(tone);
        // Every media source reports 1000 ms, so playing the new MP3 can prepare without real
        // decoding.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        LogFragment listing = searchFrequency("9410", null);
        row(listing, 0).findViewById(ViewIds.rowLogButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIds.recordImage).performClick();
        // 2250 ms at 8 samples per ms is about 18,000 samples, and stopping during a read checks
        // that the partial buffer is kept.
        Thread.sleep(2250); // stops halfway through a read of the microphone
        dialog.findViewById(ViewIds.stopRecordImage).performClick();
        TextView label = dialog.findViewById(ViewIds.recordingLabel);
        // The label reads "Complete" only once the MP3 has been finished.
        assertEquals("Complete", label.getText().toString());

        File[] mp3 = new File(android.os.Environment.getExternalStorageDirectory(), "shortwave").listFiles();
        assertEquals(1, mp3.length);
        // The name is the frequency, a dash, fourteen digits and ".mp3".
        assertTrue(mp3[0].getName().matches("9410Khz-\\d{14}\\.mp3"));
        // At least 10 frames means real audio was encoded and that the file parses frame by frame
        // to its end.
        assertTrue(frames(Files.readAllBytes(mp3[0].toPath())) >= 10);
        // It holds every sample the microphone gave, at 576 a frame.
        assertTrue(frames(Files.readAllBytes(mp3[0].toPath())) * 576 >= tone.n);

        dialog.findViewById(ViewIds.playImage).performClick();
        assertEquals("Playing...", label.getText().toString());
        // The same stop control ends playback and clears the label.
        dialog.findViewById(ViewIds.stopRecordImage).performClick();
        assertEquals("", label.getText().toString());

        dialog.findViewById(ViewIds.doneButton).performClick();
        // The upload runs in the background and fills the url column when it finishes.
        waitFor(() -> query("SELECT url FROM logs") != null);
        String url = query("SELECT url FROM logs");
        // The URL must start with the upload prefix for the frequency and end with the recording's
        // file name.
        assertTrue(url, url.startsWith("https://9410.uploads.example/uploads/") && url.endsWith(mp3[0].getName()));
        // The log keeps the absolute path of the local recording.
        assertEquals(mp3[0].getAbsolutePath(), query("SELECT filename FROM logs"));

        // A recording removed before play isn't played; Share while recording sends all of it.
        row(listing, 0).findViewById(ViewIds.rowLogButton).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIds.recordImage).performClick();
        dialog.findViewById(ViewIds.stopRecordImage).performClick();
        // Deletes every recording except the first, including the one just made, so Play has no
        // file to open.
        for (File f : mp3[0].getParentFile().listFiles()) if (!f.equals(mp3[0])) assertTrue(f.delete());
        dialog.findViewById(ViewIds.playImage).performClick();
        // When the file is missing, Play doesn't start; the record button stays visible.
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.recordImage).getVisibility());
        // The sample count before the new recording, so that only the samples after it are
        // compared with the shared file.
        int before = tone.n;
        dialog.findViewById(ViewIds.recordImage).performClick();
        Thread.sleep(1250);
        // Sharing while recording stops the recording and saves a log that names the new file.
        dialog.findViewById(ViewIds.shareButton).performClick();
        waitFor(() -> query("SELECT filename FROM logs WHERE filename <> ?", mp3[0].getAbsolutePath()) != null);
        File shared = new File(query("SELECT filename FROM logs WHERE filename <> ?", mp3[0].getAbsolutePath()));
        // The shared file has to cover every sample delivered since `before`, at 576 samples a
        // frame.
        assertTrue(frames(Files.readAllBytes(shared.toPath())) * 576 >= tone.n - before);

        // Cancel while recording turns the microphone off.
        row(listing, 0).findViewById(ViewIds.rowLogButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.recordImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.cancelButton).performClick();
        // Idling runs the cancel handling before the sample count is taken.
        shadowOf(Looper.getMainLooper()).idle();
        before = tone.n;
        Thread.sleep(700);
        // No sample was read in 700 ms, so the recording thread stopped reading the microphone.
        assertEquals(before, tone.n);
    }

    /** Walks the MP3 from frame header to frame header (MPEG-2.5 layer III, 8 kHz): every byte belongs to a frame. */
    private static int frames(byte[] mp3) {
        // Bitrates in kbps, by the 4-bit bitrate index of the header; index 0 means a free-format
        // frame, which would give a length of 0.
        int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int count = 0;
        for (int at = 0; at < mp3.length; count++) {
            // Packs the first three header bytes into the top 24 bits; the fourth byte is never
            // read.
            int h = (mp3[at] & 0xff) << 24 | (mp3[at + 1] & 0xff) << 16 | (mp3[at + 2] & 0xff) << 8;
            // The mask keeps the 11 sync bits, the version, the layer and the sample-rate index,
            // and skips the protection, bitrate and padding bits; the expected value is sync all
            // ones, version 0 (MPEG 2.5), layer bits 01 (layer III) and sample-rate index 2.
            assertEquals("header at " + at, 0x7ff << 21 | 1 << 17 | 2 << 10, h & 0xfffe0c00);
            // The frame length is 72 × bitrate / sample rate plus the padding bit; with 8 kHz that
            // is 72 × kbps / 8, for example 32 kbps gives 288 bytes, or 289 when padded.
            at += 72 * kbps[h >> 12 & 15] / 8 + (h >> 9 & 1);
            // The last frame must end exactly at or before the end of the file, so a stray
            // trailing byte would fail the next header check.
            assertTrue(at <= mp3.length);
        }
        return count;
    }
}
