/*
 * Shows the user's favourite broadcast schedules as a list loaded from the local SQLite database
 * "shortwave", and lets the user open a transmitter map, drop a favourite, or write a reception
 * log. Each onResume starts LoadLogsTask, which on a worker thread fills stations, stationGroups
 * and markers, then builds items and the FavouriteListAdapter on the UI thread. stationGroups
 * holds one list of per-frequency Bundles for each station row, and removeFavorite and
 * showAddDialog index stationGroups, items and the adapter with the same row position.
 * showAddDialog composes log text from the chosen Bundle, the SINPO ratings and the reception
 * note, then saves it through saveLog, shares it through shareLog, or first posts an audio file
 * through AudioUploader. LocationFetcher and AudioUploader pin the orientation, show a
 * non-cancelable progress dialog, work on a single-thread executor and post their results back to
 * the UI thread.
 */
package app.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import app.device.DeviceHelper;
import app.geocode.OfflineGeocoder;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Most state lives in package-private fields that both the UI thread and the executor threads of
 * the inner task classes read and write. The list adapter is replaced on every load rather than
 * updated in place.
 */
public class LogFragment extends ListFragment {

    /**
     * Inflated layout of this fragment; only onCreateView reads it, to find the map button.
     */
    View rootView;

    /**
     * Created anew by each showAddDialog call. buildSinpo, buildLogText, LocationFetcher and
     * shareLog all look up views in it or dismiss it, so those methods need showAddDialog to have
     * run first.
     */
    Dialog logDialog;

    /**
     * Header text from buildLogText, rebuilt each time a spinner entry is selected. Save and Share
     * put it first in the log body, so while it is still empty the body starts with the SINPO
     * text.
     */
    String bodyPrefix = "";
    /**
     * Bare frequency compared with each option's "freq" minus its "Khz" suffix to preselect a
     * spinner entry; onResume sets it to "0", so only a "0Khz" option would match.
     */
    String frequency = "";

    LocationManager locationManager;
    /**
     * Last fix from the network provider, read by LocationFetcher's worker thread; when it is null
     * no geocoding happens.
     */
    Location lastLocation;
    /**
     * Local wall-clock time set by showAddDialog and appended to every reception note.
     */
    String localTimeText = "";

    /**
     * Station rows built on the loader thread. It is final so that it can be cleared in place from
     * onCreateView and onResume.
     */
    final List stations = new ArrayList();

    /**
     * One ArrayList of frequency Bundles per Station, in the same order as stations and items. A
     * group is added even when a schedule has no frequencies, which keeps the indexes aligned.
     */
    ArrayList stationGroups = new ArrayList();
    /**
     * Bundles for frequencies whose transmitter has a latitude and an azimuth; the map button
     * passes this list for the all-stations view.
     */
    ArrayList markers = new ArrayList();

    LayoutInflater inflater;

    /**
     * Text that follows the SINPO report and the user note in the log body. It is rewritten by the
     * location field's watcher, by LocationFetcher and by buildLogText, whichever ran last.
     */
    String receptionNote = "";
    /**
     * Reset to null each time the log dialog opens; when it is non-null, Save and Share go through
     * AudioUploader instead of writing directly.
     */
    private File audioFile;

    /**
     * Shared by LocationFetcher and AudioUploader, so the field holds whichever progress dialog
     * was created most recently.
     */
    AlertDialog progressDialog;

    private boolean pendingPermission = false;
    private boolean pendingShare = false;

