/*
 * These Robolectric tests drive the Now, Favourites and Logs screens of the running app through
 * their widgets, the same way a user would, and then check what those screens show and what they
 * store. Each test sets the "paid" flag and the "favset" keys in the shared preferences before
 * `TestApp.start()`, because the app reads them when it starts. Outcomes are read back three ways:
 * from the widgets, from the app's SQLite database "shortwave", and from Robolectric shadows of
 * the alarm manager, dialogs, activity starts and media player. Background loads are awaited with
 * `waitFor` or by idling the main looper before anything is asserted.
 */
package com.telvevel.shortwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvevel.shortwave.TestApp.waitFor;
import static com.telvevel.shortwave.TestApp.open;
import static com.telvevel.shortwave.TestApp.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;


import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.map.PremiumAlertScheduler;
import app.map.ViewIds;
import app.route.SolidRouteOverlay;
import kankan.wheel.widget.WheelView;

/**
 * Runs every test against API level 35 under Robolectric, so the system services are shadows and
 * the tests can inspect them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NowFavouritesLogsTest {
    // The "favset" key of BBC in English from 0000 on 9410 kHz: the update marks it a favourite.
    private static final String BBC_9410 = "bbce00009410";

    /**
     * Runs before each test so that a scheduler singleton left over from an earlier test can't
     * carry its alarms or settings into this one.
     */
    @Before
    public void freshProcess() throws Exception {
        // A new process starts without the scheduler of an earlier run.
        Field instance = PremiumAlertScheduler.class.getDeclaredField("instance");
        // The field is private, so reflection needs access granted first, and the null receiver
        // works because the field is static; if the field were renamed, getDeclaredField would
        // throw and every test would fail here.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void payAndFavour() {
        // `commit()` writes synchronously, so the prefs are already on disk when the activity
        // starts on the very next line.
        prefs().edit().putBoolean("paid", true).putStringSet("favset", Collections.singleton(BBC_9410)).commit();
    }

    /** Runs the main looper until the fragments' background loads have handed back their results. */

    private static View row(ListFragment fragment, int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so the
        // result shows the adapter's current data even if the list has not laid out yet.
        ListView list = fragment.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    /** One drag on the band wheel, by whole items, as a finger moves it. */
    private static void drag(WheelView wheel, int items) {
        // A child that has not been measured reports a height of 0, so the step falls back to 48
        // px; without that fallback every move would be zero pixels long and the wheel would not
        // turn.
        int step = wheel.getChildAt(0).getHeight() > 0 ? wheel.getChildAt(0).getHeight() : 48;
        long t = SystemClock.uptimeMillis();
        // A positive `items` moves the finger up by `items * step`, which advances the wheel; for
        // example, 4 items at 48 px moves from y=500 to y=308. A negative value drags the wheel
        // the other way.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 - items * step, 0));
        // Lifting at the final position ends the gesture, so the wheel settles on the new item
        // before the caller reads it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500 - items * step, 0));
    }

    private static List<String> items(WheelView wheel) {
        List<String> texts = new ArrayList<>();
        // Reads the texts of the children the wheel has currently built, in on-screen order, which
        // is what the frequency assertions compare against.
        for (int i = 0; i < wheel.getChildCount(); i++) {
            texts.add(((TextView) wheel.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static String query(Context context, String sql, String... args) {
        // Opens the app's own database file directly, so the assertions see the rows that were
        // committed rather than anything the screen is showing.
        SQLiteDatabase db = context.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery(sql, args)) {
            // Returns only the first column of the first row, or null when nothing matches;
            // callers that call `contains` on the result then fail with a NullPointerException
            // rather than an assertion error.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // The finally block closes the database even when the query throws, so later opens in
            // the same test don't stack up extra connections.
            db.close();
        }
    }

    @Test
    public void nowShowsOnAirPerBandFiltersByLanguageAndAlertsFavourites() throws Exception {
        payAndFavour();
        // The favourite has to be stored before this line, because the Now screen hands the
        // favourites it finds on air to the alert scheduler as it loads.
        main activity = TestApp.start();
        open(activity, ViewIds.navItem4Id);
        TextView lastUpdated = activity.findViewById(ViewIds.lastUpdatedId);
        // The "last updated" label is filled only after the background load finishes, so an empty
        // text means the data isn't ready yet.
        waitFor(() -> lastUpdated.getText().length() > 0);
        assertTrue(lastUpdated.getText().toString().endsWith(" UTC"));

        WheelView bands = activity.findViewById(ViewIds.bandWheelId);
        WheelView frequencies = activity.findViewById(ViewIds.frequencyWheelId);
        drag(bands, 1);
        // After one drag of one item from band 0, the wheel is on band 1, and the frequency wheel
        // is expected to list just that band's single broadcast.
        assertEquals(1, bands.getCurrentItem());
        assertEquals(Collections.singletonList("4930  - Voice of America"), items(frequencies));
        drag(bands, 4);
        // The drag goes 4 items from band 1, so 1 + 4 = 5; the frequency wheel then shows that
        // band's two stations, sorted by frequency.
        assertEquals(5, bands.getCurrentItem());
        assertEquals(List.of("11650  - China Radio Int.", "12095  - BBC"), items(frequencies));

        // The favourite on air is handed to the alert scheduler.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The next alarm's PendingIntent carries the frequency of the favourite key set in
        // payAndFavour; a null alarm here would mean the favourite was not scheduled.
        assertEquals("9410", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("extra_frequency"));

        Spinner languages = activity.findViewById(ViewIds.languageSpinnerId);
        int french = -1;
        // Looks for "French" by its text, since its position depends on the spinner's list; if
        // there were several matches the last one would win.
        for (int i = 0; i < languages.getCount(); i++) {
            if ("French".equals(languages.getItemAtPosition(i))) french = i;
        }
        // Moves the band wheel back from 5 to 4 before applying, so the reload that follows has to
        // respect the band wheel's current position.
        drag(bands, -1);
        languages.setSelection(french);
        activity.findViewById(ViewIds.applyButtonId).performClick();
        // The language is stored twice, as the short name "F" and as the spinner position, and
        // both must match the selection.
        assertEquals("F", prefs().getString("nowlangname", ""));
        assertEquals(french, prefs().getInt("nowlangid", 0));
        // The reload shows the band the band wheel is on.
        waitFor(() -> items(frequencies).equals(Collections.singletonList("9600  - Radio Romania Int.")));
    }

    @Test
    public void favouritesLogAReceptionSurviveAResumeAndRemoveTheFavourite() throws Exception {
        // Two favourite keys that differ only in frequency, 6195 and 9410, which the Favourites
        // list is expected to show together as one row.
        prefs().edit().putBoolean("paid", true).putStringSet("favset", Set.of("bbce00006195", BBC_9410)).commit();
        main activity = TestApp.start();
        ListFragment favourites = (ListFragment) open(activity, ViewIds.navItem5Id);
        waitFor(() -> favourites.getListAdapter() != null);
        // The two keys produce a single row, so the list merges favourites that share a broadcast.
        assertEquals(1, favourites.getListAdapter().getCount());

        // Resuming loads the rows again without repeating them.
        TestApp.controller().pause().resume();
        // After the resume, the test waits until the ListView is bound to the fragment's current
        // adapter again, so the count that follows comes from the reloaded rows; a count above 1
        // would mean the rows were appended twice.
        waitFor(() -> favourites.getListAdapter() != null && favourites.getListView().getAdapter() == favourites.getListAdapter());
        assertEquals(1, favourites.getListAdapter().getCount());

        // The log button on a favourites row opens the reception dialog, which the test then takes
        // from ShadowDialog.
        row(favourites, 0).findViewById(ViewIds.addLogButtonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner frequency = dialog.findViewById(ViewIds.frequencySpinner);
        for (int i = 0; i < frequency.getCount(); i++) {
            // Picks the entry whose label contains "9410Khz"; the frequency part of the stored log
            // uses that same "Khz" form.
            if (frequency.getItemAtPosition(i).toString().contains("9410Khz")) frequency.setSelection(i);
        }
        int[] sinpo = {ViewIds.sinpoSignal, ViewIds.sinpoInterference, ViewIds.sinpoNoise, ViewIds.sinpoPropagation, ViewIds.sinpoOverall};
        // All five SINPO ratings are set to 4, so the log text must read "SINPO = 44444", one
        // digit per bar in the order of the array.
        for (int id : sinpo) ((RatingBar) dialog.findViewById(id)).setRating(4);
        // Idling lets the rating and spinner listeners run before Done reads the dialog's state.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(ViewIds.doneButton).performClick();
        // The dialog closing confirms that Done saved and dismissed, rather than being blocked by
        // validation.
        assertFalse(dialog.isShowing());
        assertTrue(query(activity, "SELECT logtext FROM logs WHERE stationname = ? AND freq = ?", "BBC", "9410Khz").contains("SINPO = 44444"));

        // The row's first favourite goes, and its star with it.
        row(favourites, 0).findViewById(ViewIds.removeFavouriteButtonId).performClick();
        // After the first removal the row still exists; 6195 appears without the star mark, while
        // 9410 keeps it.
        String detail = ((TextView) row(favourites, 0).findViewById(ViewIds.stationDetailId)).getText().toString();
        assertTrue(detail, detail.contains(" 6195 (") && detail.contains("\u26059410 ("));
        row(favourites, 0).findViewById(ViewIds.removeFavouriteButtonId).performClick();
        // The second removal takes the last favourite of the row, so the row itself disappears
        // from the adapter.
        assertEquals(0, favourites.getListAdapter().getCount());
        // Unfavouriting writes the string "false" to the fav column of frequencyschedule and also
        // drops the key from the "favset" preference.
        assertEquals("false", query(activity, "SELECT fav FROM frequencyschedule WHERE frequency = ?", "9410"));
        assertFalse(prefs().getStringSet("favset", null).contains(BBC_9410));

        // With many favourites, the phone is turned while they load (going back to them from Logs):
        // no thread dies of it, which on a device ends the app.
        SQLiteDatabase db = activity.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        // The recursive CTE yields the integers 1 to 2000, so each INSERT below adds 2000 rows at
        // once.
        String copies = "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 2000) ";
        // Copies the 9410 schedule 2000 times with ids 900001 to 902000, which can't collide with
        // the existing schedule ids used in these tests.
        db.execSQL(copies + "INSERT INTO schedule SELECT 900000 + i, timestart, timeend, station, target, language, fav FROM n, schedule"
                + " WHERE id = (SELECT schedule FROM frequencyschedule WHERE frequency = '9410')");
        // Adds a favourited 9410 frequency row for each copied schedule, so the list grows to 2000
        // favourite rows, while the original 9410 row stays unfavoured from the step above.
        db.execSQL(copies + "INSERT INTO frequencyschedule (frequency, schedule, transmitter, azi, power, fav)"
                + " SELECT frequency, 900000 + i, transmitter, azi, power, 'true' FROM n, frequencyschedule WHERE frequency = '9410'");
        db.close();
        // A one-element array lets the lambda record an exception even though the local variable
        // must be effectively final.
        Throwable[] crash = new Throwable[1];
        // The default handler catches any exception that kills a thread, background loaders
        // included, instead of letting it vanish.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Going to Logs and back to Favourites starts a fresh load of all 2000 rows, and the
        // recreate then happens while that load is still running.
        open(activity, ViewIds.navItem6Id);
        open(activity, ViewIds.navItem5Id);
        TestApp.controller().recreate();
        // After recreate the controller holds a new activity, so the fragment is opened on that
        // new instance and not on the destroyed one.
        ListFragment turned = (ListFragment) open(TestApp.controller().get(), ViewIds.navItem5Id);
        waitFor(() -> turned.getListAdapter() != null);
        // The handler is reset before the assertions so it doesn't leak into later tests, and so
        // an assertion failure isn't sent to it.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Every copy shows up as its own row, which means the load after the turn completed in
        // full.
        assertEquals(2000, turned.getListAdapter().getCount());
        assertNull(crash[0]);
    }

    @Test
    @Config(shadows = {MapsTest.FontMetrics.class, MapsTest.ZoomButtons.class})
    public void favouriteWithAnUnknownTargetGetsNoLineToTheTargetOfTheRowBefore() throws Exception {
        // BBC's Arabic broadcasts on 5875 and 5880 aim at the Middle East and at an unknown target.
        prefs().edit().putBoolean("paid", true).putStringSet("favset", Set.of("bbca18005875", "bbca18005880")).commit();
        // Both keys are BBC Arabic broadcasts, on 5875 and 5880; the test opens the map from the
        // second row.
        main activity = TestApp.start();
        ListFragment favourites = (ListFragment) open(activity, ViewIds.navItem5Id);
        waitFor(() -> favourites.getListAdapter() != null);
        // The map is opened from row 1, the favourite that comes after another row whose target is
        // known.
        row(favourites, 1).findViewById(ViewIds.showMapButtonId).performClick();
        // Idling lets the map screen build its overlays before they are listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Overlay overlay : ((MapView) activity.findViewById(ViewIds.map_view)).getOverlays()) {
            // No overlay may be a route line, so nothing from row 0's target carries over to this
            // row.
            assertFalse(overlay instanceof SolidRouteOverlay);
        }
    }

    private static void saveLog(Context context, String date, String text, String file) {
        SQLiteDatabase db = context.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        // The station name and the log text both get `text`, and the frequency is fixed at
        // "9410Khz"; the other columns are left empty.
        db.execSQL("INSERT INTO logs (stationname, freq, transname, logdatetime, language, country, rxloc, power, azi, lat, long, logtext, target, filename, sig, url) "
                + "VALUES (?, '9410Khz', '', ?, 'English', 'United Kingdom', '', '', '', '', '', ?, '', ?, '', '')", new Object[]{text, date, text, file});
        db.close();
    }

    private static String daysAgo(int days) {
        // Uses the default time zone and the current time of day, so daysAgo(0) is now, and
        // daysAgo(3) is the same clock time three days earlier.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        // Produces text such as "2024-05-01 13:45:00", the format the logs table's logdatetime
        // column is queried by.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    @Test
    public void logsListByRangeShareAllShareAndPlayARow() throws Exception {
        main activity = TestApp.start();
        ListFragment logs = (ListFragment) open(activity, ViewIds.navItem6Id);
        View empty = activity.findViewById(ViewIds.emptyView);
        Spinner range = activity.findViewById(ViewIds.rangeSpinner);
        // The range spinner offers exactly four choices, indexed by position in the `expected`
        // array below.
        assertEquals(4, range.getCount());
        // With no logs stored yet, a search has to produce an empty adapter and show the empty
        // view.
        activity.findViewById(ViewIds.searchButton).performClick();
        waitFor(() -> logs.getListAdapter() != null);
        assertEquals(View.VISIBLE, empty.getVisibility());

        saveLog(activity, daysAgo(0), "today", "/sdcard/today.mp3");
        saveLog(activity, daysAgo(3), "three days ago", "");
        saveLog(activity, daysAgo(20), "twenty days ago", "");
        saveLog(activity, daysAgo(40), "forty days ago", "");
        // Indexed by spinner position: position 0 matches all 4 logs; position 1 only today's;
        // position 2 today's and the 3-day one; position 3 all but the 40-day one.
        int[] expected = {4, 1, 2, 3};
        // Position 0 is visited last, so the list ends up holding all four logs, which the share
        // and row checks below depend on.
        for (int position : new int[]{1, 2, 3, 0}) {
            range.setSelection(position);
            activity.findViewById(ViewIds.searchButton).performClick();
            // The range filter runs in the background, so the test waits until the count for that
            // position appears.
            waitFor(() -> logs.getListAdapter().getCount() == expected[position]);
        }
        assertEquals(View.GONE, empty.getVisibility());

        activity.findViewById(ViewIds.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share-all joins each log text followed by a blank line, newest first, and sends it
        // through a chooser that wraps the send intent.
        assertEquals("today\n\nthree days ago\n\ntwenty days ago\n\nforty days ago\n\n",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Row 1 is the 3-day log because rows are ordered newest first.
        row(logs, 1).findViewById(ViewIds.logShareButtonId).performClick();
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("three days ago", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The play button shows only for a log that has a recording file, and row 1 was saved with
        // an empty file name.
        assertEquals(View.GONE, row(logs, 1).findViewById(ViewIds.logPlayButtonId).getVisibility());
        // Registers the recording path with a duration of 1000 ms so ShadowMediaPlayer can prepare
        // it; an unknown source would fail to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/today.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(logs, 0).findViewById(ViewIds.logPlayButtonId).performClick();
        // The fragment's private `player` field is read through reflection, because playback state
        // is not visible on screen.
        Field player = logs.getClass().getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(logs)).isPlaying());
        // A second tap on the same button stops the playback it started.
        row(logs, 0).findViewById(ViewIds.logPlayButtonId).performClick();
        assertFalse(((MediaPlayer) player.get(logs)).isPlaying());
    }
}
