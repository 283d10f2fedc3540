/*
 * Handles an alarm broadcast for one scheduled premium alert and turns it into a notification. It
 * first drops the fired alert from the shared PremiumAlertScheduler, then stops unless the user
 * has paid and alerts are enabled. The notification's title, text and launch intent for main are
 * built from the intent's station, frequency and start-time extras.
 */
package com.telvevel.shortwave;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.map.PremiumAlertScheduler;
import app.map.ResourceIds;
import app.map.StringIds;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Receives alarm notifications for premium broadcast alerts and displays a
 * notification when the time arrives.
 */
public class PremiumAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String eventId = intent.getStringExtra("extra_event_id");
        PremiumAlertScheduler scheduler = PremiumAlertScheduler.getInstance(context);
        // The alert is removed before the paid/enabled check, so a fired alert leaves the schedule
        // even when no notification is shown.
        scheduler.removeAlert(eventId);
        if (!scheduler.isPaid() || !scheduler.isEnabled()) {
            return;
        }
        String station = intent.getStringExtra("extra_station");
        String frequency = intent.getStringExtra("extra_frequency");
        String startTime = intent.getStringExtra("extra_start_time");
        // An empty or missing station picks the generic title string; otherwise the station name
        // is formatted into the station title.
        String title = TextUtils.isEmpty(station)
                ? context.getString(StringIds.noStationTitle)
                : context.getString(StringIds.stationTitle, station);
        String time = formatStartTime(startTime);
        // A missing frequency becomes an empty string, so the message never contains the text
        // "null".
        String frequencyText = frequency == null ? "" : frequency;
        String message = context.getString(StringIds.alertMessage, frequencyText, time);

        Intent launchIntent = new Intent(context, main.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The event id's hash keeps one PendingIntent per event; all alerts without an id share
        // request code 0, and FLAG_UPDATE_CURRENT reuses that slot.
        int requestCode = eventId != null ? eventId.hashCode() : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                requestCode,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "premium_broadcast_alerts")
                .setSmallIcon(ResourceIds.resourceId)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // On Android 13 and later, without the notification permission the alert is dropped
        // silently, and it has already been removed from the scheduler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Reusing the event id's hash means a repeat alert for the same event replaces its earlier
        // notification; without an id, the current time cast to int gives a mostly unique id.
        NotificationManagerCompat.from(context).notify(eventId != null ? eventId.hashCode() : (int) System.currentTimeMillis(), builder.build());
    }

    private String formatStartTime(String startTime) {
        // Inserts a colon after the first two characters: "0930" becomes "09:30", and "093015"
        // also becomes "09:30" because characters past the fourth are dropped. Strings shorter
        // than four characters, such as "930", are returned as given, and null returns "".
        if (TextUtils.isEmpty(startTime) || startTime.length() < 4) {
            return startTime == null ? "" : startTime;
        }
        return startTime.substring(0, 2) + ":" + startTime.substring(2, 4);
    }
}
