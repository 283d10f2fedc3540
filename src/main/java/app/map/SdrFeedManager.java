/*
 * Gathers SDR feed entries from two sources and merges them. One source is a pair of resource
 * string arrays read as built-in feeds. The other is a JSON array cached in SharedPreferences.
 * parseCsvFeeds turns downloaded CSV text into feeds, keeping active, non-offline rows. saveFeeds
 * writes a list to the JSON cache in the "swprefs" preferences and seeds an enabled flag per URL.
 * allFeeds puts built-in feeds first, then cached ones, and drops a cached feed whose URL exactly
 * matches one already taken. Callers reading through loadCachedFeeds or allFeeds must pass the
 * same "swprefs" preferences to see what saveFeeds wrote.
 */
package app.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility helpers for working with SDR feeds (builtin defaults + CSV cache).
 */
public abstract class SdrFeedManager {

    /**
     * Deduplicates on the raw URL string, so case or whitespace differences count as distinct. The
     * first list added wins a clash, and later duplicates are dropped. Null feeds and feeds with
     * an empty URL are skipped.
     */
    private static void addFeedsIfAbsent(LinkedHashMap<String, SdrFeed> target, List<SdrFeed> feeds) {
        if (target == null || feeds == null) return;
        for (SdrFeed feed : feeds) {
            if (feed == null) continue;
            String url = feed.getUrl();
            if (TextUtils.isEmpty(url)) continue;
            if (!target.containsKey(url)) {
                target.put(url, feed);
            }
        }
    }

