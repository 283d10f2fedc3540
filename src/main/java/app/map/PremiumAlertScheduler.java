/*
 * Keeps a JSON object of pending broadcast alerts in shared preferences and mirrors it into
 * AlarmManager alarms. scheduleForFrequency reads favourite schedule rows from the local database
 * and passes matches to scheduleAlerts, which merges them into the stored object. Every change
 * then runs refreshAlerts, which cancels each alert's alarm, sets again those still ahead and
 * drops those already past. An alert's PendingIntent is rebuilt from its key each time, so
 * cancelling and setting always reach the same alarm.
 */
package app.map;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.telvevel.shortwave.PremiumAlertReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Premium broadcast alerts: one AlarmManager alarm per favourite broadcast, set lead minutes before
 * its start and delivered to PremiumAlertReceiver. Alerts and settings are kept in "swprefs", and
 * alarms are set only for a paid user with alerts switched on.
 */
public class PremiumAlertScheduler {

    private static final String CHANNEL_ID = "premium_broadcast_alerts";
    private static final String KEY_ALERTS = "premium_alerts";
    private static final String KEY_ENABLED = "premium_alerts_enabled";
    private static final String KEY_LEAD = "premium_alert_lead_minutes";

    /**
     * Built lazily under the class lock in getInstance and never reset.
     */
    private static PremiumAlertScheduler instance;

    private final Context context;
    private final SharedPreferences prefs;