    /**
     * Only the context argument is consulted; the result is true only when the permission is
     * currently granted.
     */
    public static boolean hasPermission(String permission, Context context, Activity activity) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Keep the current orientation while a background task shows its progress dialog.
    private void lockOrientation() {
        // Only portrait or landscape is pinned; any other value leaves the request as it is.
        // LocationFetcher and AudioUploader reset it to UNSPECIFIED when they finish.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to parent
        // itself.
        rootView = inflater.inflate(LayoutIds2.fragmentLayout, parent, false);

        this.inflater = inflater;

        // Emptied here as well as in onResume, so a recreated view starts without rows left from
        // an earlier load.
        stations.clear();

        Button btnViewMap = rootView.findViewById(ViewIds.logButtonId);
        // Opens a map of every marked transmitter, replacing this fragment and adding the change
        // to the back stack.
        btnViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                int mapType = DeviceHelper.getMapType(getActivity());
                Fragment newFragment;
                if (mapType == 0) {
                    newFragment = new MapFragment();
                } else {
                    newFragment = new MapFragment2();
                }
                Bundle args = new Bundle();
                // The whole markers list goes to the map, and "all" tells it that the markers span
                // every station rather than a single group.
                args.putSerializable("markers", markers);
                Log.i("SW4", markers.toString());
                args.putBoolean("all", true);

                // The fragment picked above is replaced here. Online, map type 0 gives MapFragment
                // and any other type gives MapFragment2; offline always gives MapFragment2 with
                // "offline" set to true.
                if (isOnline()) {
                    args.putBoolean("offline", false);
                    if (mapType == 0) {
                        newFragment = new MapFragment();
                    } else {
                        newFragment = new MapFragment2();
                    }
                } else {
                    args.putBoolean("offline", true);
                    newFragment = new MapFragment2();
                }
                newFragment.setArguments(args);

                // Layouts that lack containerId get the map placed into fallbackContainerId
                // instead.
                View container = getActivity().findViewById(ViewIds.containerId);
                if (container != null) {
                    ft.replace(ViewIds.containerId, newFragment, null);
                } else {
                    ft.replace(ViewIds.fallbackContainerId, newFragment, null);
                }
                // The transaction goes on the back stack, so Back returns to this list, and
                // onResume then reloads it.
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return rootView;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("SW2", "Run this please");
        // Only request code 3 is examined, and its outcome is only logged; nothing else happens on
        // grant or refusal.
        if(requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("SW2", "Granted");
            } else {
                Log.i("SW2","Not Granted");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        frequency = "0";
        // A fresh items list is created and the stations and groups are emptied each time, so rows
        // from the previous load do not pile up.
        items = new ArrayList();
        stations.clear();
        stationGroups.clear();
        // Each resume builds a new task with its own executor, so a second resume during a load
        // starts a second load that writes to the same shared lists.
        LoadLogsTask loadTask = new LoadLogsTask();
        loadTask.loadLogs();
    }

    /**
     * Loads favourite schedules with their target, language and frequencies, while a blocking
     * progress dialog is shown.
     */
    private class LoadLogsTask {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private AlertDialog dialog;

        public void loadLogs() {
            // If the fragment is already detached, no dialog is shown and nothing loads.
            if (getActivity() == null) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 32, 48, 32);

            ProgressBar progressBar = new ProgressBar(getActivity());
            layout.addView(progressBar);

            TextView textView = new TextView(getActivity());
            textView.setText(getString(StringIds.loadingMessage));
            textView.setPadding(0, 16, 0, 0);
            layout.addView(textView);

            builder.setTitle(getString(StringIds.loadingTitle));
            builder.setView(layout);
            // The dialog cannot be cancelled by the user; it closes only through dismiss in the
            // UI-thread callback below.
            builder.setCancelable(false);

            dialog = builder.create();
            dialog.show();
            executor.execute(() -> {
                // The activity is taken once: turning the phone while the rows load detaches this
                // fragment, and getActivity() and getString() then fail on this thread.
                Activity activity = getActivity();
                if (activity == null) return;
                ArrayList<Bundle> stationOptions;

                // Cleared on the worker thread just before being refilled, so the map button reads
                // a partial list if it is used mid-load.
                markers.clear();

                SQLiteDatabase db = null;
                try {
                    db = activity.openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);

                    // Returns only schedules that have at least one frequency marked fav = 'true',
                    // earliest start first. Columns used below: 1 station name, 2 start, 3 end, 4
                    // schedule id, 5 country, 6 target code, 7 language code.
                    String query = "SELECT stations.id, stations.name, schedule.timestart, schedule.timeend," +
                            " schedule.id, stations.country, schedule.target, schedule.language, " +
                            " schedule.timeend + 2400 AS timeend24 FROM stations, schedule " +
                            "WHERE " +
                            " schedule.id IN " +
                            "(SELECT schedule FROM frequencyschedule WHERE fav = 'true') AND " +
                            "stations.id = schedule.station ORDER by schedule.timestart ASC";

                    Cursor cursor = db.rawQuery(query, null);

                    // With no rows the loop is skipped and an empty list is still shown once the
                    // UI callback runs.
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {

                            stationOptions = new ArrayList<>();
                            String target = "";
                            // These are fields rather than locals and are reset for every schedule
                            // row, so a row with no targets match does not carry over the previous
                            // row's values.
                            targetType = 0;
                            targetLat = null;
                            targetLong = null;
                            // If several targets rows match, the last one wins.
                            if (true) {
                                // Looks up the target area by the schedule's target code; with no
                                // match, target stays empty and the coordinates stay null.
                                Cursor targetCursor = db.rawQuery("SELECT targets.target,targets.type,targets.lat,targets.long FROM targets WHERE targets.code = ?", new String[]{cursor.getString(6)});
                                if (targetCursor.getCount() > 0) {
                                    while (targetCursor.moveToNext()) {
                                        target = targetCursor.getString(0);
                                        targetType = targetCursor.getLong(1);
                                        targetLat = targetCursor.getString(2);
                                        targetLong = targetCursor.getString(3);

                                    }
                                }
                                targetCursor.close();
                            }

                            String language = "";
                            // Looks up the language name by its code; with no match, language
                            // stays "" and the title gets no language suffix.
                            Cursor langCursor = db.rawQuery("SELECT language FROM languages WHERE languages.code = ?", new String[]{cursor.getString(7)});
                            if (langCursor.getCount() > 0) {
                                while (langCursor.moveToNext()) {
                                    language = langCursor.getString(0);
                                }
                            }
                            langCursor.close();

                            // The LEFT JOIN keeps frequencies that have no transmitter row, and
                            // those come back with null in columns 1 to 3; column 7 is the
                            // frequencyschedule id later used by removeFavorite.
                            Cursor freqCursor = db.rawQuery("SELECT frequencyschedule.frequency, transmitters.transmitter, transmitters.latitude, transmitters.longitude,frequencyschedule.azi, frequencyschedule.power, frequencyschedule.fav, frequencyschedule.id FROM frequencyschedule LEFT JOIN transmitters ON frequencyschedule.transmitter= transmitters.id WHERE frequencyschedule.schedule = ?",
                                    new String[]{cursor.getString(4)});

                            String freqString = "";

                            Boolean favSet = false;
                            ArrayList favourites = new ArrayList();

                            // With no frequencies the group stays empty and freqString stays "",
                            // yet both are still recorded for this row.
                            if (!Boolean.valueOf(freqCursor.getCount() > 0)) {

                            } else {
                                while (freqCursor.moveToNext()) {
                                    // A non-null transmitter name selects the full Bundle;
                                    // otherwise name, lat and long are stored as "" and the Bundle
                                    // never becomes a map marker.
                                    if (freqCursor.getString(1) != null) {

                                        Bundle b = new Bundle();
                                        b.putString("name", freqCursor.getString(1));
                                        b.putString("lat", freqCursor.getString(2));
                                        b.putString("long", freqCursor.getString(3));
                                        b.putLong("type", targetType);
                                        b.putString("targetlat", targetLat);
                                        b.putString("targetlong", targetLong);
                                        b.putString("azi", freqCursor.getString(4));
                                        b.putString("power", freqCursor.getString(5));
                                        b.putString("targets", target);
                                        // "freq" carries a "Khz" suffix, for example "9410Khz",
                                        // while "freqalone" below holds the bare "9410"; spinner
                                        // labels and saved logs use the suffixed form.
                                        b.putString("freq", freqCursor.getString(0) + "Khz");
                                        b.putString("stationname", cursor.getString(1));
                                        b.putString("language", language);
                                        b.putString("country", cursor.getString(5));
                                        b.putString("langcode", cursor.getString(7));
                                        b.putString("id", freqCursor.getString(7));
                                        // Favourite entries are stored as "F" plus the frequency,
                                        // for example "F9410", and plain ones as "9410". This list
                                        // is in the same order as stationOptions, which
                                        // removeFavorite relies on when it indexes both with
                                        // freqIndex.
                                        if (freqCursor.getString(6).equals("true")) {
                                            b.putString("fav", freqCursor.getString(6));
                                            favSet = true;
                                            favourites.add("F" + freqCursor.getString(0));
                                            // A favourite is shown with a leading star, so two
                                            // frequencies give text such as "★9410 (Tx) 6195 (Ty)
                                            // ".
                                            freqString = freqString + "\u2605" + freqCursor.getString(0) + " (" + freqCursor.getString(1) + ") ";

                                        } else {

                                            b.putString("fav", freqCursor.getString(6));
                                            favourites.add(freqCursor.getString(0));
                                            freqString = freqString + freqCursor.getString(0) + " (" + freqCursor.getString(1) + ") ";
                                        }
                                        b.putString("freqalone", freqCursor.getString(0));
                                        stationOptions.add(b);

                                        // A marker needs a non-empty latitude and azimuth; the
                                        // checks call length() on both, so neither column may be
                                        // null here.
                                        if (freqCursor.getString(2).length() > 0 && freqCursor.getString(4).length() > 0) {
                                            markers.add(b);
                                        }
                                    } else {
                                        Bundle b = new Bundle();
                                        b.putString("name", "");
                                        b.putString("lat", "");
                                        b.putString("long", "");
                                        b.putLong("type", targetType);
                                        b.putString("targetlat", targetLat);
                                        b.putString("targetlong", targetLong);
                                        b.putString("azi", freqCursor.getString(4));
                                        b.putString("power", freqCursor.getString(5));
                                        b.putString("targets", target);
                                        b.putString("freq", freqCursor.getString(0) + "Khz");
                                        b.putString("stationname", cursor.getString(1));
                                        b.putString("language", language);
                                        b.putString("langcode", cursor.getString(7));
                                        b.putString("country", cursor.getString(5));
                                        b.putString("id", freqCursor.getString(7));
                                        if (freqCursor.getString(6).equals("true")) {
                                            b.putString("fav", freqCursor.getString(6));
                                            favSet = true;
                                            favourites.add("F" + freqCursor.getString(0));
                                            freqString = freqString + "\u2605" + freqCursor.getString(0) + " (" + freqCursor.getString(1) + ") ";

                                        } else {
                                            b.putString("fav", freqCursor.getString(6));
                                            favourites.add(freqCursor.getString(0));
                                            freqString = freqString + freqCursor.getString(0) + " (" + freqCursor.getString(1) + ") ";
                                        }
                                        b.putString("freqalone", freqCursor.getString(0));
                                        stationOptions.add(b);

                                    }
                                }
                            }

                            // Added before the Station below so that stationGroups and stations
                            // grow in step, one entry per schedule row.
                            stationGroups.add(stationOptions);
                            freqCursor.close();
                            // Title is "name (country)", with the localized "in" word and the
                            // language name appended when a language was found.
                            String title = cursor.getString(1) + " (" + cursor.getString(5) + ")";

                            if (language.compareTo("") != 0) {
                                title = title + " " + activity.getString(StringIds.inLanguage) + " " + language;

                            }

                            // Start and end times are zero-padded to four digits, so "900" becomes
                            // "0900"; favSet is true when any frequency in the group is a
                            // favourite.
                            stations.add(new Station(title,
                                    padFrequency(cursor.getString(2)), padFrequency(cursor.getString(3)),
                                    target, freqString, favourites, cursor.getString(1),
                                    cursor.getString(7), favSet));
                        }
                    }
                    cursor.close();
                } catch (SQLiteException e) {
                    // A failed query is only logged. Rows read before the failure stay in
                    // stations, and the UI callback still runs and shows them.
                    Log.e("SW", "Database query failed", e);
                } finally {
                    if (db != null) db.close();
                }

                // Posted through the activity captured at the start, then rechecked, because the
                // fragment may have detached while the rows loaded.
                activity.runOnUiThread(() -> {
                    if (getActivity() == null) return;

                    // Each Station is copied through its getters, together with its playing,
                    // status, active and note values, into the fresh items list created by
                    // onResume.
                    for (int i = 0; i < stations.size(); i++) {
                        Station s = (Station) stations.get(i);
                        Station newItem = new Station(s.getTitle(), s.getCountry(), s.getLanguage(),
                                s.getMode(), s.getSchedule(), s.getFrequencies(), s.getPrefix(),
                                s.getCallSign(), s.getFavourite());
                        newItem.setPlaying(s.isPlaying());
                        newItem.setStatus(s.getStatus());
                        newItem.setActive(s.isActive());
                        newItem.setNote(s.getNote());
                        items.add(newItem);
                    }

                    // A new adapter replaces any earlier one; it receives this fragment along with
                    // items.
                    adapter = new FavouriteListAdapter(getActivity(), LayoutIds2.stationItemLayout, items, LogFragment.this);
                    setListAdapter(adapter);
                    Log.i("SW", String.valueOf(items.size()));
                    dialog.dismiss();
                });
            });
            // shutdown lets the task already submitted finish and then ends the executor thread,
            // so each LoadLogsTask serves a single load.
            executor.shutdown();
        }
    }

    /**
     * Always saves the log first; it opens the share chooser only when share is true, then closes
     * the log dialog.
     */
    void shareLog(String shareText, String strDbDate, String RXLocation, String stationName,
                  String frequency, String txName, String logDate, String strLanguage,
                  String strCountry, String strPower, String strAzi,
                  String strLat, String strLong, String strBody, String strTargets,
                  String filePath, String strSignal, String audioUrl, Boolean share) {
        // Mail-style subject stamp in GMT: hour and minute, day, and short month name, for example
        // "1405 3 Jun ".
        DateFormat formatter = new SimpleDateFormat("HHmm d MMM ");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        // shareText is what lands in the log text column; filePath and audioUrl are empty unless
        // the call came from AudioUploader.
        saveLog(stationName, frequency, txName, strDbDate, strLanguage, strCountry, RXLocation,
                strPower, strAzi, strLat, strLong, shareText, strTargets, filePath, strSignal, audioUrl);

        // AudioUploader passes false here for the Save button and true for Share, so an upload
        // from Save stores the log without sharing.
        if (share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, stationName + " " + formatter.format(new Date()));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }

        logDialog.dismiss();
    }

    /**
     * Inserts one row into logs inside a transaction. bindString does not accept null, so all
     * sixteen arguments must be non-null strings; the empty string is fine.
     */
    public void saveLog(String stationName, String freq, String txName, String strdbdate,
                        String language, String country, String RXLocation, String power, String azi,
                        String lat, String lon, String customText, String targets,
                        String filePath, String sig, String audioUrl) {

        Log.i("SW4", "Lang" + language);
        SQLiteDatabase db = getActivity().openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);

        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO logs (stationname, freq, " +
                "transname, logdatetime, language, country, rxloc, power, azi, lat, long, logtext, " +
                "target, filename,sig, url)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");

        // Bind positions follow the column list in the INSERT, from 1 for stationname to 16 for
        // url.
        stmt.bindString(1, stationName);

        stmt.bindString(2, freq);
        stmt.bindString(3, txName);
        stmt.bindString(4, strdbdate);
        stmt.bindString(5, language);
        stmt.bindString(6, country);
        stmt.bindString(7, RXLocation);
        stmt.bindString(8, power);
        stmt.bindString(9, azi);
        stmt.bindString(10, lat);
        stmt.bindString(11, lon);
        stmt.bindString(12, customText);
        stmt.bindString(13, targets);
        stmt.bindString(14, filePath);
        stmt.bindString(15, sig);
        stmt.bindString(16, audioUrl);

        stmt.executeInsert();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * posGroup indexes stationGroups, items and the adapter together. freqIndex indexes both that
     * group's bundles and the row's frequency list.
     */
    public void removeFavorite(final int posGroup, String favouriteKey, String favouriteFreq, int freqIndex) {

        // The row's group of frequency Bundles, in the same order as the Station's frequency list.
        ArrayList<Bundle> stationOptions = (ArrayList) stationGroups.get(posGroup);

        // frequencyschedule id of the chosen frequency, used below to clear its fav flag in the
        // database.
        String frequencyId = stationOptions.get(freqIndex).getString("id");
        stationOptions.get(freqIndex).getStringArrayList("favlist");

        Log.i("SW8", stationOptions.get(freqIndex).toString() + " " + freqIndex + " " + Boolean.valueOf(stationOptions.get(freqIndex).getString("fav")));
        // Boolean.valueOf is true only for "true" (case-insensitive), so a frequency that is not a
        // favourite changes nothing at all.
        if (Boolean.valueOf(stationOptions.get(freqIndex).getString("fav"))) {
            stationOptions.get(freqIndex).putString("fav", "false");
            int favCount = 0;
            // Counts favourites that remain after this one is cleared; for every other entry, a
            // "★"+freqalone inside "freq" is replaced by freqalone, so "★9410Khz" becomes
            // "9410Khz".
            for (int x = 0; x < stationOptions.size(); x++) {
                if (stationOptions.get(x).get("fav").equals("true")) {
                    favCount++;
                } else {
                    stationOptions.get(x).putString("freq",
                            (stationOptions.get(x).get("freq").toString()).replace("\u2605" + stationOptions.get(x).get("freqalone").toString(),
                                    stationOptions.get(x).get("freqalone").toString()));
                }

            }
            // With no favourites left, the row is dropped from stationGroups and items at the same
            // index, matching the load query, which shows only schedules that have a favourite.
            if (favCount < 1) {
                ((Station) adapter.getItem(posGroup)).setFavourite(false);
                stationGroups.remove(posGroup);
                items.remove(posGroup);
                adapter.notifyDataSetChanged();
            } else {

                // Otherwise only this frequency's entry loses its "F" mark, for example "F9410"
                // becomes "9410"; replace removes every "F" in the text.
                ArrayList frequencies = ((Station) adapter.getItem(posGroup)).getFrequencies();
                frequencies.set(freqIndex, frequencies.get(freqIndex).toString().replace("F", ""));
                ((Station) adapter.getItem(posGroup)).setFrequencies(frequencies);
                adapter.notifyDataSetChanged();
            }

            Log.i("SW10", frequencyId);
            // Persists the change so the next load's query no longer counts this frequency as a
            // favourite.
            SQLiteDatabase db = getActivity().openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
            db.beginTransaction();
            SQLiteStatement stmt1 = db.compileStatement("UPDATE frequencyschedule SET fav = (?) WHERE id = ?");

            stmt1.bindString(1, "false");
            stmt1.bindString(2, frequencyId);
            stmt1.executeUpdateDelete();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            // The set that getStringSet returns must not be modified, so a copy is edited and then
            // written back.
            Set favourites = new HashSet<>();
            SharedPreferences swPrefs = getActivity().getSharedPreferences("swprefs", getActivity().MODE_PRIVATE);
            favourites = swPrefs.getStringSet("favset", favourites);
            Set favouritesTemp = new HashSet<>();
            favouritesTemp.addAll(favourites);

            Log.i("SW10", favouritesTemp.toString());
            Log.i("SW10", favouriteKey);
            // The favouriteKey entry is dropped from the "favset" preference. apply writes it to
            // disk asynchronously.
            favouritesTemp.remove(favouriteKey);
            Log.i("SW10", favouritesTemp.toString());

            swPrefs.edit().putStringSet("favset", favouritesTemp).apply();
        }
    }

    public boolean isOnline() {
        ConnectivityChecker connectivityChecker = ConnectivityChecker.getInstance(getActivity());
        if (connectivityChecker.isConnected(getActivity())) {
            return true;
        }
        return false;
    }

    /**
     * Builds the log dialog for row stationPos; its handlers share list, strdbdate, the spinner
     * and the note field.
     */
    public void showAddDialog(final int stationPos) {
        logDialog = new Dialog(getActivity());
        logDialog.setContentView(LayoutIds2.logDialog);
        String preSelect = "";
        receptionNote = "";
        audioFile = null;

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Taken once when the dialog opens, so the saved time is when logging started, not when
        // Save or Share was pressed.
        final String strdbdate = formatter.format(new Date());
        logDialog.setTitle("Add to Log");

        Calendar now = Calendar.getInstance();
        // Hour and minute take two digits each, so 9:05 gives "Local time: 0905.".
        localTimeText = "Local time: " + new SimpleDateFormat("HHmm").format(now.getTime()) + ".";

        EditText noteText = logDialog.findViewById(ViewIds.commentsText);
        EditText locationText = logDialog.findViewById(ViewIds.locationNameText);

        // Every edit to the location field rebuilds receptionNote from the typed place and the
        // local time, replacing any distance-based note.
        locationText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                receptionNote = " Recieved at " + locationText.getText().toString() + ". " + localTimeText;
            }
        });

        // Each entry reads "stationname freq (transmitter)", one per Bundle in the row's group, in
        // group order, so spinner position indexes list directly.
        Spinner spinner = logDialog.findViewById(ViewIds.frequencySpinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final ArrayList<Bundle> list = (ArrayList) stationGroups.get(stationPos);

        Log.i("SW4", list.toString());

        for (Bundle option : list) {
            spinnerAdapter.add(option.getString("stationname") + " " + option.getString("freq") + " (" + option.getString("name") + ")");

            // When several options share the frequency, the last one becomes preSelect.
            if (option.getString("freq").equals(frequency + "Khz")) {
                preSelect = option.getString("stationname") + " " + option.getString("freq") + " (" + option.getString("name") + ")";
            }
        }

        spinner.setAdapter(spinnerAdapter);
        // An empty preSelect leaves the spinner on its default first entry; getPosition returns
        // the first entry whose label equals preSelect.
        if (preSelect.length() > 1) {
            spinner.setSelection(spinnerAdapter.getPosition(preSelect));
        }
        // Each selection rebuilds the header text, and through buildLogText it may also overwrite
        // the location field and receptionNote.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                bodyPrefix = buildLogText(list, spinner.getSelectedItemPosition(), localTimeText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        Button saveButton = logDialog.findViewById(ViewIds.doneButton);
        // Save: stores the log, either straight away or after uploading audioFile, and never opens
        // the share chooser.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String strShareBody = "";
                String sharedNote = noteText.getText().toString();

                if (sharedNote.length() > 0) {
                    sharedNote = sharedNote + ".";
                }
                // For example, header "9410Khz 1405 3 JUN - STATION." plus " SINPO = 44343. " plus
                // "Clear." plus " Received at Town. Local time: 1505.".
                strShareBody = bodyPrefix + buildSinpo() + sharedNote + receptionNote;

                // Ratings are read again for the sig column; they have not changed since the line
                // above, so the value matches the one in the body.
                String strSinpo = buildSinpo();
                SharedPreferences swPrefs = getActivity().getSharedPreferences("swprefs", getActivity().MODE_PRIVATE);
                String strRXLocation = swPrefs.getString("locationname", "");

                // "frequrl" turns "9410Khz" into "9410" and "5.95Khz" into "5-95"; AudioUploader
                // builds its upload address from it.
                if (audioFile != null) {
                    String filePath = audioFile.getAbsolutePath();
                    Bundle b = new Bundle();
                    b.putString("frequrl", list.get(spinner.getSelectedItemPosition()).getString("freq").trim().replace(".", "-").replace("Khz", ""));
                    b.putString("filename", filePath);
                    b.putString("sharebody", strShareBody);
                    b.putString("strdbdate", strdbdate);
                    b.putString("rxloc", strRXLocation);
                    b.putString("stationname", list.get(spinner.getSelectedItemPosition()).getString("stationname"));
                    b.putString("freq", list.get(spinner.getSelectedItemPosition()).getString("freq"));
                    b.putString("name", list.get(spinner.getSelectedItemPosition()).getString("name"));
                    b.putString("language", list.get(spinner.getSelectedItemPosition()).getString("language"));
                    b.putString("country", list.get(spinner.getSelectedItemPosition()).getString("country"));
                    b.putString("power", list.get(spinner.getSelectedItemPosition()).getString("power"));
                    b.putString("azi", list.get(spinner.getSelectedItemPosition()).getString("azi"));
                    b.putString("lat", list.get(spinner.getSelectedItemPosition()).getString("lat"));
                    b.putString("long", list.get(spinner.getSelectedItemPosition()).getString("long"));
                    b.putString("targets", list.get(spinner.getSelectedItemPosition()).getString("targets"));
                    b.putBoolean("share", false);
                    b.putString("sig", strSinpo);
                    AudioUploader audioUploader = new AudioUploader();
                    audioUploader.uploadAudio(b);
                    logDialog.dismiss();
                } else {

                    // Without audio, the log is written directly with an empty file path and an
                    // empty URL, and the dialog is then closed.
                    saveLog(list.get(spinner.getSelectedItemPosition()).getString("stationname"),
                            list.get(spinner.getSelectedItemPosition()).getString("freq"),
                            list.get(spinner.getSelectedItemPosition()).getString("name"),
                            strdbdate, list.get(spinner.getSelectedItemPosition()).getString("language"),
                            list.get(spinner.getSelectedItemPosition()).getString("country"),
                            strRXLocation,
                            list.get(spinner.getSelectedItemPosition()).getString("power"),
                            list.get(spinner.getSelectedItemPosition()).getString("azi"),
                            list.get(spinner.getSelectedItemPosition()).getString("lat"),
                            list.get(spinner.getSelectedItemPosition()).getString("long"), strShareBody,
                            list.get(spinner.getSelectedItemPosition()).getString("targets"),
                            "", strSinpo, "");
                    logDialog.dismiss();
                }
            }
        });

        Button shareButton = logDialog.findViewById(ViewIds.shareButton);
        // Share: same body as Save, but the text is also sent through the system share chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strShareBody = "";
                DateFormat formatter = new SimpleDateFormat("HHmm d MMM");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                String sharedNote = noteText.getText().toString();

                if (sharedNote.length() > 0) {
                    sharedNote = sharedNote + ".";
                }

                strShareBody = bodyPrefix + buildSinpo() + sharedNote + receptionNote;

                String strSinpo = buildSinpo();

                SharedPreferences swPrefs = getActivity().getSharedPreferences("swprefs", getActivity().MODE_PRIVATE);
                String strRXLocation = swPrefs.getString("locationname", "");

                // With audio, the dialog stays open here, and shareLog closes it once the upload
                // has finished.
                if (audioFile != null) {

                    String filePath = audioFile.getAbsolutePath();
                    Bundle b = new Bundle();
                    b.putString("frequrl", list.get(spinner.getSelectedItemPosition()).getString("freq").trim().replace(".", "-").replace("Khz", ""));
                    b.putString("filename", filePath);
                    b.putString("sharebody", strShareBody);
                    b.putString("strdbdate", strdbdate);
                    b.putString("rxloc", strRXLocation);
                    b.putString("stationname", list.get(spinner.getSelectedItemPosition()).getString("stationname"));
                    b.putString("freq", list.get(spinner.getSelectedItemPosition()).getString("freq"));
                    b.putString("name", list.get(spinner.getSelectedItemPosition()).getString("name"));
                    b.putString("language", list.get(spinner.getSelectedItemPosition()).getString("language"));
                    b.putString("country", list.get(spinner.getSelectedItemPosition()).getString("country"));
                    b.putString("power", list.get(spinner.getSelectedItemPosition()).getString("power"));
                    b.putString("azi", list.get(spinner.getSelectedItemPosition()).getString("azi"));
                    b.putString("lat", list.get(spinner.getSelectedItemPosition()).getString("lat"));
                    b.putString("long", list.get(spinner.getSelectedItemPosition()).getString("long"));
                    b.putString("targets", list.get(spinner.getSelectedItemPosition()).getString("targets"));
                    b.putString("sig", strSinpo);
                    b.putBoolean("share", true);
                    AudioUploader audioUploader = new AudioUploader();
                    audioUploader.uploadAudio(b);
                } else {

                    // strdbdate fills both date parameters, and strShareBody fills both the share
                    // text and the body parameter.
                    shareLog(strShareBody, strdbdate, strRXLocation,
                            list.get(spinner.getSelectedItemPosition()).getString("stationname"),
                            list.get(spinner.getSelectedItemPosition()).getString("freq"),
                            list.get(spinner.getSelectedItemPosition()).getString("name"),
                            strdbdate, list.get(spinner.getSelectedItemPosition()).getString("language"),
                            list.get(spinner.getSelectedItemPosition()).getString("country"),
                            list.get(spinner.getSelectedItemPosition()).getString("power"),
                            list.get(spinner.getSelectedItemPosition()).getString("azi"),
                            list.get(spinner.getSelectedItemPosition()).getString("lat"),
                            list.get(spinner.getSelectedItemPosition()).getString("long"),
                            strShareBody,
                            list.get(spinner.getSelectedItemPosition()).getString("targets"),
                            "", strSinpo, "", true);
                }
            }
        });

        TextView recordingLabel = logDialog.findViewById(ViewIds.recordingLabel);
        ImageView recordImage = logDialog.findViewById(ViewIds.recordImage);
        ImageView stopRecordImage = logDialog.findViewById(ViewIds.stopRecordImage);
        ImageView playImage = logDialog.findViewById(ViewIds.playImage);

        Button cancelButton = logDialog.findViewById(ViewIds.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDialog.dismiss();
            }
        });

        Button locationButton = logDialog.findViewById(ViewIds.locationButton);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when fine location is granted is the last network fix read; it may be null,
                // and LocationFetcher then skips geocoding and only applies stored values.
                if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity(), getActivity())) {

                    locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    LocationFetcher locationFetcher = new LocationFetcher();
                    locationFetcher.fetchLocation(list);
                } else {
                    // Request code 5 is not checked by onRequestPermissionsResult, so granting
                    // does not restart the lookup; the button has to be pressed again.
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 5, getActivity(), getActivity());
                }
            }
        });
        logDialog.show();
    }

    /**
     * Reverse-geocodes lastLocation into a place name, stores it in preferences, then fills the
     * location field and computes the distance to the selected transmitter.
     */
    public class LocationFetcher {

        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void fetchLocation(ArrayList<Bundle> list) {

            // Pinned so the activity is not recreated while the dialog is up; the UI callback
            // resets it to unspecified.
            lockOrientation();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 32, 48, 32);

            ProgressBar progressBar = new ProgressBar(getActivity());
            layout.addView(progressBar);

            TextView textView = new TextView(getActivity());
            textView.setText("Getting location");
            textView.setPadding(0, 16, 0, 0);
            layout.addView(textView);

            builder.setTitle("Please wait..");
            builder.setView(layout);
            builder.setCancelable(false);

            // Stored in the shared field so the UI callback can dismiss it; an AudioUploader
            // started meanwhile would replace it.
            progressDialog = builder.create();
            progressDialog.show();
            executor.execute(() -> {

                if (isOnline() && lastLocation != null) {

                    List<Address> addresses = null;
                    int mapType = DeviceHelper.getMapType(getActivity());
                    // Map type 0 uses the platform Geocoder and other types use OfflineGeocoder,
                    // asking each for at most one address; an IOException is printed and leaves
                    // addresses null.
                    if (mapType == 0) {
                        Geocoder geoCoder = new Geocoder(getActivity());
                        try {
                            addresses = geoCoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        OfflineGeocoder geoCoder = new OfflineGeocoder(getActivity());
                        try {
                            addresses = geoCoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (addresses != null && addresses.size() > 0) {

                        Log.i("SW4", addresses.toString());
                        String locString = addresses.get(0).getSubLocality();
                        // String.valueOf turns a null locality into the text "null", hence that
                        // check: locality "Town" with country "Land" gives "Town, Land", and a
                        // missing locality gives just "Land".
                        String locality = String.valueOf(addresses.get(0).getLocality());
                        String country = String.valueOf(addresses.get(0).getCountryName());
                        String locationName;
                        if (!locality.equals("null")) {
                            locationName = locality + ", " + country;
                        } else {
                            locationName = country;
                        }
                        Log.i("SW4", locationName);

                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so the UI callback below reads the new values.
                        SharedPreferences swPrefs = getActivity().getSharedPreferences("swprefs", getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = swPrefs.edit();
                        editor.putString("locationname", locationName);
                        editor.putString("latitude", String.valueOf(lastLocation.getLatitude()));
                        editor.putString("longitude", String.valueOf(lastLocation.getLongitude()));
                        editor.apply();

                    }
                }

                // Runs even when geocoding was skipped, so a previously stored location still
                // fills the field and the note.
                getActivity().runOnUiThread(() -> {
                    SharedPreferences swPrefs = getActivity().getSharedPreferences("swprefs", getActivity().MODE_PRIVATE);
                    if (!swPrefs.getString("locationname", "").equals("")) {
                        EditText locationText = logDialog.findViewById(ViewIds.locationNameText);
                        locationText.setText(swPrefs.getString("locationname", ""));
                        if (!swPrefs.getString("latitude", "").equals("")) {
                            Location locationA = new Location("Your loc");
                            locationA.setLatitude(Double.valueOf(swPrefs.getString("latitude", "")));
                            locationA.setLongitude(Double.valueOf(swPrefs.getString("longitude", "")));
                            Location locationB = new Location("point B");
                            Spinner spinner = logDialog.findViewById(ViewIds.frequencySpinner);
                            // Uses the spinner's current selection, not the entry that was
                            // selected when the button was pressed.
                            int itemPos = spinner.getSelectedItemPosition();
                            String sLong = (String) list.get(itemPos).get("long");
                            String sLat = (String) list.get(itemPos).get("lat");
                            String lon;
                            String lat;
                            // The hemisphere letter marks the decimal point; west and south become negative.
                            if (sLong.contains("W")) {
                                lon = "-" + sLong.replace("W", ".");
                            } else {
                                lon = sLong.replace("E", ".");
                            }
                            if (sLat.contains("S")) {
                                lat = "-" + sLat.replace("S", ".");
                            } else {
                                lat = sLat.replace("N", ".");
                            }
                            // An empty transmitter latitude, as stored for entries without a
                            // transmitter, skips the distance and leaves receptionNote unchanged.
                            if (!lat.equals("")) {
                                locationB.setLatitude(Double.valueOf(lat));
                                locationB.setLongitude(Double.valueOf(lon));

                                // distanceTo gives metres, so 1234567 m becomes
                                // Math.round(1234.567f) = 1235 "KM".
                                float distance = locationA.distanceTo(locationB);
                                if (!list.get(itemPos).get("name").equals("")) {
                                    receptionNote = " Received at " + swPrefs.getString("locationname", "") + ", " + String.valueOf(Math.round(distance / 1000)) + "KM from transmitter at " + list.get(itemPos).get("name") + ". " + localTimeText;
                                } else {
                                    receptionNote = " Distance from TX to RX is " + String.valueOf(distance / 1000) + "KM. " + localTimeText;
                                }
                            }
                        }
                    }
                    // Dismisses the progress dialog and releases the orientation that
                    // lockOrientation pinned.
                    progressDialog.dismiss();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                });
            });
            // The submitted lookup still runs; shutdown only stops the executor from taking more
            // work.
            executor.shutdown();
        }
    }

    /**
     * Posts the log's audio as multipart form data, takes the response text as a short link, and
     * finishes through shareLog on the UI thread.
     */
    public class AudioUploader {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void uploadAudio(Bundle b) {

            lockOrientation();
            String frequrl = b.getString("frequrl");
            String filename = b.getString("filename");
            // The frequency text from frequrl becomes a label in the upload host name, so
            // "5.95Khz" contributes "5-95".
            String urlString = "https://" + frequrl + ".audio-upload.example/addsound.php";
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 32, 48, 32);

            ProgressBar progressBar = new ProgressBar(getActivity());
            layout.addView(progressBar);

            TextView textView = new TextView(getActivity());
            textView.setText("Uploading MP3");
            textView.setPadding(0, 16, 0, 0);
            layout.addView(textView);

            builder.setTitle("Please wait..");
            builder.setView(layout);
            builder.setCancelable(false);

            progressDialog = builder.create();
            progressDialog.show();
            executor.execute(() -> {

                HttpURLConnection conn = null;
                String shortUrl = "";
                // Offline, no request is made and shortUrl stays "", so the shared text ends in "
                // Audio: ".
                if (isOnline()) {
                    try {
                        // A random UUID is used as the multipart boundary, so it is very unlikely
                        // to occur inside the uploaded bytes.
                        String boundary = java.util.UUID.randomUUID().toString();
                        URL url = new URL(urlString);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                        OutputStream os = conn.getOutputStream();
                        PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, "UTF-8"), true);

                        writer.append("--").append(boundary).append("\r\n");
                        writer.append("Content-Disposition: form-data; name=\"name\"\r\n\r\n");
                        writer.append(b.getString("stationname")).append("\r\n");
                        writer.append("--").append(boundary).append("\r\n");
                        writer.append("Content-Disposition: form-data; name=\"language\"\r\n\r\n");
                        writer.append(b.getString("language")).append("\r\n");
                        File audioFile = new File(filename);

                        writer.append("--").append(boundary).append("\r\n");
                        writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(audioFile.getName()).append("\"\r\n");
                        writer.append("Content-Type: application/octet-stream\r\n\r\n");
                        // append does not trigger the PrintWriter's autoflush, so the part headers
                        // are flushed here before raw file bytes go directly to os; otherwise they
                        // could land after the file.
                        writer.flush();

                        // Copies the file in 4096-byte chunks; a missing file raises an
                        // IOException, which ends the upload with shortUrl still "".
                        try (FileInputStream fis = new FileInputStream(audioFile)) {
                            byte[] buffer = new byte[4096];
                            int bytesRead;
                            while ((bytesRead = fis.read(buffer)) != -1) {
                                os.write(buffer, 0, bytesRead);
                            }
                        }
                        os.flush();
                        // Ends the file part with CRLF, then the closing "--boundary--" line ends
                        // the form; closing the writer also closes os.
                        writer.append("\r\n");

                        writer.append("--").append(boundary).append("--\r\n");
                        writer.flush();
                        writer.close();

                        // Response lines are joined with no separator, so a one-line reply becomes
                        // shortUrl as it stands.
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            response.append(line);
                        }
                        in.close();
                        shortUrl = response.toString();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) conn.disconnect();
                    }
                }

                // Carries the link back to the UI thread inside the same Bundle the button handler
                // built.
                b.putString("shorturl", shortUrl);
                getActivity().runOnUiThread(() -> {

                    progressDialog.dismiss();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    // The link is appended to the body and is also saved in the url column, with
                    // the file path saved in filename.
                    String text = b.getString("sharebody") + " Audio: " + b.getString("shorturl");

                    shareLog(text, b.getString("strdbdate"),
                            b.getString("rxloc"), b.getString("stationname"),
                            b.getString("freq"), b.getString("name"),
                            b.getString("strdbdate"), b.getString("language"),
                            b.getString("country"),
                            b.getString("power"), b.getString("azi"), b.getString("lat"),
                            b.getString("long"), text, b.getString("targets"), b.getString("filename"), b.getString("sig"), b.getString("shorturl"), b.getBoolean("share"));
                });
            });
            executor.shutdown();
        }
    }

    /**
     * Opens the map for one row only, passing that row's whole frequency group with "all" set to
     * false; the choice of map fragment follows the same rules as the map button.
     */
    public void showStationDetails(final int pos) {

        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        int mapType = DeviceHelper.getMapType(getActivity());
        Fragment newFragment;

        Bundle args = new Bundle();
        // stationGroups entries are ArrayLists, which are Serializable, so the cast holds.
        args.putSerializable("markers", (Serializable) stationGroups.get(pos));
        args.putBoolean("all", false);

        if (isOnline()) {
            args.putBoolean("offline", false);
            if (mapType == 0) {
                newFragment = new MapFragment();
            } else {
                newFragment = new MapFragment2();
            }
        } else {
            args.putBoolean("offline", true);
            newFragment = new MapFragment2();
        }
        newFragment.setArguments(args);

        View container = getActivity().findViewById(ViewIds.containerId);
        if (container != null) {
            ft.replace(ViewIds.containerId, newFragment, null);
        } else {
            ft.replace(ViewIds.fallbackContainerId, newFragment, null);
        }
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Reads the five ratings from the log dialog. Math.round turns a float rating into an int, so
     * 3.5 stars counts as 4.
     */
    String buildSinpo() {
        RatingBar ratingStrength = logDialog.findViewById(ViewIds.sinpoSignal);
        RatingBar ratingInterference = logDialog.findViewById(ViewIds.sinpoInterference);
        RatingBar ratingNoise = logDialog.findViewById(ViewIds.sinpoNoise);
        RatingBar ratingPropagation = logDialog.findViewById(ViewIds.sinpoPropagation);
        RatingBar ratingOverall = logDialog.findViewById(ViewIds.sinpoOverall);

        Log.i("SW4", "SIG = " + String.valueOf(ratingStrength.getRating()));
        String strSinpo;
        // When all five ratings are set, ratings 4, 4, 3, 4, 3 give " SINPO = 44343. ".
        if (ratingStrength.getRating() > 0 && ratingInterference.getRating() > 0 && ratingNoise.getRating() > 0 && ratingPropagation.getRating() > 0 && ratingOverall.getRating() > 0) {
            strSinpo = " SINPO = " + String.valueOf(Math.round(ratingStrength.getRating()))
                    + String.valueOf(Math.round(ratingInterference.getRating()))
                    + String.valueOf(Math.round(ratingNoise.getRating()))
                    + String.valueOf(Math.round(ratingPropagation.getRating()))
                    + String.valueOf(Math.round(ratingOverall.getRating()))+ ". ";
            Log.i("SW4", "SIG1 = " + String.valueOf(ratingStrength.getRating()));
        } else if (ratingStrength.getRating() > 0 && ratingInterference.getRating() > 0 && ratingOverall.getRating() > 0) {
            // When only signal, interference and overall are set, it gives, for example, " SIO =
            // 434. "; if any of the three is zero the result is "".
            strSinpo = " SIO = " + String.valueOf(Math.round(ratingStrength.getRating()))
                    + String.valueOf(Math.round(ratingInterference.getRating()))
                    + String.valueOf(Math.round(ratingOverall.getRating())) + ". ";
            Log.i("SW4", "SIG2 = " + String.valueOf(ratingStrength.getRating()));
        } else {
            strSinpo = "";
        }
        return strSinpo;
    }

    /**
     * context is not used. Results arrive in onRequestPermissionsResult under requestCode.
     */
    public void requestPermission(String permission, int requestCode, Context context, Activity activity) {
        Log.i("SW2", "here");
        // When a rationale is due, "I'M SURE" just closes the dialog and "RE-TRY" asks again with
        // the same code.
        if (shouldShowRequestPermissionRationale(permission)) {
            Log.i("SW2", "here2");
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Permission Denied");
            builder.setMessage("Without microphone and storage access the app cannot record and store audio from the station you are logging and location is needed to add to your logging, you use you want to deny this permission?");
            builder.setPositiveButton("I'M SURE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("RE-TRY", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    dlg.dismiss();
                    requestPermissions(new String[]{permission}, requestCode);
                }
            });
            builder.show();
        } else {
            Log.i("SW2", "here3");
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Returns the header line for option itemPos; as a side effect it fills the location field and
     * rewrites receptionNote from the stored location, if one exists.
     */
    public String buildLogText(ArrayList<Bundle> list, int itemPos, String localTimeText) {
        SharedPreferences swPrefs = getActivity().getSharedPreferences("swprefs", getActivity().MODE_PRIVATE);

        // With no stored location name, receptionNote keeps whatever the field watcher or
        // LocationFetcher last set.
        if (!swPrefs.getString("locationname", "").equals("")) {
            EditText locationText = logDialog.findViewById(ViewIds.locationNameText);
            locationText.setText(swPrefs.getString("locationname", ""));
            if (!swPrefs.getString("latitude", "").equals("")) {
                Location locationA = new Location("Your loc");
                locationA.setLatitude(Double.valueOf(swPrefs.getString("latitude", "")));
                locationA.setLongitude(Double.valueOf(swPrefs.getString("longitude", "")));
                Location locationB = new Location("point B");
                Spinner spinner = logDialog.findViewById(ViewIds.frequencySpinner);
                int itemPosition = spinner.getSelectedItemPosition();
                String sLong = (String) list.get(itemPos).get("long");
                String sLat = (String) list.get(itemPos).get("lat");
                String lon;
                String lat;
                // The hemisphere letter marks the decimal point; west and south become negative.
                if (sLong.contains("W")) {
                    lon = "-" + sLong.replace("W", ".");
                } else {
                    lon = sLong.replace("E", ".");
                }
                if (sLat.contains("S")) {
                    lat = "-" + sLat.replace("S", ".");
                } else {
                    lat = sLat.replace("N", ".");
                }
                // Distance and note are worked out as in LocationFetcher, but here against option
                // itemPos rather than the spinner's current position.
                if (!lat.equals("")) {
                    locationB.setLatitude(Double.valueOf(lat));
                    locationB.setLongitude(Double.valueOf(lon));

                    float distance = locationA.distanceTo(locationB);
                    if (!list.get(itemPos).get("name").equals("")) {
                        receptionNote = " Received at " + swPrefs.getString("locationname", "") + ", " + String.valueOf(Math.round(distance / 1000)) + "KM from transmitter at " + list.get(itemPos).get("name") + ". " + localTimeText;
                    } else {
                        receptionNote = " Distance from TX to RX is " + String.valueOf(distance / 1000) + "KM. " + localTimeText;
                    }
                } else {
                    // A stored location with a transmitter that has no coordinates gives only the
                    // place name and the local time.
                    receptionNote = " Received at " + swPrefs.getString("locationname", "") + ". " + localTimeText;
                }
            }
        }

        // GMT stamp of hour and minute, day and short month, with a trailing space, upper-cased
        // below.
        DateFormat formatter = new SimpleDateFormat("HHmm d MMM ");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // For example "9410Khz 1405 3 JUN - RADIO X (LAND)  in FRENCH from SITE."; country,
        // language and transmitter are each added only when they are non-empty.
        String body = (String) list.get(itemPos).get("freq") + " " +
                formatter.format(new Date()).toUpperCase() + "- " + ((String) list.get(itemPos).get("stationname")).toUpperCase();
        if (!list.get(itemPos).get("country").equals("")) {
            body = body + " (" + ((String) list.get(itemPos).get("country")).toUpperCase() + ") ";
        }
        if (!list.get(itemPos).get("language").equals("")) {
            body = body + " in " + ((String) list.get(itemPos).get("language")).toUpperCase();
        }
        if (!list.get(itemPos).get("name").equals("")) {
            body = body + " from " + ((String) list.get(itemPos).get("name")).toUpperCase();
        }
        return body + ".";
    }

    /**
     * Left-pads with zeros to at least four characters, so "5" becomes "0005" and "1230" is
     * unchanged; freq must not be null.
     */
    public String padFrequency(String freq) {
        while (freq.length() < 4) {
            freq = "0" + freq;
        }
        return freq;
    }

    /**
     * Rows backing the adapter; null until the first onResume replaces it with a fresh list.
     */
    ArrayList items = null;
    FavouriteListAdapter adapter;
    /**
     * Per-row scratch values for the current schedule's target, written by the loader thread and
     * copied into each frequency Bundle.
     */
    long targetType;
    String targetLat;
    String targetLong;

    /**
     * Only defers to the superclass; no state is restored here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
