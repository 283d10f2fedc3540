package app.map;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Represents a daily UTC schedule entry for an SDR feed.
 */
public class SdrSchedule {

    private final String id;
    private final String name;
    private final String url;
    private final String location;
    private final String utcTime; // HHmm, e.g. 0130
    private final String label;
    private final String offline;
    private final String key; // unique key (id + time)

    public SdrSchedule(String id, String name, String url, String location, String utcTime, String label, String offline) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.location = location;
        this.utcTime = utcTime;
        this.label = label;
        this.offline = offline;
        // Built from the id and the time, e.g. "abc" and "0130" give "abc_0130". A null time gives
        // "abc_".
        this.key = id + "_" + (utcTime == null ? "" : utcTime);
    }

    /**
     * Expects four-digit HHmm in UTC. The first two characters are the hour and the rest the
     * minutes, so "0130" means 01:30. Returns -1 for null, for input shorter than 3 characters, or
     * for non-numeric input. A time that has already passed today, or is this exact millisecond,
     * rolls to tomorrow.
     */
    private long nextTriggerMillis() {
        if (utcTime == null || utcTime.length() < 3) return -1;
        try {
            int hour = Integer.parseInt(utcTime.substring(0, 2));
            int minute = Integer.parseInt(utcTime.substring(2));
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            long nowMs = System.currentTimeMillis();
            if (cal.getTimeInMillis() <= nowMs) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
            return cal.getTimeInMillis();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Return trigger time accounting for desired lead minutes.
     */
    public long getTriggerMillis(int leadMinutes) {
        long target = nextTriggerMillis();
        if (target < 0) return -1;
        // For example, a lead of 15 subtracts 900000 ms. When the next start less the lead has
        // already passed, the trigger moves on a day. A negative lead moves the trigger later.
        long leadMs = leadMinutes * 60_000L;
        if (target - leadMs <= System.currentTimeMillis()) {
            target += 24 * 60 * 60_000L;
        }
        return target - leadMs;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getOffline() {
        return offline;
    }

    public String getUtcTime() {
        return utcTime;
    }

    public String getStatus() {
        return name;
    }
}
