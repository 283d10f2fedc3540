/*
 * These Robolectric tests cover the paid features: SDR source rows that feed the band spinner and
 * the WebView, the premium dashboard for alert settings and stored recordings, broadcast alerts
 * scheduled from favourites and fired into notifications, and purchase buttons on the upgrade
 * screens. Before each test, the static singletons of PremiumAlertScheduler and
 * PremiumRecordingManager are cleared, notifications are permitted, and main's static page state
 * is reset, so each test starts from the same point. Features are switched on with the "paid"
 * preference, and the results are read from Robolectric's alarm, notification, toast, package
 * manager and activity-start shadows.
 */
package com.telvevel.shortwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvevel.shortwave.TestApp.waitFor;
import static com.telvevel.shortwave.TestApp.open;
import static com.telvevel.shortwave.TestApp.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import app.map.LogFragment2;
import app.map.PremiumAlertScheduler;
import app.map.SdrFeedManager;
import app.map.SdrSchedule;
import app.map.StringIds;
import app.map.ViewIds;
import app.recording.PremiumRecordingManager;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PremiumTest {
    /**
     * The row URL that the SDR sources test searches for in the list; it must match a row's text
     * exactly.
     */
    private static final String SAMPLE = "http://sdr.example:8073/";

    /**
     * Both singletons hold state that a previous test could have configured, so the static
     * `instance` field of each is set back to null.
     */
    @Before
    public void freshProcess() throws Exception {
        // A new process starts without the singletons of an earlier run.
        for (Class<?> c : new Class<?>[]{PremiumAlertScheduler.class, PremiumRecordingManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Granting POST_NOTIFICATIONS lets the alert receiver post notifications at API level 35
        // without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // main keeps the current URL and page type in static fields, so they are given fixed
        // values before any activity starts.
        main.currentUrl = "http://websdr.ewi.utwente.nl:8901/m.html";
        main.pageType = 0;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void pay() {
        prefs().edit().putBoolean("paid", true).commit();
    }

    private static ShadowAlarmManager alarms() {
        // Each call returns a fresh shadow over the same AlarmManager service, so the alarms
        // recorded earlier in a test are still visible through it.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    // --- SDR sources ---

    @Test
    public void sdrSourcesToggleTheBandSpinnerAndPlayInMain() throws Exception {
        // The SDR sources screen needs the paid flag, so it is set before the activity starts.
        pay();
        main activity = TestApp.start();
        LogFragment2 sources = (LogFragment2) open(activity, ViewIds.navItem7Id);
        waitFor(() -> sources.getListAdapter() != null);
        ListView list = sources.getListView();
        int row = -1;
        // Scans every row for the one whose URL text equals SAMPLE, and leaves `row` at -1 when
        // none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (SAMPLE.equals(((TextView) view.findViewById(ViewIds.urlViewId)).getText().toString())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        Spinner bands = activity.findViewById(ViewIds.bandSpinnerId);
        // The band spinner's entry count before the toggle, which is compared after unticking.
        int before = bands.getCount();

        View view = list.getAdapter().getView(row, null, list);
        CheckBox enabled = view.findViewById(ViewIds.favoriteId);
        // A source with no stored flag shows as enabled.
        assertTrue(enabled.isChecked());
        enabled.performClick();
        // The default of true means the assertion passes only if false was actually written under
        // that source's key.
        assertFalse(prefs().getBoolean(SdrFeedManager.sdrEnabledPrefKey(SAMPLE), true));
        // Disabling the source removes exactly one entry from the band spinner at once, without a
        // reload.
        assertEquals(before - 1, bands.getCount());
        // The stored flag is what a new row shows.
        assertFalse(((CheckBox) list.getAdapter().getView(row, null, list).findViewById(ViewIds.favoriteId)).isChecked());

        // Tapping the URL stores it in main.currentUrl and loads it in the WebView; the loaded URL
        // may be longer, so only its start is compared.
        view.findViewById(ViewIds.urlViewId).performClick();
        assertEquals(SAMPLE, main.currentUrl);
        WebView webView = activity.findViewById(ViewIds.webViewId);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(SAMPLE));
    }

    // --- Premium dashboard ---

    @Test
    public void dashboardClosesUnlessPaid() {
        // create() alone is enough, since the dashboard finishes during onCreate when the paid
        // flag is missing.
        PremiumDashboardActivity dashboard = Robolectric.buildActivity(PremiumDashboardActivity.class).create().get();
        assertTrue(dashboard.isFinishing());
        assertEquals(app().getString(StringIds.premiumRequired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dashboardStoresSettingsAndPlaysAndDeletesRecordings() throws Exception {
        pay();
        // Sets up a recording the way the recording manager lays it out on disk: the audio goes in
        // premium/recordings, and an index file recordings.json sits in the parent folder.
        File dir = new File(app().getExternalFilesDir(null), "premium/recordings");
        dir.mkdirs();
        File audio = new File(dir, "bbc.mp3");
        // The audio file stays empty; only its existence matters, because playback is handed to
        // another app and deletion is checked on the file.
        audio.createNewFile();
        try (FileWriter index = new FileWriter(new File(dir.getParentFile(), "recordings.json"))) {
            // A single index entry whose fileName points at bbc.mp3, so the dashboard lists one
            // recording titled from stationName and frequency.
            index.write("[{\"id\":\"r1\",\"stationKey\":\"bbce00009410\",\"stationName\":\"BBC\",\"frequency\":\"9410\","
                    + "\"fileName\":\"bbc.mp3\",\"createdAt\":0}]");
        }
        main activity = TestApp.start();
        open(activity, ViewIds.navItem8Id);
        // Menu item 8 starts PremiumDashboardActivity instead of showing a fragment, so the intent
        // is taken from the activity shadow.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumDashboardActivity.class.getName(), started.getComponent().getClassName());
        // The dashboard is built from the captured intent and run through setup(), so it is
        // created, started and resumed as a launched activity would be.
        PremiumDashboardActivity dashboard = Robolectric.buildActivity(PremiumDashboardActivity.class, started).setup().get();
        PremiumAlertScheduler settings = PremiumAlertScheduler.getInstance(dashboard);

        SwitchMaterial alerts = dashboard.findViewById(ViewIds.alertSwitchId);
        // Alerts start out enabled, and the switch shows that stored state.
        assertTrue(alerts.isChecked());
        alerts.performClick();
        assertFalse(settings.isEnabled());
        Spinner lead = dashboard.findViewById(ViewIds.leadTimeSpinnerId);
        // Lead position 2 stores 15 minutes; the listener fires on the looper, so the setting is
        // read only after idle().
        lead.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, settings.getLeadMinutes());

        RecyclerView list = dashboard.findViewById(ViewIds.recordingsListId);
        View empty = dashboard.findViewById(ViewIds.emptyViewId);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        // The title joins the station name and the frequency with an en dash.
        assertEquals("BBC \u2013 9410", ((TextView) item.findViewById(ViewIds.titleId)).getText().toString());

        // No player installed: a toast; with one: the file goes to it through the FileProvider.
        item.findViewById(ViewIds.playRecordingButtonId).performClick();
        // With no app registered for the intent, the play button falls back to a toast instead of
        // starting anything.
        assertEquals(app().getString(StringIds.noAudioApp), ShadowToast.getTextOfLatestToast());
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "player";
        player.activityInfo.name = "Player";
        PremiumRecordingManager recordings = PremiumRecordingManager.getInstance(app());
        Intent open = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(recordings.getRecordingUri(recordings.readMetadata().get(0)), "audio/*");
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(open, player);
        item.findViewById(ViewIds.playRecordingButtonId).performClick();
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        // The file is exposed as a content URI from the app's FileProvider authority, not as a raw
        // file path.
        assertEquals("content", play.getData().getScheme());
        assertEquals(app().getPackageName() + ".premiumfileprovider", play.getData().getAuthority());

        // Deleting removes the audio file and the index entry, and the empty view replaces the
        // list.
        item.findViewById(ViewIds.deleteRecordingButtonId).performClick();
        assertEquals(app().getString(StringIds.alertRemoved), ShadowToast.getTextOfLatestToast());
        assertFalse(audio.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    // --- Broadcast alerts ---

    /** Searches a frequency on the search-by-frequency screen, as a user does. */
    private static void searchFrequency(main activity, String frequency) {
        // The search-by-frequency screen is menu item 3; submitting it lists the matching
        // broadcasts, and favourites among them are scheduled as alerts.
        open(activity, ViewIds.navItem3Id);
        ((EditText) activity.findViewById(ViewIds.frequencyEditId)).setText(frequency);
        activity.findViewById(ViewIds.submitButtonId).performClick();
        // Idling lets the submit handler and the alert scheduling finish before the caller
        // inspects alarms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void favourBbc9410() {
        // Stores only the favourite key, not the paid flag, so tests can set "paid" on their own.
        prefs().edit().putStringSet("favset", Collections.singleton("bbce00009410")).commit();
    }

    @Test
    public void searchedFavouriteAlertsBeforeItsStartAndNotifies() throws Exception {
        pay();
        favourBbc9410();
        main activity = TestApp.start();
        // The search shows the favourite broadcast, which is what arms its alert.
        searchFrequency(activity, "9410");

        // BBC's 9410 kHz broadcast starts at 0000 UTC, and the default lead is the first lead time,
        // 5 minutes: the alarm is the next 2355 UTC still ahead.
        long day = 24 * 60 * 60_000L;
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Epoch milliseconds modulo one day give the UTC time of day: 86,400,000 − 300,000 =
        // 86,100,000 ms, which is 23:55 UTC.
        assertEquals(day - 5 * 60_000L, alarm.triggerAtTime % day);
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        // The alarm must lie in the future and at most one day ahead, so the next 23:55 is chosen,
        // not a later one.
        assertTrue(ahead > 0 && ahead <= day);

        // The alarm goes off.
        alarm.operation.send();
        // Sending the PendingIntent delivers the broadcast, and idling lets the receiver run and
        // post the notification.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("premium_broadcast_alerts", posted.getChannelId());
        // The channel must exist as well as be named on the notification, since posting to a
        // channel that doesn't exist shows nothing at API level 26 and above.
        assertNotNull(notifications.getNotificationChannel("premium_broadcast_alerts"));
        assertEquals(app().getString(StringIds.stationTitle, "BBC"), shadowOf(posted).getContentTitle().toString());
        // The message shows the frequency and the start time as "00:00", built from the schedule's
        // "0000".
        assertEquals(app().getString(StringIds.alertMessage, "9410", "00:00"), shadowOf(posted).getContentText().toString());
        // Tapping the notification opens main.
        assertEquals(main.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // The fired alert is gone: it is not armed again.
        PremiumAlertScheduler scheduler = PremiumAlertScheduler.getInstance(app());
        // A refresh after the alarm fired must not schedule that same alert again.
        scheduler.refreshAlerts();
        // peekNextScheduledAlarm returns null when no alarm is pending, which proves nothing was
        // re-armed.
        assertNull(alarms().peekNextScheduledAlarm());

        // A favourite that starts sooner than the lead time is alerted before the next day's start.
        scheduler.setLeadMinutes(30);
        // The start is set 20 minutes from now in UTC, with seconds and milliseconds zeroed to
        // match the minute resolution of the time text built below.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.add(Calendar.MINUTE, 20);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The HHmm start is formatted with Locale.US so its digits stay ASCII; for example, 10:20
        // UTC becomes "1020".
        scheduler.scheduleAlerts(Collections.singletonList(new SdrSchedule("1", "BBC", "9410", "9410",
                String.format(Locale.US, "%1$tH%1$tM", start), "", "")));
        // Twenty minutes is less than the 30-minute lead, so today's alert time has passed; for a
        // 10:20 start the alarm is at 09:50 the next day.
        assertEquals(start.getTimeInMillis() + day - 30 * 60_000L, alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void unpaidOrSwitchedOffGetsNoAlarmAndNoNotification() throws Exception {
        // Without the paid flag, the favourite is still stored, but searching it must not arm an
        // alarm.
        favourBbc9410();
        main activity = TestApp.start();
        searchFrequency(activity, "9410");
        assertNull(alarms().peekNextScheduledAlarm());

        pay();
        // Switching alerts off after paying must also stop the search from scheduling.
        PremiumAlertScheduler.getInstance(app()).setEnabled(false);
        searchFrequency(activity, "9410");
        assertNull(alarms().peekNextScheduledAlarm());

        // An alarm already set fires into nothing once alerts are off.
        Intent fired = new Intent(app(), PremiumAlertReceiver.class)
                .putExtra("extra_event_id", "x_0000").putExtra("extra_station", "BBC");
        new PremiumAlertReceiver().onReceive(app(), fired);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty notification list confirms the receiver did nothing when alerts are off.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    // --- Upgrade screens ---

    @Test
    public void upgradeScreensButtonsStartThePurchase() throws Exception {
        main activity = TestApp.start();
        // Without the paid flag, items 4 and 5 show the upgrade screens; each of them has two
        // purchase buttons.
        View a = open(activity, ViewIds.navItem4Id).getView();
        View b = open(activity, ViewIds.navItem5Id).getView();
        for (View button : new View[]{a.findViewById(ViewIds.menuAFirstButtonId), a.findViewById(ViewIds.menuASecondButtonId),
                b.findViewById(ViewIds.menuBFirstButtonId), b.findViewById(ViewIds.menuBSecondButtonId)}) {
            button.performClick();
            // Throws unless the tap launched a purchase flow. The looper is not run again, so the
            // restart that follows a purchase (MainTest) does not happen here.
            BillingClient.completeLaunchedFlow();
        }
    }
}