    private PremiumAlertScheduler(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("swprefs", Context.MODE_PRIVATE);
        // Notification channels exist only from API 26; creating a channel again with the same id
        // does not add a second one, so this may run on every process start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Broadcast alerts",
                    NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static synchronized PremiumAlertScheduler getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived singleton holds no activity.
            instance = new PremiumAlertScheduler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The purchase record main stores once a purchase is acknowledged.
     */
    public boolean isPaid() {
        return prefs.getBoolean("paid", false);
    }

    public boolean isEnabled() {
        // Alerts count as switched on until the user turns them off.
        return prefs.getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
        // The flag is stored first because refreshAlerts reads it back; apply updates the
        // in-memory preferences at once and only defers the disk write.
        refreshAlerts();
    }

    /**
     * Defaults to the first entry of the lead-time values.
     */
    public int getLeadMinutes() {
        String[] values = context.getResources().getStringArray(LayoutIds.layoutSixth);
        // Java evaluates the default before getInt runs, so the first array entry is parsed on
        // every call and must always be an integer, even once a lead time is stored.
        return prefs.getInt(KEY_LEAD, Integer.parseInt(values[0]));
    }

    public void setLeadMinutes(int minutes) {
        prefs.edit().putInt(KEY_LEAD, minutes).apply();
        refreshAlerts();
    }

    /**
     * Stores each entry under its key (a later entry with the same key replaces the earlier one)
     * and sets the alarms.
     */
    public void scheduleAlerts(List<SdrSchedule> schedules) {
        // Nothing is stored while unpaid or switched off, so alerts offered in that state are
        // lost, not kept for later.
        if (!isPaid() || !isEnabled()) {
            return;
        }
        JSONObject alerts = readAlerts();
        for (SdrSchedule schedule : schedules) {
            try {
                JSONObject alert = new JSONObject();
                alert.put("station", schedule.getStatus());
                alert.put("frequency", schedule.getUrl());
                alert.put("start", schedule.getUtcTime());
                // Keyed by getKey, so rescheduling the same broadcast overwrites its entry instead
                // of adding a second alarm.
                alerts.put(schedule.getKey(), alert);
            } catch (JSONException e) {
                Log.w("SW", "Alert not stored", e);
            }
        }
        // The merged object must be written before refreshAlerts, which reads the alerts back from
        // preferences.
        prefs.edit().putString(KEY_ALERTS, alerts.toString()).apply();
        refreshAlerts();
    }

    /**
     * Alerts for the favourite broadcasts on the given frequency (digits only, in kHz), built the
     * way ScheduleFragment builds them.
     */
    public void scheduleForFrequency(String digits) {
        if (digits == null || digits.isEmpty()) {
            return;
        }
        List<SdrSchedule> results = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
            Cursor cursor = db.rawQuery("SELECT frequencyschedule.id, stations.name, frequencyschedule.frequency, "
                    + "schedule.timestart, schedule.timeend, schedule.language "
                    + "FROM frequencyschedule, schedule, stations "
                    + "WHERE frequencyschedule.schedule = schedule.id AND stations.id = schedule.station "
                    + "AND lower(frequencyschedule.fav) = ?", new String[]{"true"});
            while (cursor.moveToNext()) {
                String frequency = cursor.getString(2) == null ? "" : cursor.getString(2);
                // The stored frequency is compared with every non-digit removed, so "9410 kHz" and
                // "9410" both match digits "9410".
                if (digits.equals(frequency.replaceAll("[^0-9]", ""))) {
                    results.add(new SdrSchedule(cursor.getString(0), cursor.getString(1), frequency.trim(), digits,
                            ScheduleFragment.ScheduleLoader.toFourDigits(cursor.getString(3)),
                            ScheduleFragment.ScheduleLoader.toFourDigits(cursor.getString(4)), cursor.getString(5)));
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            Log.e("SW", "Database query failed", e);
        } finally {
            // Closing in finally releases the database even when the query fails; a failure leaves
            // results empty and schedules nothing.
            if (db != null) db.close();
        }
        // With no match, scheduleAlerts and its refreshAlerts are skipped altogether.
        if (!results.isEmpty()) {
            scheduleAlerts(results);
        }
    }

    /**
     * Sets the alarm of every stored alert and drops those whose alarm time has passed. For an
     * unpaid user or with alerts off, every alarm is cancelled and the alerts stay stored.
     */
    public void refreshAlerts() {
        JSONObject alerts = readAlerts();
        // Worked out once; when inactive the loop still visits every key, but only to cancel its
        // alarm.
        boolean active = isPaid() && isEnabled();
        int lead = getLeadMinutes();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Iterator<String> keys = alerts.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject alert = alerts.optJSONObject(key);
            PendingIntent pendingIntent = alarmIntent(key, alert);
            // Cancelling first means each alert has at most one alarm once it is set again below.
            alarmManager.cancel(pendingIntent);
            if (!active) {
                continue;
            }
            // The stored start and the lead minutes go through getTriggerMillis to give the alarm
            // time in epoch milliseconds, which is compared with the current time.
            long trigger = new SdrSchedule(key, null, null, null, alert.optString("start"), null, null)
                    .getTriggerMillis(lead);
            if (trigger < System.currentTimeMillis()) {
                // Alerts whose alarm time has passed are pruned here, and the pruned object is
                // saved after the loop.
                keys.remove();
            } else {
                // From API 19 set is inexact, so the alarm may fire somewhat after the trigger
                // time.
                alarmManager.set(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
            }
        }
        // Also written when inactive; nothing was removed then, so the stored alerts stay as they
        // were.
        prefs.edit().putString(KEY_ALERTS, alerts.toString()).apply();
    }

    public void removeAlert(String id) {
        if (id == null) {
            return;
        }
        JSONObject alerts = readAlerts();
        JSONObject alert = alerts.optJSONObject(id);
        if (alert == null) {
            return;
        }
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(id, alert));
        alerts.remove(id);
        prefs.edit().putString(KEY_ALERTS, alerts.toString()).apply();
    }

    private PendingIntent alarmIntent(String key, JSONObject alert) {
        Intent intent = new Intent(context, PremiumAlertReceiver.class);
        intent.putExtra("extra_event_id", key);
        intent.putExtra("extra_station", alert.optString("station"));
        intent.putExtra("extra_frequency", alert.optString("frequency"));
        intent.putExtra("extra_start_time", alert.optString("start"));
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, and FLAG_IMMUTABLE meets the API 31 rule that every PendingIntent state
        // its mutability.
        return PendingIntent.getBroadcast(context, key.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private JSONObject readAlerts() {
        try {
            // A missing value starts as "{}", and unreadable JSON turns into an empty object,
            // which the next save writes over the stored text.
            return new JSONObject(prefs.getString(KEY_ALERTS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