    public static String sdrEnabledPrefKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return "pref_sdr_enabled_default";
        }
        return "pref_sdr_enabled_" + url;
    }

    /**
     * Returns the trimmed text after the first comma. For example, "Alpha, Berlin" gives "Berlin"
     * and "A, B, C" gives "B, C". A comma at index 0, or as the last character, gives null.
     */
    private static String parseLocationField(String dropdownText) {
        if (TextUtils.isEmpty(dropdownText)) return null;
        int comma = dropdownText.indexOf(',');
        if (comma > 0 && comma + 1 < dropdownText.length()) {
            return dropdownText.substring(comma + 1).trim();
        }
        return null;
    }

    public static List<SdrFeed> builtinFeeds(Context context) {
        if (context == null) return Collections.emptyList();
        Resources res = context.getResources();
        if (res == null) return Collections.emptyList();
        // The two arrays are paired by index. Entries beyond the shorter array's length are
        // ignored because of the min below.
        String[] labels = res.getStringArray(LayoutIds.layoutFirst);
        String[] urls = res.getStringArray(LayoutIds.layoutSecond);
        if (labels == null || urls == null) {
            return Collections.emptyList();
        }
        final int size = Math.min(labels.length, urls.length);
        List<SdrFeed> feeds = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String name = safeStringAt(labels, i);
            String url = safeStringAt(urls, i);
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                continue;
            }
            String location = parseLocationField(name);
            // The id uses the array index, so skipped rows leave gaps. If row 1 is blank, the ids
            // run builtin_0, builtin_2. isBuiltinId depends on this prefix. Status and offline
            // stay null for built-in feeds.
            feeds.add(new SdrFeed("builtin_" + i, name, location, url, null, null));
        }
        return feeds;
    }

    public static boolean isBuiltinId(String id) {
        return !TextUtils.isEmpty(id) && id.startsWith("builtin_");
    }

    public static boolean isBuiltinUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) return false;
        Resources res = context.getResources();
        if (res == null) return false;
        String[] builtinUrls = res.getStringArray(LayoutIds.layoutSecond);
        if (builtinUrls == null || builtinUrls.length == 0) return false;
        String normalized = normalizeUrl(url);
        if (TextUtils.isEmpty(normalized)) return false;
        for (String builtin : builtinUrls) {
            if (TextUtils.isEmpty(builtin)) continue;
            if (normalized.equals(normalizeUrl(builtin))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built-in feeds are added first, so a cached feed with the same exact URL is dropped and the
     * built-in entry keeps its position. An empty result is the immutable empty list, otherwise a
     * new ArrayList.
     */
    public static List<SdrFeed> allFeeds(Context context, SharedPreferences prefs) {
        List<SdrFeed> builtin = builtinFeeds(context);
        List<SdrFeed> cached = loadCachedFeeds(prefs);
        if ((builtin == null || builtin.isEmpty()) && (cached == null || cached.isEmpty())) {
            return Collections.emptyList();
        }
        LinkedHashMap<String, SdrFeed> merged = new LinkedHashMap<>();
        addFeedsIfAbsent(merged, builtin);
        addFeedsIfAbsent(merged, cached);
        return new ArrayList<>(merged.values());
    }

    /**
     * A payload that is not a JSON array is logged and yields an empty list. Elements that are not
     * objects, or that lack id, name or url, are skipped. A missing "id" or "name" reads as "" and
     * so is filtered. loc, status and offline default to null.
     */
    public static List<SdrFeed> loadCachedFeeds(SharedPreferences prefs) {
        if (prefs == null) return Collections.emptyList();
        String payload = prefs.getString("pref_cached_sdr_feeds_json", null);
        if (TextUtils.isEmpty(payload)) {
            return Collections.emptyList();
        }
        List<SdrFeed> feeds = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(payload);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) continue;
                String id = obj.optString("id");
                String name = obj.optString("name");
                String location = obj.optString("loc", null);
                String url = obj.optString("url");
                String status = obj.optString("status", null);
                String offline = obj.optString("offline", null);
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                    continue;
                }
                feeds.add(new SdrFeed(id, name, location, url, status, offline));
            }
        } catch (JSONException e) {
            Log.w("SdrFeedManager", "Failed to deserialize cached SDR feeds", e);
        }
        return feeds;
    }

    /**
     * Null or empty input gives "" so callers can test with isEmpty instead of null.
     */
    private static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        return url.trim().toLowerCase(Locale.US);
    }

    public static List<SdrFeed> parseCsvFeeds(String raw) {
        if (TextUtils.isEmpty(raw)) return Collections.emptyList();
        BufferedReader reader = new BufferedReader(new StringReader(raw));
        List<SdrFeed> feeds = new ArrayList<>();
        try {
            // Skip header row
            String header = reader.readLine();
            if (header == null) {
                return feeds;
            }
            String line;
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(line)) continue;
                List<String> columns = splitCsvLine(line);
                // Rows with fewer than eight fields are dropped whole, even if id, name and url
                // are present.
                if (columns.size() < 8) continue;
                String id = safeListItem(columns, 0);
                String name = safeListItem(columns, 1);
                String location = safeListItem(columns, 2);
                String url = safeListItem(columns, 5);
                String status = safeListItem(columns, 6);
                String offline = safeListItem(columns, 7);
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                    continue;
                }
                if (!TextUtils.isEmpty(status) && !"active".equalsIgnoreCase(status)) {
                    continue;
                }
                // Only the value "yes", in any case, counts as offline. Any other value, including
                // empty, keeps the row.
                if ("yes".equalsIgnoreCase(offline)) {
                    // skip feeds marked offline
                    continue;
                }
                feeds.add(new SdrFeed(id, name, location, url, status, offline));
            }
        } catch (IOException e) {
            Log.w("SdrFeedManager", "Unable to parse SDR CSV", e);
        }
        return feeds;
    }

    /**
     * Out-of-range or null entries become "" and values are trimmed, so blank and missing look
     * alike to the isEmpty checks.
     */
    private static String safeStringAt(String[] arr, int index) {
        if (arr == null || index < 0 || index >= arr.length) return "";
        String val = arr[index];
        return val == null ? "" : val.trim();
    }

    /**
     * Same rule as safeStringAt, applied to split CSV columns.
     */
    private static String safeListItem(List<String> list, int index) {
        if (list == null || index < 0 || index >= list.size()) return "";
        String val = list.get(index);
        return val == null ? "" : val.trim();
    }

    /**
     * Always writes to the private "swprefs" preferences. Built-in URLs are collected in
     * normalized form so the default-enable check below ignores case and surrounding whitespace.
     */
    public static void saveFeeds(Context context, List<SdrFeed> feeds) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences("swprefs", Context.MODE_PRIVATE);
        List<SdrFeed> builtinFeeds = builtinFeeds(context);
        Set<String> builtinUrls = new HashSet<>();
        if (builtinFeeds != null) {
            for (SdrFeed builtin : builtinFeeds) {
                if (builtin == null) continue;
                String normalized = normalizeUrl(builtin.getUrl());
                if (!TextUtils.isEmpty(normalized)) {
                    builtinUrls.add(normalized);
                }
            }
        }
        writeFeedsToPrefs(prefs, feeds, builtinUrls);
    }

    /**
     * A null or empty list removes the cached JSON but leaves existing enabled flags in place. A
     * null getter value makes put leave that key out, which loadCachedFeeds reads back as null.
     */
    private static void writeFeedsToPrefs(SharedPreferences prefs, List<SdrFeed> feeds, Set<String> builtinUrls) {
        if (prefs == null) return;
        if (feeds == null || feeds.isEmpty()) {
            prefs.edit().remove("pref_cached_sdr_feeds_json").apply();
            return;
        }
        JSONArray array = new JSONArray();
        for (SdrFeed feed : feeds) {
            if (feed == null) continue;
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", feed.getId());
                obj.put("name", feed.getName());
                obj.put("loc", feed.getLocation());
                obj.put("url", feed.getUrl());
                obj.put("status", feed.getStatus());
                obj.put("offline", feed.getOffline());
                array.put(obj);
            } catch (JSONException e) {
                Log.w("SdrFeedManager", "Failed to serialize SDR feed", e);
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_cached_sdr_feeds_json", array.toString());
        for (SdrFeed feed : feeds) {
            if (feed == null) continue;
            String url = feed.getUrl();
            if (TextUtils.isEmpty(url)) continue;
            String key = sdrEnabledPrefKey(url);
            // An existing flag is never overwritten, so a user's on or off choice survives later
            // saves.
            if (prefs.contains(key)) continue;
            // A new feed defaults to enabled only for this one id (any case) or when its
            // normalized URL matches a built-in URL. Every other new feed starts disabled.
            boolean defaultEnabled = "f82e0c01a790".equalsIgnoreCase(feed.getId());
            if (!defaultEnabled && builtinUrls != null) {
                String normalized = normalizeUrl(url);
                if (!TextUtils.isEmpty(normalized) && builtinUrls.contains(normalized)) {
                    defaultEnabled = true;
                }
            }
            editor.putBoolean(key, defaultEnabled);
        }
        // The single apply writes the JSON and all new flags together.
        editor.apply();
    }

    /**
     * Splits on commas outside double quotes. A doubled quote inside quotes becomes one literal
     * quote. For example, a,"b,c","d""e" gives [a, b,c, d"e]. Each field is trimmed, and the last
     * field is always added, so "a," gives ["a", ""].
     */
    private static List<String> splitCsvLine(String line) {
        List<String> columns = new ArrayList<>();
        if (line == null) return columns;
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0, len = line.length(); i < len; i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (inQuotes && i + 1 < len && line.charAt(i + 1) == '"') {
                    current.append('"');
                    i++;
                    continue;
                }
                inQuotes = !inQuotes;
            } else if (c == ',' && !inQuotes) {
                columns.add(current.toString().trim());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        columns.add(current.toString().trim());
        return columns;
    }
}
