/*
 * Shows a list of stations and builds reception log entries for them, which are saved to a local
 * SQLite table and can also be shared as text. StationLoader fills `stations` from SdrFeedManager
 * feeds, or from two resource string arrays when no feed gives a station, and adds one empty
 * marker list per station to `markerLists`. It then copies each station into `displayedStations`
 * for the adapter. showLogDialog reads the marker list for one station. It collects ratings, a
 * note and a location, then either inserts a row at once or, when a recording file is set, uploads
 * the file through AudioUploader before inserting. The log-dialog callbacks share the
 * `shareHeader`, `receptionNote` and `localTime` fields. LocationFetcher and AudioUploader share
 * `progressDialog`, and every part reads the "swprefs" preferences file.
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
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import com.telvevel.shortwave.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.device.DeviceHelper;
import androidx.core.content.ContextCompat;

public class LogFragment2 extends ListFragment {
    /**
     * Set in onAttach, so it is null before attachment; setStationEnabled and isStationEnabled
     * check for null instead of assuming it.
     */
    private SharedPreferences prefs;
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    private Button logButton;
    /**
     * Replaced with a new adapter on every load, and null until the first load finishes, which is
     * why setStationEnabled checks it before notifying.
     */
    private TrackListAdapter stationAdapter;
    /**
     * Stays null until onResume creates a fresh list. StationLoader only appends to it.
     */
    private ArrayList<Station> displayedStations = null;
    /**
     * Reset to null each time showLogDialog opens. A non-null value sends Save and Share through
     * AudioUploader; null inserts the row directly.
     */
    private File recordingFile;
    LayoutInflater inflater;
    View rootView;
    LocationManager locationManager;
    Location lastLocation;
    /**
     * Shared by LocationFetcher and AudioUploader: each overwrites it with its own dialog, and
     * each UI callback dismisses whatever this field holds at that moment.
     */
    AlertDialog progressDialog;
    /**
     * The most recently opened log dialog. buildSinpo, buildLogText, shareLog and the
     * LocationFetcher callback look up their views through it, so they need it to have been
     * created by showLogDialog first.
     */
    Dialog logDialog;
    /**
     * Rewritten by the spinner listener through buildLogText and used as the opening text of every
     * saved or shared log body.
     */
    String shareHeader = "";
    /**
     * Set to "0" on each resume. showLogDialog preselects the marker whose "freq" equals this
     * value plus "Khz", so with "0" only a marker whose freq is exactly "0Khz" is preselected.
     */
    String frequencyKhz = "";
    /**
     * Built when the log dialog opens and appended to each reception note variant, so a note
     * always ends with the dialog's opening time.
     */
    String localTime = "";
    /**
     * Source list filled by loadStations. It is final and shared between the worker thread that
     * clears it and the UI thread that refills and reads it.
     */
    final List<Station> stations = new ArrayList<>();
    /**
     * Holds one marker list per entry of `stations`, added in the same order, so a station's index
     * in `stations` is also its index here for showLogDialog and openMarkers.
     */
    ArrayList<ArrayList> markerLists = new ArrayList<>();
    /**
     * Sent as the "markers" argument when the open-log button is pressed; whether it is empty
     * decides whether that button is shown. It is cleared on each load.
     */
    ArrayList<Bundle> loggedMarkers = new ArrayList<>();
    /**
     * The sentence about where the signal was received, appended at the end of the log body. It is
     * overwritten by the location field's watcher, by buildLogText and by LocationFetcher,
     * whichever runs last.
     */
    String receptionNote = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Opens the same "swprefs" file that the dialog code later opens through getActivity(), so
        // both routes see the same stored location and per-station switches.
        prefs = context.getSharedPreferences("swprefs", Context.MODE_PRIVATE);
    }

    /**
     * Pins the current orientation while a progress dialog runs in the background. LocationFetcher
     * and AudioUploader release it with UNSPECIFIED when done. An undefined orientation leaves
     * the requested orientation unchanged.
     */
    private void lockOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Key used for a station's on/off switch. It is built from the station's status string through
     * SdrFeedManager so that the stored value matches the key SdrFeedManager uses for it.
     */
    public static String prefKey(String id) {
        return SdrFeedManager.sdrEnabledPrefKey(id);
    }

    private void updateButtonState() {
        if (logButton == null) {
            return;
        }
        // A null or empty list both count as nothing logged: the button is then hidden with GONE
        // and also disabled.
        boolean enabled = loggedMarkers != null && !loggedMarkers.isEmpty();
        logButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        logButton.setEnabled(enabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, since the fragment manager attaches the
        // returned view to the container itself.
        rootView = inflater.inflate(LayoutIds2.logFragmentLayout, container, false);
        this.inflater = inflater;
        // Emptied so the loader started from onResume rebuilds the list.
        stations.clear();

        // The button may be absent from the layout. In that case no listener is set and
        // updateButtonState returns early on each later call.
        logButton = rootView.findViewById(ViewIds.openLogButtonId);
        if (logButton != null) {
            logButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                    Fragment fragment;
                    // Read once per click and used both by the first choice of fragment and by the
                    // online branch below.
                    int mapType = DeviceHelper.getMapType(getActivity());
                    if (mapType == 0) {
                        fragment = new MapFragment();
                    } else {
                        fragment = new MapFragment2();
                    }
                    Bundle args = new Bundle();
                    // Passes the whole list of logged markers, and "all" true tells the map that
                    // this is the full log rather than one station's markers.
                    args.putSerializable("markers", loggedMarkers);
                    Log.i("SW4", loggedMarkers.toString());
                    args.putBoolean("all", true);
                    // When offline, MapFragment2 is used whatever the device type. When online,
                    // type 0 gets MapFragment. Either way this replaces the fragment chosen
                    // above.
                    if (isOnline()) {
                        args.putBoolean("offline", false);
                        if (mapType == 0) {
                            fragment = new MapFragment();
                        } else {
                            fragment = new MapFragment2();
                        }
                    } else {
                        args.putBoolean("offline", true);
                        fragment = new MapFragment2();
                    }
                    fragment.setArguments(args);
                    // Uses the main container when the activity has one, otherwise the fallback
                    // container, so the map replaces whichever of the two hosts this fragment.
                    if (getActivity().findViewById(ViewIds.containerId) != null) {
                        ft.replace(ViewIds.containerId, fragment, null);
                    } else {
                        ft.replace(ViewIds.fallbackContainerId, fragment, null);
                    }
                    // Added to the back stack so that Back returns from the map to this list.
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
            updateButtonState();
        }
        return rootView;
    }

    /**
     * Changes a station's active flag, stores it under the preference key derived from its status,
     * and refreshes both the list and the host activity. A null station is ignored.
     */
    public void setStationEnabled(Station station, boolean enabled) {
        if (station == null) {
            return;
        }
        station.setActive(enabled);
        // The status holds the feed key, or the frequency for stations from resources; with an
        // empty status the flag changes in memory only and is not saved.
        String statusKey = station.getStatus();
        if (!TextUtils.isEmpty(statusKey) && prefs != null) {
            prefs.edit().putBoolean(prefKey(statusKey), enabled).apply();
        }
        if (stationAdapter != null) {
            stationAdapter.notifyDataSetChanged();
        }
        // Only a host of type main is asked to refresh; any other host just gets the adapter
        // update above.
        if (getActivity() instanceof main) {
            ((main) getActivity()).refreshStations();
        }
    }

    /**
     * Returns true only for a non-empty query and when getActivity() is a main instance.
     */
    public boolean openSearch(String queryWithSpaces) {
        if (TextUtils.isEmpty(queryWithSpaces)) {
            return false;
        }
        if (getActivity() instanceof main) {
            ((main) getActivity()).playStation(queryWithSpaces);
            return true;
        }
        return false;
    }

    /**
     * Only request code 3 is handled. Code 5, used for
     * location, returns without action, so the location is fetched on the next button press.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("SW2", "Run this please");
        switch (requestCode) {
            case 3:
                // Only the first result is examined, because requestPermission always asks for
                // exactly one permission per request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("SW2", "Granted");
                } else {
                    Log.i("SW2", "Not Granted");
                }
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so the preselection in showLogDialog always compares against
        // "0Khz".
        frequencyKhz = "0";
        // A fresh list each time, so the station copies added by the loader on repeated resumes do
        // not pile up in the adapter.
        displayedStations = new ArrayList<>();
        StationLoader stationLoader = new StationLoader();
        // Each resume starts a new loader with its own dialog and worker thread, and that loader
        // rebuilds `stations`, `markerLists` and the adapter.
        stationLoader.load();
    }

    /**
     * Only the context is consulted, and the result is true only when the permission is currently
     * granted.
     */
    public static boolean hasPermission(String permission, Context context, Activity activity) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds and shows the Add to Log dialog for the station at `logMapNumber`, which must be a
     * valid index into `markerLists`. It also clears any note and recording left over from a
     * previous dialog.
     */
    public void showLogDialog(final int logMapNumber) {
        logDialog = new Dialog(getActivity());
        logDialog.setContentView(LayoutIds2.addToLogDialogLayout);
        String preselectedLabel = "";
        receptionNote = "";
        recordingFile = null;

        // Captured once when the dialog opens and stored in the logdatetime column, so Save and
        // Share record the opening time in GMT; 14:30:05 UTC gives "2024-... 14:30:05" in
        // yyyy-MM-dd HH:mm:ss form.
        DateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dbDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strdbDate = dbDateFormat.format(new Date());
        logDialog.setTitle("Add to Log");
        Calendar cal = Calendar.getInstance();
        // Hour and minute take two digits each, in the device's local zone. 14:30 gives "1430", and
        // 9:05 gives "0905".
        localTime = "Local time: " + new SimpleDateFormat("HHmm").format(cal.getTime()) + ".";
        EditText comment = logDialog.findViewById(ViewIds.noteFieldId);
        EditText locationEdit = logDialog.findViewById(ViewIds.locationFieldId);
        // Typing in the location field replaces `receptionNote` with the typed place and local
        // time, discarding any distance text set by buildLogText or LocationFetcher.
        locationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                receptionNote = " Recieved at " + locationEdit.getText().toString() + ". " + localTime;
            }
        });
        Spinner spinner = logDialog.findViewById(ViewIds.logStationSpinnerId);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Every marker read below must carry string values under "freq", "stationname" and "name",
        // since these are concatenated, compared or upper-cased without null checks.
        final ArrayList<Bundle> markers = markerLists.get(logMapNumber);
        Log.i("SW4", markers.toString());
        for (Bundle b : markers) {
            // Each spinner label is "stationname freq (name)"; a marker with "Radio X", "6070Khz"
            // and "Site A" gives "Radio X 6070Khz (Site A)". The same text is rebuilt below so
            // that getPosition can find it.
            spinnerArrayAdapter.add(b.getString("stationname") + " " + b.getString("freq") + " (" + b.getString("name") + ")");
            // When several markers match, the last matching one wins, because the label is
            // overwritten on each match.
            if (b.getString("freq").equals(frequencyKhz + "Khz")) {
                preselectedLabel = b.getString("stationname") + " " + b.getString("freq") + " (" + b.getString("name") + ")";
            }
        }
        spinner.setAdapter(spinnerArrayAdapter);
        // An empty label means no frequency matched, so the spinner keeps its default first item.
        if (preselectedLabel.length() > 1) {
            spinner.setSelection(spinnerArrayAdapter.getPosition(preselectedLabel));
        }
        // Spinner reports the initial selection after layout as well as later changes, so
        // `shareHeader` and the reception note follow the selected marker.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                shareHeader = buildLogText(markers, spinner.getSelectedItemPosition(), localTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Button btnSave = logDialog.findViewById(ViewIds.saveButtonId);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty note gets a closing period before it is joined to the body; an empty
                // note adds nothing.
                String commentText = comment.getText().toString();
                if (commentText.length() > 0) {
                    commentText += ".";
                }
                // The same rating string is used twice: once inside the body text and once as the
                // separate sig column value.
                String sinpo = buildSinpo();
                // The body is built in a fixed order: header, ratings, note, reception note. For
                // example "6070Khz 1430 5 MAR - RADIO X." + " SINPO = 43443. " + "Clear." + "
                // Received at ...".
                String shareBody = shareHeader + sinpo + commentText + receptionNote;
                String sig = buildSinpo();
                SharedPreferences pref = getActivity().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
                // The receiving location comes from the stored "locationname", not from the text
                // field, so an edited field changes only the reception note.
                String rxloc = pref.getString("locationname", "");

                // With a recording, every marker field is copied into a Bundle for the worker,
                // because the row is inserted only after the upload returns a URL.
                if (recordingFile != null) {
                    String audioPath = recordingFile.getAbsolutePath();
                    Bundle args = new Bundle();
                    // Trimmed, dots become hyphens and "Khz" is dropped. " 6.07Khz" gives "6-07",
                    // which becomes the first host label of the upload URL.
                    args.putString("frequrl", markers.get(spinner.getSelectedItemPosition()).getString("freq").trim().replace(".", "-").replace("Khz", ""));
                    args.putString("filename", audioPath);
                    args.putString("sharebody", shareBody);
                    args.putString("strdbdate", strdbDate);
                    args.putString("rxloc", rxloc);
                    args.putString("stationname", markers.get(spinner.getSelectedItemPosition()).getString("stationname"));
                    args.putString("freq", markers.get(spinner.getSelectedItemPosition()).getString("freq"));
                    args.putString("name", markers.get(spinner.getSelectedItemPosition()).getString("name"));
                    args.putString("language", markers.get(spinner.getSelectedItemPosition()).getString("language"));
                    args.putString("country", markers.get(spinner.getSelectedItemPosition()).getString("country"));
                    args.putString("power", markers.get(spinner.getSelectedItemPosition()).getString("power"));
                    args.putString("azi", markers.get(spinner.getSelectedItemPosition()).getString("azi"));
                    args.putString("lat", markers.get(spinner.getSelectedItemPosition()).getString("lat"));
                    args.putString("long", markers.get(spinner.getSelectedItemPosition()).getString("long"));
                    args.putString("targets", markers.get(spinner.getSelectedItemPosition()).getString("targets"));
                    // Save passes share false, so after the upload shareLog inserts the row
                    // without opening the share chooser.
                    args.putBoolean("share", false);
                    args.putString("sig", sig);
                    AudioUploader audioUploader = new AudioUploader();
                    audioUploader.uploadAudio(args);
                    // The log dialog closes at once while the upload's own progress dialog stays
                    // up until the worker finishes.
                    logDialog.dismiss();
                } else {
                    // Without a recording, the row is inserted at once with an empty filename and
                    // an empty URL.
                    insertLog(markers.get(spinner.getSelectedItemPosition()).getString("stationname"), markers.get(spinner.getSelectedItemPosition()).getString("freq"), markers.get(spinner.getSelectedItemPosition()).getString("name"), strdbDate, markers.get(spinner.getSelectedItemPosition()).getString("language"), markers.get(spinner.getSelectedItemPosition()).getString("country"), rxloc, markers.get(spinner.getSelectedItemPosition()).getString("power"), markers.get(spinner.getSelectedItemPosition()).getString("azi"), markers.get(spinner.getSelectedItemPosition()).getString("lat"), markers.get(spinner.getSelectedItemPosition()).getString("long"), shareBody, markers.get(spinner.getSelectedItemPosition()).getString("targets"), "", sig, "");
                    logDialog.dismiss();
                }
            }
        });
        Button btnShare = logDialog.findViewById(ViewIds.shareButtonId);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateFormat dbDateFormat = new SimpleDateFormat("HHmm d MMM");
                dbDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String commentText = comment.getText().toString();
                if (commentText.length() > 0) {
                    commentText += ".";
                }
                String sinpo = buildSinpo();
                String shareBody = shareHeader + sinpo + commentText + receptionNote;
                String sig = buildSinpo();
                SharedPreferences pref = getActivity().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
                String rxloc = pref.getString("locationname", "");

                // Share with a recording does not dismiss the log dialog here; shareLog dismisses
                // it after the upload callback.
                if (recordingFile != null) {
                    String audioPath = recordingFile.getAbsolutePath();
                    Bundle args = new Bundle();
                    args.putString("frequrl", markers.get(spinner.getSelectedItemPosition()).getString("freq").trim().replace(".", "-").replace("Khz", ""));
                    args.putString("filename", audioPath);
                    args.putString("sharebody", shareBody);
                    args.putString("strdbdate", strdbDate);
                    args.putString("rxloc", rxloc);
                    args.putString("stationname", markers.get(spinner.getSelectedItemPosition()).getString("stationname"));
                    args.putString("freq", markers.get(spinner.getSelectedItemPosition()).getString("freq"));
                    args.putString("name", markers.get(spinner.getSelectedItemPosition()).getString("name"));
                    args.putString("language", markers.get(spinner.getSelectedItemPosition()).getString("language"));
                    args.putString("country", markers.get(spinner.getSelectedItemPosition()).getString("country"));
                    args.putString("power", markers.get(spinner.getSelectedItemPosition()).getString("power"));
                    args.putString("azi", markers.get(spinner.getSelectedItemPosition()).getString("azi"));
                    args.putString("lat", markers.get(spinner.getSelectedItemPosition()).getString("lat"));
                    args.putString("long", markers.get(spinner.getSelectedItemPosition()).getString("long"));
                    args.putString("targets", markers.get(spinner.getSelectedItemPosition()).getString("targets"));
                    args.putString("sig", sig);
                    args.putBoolean("share", true);
                    AudioUploader audioUploader = new AudioUploader();
                    audioUploader.uploadAudio(args);
                } else {
                    // shareLog is given the body both as the body and as the unused mp3 argument,
                    // and strdbDate both as the stored date and as dbDate; it inserts the row,
                    // opens the chooser and closes the dialog.
                    shareLog(shareBody, strdbDate, rxloc, markers.get(spinner.getSelectedItemPosition()).getString("stationname"), markers.get(spinner.getSelectedItemPosition()).getString("freq"), markers.get(spinner.getSelectedItemPosition()).getString("name"), strdbDate, markers.get(spinner.getSelectedItemPosition()).getString("language"), markers.get(spinner.getSelectedItemPosition()).getString("country"), markers.get(spinner.getSelectedItemPosition()).getString("power"), markers.get(spinner.getSelectedItemPosition()).getString("azi"), markers.get(spinner.getSelectedItemPosition()).getString("lat"), markers.get(spinner.getSelectedItemPosition()).getString("long"), shareBody, markers.get(spinner.getSelectedItemPosition()).getString("targets"), "", sig, "", true);
                }
            }
        });
        TextView infoText = logDialog.findViewById(ViewIds.infoTextId);
        ImageView icon1 = logDialog.findViewById(ViewIds.iconFirstId);
        ImageView icon2 = logDialog.findViewById(ViewIds.iconSecondId);
        ImageView icon3 = logDialog.findViewById(ViewIds.iconThirdId);
        Button btnCancel = logDialog.findViewById(ViewIds.cancelButtonId);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDialog.dismiss();
            }
        });
        Button btnLocation = logDialog.findViewById(ViewIds.locationButtonId);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without location permission this only asks for it under code 5, and no location
                // is fetched on this press.
                if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity(), getActivity())) {
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 5, getActivity(), getActivity());
                } else {
                    locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    // The last network fix may be null. LocationFetcher then skips geocoding but
                    // still fills the field from any location stored earlier.
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    LocationFetcher locationFetcher = new LocationFetcher();
                    locationFetcher.fetchLocation(markers);
                }
            }
        });

        logDialog.show();
    }

    /**
     * Opens the map for the station at `number`, an index that must exist in `markerLists`,
     * passing only that station's markers with "all" false. Offline always uses MapFragment2.
     */
    public void openMarkers(int number) {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        int mapType = DeviceHelper.getMapType(getActivity());
        Fragment fragment;
        args.putSerializable("markers", markerLists.get(number));
        args.putBoolean("all", false);
        if (isOnline()) {
            args.putBoolean("offline", false);
            if (mapType == 0) {
                fragment = new MapFragment();
            } else {
                fragment = new MapFragment2();
            }
        } else {
            args.putBoolean("offline", true);
            fragment = new MapFragment2();
        }
        fragment.setArguments(args);
        // The container is chosen the same way as in the open-log button handler.
        if (getActivity().findViewById(ViewIds.containerId) != null) {
            ft.replace(ViewIds.containerId, fragment, null);
        } else {
            ft.replace(ViewIds.fallbackContainerId, fragment, null);
        }
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Reverse-geocodes `lastLocation` on a worker thread behind a modal progress dialog, stores
     * the result in preferences, and then on the UI thread fills the location field and distance
     * note of the open log dialog.
     */
    public class LocationFetcher {
        /**
         * Each instance runs one task: fetchLocation calls shutdown right after submitting it, so
         * the thread ends once that task completes and the instance cannot be reused.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * Only the first argument is read, so callers must pass at least one marker list. It is
         * the list whose entries the spinner positions refer to.
         */
        public void fetchLocation(ArrayList<Bundle>... markersArray) {
            // Pins the screen orientation until the UI callback resets it to UNSPECIFIED.
            lockOrientation();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Create a custom layout
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 32, 48, 32);

            ProgressBar progressBar = new ProgressBar(getActivity());
            layout.addView(progressBar);

            TextView messageText = new TextView(getActivity());
            messageText.setText("Getting location");
            messageText.setPadding(0, 16, 0, 0);
            layout.addView(messageText);

            builder.setTitle("Please wait..");
            builder.setView(layout);
            // The dialog cannot be cancelled. Only the UI callback at the end dismisses it, and
            // that callback is skipped if getActivity() is null after the fetch.
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Bundle> markers = markersArray[0];
                    // Offline, or with no last fix, the stored location is left as it was and the
                    // UI step below still runs with the old values.
                    if (isOnline()) {
                        if (lastLocation != null) {
                            int mapType = DeviceHelper.getMapType(getActivity());
                            List<Address> addresses = null;
                            // Device type 0 uses the platform Geocoder; any other type uses the
                            // app's offline geocoder. Both are asked for at most one address.
                            if (mapType == 0) {
                                Geocoder geocoder = new Geocoder(getActivity());
                                try {
                                    addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                app.geocode.OfflineGeocoder geocoder = new app.geocode.OfflineGeocoder(getActivity());
                                try {
                                    addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (addresses != null && addresses.size() > 0) {
                                Log.i("SW4", addresses.toString());
                                String subAdminArea = addresses.get(0).getSubLocality();
                                // String.valueOf turns a null locality into the text "null", which
                                // is why the check below uses it. "Lyon" and "France" give "Lyon,
                                // France"; a null locality gives just "France".
                                String locality = String.valueOf(addresses.get(0).getLocality());
                                String country = String.valueOf(addresses.get(0).getCountryName());
                                String fullAddress = locality;
                                if (!fullAddress.equals("null")) {
                                    fullAddress += ", " + country;
                                } else {
                                    fullAddress = country;
                                }
                                Log.i("SW4", fullAddress);
                                // Name, latitude and longitude are saved together so that the
                                // distance code below can rebuild the receiver position from
                                // preferences.
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("swprefs", Context.MODE_PRIVATE).edit();
                                editor.putString("locationname", fullAddress);
                                editor.putString("latitude", String.valueOf(lastLocation.getLatitude()));
                                editor.putString("longitude", String.valueOf(lastLocation.getLongitude()));
                                editor.apply();
                            }
                        }
                    }
                    // Once the fragment is detached there is no activity to post to, so the
                    // progress dialog and orientation lock are left as they are.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences pref = getActivity().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
                            // Reads the stored name rather than the geocoder result, so a name
                            // saved by an earlier fetch is used when this fetch found nothing.
                            if (!pref.getString("locationname", "").equals("")) {
                                ((EditText) logDialog.findViewById(ViewIds.locationFieldId)).setText(pref.getString("locationname", ""));
                                if (!pref.getString("latitude", "").equals("")) {
                                    Location loc1 = new Location("Your loc");
                                    loc1.setLatitude(Double.valueOf(pref.getString("latitude", "")));
                                    loc1.setLongitude(Double.valueOf(pref.getString("longitude", "")));
                                    Location loc2 = new Location("point B");
                                    Spinner spinner = logDialog.findViewById(ViewIds.logStationSpinnerId);
                                    int position = spinner.getSelectedItemPosition();
                                    // The coordinates come from the currently selected spinner
                                    // position, not from the position used when the dialog opened.
                                    String lon = (String) markers.get(position).get("long");
                                    String lat = (String) markers.get(position).get("lat");
                                    // A hemisphere letter becomes the decimal point, and W or S
                                    // also adds a minus sign: "0W07" becomes "-0.07", "51N30"
                                    // becomes "51.30" and "2E15" becomes "2.15".
                                    lon = lon.contains("W") ? "-" + lon.replace("W", ".") : lon.replace("E", ".");
                                    if (lat.contains("S")) {
                                        lat = "-" + lat.replace("S", ".");
                                    } else {
                                        lat = lat.replace("N", ".");
                                    }
                                    // An empty latitude skips the distance so that Double.valueOf
                                    // is not given an empty string; the longitude is parsed with
                                    // no such check.
                                    if (!lat.equals("")) {
                                        loc2.setLatitude(Double.valueOf(lat));
                                        loc2.setLongitude(Double.valueOf(lon));
                                        // distanceTo gives metres; dividing by 1000 gives
                                        // kilometres.
                                        float distance = loc1.distanceTo(loc2);
                                        if (!markers.get(position).get("name").equals("")) {
                                            // With a transmitter name the distance is rounded to
                                            // whole kilometres: 1234567 m gives 1234.567, and
                                            // Math.round gives 1235.
                                            receptionNote = " Received at " + pref.getString("locationname", "") + ", " + String.valueOf(Math.round(distance / 1000)) + "KM from transmitter at " + markers.get(position).get("name") + ". " + localTime;
                                        } else {
                                            // Without a name the kilometres are printed unrounded
                                            // as a float, such as 1234.567.
                                            receptionNote = " Distance from TX to RX is " + String.valueOf(distance / 1000) + "KM. " + localTime;
                                        }
                                    }
                                }
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Releases the orientation pinned by lockOrientation once the fetch is
                            // finished.
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });
                }
            });
            // shutdown does not cancel the submitted task; it only stops the executor from taking
            // new ones.
            executor.shutdown();
        }
    }

    /**
     * Always inserts the row first, then, if `share` is true, opens a plain-text share chooser
     * with the body; it closes the log dialog in both cases. dbDate and mp3 are not read.
     */
    void shareLog(String shareBody, String strdbDate, String rxloc, String stationname, String freq, String name, String dbDate, String language, String country, String power, String azi, String lat, String longi, String mp3, String targets, String filename, String sig, String url, Boolean share) {
        final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The subject is the station name followed by the current GMT time in "HHmm d MMM " form,
        // such as "Radio X 1430 5 Mar "; the month text follows the default locale.
        DateFormat dateFormat = new SimpleDateFormat("HHmm d MMM ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The database write happens before the chooser, so the log row exists even if the user
        // cancels sharing.
        insertLog(stationname, freq, name, strdbDate, language, country, rxloc, power, azi, lat, longi, shareBody, targets, filename, sig, url);
        if (share) {
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, stationname + " " + dateFormat.format(new Date()));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
        // Closes the dialog the caller opened, so this must not run before showLogDialog has
        // created `logDialog`.
        logDialog.dismiss();
    }

    /**
     * Posts the recording as multipart form data on a worker thread behind a modal dialog, then on
     * the UI thread calls shareLog with the response text as the audio URL.
     */
    public class AudioUploader {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * Only the first Bundle is read; it must carry every key that the UI callback passes on to
         * shareLog.
         */
        public void uploadAudio(Bundle... bundlesArray) {
            lockOrientation();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Create a custom layout
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 32, 48, 32);

            ProgressBar progressBar = new ProgressBar(getActivity());
            layout.addView(progressBar);

            TextView messageText = new TextView(getActivity());
            messageText.setText("Uploading MP3");
            messageText.setPadding(0, 16, 0, 0);
            layout.addView(messageText);

            builder.setTitle("Please wait..");
            builder.setView(layout);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bundle args = bundlesArray[0];
                    String frequ = args.getString("frequrl");
                    String filename = args.getString("filename");
                    String urlstring = "https://" + frequ + ".audio-upload.example/addsound.php";
                    String audiourl = "";
                    // Offline, no request is made and the URL stays empty, so the row is still
                    // inserted and the body ends in " Audio: ".
                    if (isOnline()) {
                        HttpURLConnection urlConnection = null;
                        try {
                            // A random boundary makes it very unlikely that the marker also
                            // appears inside the file bytes.
                            String boundary = UUID.randomUUID().toString();
                            URL url = new URL(urlstring);
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setDoOutput(true);
                            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                            OutputStream os = urlConnection.getOutputStream();
                            // The writer's autoflush applies only to println, and append() is
                            // buffered. The header flush is what puts the part headers on
                            // the wire before the raw file bytes go straight to os; without it the
                            // headers would come after the file content.
                            java.io.PrintWriter writer = new java.io.PrintWriter(new OutputStreamWriter(os, "UTF-8"), true);
// Add station name and language parameters
                            writer.append("--").append(boundary).append("\r\n");
                            // Each text part is a boundary line, a Content-Disposition header, a
                            // blank line and then the value; two such parts carry the station name
                            // and the language.
                            writer.append("Content-Disposition: form-data; name=\"name\"\r\n\r\n");
                            writer.append(args.getString("stationname")).append("\r\n");
                            writer.append("--").append(boundary).append("\r\n");
                            writer.append("Content-Disposition: form-data; name=\"language\"\r\n\r\n");
                            writer.append(args.getString("language")).append("\r\n");

// Add the MP3 file
                            File file = new File(filename);
                            // The file part names the upload field "file" and sends the file's own
                            // name, with a generic binary content type.
                            writer.append("--").append(boundary).append("\r\n");
                            writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n");
                            writer.append("Content-Type: application/octet-stream\r\n\r\n");
                            writer.flush();

                            // The file is copied in 4096-byte chunks straight to the raw stream,
                            // which bypasses the character writer so the bytes are not re-encoded.
                            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                                byte[] buffer = new byte[4096];
                                int bytesRead;
                                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                                    os.write(buffer, 0, bytesRead);
                                }
                            }
                            os.flush();

// End the boundary
                            writer.append("\r\n");
                            writer.append("--").append(boundary).append("--\r\n");
                            writer.flush();
                            // Closing the writer also closes the connection's output stream, which
                            // completes the request body before the response is read.
                            writer.close();

// Read the response
                            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String inputLine;
                            StringBuilder response = new StringBuilder();
                            while ((inputLine = in.readLine()) != null) {
                                // readLine removes line breaks, so a response spread over several
                                // lines is joined into one string with nothing between the lines.
                                response.append(inputLine);
                            }
                            in.close();
                            audiourl = response.toString();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        }
                    }
                    // Stored in the same Bundle so the UI callback can pass it on as the row's URL
                    // value.
                    args.putString("shorturl", audiourl);
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            // The URL is appended to the body: "... Clear." with URL "u" becomes
                            // "... Clear. Audio: u".
                            String audioshareBody = args.getString("sharebody") + " Audio: " + args.getString("shorturl");
                            // The share flag chosen by Save (false) or Share (true) decides
                            // whether shareLog opens the chooser; the filename and URL are stored
                            // in the row either way.
                            shareLog(audioshareBody, args.getString("strdbdate"), args.getString("rxloc"), args.getString("stationname"), args.getString("freq"), args.getString("name"), args.getString("strdbdate"), args.getString("language"), args.getString("country"), args.getString("power"), args.getString("azi"), args.getString("lat"), args.getString("long"), audioshareBody, args.getString("targets"), args.getString("filename"), args.getString("sig"), args.getString("shorturl"), args.getBoolean("share"));
                        }
                    });
                }
            });
            executor.shutdown();
        }
    }

    /**
     * Asks ConnectivityChecker about the current activity. It is also called from the worker
     * threads of LocationFetcher and AudioUploader.
     */
    public boolean isOnline() {
        ConnectivityChecker myConn = ConnectivityChecker.getInstance(getActivity());
        if (myConn.isConnected(getActivity())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the five rating bars of the open log dialog and returns the rating text or an empty
     * string. It needs `logDialog` to be showing its layout.
     */
    String buildSinpo() {
        RatingBar sig = logDialog.findViewById(ViewIds.ratingSignalId);
        RatingBar readability = logDialog.findViewById(ViewIds.ratingReadabilityId);
        RatingBar strength = logDialog.findViewById(ViewIds.ratingStrengthId);
        RatingBar interference = logDialog.findViewById(ViewIds.ratingInterferenceId);
        RatingBar noise = logDialog.findViewById(ViewIds.ratingNoiseId);
        String sinpo = "";
        Log.i("SW4", "SIG = " + String.valueOf(sig.getRating()));
        // All five bars rated gives five rounded digits: ratings 4, 3, 4, 4, 3 give " SINPO =
        // 43443. ". Math.round rounds a half up, so 3.5 counts as 4.
        if (sig.getRating() > 0 && readability.getRating() > 0 && strength.getRating() > 0 && interference.getRating() > 0 && noise.getRating() > 0) {
            sinpo = " SINPO = " + String.valueOf(Math.round(sig.getRating())) + String.valueOf(Math.round(readability.getRating())) + String.valueOf(Math.round(strength.getRating())) + String.valueOf(Math.round(interference.getRating())) + String.valueOf(Math.round(noise.getRating())) + ". ";
            Log.i("SW4", "SIG1 = " + String.valueOf(sig.getRating()));
        } else if (sig.getRating() > 0 && readability.getRating() > 0 && noise.getRating() > 0) {
            sinpo = " SIO = " + String.valueOf(Math.round(sig.getRating())) + String.valueOf(Math.round(readability.getRating())) + String.valueOf(Math.round(noise.getRating())) + ". ";
            Log.i("SW4", "SIG2 = " + String.valueOf(sig.getRating()));
        }
        return sinpo;
    }

    /**
     * Returns the header line for the marker at `position` and, when a location is stored, also
     * sets the location field and `receptionNote` as a side effect.
     */
    public String buildLogText(final ArrayList<Bundle> markers, int position, String localTime) {

        SharedPreferences pref = getActivity().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
        // With no stored location name, `receptionNote` is left as it was and only the header is
        // built.
        if (!pref.getString("locationname", "").equals("")) {

            ((EditText) logDialog.findViewById(ViewIds.locationFieldId)).setText(pref.getString("locationname", ""));
            if (!pref.getString("latitude", "").equals("")) {
                Location loc1 = new Location("Your loc");
                loc1.setLatitude(Double.valueOf(pref.getString("latitude", "")));
                loc1.setLongitude(Double.valueOf(pref.getString("longitude", "")));
                Location loc2 = new Location("point B");
                Spinner spinner = logDialog.findViewById(ViewIds.logStationSpinnerId);
                int position2 = spinner.getSelectedItemPosition();
                String lon = (String) markers.get(position).get("long");
                String lat = (String) markers.get(position).get("lat");
                // Coordinates are converted the same way as in LocationFetcher, with the
                // hemisphere letter turned into a point and W or S turned into a minus sign.
                lon = lon.contains("W") ? "-" + lon.replace("W", ".") : lon.replace("E", ".");
                if (lat.contains("S")) {
                    lat = "-" + lat.replace("S", ".");
                } else {
                    lat = lat.replace("N", ".");
                }
                if (!lat.equals("")) {
                    loc2.setLatitude(Double.valueOf(lat));
                    loc2.setLongitude(Double.valueOf(lon));
                    float distance = loc1.distanceTo(loc2);
                    if (!markers.get(position).get("name").equals("")) {
                        receptionNote = " Received at " + pref.getString("locationname", "") + ", " + String.valueOf(Math.round(distance / 1000)) + "KM from transmitter at " + markers.get(position).get("name") + ". " + localTime;
                    } else {
                        receptionNote = " Distance from TX to RX is " + String.valueOf(distance / 1000) + "KM. " + localTime;
                    }
                } else {
                    // With a stored position but an empty marker latitude, only the place name and
                    // local time are given.
                    receptionNote = " Received at " + pref.getString("locationname", "") + ". " + localTime;
                }

            }
        }
        // The date part uses GMT with a trailing space and is upper-cased, so 14:30 on 5 March
        // gives "1430 5 MAR ".
        DateFormat dateFormat = new SimpleDateFormat("HHmm d MMM ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A marker with freq "6070Khz" and station "Radio X" at that time gives "6070Khz 1430 5
        // MAR - RADIO X".
        String share = ((String) markers.get(position).get("freq")) + " " + dateFormat.format(new Date()).toUpperCase() + "- " + ((String) markers.get(position).get("stationname")).toUpperCase();
        // Country, language and transmitter name are each added only when they are not empty, so
        // each must be present in the marker. Country adds " (GERMANY) " and language adds " in
        // ENGLISH", leaving two spaces between them.
        if (!markers.get(position).get("country").equals("")) {
            share += " (" + ((String) markers.get(position).get("country")).toUpperCase() + ") ";
        }
        if (!markers.get(position).get("language").equals("")) {
            share += " in " + ((String) markers.get(position).get("language")).toUpperCase();
        }
        if (!markers.get(position).get("name").equals("")) {
            share += " from " + ((String) markers.get(position).get("name")).toUpperCase();
        }
        // The header always ends with a period, even when no optional parts were added.
        share += ".";
        return share;
    }

    /**
     * When shouldShowRequestPermissionRationale is true, a dialog offers a retry before requesting
     * again. Otherwise requestPermissions is called at once with the same code.
     */
    public void requestPermission(String permName, int permCode, Context context, Activity activity) {
        Log.i("SW2", "here");
        // The rationale dialog appears only after the user has already denied the permission once,
        // as the platform reports through this call.
        if (shouldShowRequestPermissionRationale(permName)) {
            Log.i("SW2", "here2");
            new AlertDialog.Builder(activity)
                    .setTitle("Permission Denied")
                    .setMessage("Without microphone and storage access the app cannot record and store audio from the station you are logging and location is needed to add to your logging, you use you want to deny this permission?")
                    .setPositiveButton("I'M SURE", new DialogInterface.OnClickListener() {
                        // The positive button only closes the dialog, so the permission stays
                        // denied until it is asked for again.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("RE-TRY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Retrying requests the same permission under the same code, so
                            // onRequestPermissionsResult handles it as before.
                            requestPermissions(new String[]{permName}, permCode);
                        }
                    })
                    .show();
        } else {
            Log.i("SW2", "here3");
            // Without a rationale to show, the system request goes out at once.
            requestPermissions(new String[]{permName}, permCode);
        }
    }

    /**
     * Runs one load behind a modal dialog: it clears the shared lists on a worker thread, then
     * rebuilds and binds them on the UI thread.
     */
    private class StationLoader {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Held per loader so that its UI step can dismiss exactly the dialog this load showed.
         */
        private AlertDialog loadingDialog;
        public void load(String... args) {
            // Before attachment there is no context for the dialog, so nothing loads and the list
            // keeps its current adapter.
            if (getActivity() == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 32, 48, 32);

            ProgressBar progressBar = new ProgressBar(getActivity());
            layout.addView(progressBar);

            TextView messageText = new TextView(getActivity());
            messageText.setText(getString(StringIds.progressMessage));
            messageText.setPadding(0, 16, 0, 0);
            layout.addView(messageText);

            builder.setTitle(getString(StringIds.progressTitle));
            builder.setView(layout);
            // Not cancelable, so the UI step below is the only thing that closes it.
            builder.setCancelable(false);

            loadingDialog = builder.create();
            loadingDialog.show();

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The lists are emptied on the worker thread and refilled on the main thread.
                    // stations is always empty by the UI runnable, so loadStations always runs.
                    stations.clear();
                    markerLists.clear();
                    loggedMarkers.clear();

                    if (getActivity() == null) {
                        return;
                    }

                    // Update UI on main thread
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // `stations` was cleared on the worker thread, so this rebuilds it
                            // from the feeds or resources on each load.
                            if (stations.isEmpty()) {
                                loadStations();
                            }

                            for (int i = 0; i < stations.size(); i++) {
                                Station st = stations.get(i);
                                // Each station is copied field by field into a new object, so the
                                // adapter's list holds copies, separate from `stations`.
                                Station displayStation = new Station(
                                        st.getTitle(),
                                        st.getCountry(),
                                        st.getLanguage(),
                                        st.getMode(),
                                        st.getSchedule(),
                                        st.getFrequencies(),
                                        st.getPrefix(),
                                        st.getCallSign(),
                                        st.getFavourite()
                                );

                                displayStation.setPlaying(st.isPlaying());
                                displayStation.setStatus(st.getStatus());
                                displayStation.setActive(st.isActive());
                                displayStation.setNote(st.getNote());
                                displayedStations.add(displayStation);
                            }

                            // The adapter receives this fragment as well as the list, and gets a
                            // fresh list on each load.
                            stationAdapter = new TrackListAdapter(getActivity(), LayoutIds2.stationRowLayout, displayedStations, LogFragment2.this);
                            setListAdapter(stationAdapter);
                            Log.i("SW", String.valueOf(displayedStations.size()));
                            // Runs after the lists are rebuilt, so the open-log button's
                            // visibility reflects the cleared `loggedMarkers`.
                            updateButtonState();

                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            });
            // Each loader is single-use; onResume creates a new one every time.
            executor.shutdown();
        }

        /**
         * Fills `stations` and adds a matching empty entry to `markerLists` for each station,
         * reading feeds first and using the resource arrays only when no feed gave a station.
         */
        private void loadStations() {
            List<SdrFeed> feeds = SdrFeedManager.allFeeds(getContext(), prefs);
            markerLists.clear();
            loggedMarkers.clear();
            if (feeds != null && !feeds.isEmpty()) {
                for (SdrFeed feed : feeds) {
                    // Feeds without a key are skipped because the key becomes the status, and the
                    // status is used as the preference key for the on/off switch.
                    if (feed == null || TextUtils.isEmpty(feed.getKey())) {
                        continue;
                    }
                    ArrayList<Bundle> schedule = new ArrayList<>();
                    // A feed without a label gets the default station name string.
                    String stationName = !TextUtils.isEmpty(feed.getLabel()) ? feed.getLabel() : getString(StringIds.defaultStationName);
                    Station station = new Station(
                            feed.getTitle(),
                            getString(StringIds.unknownValue),
                            getString(StringIds.unknownValue),
                            stationName,
                            getString(StringIds.frequencyLabel, feed.getKey()),
                            schedule,
                            feed.getTitle(),
                            "",
                            Boolean.FALSE
                    );
                    station.setPlaying(true);
                    // The feed key becomes the status, so setStationEnabled and isStationEnabled
                    // store this station's switch under the key derived from it.
                    station.setStatus(feed.getKey());
                    // The feed id is kept as the note, which isStationEnabled uses to choose the
                    // default switch value.
                    station.setNote(feed.getId());
                    station.setActive(isStationEnabled(station));
                    stations.add(station);
                    // Added together with the station so the two lists keep the same indices.
                    markerLists.add(new ArrayList<>());
                }
            }

            // Any feed station means the resource lists are not used at all.
            if (!stations.isEmpty()) {
                return;
            }

            String[] stationNames = getResources().getStringArray(LayoutIds.layoutFirst);
            String[] frequencies = getResources().getStringArray(LayoutIds.layoutSecond);
            if (stationNames == null || frequencies == null) {
                return;
            }
            // Names and frequencies are paired by index up to the shorter array: 5 names and 3
            // frequencies give 3 stations.
            int count = Math.min(stationNames.length, frequencies.length);
            if (count == 0) {
                return;
            }

            for (int i = 0; i < count; i++) {
                ArrayList<Bundle> schedule = new ArrayList<>();
                Station station = new Station(
                        stationNames[i],
                        getString(StringIds.unknownValue),
                        getString(StringIds.unknownValue),
                        getString(StringIds.defaultStationName),
                        getString(StringIds.frequencyLabel, frequencies[i]),
                        schedule,
                        stationNames[i],
                        "",
                        Boolean.FALSE
                );
                station.setPlaying(true);
                // For these stations the frequency string serves as the status and therefore as
                // the preference key.
                station.setStatus(frequencies[i]);
                station.setActive(isStationEnabled(station));
                stations.add(station);
                markerLists.add(new ArrayList<>());
            }
        }
    }

    /**
     * Returns the stored on/off value for the station's status key. A null station or an empty
     * status is always off; a key seen for the first time saves its default and returns it.
     */
    public boolean isStationEnabled(Station station) {
        if (station == null) {
            return false;
        }
        String key = station.getStatus();
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // The default is on for a built-in id, and also when the note is empty.
        boolean defaultValue = SdrFeedManager.isBuiltinId(station.getNote());
        if (TextUtils.isEmpty(station.getNote())) {
            defaultValue = true;
        }
        // Otherwise, one fixed id compared without regard to case is also on by default; any other
        // id is off.
        if (!defaultValue && station.getNote() != null) {
            defaultValue = "f82e0c01a790".equalsIgnoreCase(station.getNote());
        }
        // Before onAttach has set `prefs`, only the computed default is returned and nothing is
        // saved.
        if (prefs == null) {
            return defaultValue;
        }
        String prefKey = prefKey(key);
        // Saving the default on first sight fixes that value, so later changes to the default
        // rules do not change stations already seen.
        if (!prefs.contains(prefKey)) {
            prefs.edit().putBoolean(prefKey, defaultValue).apply();
            return defaultValue;
        }
        // Once a key has been stored, the stored value always wins over the default.
        return prefs.getBoolean(prefKey, defaultValue);
    }

    /**
     * Inserts one row into the logs table of the "shortwave" database. It runs on the calling
     * thread and needs an attached fragment for the context.
     */
    public void insertLog(final String title, final String frequency, final String mode, final String datetime, final String lang, final String country, final String rxloc, final String power, final String azi, final String lat, final String lon, final String logtxt, final String targets, final String filename, final String sig, final String audiourl) {
        Log.i("SW4", "Lang" + lang);
        SQLiteDatabase mydatabase = null;
        Context myContext = getActivity();
        getActivity();
        // Opens the database file or creates it; the logs table with these 16 columns must already
        // exist for the insert to succeed.
        mydatabase = myContext.openOrCreateDatabase("shortwave",
                Context.MODE_PRIVATE, null);
        // A single insert inside a transaction: the row is committed only when
        // setTransactionSuccessful runs before endTransaction.
        mydatabase.beginTransaction();
        SQLiteStatement stmt = mydatabase.compileStatement("INSERT INTO logs (stationname, freq, transname, logdatetime, language, country, rxloc, power, azi, lat, long, logtext, target, filename,sig, url)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        // Values are bound in the same order as the column list, and bindString rejects null, so
        // every one of the 16 arguments must be a non-null string.
        stmt.bindString(1, title);
        stmt.bindString(2, frequency);
        stmt.bindString(3, mode);
        stmt.bindString(4, datetime);
        stmt.bindString(5, lang);
        stmt.bindString(6, country);
        stmt.bindString(7, rxloc);
        stmt.bindString(8, power);
        stmt.bindString(9, azi);
        stmt.bindString(10, lat);
        stmt.bindString(11, lon);
        stmt.bindString(12, logtxt);
        stmt.bindString(13, targets);
        stmt.bindString(14, filename);
        stmt.bindString(15, sig);
        stmt.bindString(16, audiourl);
        stmt.executeInsert();
        mydatabase.setTransactionSuccessful();
        mydatabase.endTransaction();
        // The database is closed after each insert, so every call opens it again.
        mydatabase.close();
    }

}
