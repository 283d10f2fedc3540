/*
 * Lists station schedules that match the filter arguments given at creation, and lets the user log
 * a reception of one of them. StationLoader queries the local shortwave SQLite database on a
 * background thread. It fills results, groups (one list of per-frequency Bundles per schedule row)
 * and markers, then builds the list adapter on the UI thread. List positions therefore index
 * groups, and showLogDialog, showMarkers and toggleFavorite rely on that. The log dialog gathers
 * ratings, comments, a receiving location through LocationFetcher and an optional recording, then
 * stores a row in the logs table through insertLog, either at once or after Uploader posts the
 * MP3. The fields dialog, rxNote, mp3File, recording and playing hold the open dialog's state and
 * are shared by these steps.
 */
package com.telvevel.shortwave;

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
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.map.ConnectivityChecker;
import app.map.FeedConfig;
import app.map.LayoutIds2;
import app.map.MapFragment;
import app.map.MapFragment2;
import app.map.StationListAdapter;
import app.map.StringIds;
import app.map.ViewIds;
import androidx.core.content.ContextCompat;
import app.device.DeviceHelper;
import app.geocode.OfflineGeocoder;

/**
 * onCreate starts the schedule load, while onCreateView only inflates the layout and wires the
 * show-all button. Public methods that take a position expect a list position, which is also an
 * index into groups.
 */
public class LogFragment extends ListFragment {
    /**
     * Holds the station, frequency, time and country text for the selected spinner entry.
     * buildLogText rebuilds it each time the spinner reports a selection, and every logged or
     * shared text starts with it.
     */
    String stationInfo = "";
    /**
     * Frequency from the fragment arguments, without the Khz suffix. showLogDialog appends Khz to
     * it to preselect the matching spinner entry, so an argument of 6070 matches a child whose
     * freq is 6070Khz.
     */
    String freq = "";

    /**
     * Device-local receive time such as "Local time: 1830.". It is set when a log dialog opens and
     * appended to every form of rxNote.
     */
    String localTime = "";
    /**
     * Scratch values for the target lookup of the schedule row being loaded. StationLoader resets
     * them before each lookup and copies them into every child Bundle of that row.
     */
    long targetType;
    String targetLat;
    String targetLong;
    /**
     * One FeedConfig per schedule row that passed the time check, filled on the loader thread and
     * copied into items on the UI thread. It is final, so onCreate clears it instead of replacing
     * it.
     */
    final List<FeedConfig> results = new ArrayList<FeedConfig>();
    /**
     * One list of child Bundles per schedule row, added in the same order as results, so index i
     * here and list position i refer to the same schedule. Each child describes one frequency,
     * with keys such as freq, name, lat, long, fav and id.
     */
    ArrayList<ArrayList> groups = new ArrayList<ArrayList>();
    /**
     * Child Bundles that have a transmitter with a latitude and an azimuth, collected across every
     * group and passed whole to the map by the show-all button.
     */
    ArrayList<Bundle> markers = new ArrayList<Bundle>();
    LocationManager locationManager;
    Location location;
    View rootView;
    LayoutInflater inflater;
    AlertDialog progressDialog;
    /**
     * Reception note appended to the log text. The location field's watcher, LocationFetcher and
     * buildLogText all set it, and whichever runs last decides the text.
     */
    String rxNote = "";
    private StationListAdapter adapter;
    /**
     * Backing list for the adapter, created empty in onCreate and filled from results once loading
     * finishes.
     */
    private ArrayList items = null;
    /**
     * recording is the stop signal that the writer thread polls. playing tells the stop paths that
     * player must be stopped and released.
     */
    private boolean recording = false;
    private boolean playing = false;
    MediaPlayer player;
    AudioRecord recorder;
    private Thread writerThread; // writeAudio's thread, joined before the recorder is stopped
    /**
     * Both are named when recording starts, and mp3File stays null until then. Done and Share test
     * it to choose between uploading first and logging directly.
     */
    private File rawFile, mp3File; // For storing recorded audio
    /**
     * Sized at recording start from AudioRecord.getMinBufferSize; each read fills up to its full
     * length.
     */
    private short[] audioBuffer;
    /**
     * The log dialog currently open. buildSinpo, buildLogText, shareLog and LocationFetcher look
     * up its views, so showLogDialog must have set it before they run.
     */
    Dialog dialog;
    /**
     * Only the context is consulted. The result is true when the permission is already granted,
     * and callers request it otherwise.
     */
    public static boolean checkPermission(String permission, Context context, Activity activity) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Names a file <freq>-<14-digit local timestamp>.<ext> in the shortwave folder of external
     * storage; freq 6070Khz with ext raw gives 6070Khz-<timestamp>.raw. The folder itself is
     * created by the writer thread, not here.
     */
    private File buildAudioFile(String freq, String ext) {
        String ts = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return new File(Environment.getExternalStorageDirectory() + "/shortwave/",
                freq + "-" + ts + "." + ext);
    }

    /**
     * Pins the current orientation so that a rotation while a progress dialog is up does not
     * recreate the activity. Any other orientation value leaves the request unchanged.
     * LocationFetcher sets it back to unspecified when it finishes.
     */
    private void lockOrientation() {
        int ori = getResources().getConfiguration().orientation;
        switch (ori) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on its own thread and streams samples as big-endian 16-bit shorts, since
     * DataOutputStream writes big-endian. The loop ends only when recording becomes false. The
     * caller must call startRecording and set recording to true before starting this thread, and
     * join writerThread before it stops the recorder or converts the file.
     */
    private void writeAudio(final File file) {
        // A new Thread is created for every recording and kept in writerThread so that the stop
        // paths can join it.
        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Writes the data to file from buffer, stop signalled
                int numberOfShort;
                // The folder is created on this thread before the stream opens, because
                // FileOutputStream fails when the parent folder is missing.
                File dir = new File( Environment.getExternalStorageDirectory().toString()+"/shortwave/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                DataOutputStream output = null;
                try {
                    output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    while (recording) {
                        // read returns the number of shorts copied or a negative error code, and
                        // for an error code the loop below writes nothing. The stop flag is
                        // checked only between reads, so one more buffer may be written after it
                        // is cleared.
                        numberOfShort = recorder.read(audioBuffer, 0, audioBuffer.length);
                        for (int i = 0; i < numberOfShort; i++) {
                            // Each sample goes out as two bytes, high byte first, so the raw file
                            // holds headerless 16-bit mono PCM at the rate chosen by the record
                            // handler.
                            output.writeShort(audioBuffer[i]);
                        }
                    }
                } catch (IOException e) {
                Log.i("SW4","A"+e.toString());
                } finally {
                    // Flush and close are nested so that close still runs when flush throws.
                    if (output != null) {
                        try {
                            output.flush();
                        } catch (IOException e) {
                            Log.i("SW4","B"+e.toString());
                        } finally {
                            try {
                                output.close();
                            } catch (IOException e) {
                                Log.i("SW4","C"+e.toString());

                            }
                        }
                    }
                }
            }
        });
        writerThread.start();
    }

    /**
     * Turns the last known location into a place name off the UI thread and saves it with its
     * coordinates. It then fills the log dialog's location field and rxNote. A single-thread
     * executor runs the one task, and each fetch builds its own.
     */
    public class LocationFetcher {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * params[0] is the open dialog's list of child Bundles, indexed like the frequency
         * spinner. A progress dialog that cannot be cancelled blocks input until the UI step
         * dismisses it.
         */
        public void fetch(final ArrayList... params) {
            if (getActivity() == null) return;

            // Lock orientation for the progress dialog
            LogFragment.this.lockOrientation();

            // Build programmatic progress dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 32, 48, 32);

            ProgressBar indeterminate = new ProgressBar(getActivity());
            layout.addView(indeterminate);

            TextView message = new TextView(getActivity());
            message.setText("Getting location");
            message.setPadding(0, 16, 0, 0);
            layout.addView(message);

            builder.setTitle("Please wait..");
            builder.setView(layout);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();


            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList thisBundle = params[0];
                    // Geocoding runs only when online and a last known location exists; otherwise
                    // nothing is saved. The UI step still fills the dialog from any name and
                    // coordinates saved earlier.
                    if (isOnline()) {
                        if (location != null) {
                            if (getActivity() == null) return;
                            List<Address> addresses = null;
                            // Map type 0 uses the platform Geocoder and any other value uses
                            // OfflineGeocoder. Either way only the first of at most one address is
                            // used, and an IOException leaves addresses null so that nothing is
                            // saved.
                            if (DeviceHelper.getMapType(getActivity()) == 0) {
                                Geocoder geocoder = new Geocoder(getActivity());
                                try {
                                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                OfflineGeocoder geocoder = new OfflineGeocoder(getActivity());
                                try {
                                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (addresses != null && addresses.size() > 0) {
                                Log.i("SW4", addresses.toString());
                                String subtown = "";
                                subtown = addresses.get(0).getSubLocality();
                                // String.valueOf turns a null locality into the text null, which
                                // is why it is compared with that text. A missing town gives just
                                // the country, and town T in country C gives "T, C".
                                String town = String.valueOf(addresses.get(0).getLocality());
                                String country = String.valueOf(addresses.get(0).getCountryName());
                                String locationName = country;
                                if (!town.equals("null")) {
                                    locationName = town + ", " + country;
                                }
                                Log.i("SW4", locationName);
                                // These three swprefs keys are also read by buildLogText and by
                                // the Done and Share handlers, so the place name carries over to
                                // later dialogs.
                                SharedPreferences pref = getActivity().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("locationname", locationName);
                                editor.putString("latitude", String.valueOf(location.getLatitude()));
                                editor.putString("longitude", String.valueOf(location.getLongitude()));
                                editor.apply();
                            }
                        }
                    }

                    // Switch to UI thread to update the dialog text and dismiss
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences pref = getActivity().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
                            if (!pref.getString("locationname", "").equals("")) {
                                // setText fires the location field's watcher, which sets rxNote to
                                // the plain received-at form. The distance note below is assigned
                                // afterwards, so it replaces that form when both coordinate pairs
                                // parse.
                                EditText editLocationName = dialog.findViewById(ViewIds.locationNameText);
                                editLocationName.setText(pref.getString("locationname", ""));
                                String lat = pref.getString("latitude", "");
                                String lon = pref.getString("longitude", "");
                                if (!lat.isEmpty() && !lon.isEmpty()) {
                                try {
                                    Location location1 = new Location("Your loc");
                                    location1.setLatitude(Double.valueOf(pref.getString("latitude", "")));
                                    location1.setLongitude(Double.valueOf(pref.getString("longitude", "")));
                                    Location location2 = new Location("point B");
                                    Spinner sp = (Spinner) dialog.findViewById(ViewIds.frequencySpinner);
                                    int pos = sp.getSelectedItemPosition();
                                    // The spinner position indexes thisBundle because the spinner
                                    // entries were added from the same list in order. An
                                    // out-of-range position skips the distance note.
                                    if (pos >= 0 && pos < thisBundle.size()) {
                                        String transLong = (String) ((Bundle) thisBundle.get(pos)).get("long");
                                        String transLat = (String) ((Bundle) thisBundle.get(pos)).get("lat");
                                        if (transLong != null && transLat != null && !transLong.isEmpty() && !transLat.isEmpty()) {
                                            // Transmitter coordinates use the hemisphere letter as
                                            // the decimal point, and W or S makes the value
                                            // negative. So 12W30 becomes -12.30 and 51N28 becomes
                                            // 51.28. A value that still does not parse is caught
                                            // as NumberFormatException below.
                                            if (transLong.contains("W")) {
                                                transLong = "-" + transLong.replace("W", ".");
                                            } else {
                                                transLong = transLong.replace("E", ".");
                                            }
                                            if (transLat.contains("S")) {
                                                transLat = "-" + transLat.replace("S", ".");
                                            } else {
                                                transLat = transLat.replace("N", ".");
                                            }
                                            location2.setLatitude(Double.valueOf(transLat));
                                            location2.setLongitude(Double.valueOf(transLong));
                                            // distanceTo gives metres, and dividing by 1000 gives
                                            // kilometres. With a named transmitter the value is
                                            // rounded, so 123456 m reads 123KM; without a name the
                                            // float is printed and reads 123.456KM.
                                            float distance = location1.distanceTo(location2);
                                            if (!((Bundle) thisBundle.get(pos)).get("name").equals("")) {
                                                rxNote = " Received at " + pref.getString("locationname", "") + ", " + String.valueOf(Math.round(distance / 1000)) + "KM from transmitter at " + ((Bundle) thisBundle.get(pos)).get("name") + ". " + localTime;
                                            } else {
                                                rxNote = " Distance from TX to RX is " + String.valueOf(distance / 1000) + "KM. " + localTime;
                                            }
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    Log.w("SW4", "Invalid coordinate format", e);
                                }
                                }

                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // This releases the orientation lock set by lockOrientation at the
                            // start of fetch.
                            LogFragment.this.getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });
                }
            });
            executor.shutdown(); // the one task still runs; its thread then ends
        }
    }


    /**
     * Posts a recording to a per-frequency upload address as multipart/form-data off the UI
     * thread. Then, on the UI thread, it logs and optionally shares the entry, using the returned
     * text as the audio link.
     */
    public class Uploader {

        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * params[0] carries the log fields gathered by the Done or Share handler. These include
         * frequrl, filename, sharebody and the boolean share, which decides whether shareLog opens
         * the share sheet.
         */
        public void upload(final Bundle... params) {
            // Lock orientation for the progress dialog
            LogFragment.this.lockOrientation();

            // Build programmatic progress dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 32, 48, 32);

            ProgressBar indeterminate = new ProgressBar(getActivity());
            layout.addView(indeterminate);

            TextView message = new TextView(getActivity());
            message.setText("Uploading MP3");
            message.setPadding(0, 16, 0, 0);
            layout.addView(message);

            builder.setTitle("Please wait..");
            builder.setView(layout);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bundle thisBundle = params[0];
                    String frequrl = thisBundle.getString("frequrl");
                    String filenameUrl = thisBundle.getString("filename");
                    // frequrl is the selected freq with Khz removed and dots turned into hyphens.
                    // So 6070Khz gives host 6070.uploads.example and 9.65Khz gives
                    // 9-65.uploads.example.
                    String UPLOAD_URL = "https://" + frequrl + ".uploads.example/addsound.php";
                    String shortUrl = "";
                    if (isOnline()) {
                        HttpURLConnection connection = null;

                        try {
                            // A random UUID serves as the multipart boundary, a value unlikely to
                            // occur inside the text fields or the audio bytes.
                            String boundary = UUID.randomUUID().toString();
                            URL url = new URL(UPLOAD_URL);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("POST");
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                            OutputStream outputStream = connection.getOutputStream();
                            // The writer's auto-flush applies only to println, printf and format,
                            // so the append calls below stay buffered until an explicit flush.
                            PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);

                            // Station name field
                            writer.append("--").append(boundary).append("\r\n");
                            writer.append("Content-Disposition: form-data; name=\"name\"\r\n\r\n");
                            writer.append(thisBundle.getString("stationname")).append("\r\n");

                            // Language field
                            writer.append("--").append(boundary).append("\r\n");
                            writer.append("Content-Disposition: form-data; name=\"language\"\r\n\r\n");
                            writer.append(thisBundle.getString("language")).append("\r\n");

                            // File field
                            File uploadFile = new File(filenameUrl);
                            writer.append("--").append(boundary).append("\r\n");
                            writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                                    .append(uploadFile.getName()).append("\"\r\n");
                            writer.append("Content-Type: application/octet-stream\r\n\r\n");
                            // This flush is required. The file bytes go straight to outputStream,
                            // and without it the buffered part headers would reach the stream
                            // after the audio.
                            writer.flush();

                            // Copy file bytes
                            try (FileInputStream fileInputStream = new FileInputStream(uploadFile)) {
                                byte[] buffer = new byte[4096];
                                int bytesRead;
                                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                                outputStream.flush();
                            }

                            // A CRLF ends the file part, and the boundary followed by two hyphens
                            // closes the body. Closing the writer also closes the request stream
                            // before the response is read.
                            writer.append("\r\n");
                            writer.append("--").append(boundary).append("--\r\n");
                            writer.flush();
                            writer.close();

                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(connection.getInputStream()));
                            StringBuilder response = new StringBuilder();
                            String line;
                            // Response lines are joined without separators, and the whole body
                            // becomes the short link. When offline or after an IOException the
                            // link stays empty.
                            while ((line = reader.readLine()) != null) {
                                response.append(line);
                            }
                            reader.close();
                            shortUrl = response.toString();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                    // shorturl is set even when empty, so shareLog and insertLog, which bind every
                    // value, receive an empty string rather than null.
                    thisBundle.putString("shorturl", shortUrl);

                    // Switch to UI thread to dismiss dialog
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // The shared and stored text is the log text followed by Audio: and
                            // the link, so an empty link leaves a bare "Audio: " at the end.
                            String shareBody = thisBundle.getString("sharebody") + " " + "Audio: " + thisBundle.getString("shorturl");
                            shareLog(shareBody, thisBundle.getString("strdbdate"), thisBundle.getString("rxloc"), thisBundle.getString("stationname"), thisBundle.getString("freq"), thisBundle.getString("name"), thisBundle.getString("strdbdate"), thisBundle.getString("language"), thisBundle.getString("country"), thisBundle.getString("power"), thisBundle.getString("azi"), thisBundle.getString("lat"), thisBundle.getString("long"), shareBody, thisBundle.getString("targets"), thisBundle.getString("filename"), thisBundle.getString("sig"), thisBundle.getString("shorturl"), thisBundle.getBoolean("share"));
                        }
                    });
                }
            });
            executor.shutdown(); // the one task still runs; its thread then ends
        }
    }


    /**
     * Only request code 3, the microphone request made on a record tap, is examined, and it only
     * logs; codes 4 and 5 match no case. Nothing resumes after a grant, so the user taps record or
     * the location button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.i("SW2", "Run this please");
        switch (requestCode) {
            case 3: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("SW2", "Granted");
                } else {
                    Log.i("SW2", "Not Granted");
                }
            }
        }
    }
    /**
     * Stores the log through insertLog first, then offers shareText through the system chooser
     * when share is true. The stored log text and the shared text are both shareText, and
     * strDbDate is stored as the log time. Dismissing the dialog afterwards runs its dismiss
     * listener, which calls stopRecording.
     */
    void shareLog(String shareText, String strDbDate, String rxlocation,String stationnamestr, String freqstr, String nametextstr, String strDate, String languagestr, String countrystr, String powerstr, String azistr, String latstr, String longstr, String logText, String targetsstr,String filenamestr, String sigstr, String shortUrl, Boolean share) {
        // The share subject is the station name followed by the GMT time as HHmm d MMM with a
        // trailing space, for example "STATION 1830 5 Mar ".
        DateFormat tableFormatter = new SimpleDateFormat("HHmm d MMM ");
        tableFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        insertLog( stationnamestr,  freqstr,  nametextstr,  strDbDate,  languagestr,  countrystr,  rxlocation,  powerstr,  azistr,  latstr,  longstr,  shareText,  targetsstr, filenamestr,  sigstr, shortUrl   );

        if (share==true) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, stationnamestr + " " + tableFormatter.format(new Date()));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
        dialog.dismiss();
    }
    /**
     * The 16 arguments fill the column list in order. SQLiteStatement.bindString throws
     * IllegalArgumentException on null, so every argument must be non-null; callers pass "" for a
     * missing file or url.
     */
    public void insertLog(String stationnamestr,String freqstr,String nametextstr,String strDate,String languagestr,String countrystr,String rxlocation, String powerstr,String azistr,String latstr,String longstr,String strDBlog,String targetsstr,String filenamestr,String sigstr, String shortUrl    ) {
        Log.i("SW4","Lang" + languagestr);
        // Opens the same shortwave database that StationLoader and toggleFavorite use, and opens
        // and closes it for every insert.
        SQLiteDatabase db = getActivity().openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        // The insert runs inside a transaction that is marked successful only after executeInsert
        // returns, so endTransaction commits just that one row.
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO logs (stationname, freq, transname, logdatetime, language, country, rxloc, power, azi, lat, long, logtext, target, filename,sig, url) " +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);"
        );
        stmt.bindString(1, stationnamestr);
        stmt.bindString(2, freqstr);
        stmt.bindString(3, nametextstr);
        stmt.bindString(4, strDate);
        stmt.bindString(5, languagestr);
        stmt.bindString(6, countrystr);
        stmt.bindString(7,rxlocation);
        stmt.bindString(8, powerstr);
        stmt.bindString(9, azistr);
        stmt.bindString(10, latstr);
        stmt.bindString(11, longstr);
        stmt.bindString(12, strDBlog);
        stmt.bindString(13, targetsstr);
        stmt.bindString(14, filenamestr);
        stmt.bindString(15, sigstr);
        stmt.bindString(16, shortUrl);
        stmt.executeInsert();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Flips the favourite flag of child childposition in group position and writes the new state
     * to four places. These are the child Bundle, the group's FeedConfig in the adapter, the fav
     * column of frequencyschedule for the child's id, and the freq entry of the favset string set.
     * The flag is stored as the text true or false.
     */
    public void toggleFavorite(int position,String freq, String fav,int childposition) {
        //Get the current status of the station and reverse it.
        ArrayList thisBundle = groups.get(position);
        String id = ((Bundle) thisBundle.get(childposition)).getString("id");
        SQLiteDatabase db = getActivity().openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
        ArrayList<String> favlist = ((Bundle) thisBundle.get(childposition)).getStringArrayList("favlist");
        Log.i("SW8",thisBundle.get(childposition).toString() + " " + childposition + " " +  (Boolean.valueOf(((Bundle) thisBundle.get(childposition)).getString("fav"))) );
        // Boolean.valueOf is true only for the text true, ignoring case. A null or any other value
        // therefore counts as not a favourite and takes the adding branch.
        if (Boolean.valueOf(((Bundle) thisBundle.get(childposition)).getString("fav"))) {
            //Delete it as it is set to true, a favourite :)
            ((Bundle) thisBundle.get(childposition)).putString("fav", "false");
            // Favourites are counted after this child has been cleared. The group's FeedConfig
            // stops being a favourite only when no child in the group is still one.
            int count = 0;
            for(int i =0;  i< thisBundle.size(); i++) {
                if (((Bundle) thisBundle.get(i)).get("fav").equals("true")) {
                    count++;
                }
            }
            if (count <1) {
                adapter.getItem(position).setFavourite(false);
                adapter.notifyDataSetChanged();
            }
            Log.i("SW10",id);
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement("UPDATE frequencyschedule SET fav = (?) WHERE id = ?");
            stmt.bindString(1, "false");
            stmt.bindString(2, id);
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            Set<String> set = new HashSet<String>();
            // Read
            SharedPreferences pref = getActivity().getSharedPreferences("swprefs",Context.MODE_PRIVATE);
            Set<String> results = pref.getStringSet("favset", new HashSet<String>());
            // The set from getStringSet is copied before it is changed, because SharedPreferences
            // does not allow modifying the returned instance. Putting a new set is what makes the
            // change get saved.
            set = new HashSet<String>(results);
            set.remove(freq);
            // Write
            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet("favset", set);
            editor.apply();

        } else {
            // Adding a favourite marks the group at once, because one favourite child is enough
            // for the group.
            adapter.getItem(position).setFavourite(true);
            adapter.notifyDataSetChanged();

            ((Bundle) thisBundle.get(childposition)).putString("fav", "true");

            db.beginTransaction();
            Log.i("SW9","UPDATE frequencyschedule SET fav = (?) WHERE id = ?");
            SQLiteStatement stmt = db.compileStatement("UPDATE frequencyschedule SET fav = (?) WHERE id = ?");
            stmt.bindString(1, "true");
            stmt.bindString(2, id);
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            Set<String> set = new HashSet<String>();
            // Read
            SharedPreferences pref = getActivity().getSharedPreferences("swprefs",Context.MODE_PRIVATE);
            Set<String> results = pref.getStringSet("favset", new HashSet<String>());
            set = new HashSet<String>(results);
            set.add(freq);
            // Write
            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet("favset", set);
            editor.apply();
            results = pref.getStringSet("favset", new HashSet<String>());
        }

        groups.set(position,thisBundle);

    }
    /**
     * Delegates to the shared ConnectivityChecker for the activity. The answer decides whether
     * uploads and geocoding are tried and which map fragment is shown.
     */
    public boolean isOnline() {
        ConnectivityChecker cc = ConnectivityChecker.getInstance(getActivity());
        if (cc.isConnected(getActivity())) {
            return true;
        } else {

            return false;
        }
    }



    /**
     * Builds and shows the log dialog for group position. It has a spinner of that group's
     * frequencies, SINPO rating bars, a comments field, a location field with a lookup button, and
     * record, play and stop controls. Done logs the entry and Share logs it and opens the share
     * sheet; both upload first when a recording was made.
     */
    public void showLogDialog(int position) {
        dialog = new Dialog(getActivity());
        dialog.setContentView(LayoutIds2.logDialog);
        // rxNote and mp3File are cleared so that a note or a recording from the previous dialog is
        // not attached to this one.
        rxNote = "";
        mp3File = null;

        // The stored log time is GMT in the form yyyy-MM-dd HH:mm:ss, captured when the dialog
        // opens rather than when Done is pressed.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strDate = formatter.format(new Date()) ;
        dialog.setTitle("Add to Log");
        final Calendar c = Calendar.getInstance();
        localTime = "Local time: "  + new SimpleDateFormat("HHmm").format(c.getTime()) + ".";

        EditText editText2 = dialog.findViewById(ViewIds.commentsText);
        EditText editText = dialog.findViewById(ViewIds.locationNameText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a location replaces any distance note with just the place and the local
                // time, for example " Received at T. Local time: 1830.".
                rxNote = " Received at " + editText.getText().toString() + ". " + localTime;

            }
        });
        Spinner sp = (Spinner) dialog.findViewById(ViewIds.frequencySpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayList thislist = groups.get(position);
        Log.i("SW4",thislist.toString());
        String currentchoice = "";
        // Entries read "station freq (name)" and are added in list order, so a spinner position is
        // also an index into thislist. A child with no transmitter gets empty parentheses.
        for (Bundle bundle : (ArrayList<Bundle>) thislist) {
            adapter.add(bundle.getString("stationname") + " " + bundle.getString("freq") + " (" + bundle.getString("name") + ")");
            if (bundle.getString("freq").equals(freq+"Khz")) {
                currentchoice = bundle.getString("stationname") + " " + bundle.getString("freq") + " (" + bundle.getString("name") + ")";
            }
        }
        final String strDbDate = strDate;
        sp.setAdapter(adapter);
        // An empty currentchoice means no child matched the argument frequency, and the spinner
        // stays on its first entry.
        if (currentchoice.length() > 1) {
            int spinnerPosition = adapter.getPosition(currentchoice);
            sp.setSelection(spinnerPosition);
        }

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                //..get selected value name
                stationInfo = buildLogText(thislist, sp.getSelectedItemPosition(), localTime);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button done = (Button) dialog.findViewById(ViewIds.doneButton);
        done.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // stopRecording runs first, so a recording in progress is ended and
                        // encoded before the MP3 path is handed to the upload.
                        stopRecording();
                        String comments = editText2.getText().toString();
                        if (comments.length() > 0) {
                            comments = comments + ".";
                        }
                        String strDBlog = "";
                        // The log text order is station line, SINPO, comments, then the reception
                        // note, for example "6070Khz 1830 5 MAR - STATION (COUNTRY)  SINPO =
                        // 43434. Clear.".
                        strDBlog = stationInfo + buildSinpo() + comments + rxNote;


                        String sig = buildSinpo();
                        String transStr = "";

                        SharedPreferences pref = getActivity().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
                        transStr = pref.getString("locationname", "");
                        // mp3File is set only when a recording was started in this dialog. In that
                        // case Uploader logs the entry after the upload with share false;
                        // otherwise the entry is inserted right away with an empty filename and
                        // url.
                        if (mp3File!=null) {
                            String filenameStr = mp3File.getAbsolutePath();
                            String frequrlStr = ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("freq").trim().replace(".", "-").replace("Khz", "");
                            Bundle dataBundle = new Bundle();
                            dataBundle.putString("frequrl", frequrlStr);
                            dataBundle.putString("filename", filenameStr);
                            dataBundle.putString("sharebody", strDBlog);
                            dataBundle.putString("strdbdate", strDbDate);
                            dataBundle.putString("rxloc", transStr);
                            dataBundle.putString("stationname", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("stationname"));
                            dataBundle.putString("freq",((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("freq"));
                            dataBundle.putString("name",((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("name"));
                            dataBundle.putString("language",  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("language"));
                            dataBundle.putString("country", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("country"));
                            dataBundle.putString("power", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("power"));
                            dataBundle.putString("azi", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("azi"));
                            dataBundle.putString("lat", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("lat"));
                            dataBundle.putString("long", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("long"));
                            dataBundle.putString("targets",  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("targets"));
                            dataBundle.putBoolean("share",false);
                            dataBundle.putString("sig",sig);

                            new Uploader().upload(dataBundle);
                            dialog.dismiss();
                        } else {
                            insertLog( ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("stationname"), ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("freq"), ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("name") , strDbDate, ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("language"),  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("country"), transStr,  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("power"),  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("azi"),  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("lat"),  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("long"),  strDBlog,((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("targets"), "",  sig, ""   );
                            dialog.dismiss();
                        }
                    }
                });


        Button sharebutton = (Button) dialog.findViewById(ViewIds.shareButton);
        sharebutton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        stopRecording();
                        DateFormat tableFormatter = new SimpleDateFormat("HHmm d MMM");
                        tableFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String comments = editText2.getText().toString();
                        if (comments.length() > 0) {
                            comments = comments + ".";
                        }
                        String shareBody = "";
                        shareBody = stationInfo + buildSinpo()  + comments + rxNote;
                        String sig =buildSinpo();
                        String transStr = "";
                        SharedPreferences pref = getActivity().getSharedPreferences("swprefs", Context.MODE_PRIVATE);
                        transStr = pref.getString("locationname", "");
                        // Unlike Done, this branch leaves the dialog open, and shareLog dismisses
                        // it once the upload returns.
                        if (mp3File!=null) {
                            String filenameStr = mp3File.getAbsolutePath();

                            String frequrlStr = ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("freq").trim().replace(".", "-").replace("Khz", "");
                            Bundle dataBundle = new Bundle();
                            dataBundle.putString("frequrl", frequrlStr);
                            dataBundle.putString("filename", filenameStr);
                            dataBundle.putString("sharebody", shareBody);
                            dataBundle.putString("strdbdate", strDbDate);
                            dataBundle.putString("rxloc", transStr);
                            dataBundle.putString("stationname", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("stationname"));
                            dataBundle.putString("freq",((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("freq"));
                            dataBundle.putString("name",((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("name"));
                            dataBundle.putString("language",  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("language"));
                            dataBundle.putString("country", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("country"));
                            dataBundle.putString("power", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("power"));
                            dataBundle.putString("azi", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("azi"));
                            dataBundle.putString("lat", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("lat"));
                            dataBundle.putString("long", ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("long"));
                            dataBundle.putString("targets",  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("targets"));
                            dataBundle.putString("sig",sig);
                            dataBundle.putBoolean("share", true);
                            new Uploader().upload(dataBundle);
                        } else {
                            // Without a recording the entry is stored and shared at once, with an
                            // empty filename and url.
                            shareLog( shareBody, strDbDate, transStr, ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("stationname"), ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("freq"), ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("name") , strDbDate, ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("language"),  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("country"), ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("power"),  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("azi"),  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("lat"),  ((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("long"),  shareBody,((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("targets"),"", sig,"",true);
                        }
                    }
                });
        TextView recordingLabel = (TextView) dialog.findViewById(ViewIds.recordingLabel);
        ImageView stoprecord = (ImageView) dialog.findViewById(ViewIds.stopRecordImage);
        ImageView dorecord = (ImageView) dialog.findViewById(ViewIds.recordImage);
        ImageView playrecord = (ImageView) dialog.findViewById(ViewIds.playImage);

        dorecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("SW4","REC");
                // Without microphone permission the tap only asks for it with code 3 and returns.
                // Recording starts on a later tap once the permission is granted.
                if(!checkPermission(Manifest.permission.RECORD_AUDIO, getActivity(), getActivity())) {
                    requestPermissionWithRationale(Manifest.permission.RECORD_AUDIO, 3, getActivity(), getActivity());
                    return;
                } else {

                    // Records 8000 Hz mono 16-bit PCM. The minimum buffer size for that format
                    // sizes both the recorder and audioBuffer.
                    int rate = 8000;
                    int bufferSize = AudioRecord.getMinBufferSize(rate,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);

                    audioBuffer = new short[bufferSize];
                    recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                            rate,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize);
                    // Record hides itself and shows stop, so a second recording cannot be started
                    // from this button while the writer thread runs.
                    dorecord.setVisibility(View.INVISIBLE);
                    stoprecord.setVisibility(View.VISIBLE);
                    recording = true;
                    recorder.startRecording();
                    recordingLabel.setText("Recording...");
                    // Both files are named from the selected frequency. The raw file is written
                    // now, and the MP3 is produced from it when recording stops.
                    rawFile = buildAudioFile(((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("freq"), "raw");
                    mp3File = buildAudioFile(((Bundle) thislist.get(sp.getSelectedItemPosition())).getString("freq"), "mp3");
                    writeAudio(rawFile);
                    requestPermissionWithRationale(Manifest.permission.RECORD_AUDIO, 4, getActivity(), getActivity());
                }
            }

        });
        playrecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dorecord.setVisibility(View.INVISIBLE);
                stoprecord.setVisibility(View.VISIBLE);
                playrecord.setVisibility(View.INVISIBLE);
                // Playback uses the MP3, which exists only after a stop has encoded it. A missing
                // file restores the record and play buttons and returns.
                String str = mp3File.getAbsolutePath();
                FileInputStream fos = null;
                try {
                    fos = new FileInputStream(str);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    dorecord.setVisibility(View.VISIBLE);
                    playrecord.setVisibility(View.VISIBLE);
                    stoprecord.setVisibility(View.INVISIBLE);
                    return;
                }
                FileDescriptor fd = null;
                try {
                    fd = fos.getFD();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                player = new MediaPlayer();
                // On completion the player is stopped, reset and released and the buttons are
                // restored. playing becomes false again, so the stop paths leave this player
                // alone.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        player.stop();
                        player.reset();
                        dorecord.setVisibility(View.VISIBLE);
                        playrecord.setVisibility(View.VISIBLE);
                        stoprecord.setVisibility(View.INVISIBLE);
                        playing = false;
                        player.release();
                        recordingLabel.setText("");
                    }
                });
                try {

                    player.setDataSource(fd);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The player keeps its own copy of the descriptor, so the stream closes here.
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // prepare is the synchronous form, so the file is read and set up on the UI
                    // thread before start.
                    player.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                recordingLabel.setText("Playing...");
                playing = true;
                player.start();
            }

        });

        stoprecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A recording is stopped in the order the writer thread needs: clear the flag,
                // join the thread so the raw file is flushed and closed, release the recorder,
                // then encode raw into mp3File.
                if (recording) {
                    dorecord.setVisibility(View.VISIBLE);
                    stoprecord.setVisibility(View.INVISIBLE);
                    playrecord.setVisibility(View.VISIBLE);

                    recording = false;
                    try {
                        writerThread.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    recorder.stop();
                    recorder.release();
                    Mp3tools convert = new Mp3tools();
                    recordingLabel.setText("Encoding...");
                    convert.convertToMp3(rawFile, mp3File);
                    recordingLabel.setText("Complete");
                }
                // Stopping playback releases the player, and the next play tap creates a new one.
                if (playing) {
                    player.stop();
                    player.reset();
                    dorecord.setVisibility(View.VISIBLE);
                    playrecord.setVisibility(View.VISIBLE);
                    stoprecord.setVisibility(View.VISIBLE);
                    player.release();
                    playing = false;
                    recordingLabel.setText("");
                }

            }

        });
        Button cancel = (Button) dialog.findViewById(ViewIds.cancelButton);
        cancel.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        Button locationButton = (Button) dialog.findViewById(ViewIds.locationButton);
        locationButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Fine location permission is requested with code 5 when missing.
                        // Otherwise the network provider's last known fix is read, which may be
                        // null, and the fetch still refreshes the dialog from saved values.
                        if (getActivity() == null) return;
                        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity(), getActivity())) {
                            requestPermissionWithRationale(Manifest.permission.ACCESS_FINE_LOCATION, 5, getActivity(), getActivity());
                        } else {
                            locationManager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
                            try {
                                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            } catch (SecurityException e) {
                                Log.w("SW4", "Location permission denied", e);
                            }
                            new LocationFetcher().fetch(thislist);

                        }

                    }
                });
        // Cancel, back or a touch outside ends a recording or playback too, so the microphone is
        // not left on for the next dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                stopRecording();
            }
        });


        dialog.show();
    }


    /**
     * Opens a map of the transmitters in group position, replacing the current content and adding
     * the change to the back stack. When online, map type 0 picks MapFragment and any other type
     * MapFragment2; when offline it always uses MapFragment2 with offline set.
     */
    public void showMarkers(int position) {


        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        int devicetype = DeviceHelper.getMapType(getActivity());
        Bundle b = new Bundle();
        // The group's child Bundles go to the map as a Serializable list with all false, whereas
        // the show-all button passes every marker with all true.
        b.putSerializable("markers", (Serializable)groups.get(position));
        b.putBoolean("all",false);
        Fragment mapFragment = null;
        if (isOnline()) {
            b.putBoolean("offline",false);
            if (devicetype == 0) {
                mapFragment =  new MapFragment();

            } else {
                mapFragment =  new MapFragment2();
            }
        } else {
            b.putBoolean("offline",true);
            mapFragment =  new MapFragment2();
        }

        mapFragment.setArguments(b);
        // containerId is used when the current layout has one, otherwise fallbackContainerId.
        if (getActivity().findViewById(ViewIds.containerId) != null) {
            ft.replace(ViewIds.containerId, mapFragment, null);
        } else {
            ft.replace(ViewIds.fallbackContainerId, mapFragment, null);
        }
        ft.addToBackStack(null);
        ft.commit();
    }
    /**
     * Left-pads with zeros to at least four characters, so 600 becomes 0600 and 0 becomes 0000.
     * Longer strings are returned unchanged.
     */
    public String padTime(String time) {
        while (time.length() < 4) time = "0" + time;
        return(time);
    }


    /**
     * Tunes the web receiver in the activity's WebView to frequency and shows the stop control and
     * a "Now:" line. Page type 0 reloads the current page and calls setfreq once it loads. Type 1
     * with a loaded page fills the frequency input and fires its keyup handler. Anything else
     * loads a new url built from frequency and the selected mode.
     */
    public void tuneTo(int position, String frequency, int childposition) {
        String freqDigits;
        if (frequency != null) {
            // Everything but digits and dots is removed, so "6,070 kHz" becomes 6070. The result
            // goes into the JavaScript unquoted as a number, and text with no digits gives an
            // empty argument.
            freqDigits = frequency.replaceAll("[^0-9.]", "");
        } else {
            freqDigits = "0";
        }
        getActivity().findViewById(ViewIds.stopContainerId).setVisibility(View.VISIBLE);
        WebView webView = getActivity().findViewById(ViewIds.webViewId);
        webView.getSettings().setJavaScriptEnabled(true);
        if (main.pageType == 0) {
            webView.loadUrl(main.currentUrl);
            final String script = "setfreq(" + freqDigits + ")";
            // The client is set after loadUrl, but the page cannot finish before this method
            // returns. It replaces any earlier client, so each tune calls setfreq for its own
            // load.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Execute the setfreq function here
                    view.evaluateJavascript(script, null);
                }
            });
        } else if (main.pageLoaded && main.pageType == 1) {
            webView.evaluateJavascript("document.getElementById('id-freq-input').value=" + freqDigits, null);
            webView.evaluateJavascript("document.getElementById('id-freq-input').onkeyup()", null);
        } else {
            String modeStr = main.getModeName(main.selectedMode);
            String freqUrl = main.buildUrl(main.currentUrl, frequency, modeStr);
            main.loadAndAutoPlay(webView, freqUrl);
        }
        // pageLoaded is set in every branch, so once any tune has run, a type 1 page takes the
        // direct input path.
        main.currentFrequency = frequency;
        main.pageLoaded = true;
        TextView currentField = getActivity().findViewById(ViewIds.nowPlayingTextId);
        currentField.setText("Now: " + frequency + "khz");
    }


    /**
     * When the system says a rationale should be shown, a dialog explains why: RE-TRY asks again
     * with the same code and "I'M SURE" just closes it. Otherwise the request is made directly.
     * The result arrives in onRequestPermissionsResult.
     */
    public void requestPermissionWithRationale(final String permission, final int ID, Context context, Activity activity) {
        Log.i("SW2","here");
        if (shouldShowRequestPermissionRationale(permission)) {
            Log.i("SW2","here2");
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Permission Denied");
            builder.setMessage("Without microphone and storage access the app cannot record and store audio from the station you are logging and location is needed to add to your logging, you use you want to deny this permission?");
            builder.setPositiveButton("I'M SURE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("RE-TRY", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestPermissions(new String[]{permission}, ID);
                }
            });
            builder.show();
        } else {
            Log.i("SW2","here3");
            requestPermissions(new String[]{permission}, ID);
        }
    }

    /**
     * The digit order follows the rating bar ids Signal, Interference, Noise, Propagation and
     * Overall. Ratings are rounded, so 3.5 becomes 4.
     */
    String buildSinpo() {
        RatingBar ratingStrength = dialog.findViewById(ViewIds.sinpoSignal);
        RatingBar ratingInterference = dialog.findViewById(ViewIds.sinpoInterference);
        RatingBar ratingNoise = dialog.findViewById(ViewIds.sinpoNoise);
        RatingBar ratingPropagation = dialog.findViewById(ViewIds.sinpoPropagation);
        RatingBar ratingOverall = dialog.findViewById(ViewIds.sinpoOverall);
        String thissinpo = "";
        Log.i("SW4","SIG = " + String.valueOf(ratingStrength.getRating()));
        // A full SINPO needs all five bars above zero; ratings 4, 3, 4, 3, 4 give " SINPO = 43434.
        // ". Otherwise signal, interference and overall alone give SIO, such as " SIO = 434. ".
        // Anything less returns an empty string, which adds nothing to the log text.
        if (ratingStrength.getRating() > 0 && ratingInterference.getRating() > 0 && ratingNoise.getRating() > 0 && ratingPropagation.getRating() > 0 && ratingOverall.getRating() > 0) {
            thissinpo = " SINPO = " + String.valueOf(Math.round(ratingStrength.getRating())) + String.valueOf(Math.round(ratingInterference.getRating())) + String.valueOf(Math.round(ratingNoise.getRating())) + String.valueOf(Math.round(ratingPropagation.getRating())) + String.valueOf(Math.round(ratingOverall.getRating())) + ". ";
                            Log.i("SW4","SIG1 = " + String.valueOf(ratingStrength.getRating()));
        } else if (ratingStrength.getRating() > 0 && ratingInterference.getRating() > 0 && ratingOverall.getRating() > 0) {
            thissinpo = " SIO = " +  String.valueOf(Math.round(ratingStrength.getRating())) + String.valueOf(Math.round(ratingInterference.getRating()))  + String.valueOf(Math.round(ratingOverall.getRating())) + ". ";
                            Log.i("SW4","SIG2 = " + String.valueOf(ratingStrength.getRating()));
        }
        return thissinpo;
    }
        /**
         * Inflates the list layout and wires the show-all button. The list itself is filled by
         * StationLoader, which onCreate starts before this runs.
         */
        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState){

            rootView = inflater.inflate(LayoutIds2.logList, container, false);
            this.inflater = inflater;

            Button showAllButton = rootView.findViewById(ViewIds.showAllButtonId);
            showAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = LogFragment.this.getParentFragmentManager().beginTransaction();
                    int devicetype = DeviceHelper.getMapType(getActivity());
                    Fragment mapFragment = null;
                    if (devicetype == 0) {
                        mapFragment = new MapFragment();
                    } else {
                        mapFragment = new MapFragment2();
                    }
                    Bundle b = new Bundle();

                    // markers holds transmitter children from every loaded group, so the map gets
                    // all of them with all set to true. The fragment choice follows the same
                    // online and map type rules as showMarkers.
                    b.putSerializable("markers", (Serializable) markers);
                    Log.i("SW4",markers.toString());
                    b.putBoolean("all", true);
                    if (isOnline()) {
                        b.putBoolean("offline", false);
                        if (devicetype == 0) {
                            mapFragment = new MapFragment();
                        } else {
                            mapFragment = new MapFragment2();
                        }
                    } else {
                        b.putBoolean("offline", true);
                        mapFragment = new MapFragment2();
                    }
                    mapFragment.setArguments(b);
                    if (getActivity().findViewById(ViewIds.containerId) != null) {
                        ft.replace(ViewIds.containerId, mapFragment, null);
                    } else {
                        ft.replace(ViewIds.fallbackContainerId, mapFragment, null);
                    }
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
            return rootView;
        }


    /**
     * Runs the schedule search for the fragment arguments on a background thread and builds the
     * list on the UI thread. Its own progressDialog field hides the outer one, so it leaves a
     * dialog shown by LocationFetcher or Uploader alone.
     */
    private class StationLoader {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private AlertDialog progressDialog;

        /**
         * The params are, in order, time, target, station, freq and language, matching the call in
         * onCreate. Each one must be non-null because toString is called on all five.
         */
        public void load(final String... params) {
            if (getActivity() == null) return;

            // Build and show programmatic progress dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 32, 48, 32);

            ProgressBar indeterminate = new ProgressBar(getActivity());
            layout.addView(indeterminate);

            TextView message = new TextView(getActivity());
            message.setText(getString(StringIds.loadingMessage));
            message.setPadding(0, 16, 0, 0);
            layout.addView(message);

            builder.setTitle(getString(StringIds.loadingTitle));
            builder.setView(layout);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String time = params[0].toString();
                    String target = params[1].toString();
                    String station = params[2].toString();
                    String freq = params[3].toString();
                    String language = params[4].toString();

                    String languageString = "";
                    String queryString = "";
                    List<String> bindArgs = new ArrayList<String>();
                    boolean hasLanguage = false;

                    // A language of 999 or 0 means any language. Otherwise a language clause is
                    // added to whichever query is chosen.
                    if (!language.equals("999") && !language.equals("0")) {
                        languageString = "language = ? AND";
                        hasLanguage = true;
                    }

                    // ========== Query 1: Time + Language ==========
                    String timeQueryString = "";
                    boolean hasTime = false;

                    // The texts nullnull, null and an empty string all mean no time filter.
                    // Otherwise the CASE yields a non-zero constant, so true, for a schedule that
                    // wraps past midnight (timeend before timestart). Those rows are left to the
                    // time check in the loop below, and every other row gets a BETWEEN test.
                    if (!time.equals("nullnull") && !time.equals("null") && !time.equals("")) {
                        timeQueryString = "CASE WHEN (timeend < timestart) THEN 1+24 ELSE ? BETWEEN timestart AND timeend END AND ";
                        hasTime = true;
                        bindArgs.clear();
                        bindArgs.add(time);
                        if (hasLanguage) {
                            bindArgs.add(language);
                        }
                        // Filters are tried in the order time, station, target, frequency, and
                        // each later one that applies rebuilds bindArgs and queryString. Only the
                        // last applicable one runs, still carrying the time and language clauses.
                        // Bind values must be added in the order their ? markers appear.
                        queryString = "SELECT stations.id, stations.name, schedule.timestart, schedule.timeend, schedule.id, stations.country, schedule.target, schedule.language FROM schedule, stations  WHERE " + timeQueryString + languageString + " stations.id = schedule.station ORDER BY stations.name ASC";
                    }

                    // ========== Query 2: Station ==========
                    if (station != null && !station.equals("")) {
                        bindArgs.clear();
                        if (hasTime) {
                            bindArgs.add(time);
                        }
                        bindArgs.add(station);
                        if (hasLanguage) {
                            bindArgs.add(language);
                        }
                        queryString = "SELECT stations.id, stations.name, schedule.timestart, schedule.timeend, schedule.id, stations.country, schedule.target, schedule.language FROM schedule, stations  WHERE " + timeQueryString + "stations.id = ? AND " + languageString + " stations.id = schedule.station ORDER BY schedule.timestart ASC";
                    }

                    // ========== Query 3: Target ==========
                    if (!target.equals("999") && !target.equals("null") && !target.equals("")) {
                        bindArgs.clear();
                        if (hasTime) {
                            bindArgs.add(time);
                        }
                        if (hasLanguage) {
                            bindArgs.add(language);
                        }
                        bindArgs.add(target);
                        queryString = "SELECT stations.id, stations.name, schedule.timestart, schedule.timeend, schedule.id, stations.country, schedule.target , schedule.language FROM stations, schedule WHERE  " + timeQueryString + languageString + "  target = ? AND stations.id = schedule.station ORDER by stations.name ASC";
                    }

                    // ========== Query 4: Frequency ==========
                    if (!freq.equals("")) {
                        bindArgs.clear();
                        if (hasTime) {
                            bindArgs.add(time);
                        }
                        if (hasLanguage) {
                            bindArgs.add(language);
                        }
                        // The frequency is taken as whole kHz and matched strictly within 9 on
                        // either side after a CAST to integer, so 6070 selects 6062 to 6078. freq
                        // must be an integer string, or Integer.valueOf throws.
                        int freqStart = Integer.valueOf(freq) - 9;
                        int freqEnd = Integer.valueOf(freq) + 9;
                        bindArgs.add(String.valueOf(freqStart));
                        bindArgs.add(String.valueOf(freqEnd));
                        queryString = "SELECT stations.id, stations.name, schedule.timestart, schedule.timeend, schedule.id, stations.country, schedule.target, schedule.language,  schedule.timeend + 2400 AS timeend24 FROM stations, schedule WHERE  "
                                + timeQueryString + languageString + " schedule.id IN (SELECT schedule FROM frequencyschedule WHERE CAST(frequency AS INTEGER) > ? AND CAST(frequency AS INTEGER) < ?) AND stations.id = schedule.station ORDER by stations.name ASC";
                    }

                    // ========== Fallback: default frequency range ==========
                    if (queryString == null || queryString.isEmpty()) {
                        bindArgs.clear();
                        if (hasTime) {
                            bindArgs.add(time);
                        }
                        if (hasLanguage) {
                            bindArgs.add(language);
                        }
                        int freqStart = Integer.valueOf("10") - 9;
                        int freqEnd = Integer.valueOf("10") + 9;
                        bindArgs.add(String.valueOf(freqStart));
                        bindArgs.add(String.valueOf(freqEnd));
                        queryString = "SELECT stations.id, stations.name, schedule.timestart, schedule.timeend, schedule.id, stations.country, schedule.target, schedule.language,  schedule.timeend + 2400 AS timeend24 FROM stations, schedule WHERE  " + timeQueryString + languageString + " schedule.id IN (SELECT schedule FROM frequencyschedule WHERE CAST(frequency AS INTEGER) > ? AND CAST(frequency AS INTEGER) < ?) AND stations.id = schedule.station ORDER by stations.name ASC";
                    }

                    // Clear the map markers for fresh data
                    markers.clear();

                    if (getActivity() == null) return;

                    SQLiteDatabase db = null;
                    try {
                        db = getActivity().openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);

                        // Execute main query
                        Cursor cursor = db.rawQuery(queryString, bindArgs.toArray(new String[0]));

                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                Boolean timeisvalid = false;
                                ArrayList<Bundle> b2 = new ArrayList();

                                if (time.equals("nullnull") || time.equals("null") || time.equals("")) {
                                    timeisvalid = true;
                                } else {
                                    // For a slot that wraps past midnight, the time is valid when
                                    // it falls after the start on the first day or before the end
                                    // on the next. For 2200 to 0200, 2300 passes the first test
                                    // (2300 < 2600) and 0100 the second (0100 > -200 and < 0200),
                                    // while 1200 fails both. Slots that do not wrap were already
                                    // filtered by BETWEEN in SQL.
                                    if (Integer.valueOf(cursor.getString(2)) > Integer.valueOf(cursor.getString(3))) {
                                        if (Integer.valueOf(time) > Integer.valueOf(cursor.getString(2)) && Integer.valueOf(time) < (Integer.valueOf(cursor.getString(3)) + 2400)) {
                                            timeisvalid = true;
                                            Log.i("SW4", cursor.getString(2) + " HERE" + cursor.getString(3));
                                        }
                                        if (Integer.valueOf(time) > (Integer.valueOf(cursor.getString(2)) - 2400) && Integer.valueOf(time) < Integer.valueOf(cursor.getString(3))) {
                                            timeisvalid = true;
                                            Log.i("SW4", cursor.getString(2) + " HERE NEW" + cursor.getString(3));
                                        }
                                    } else {
                                        timeisvalid = true;
                                    }
                                }

                                if (timeisvalid) {
                                    // ========== Nested Query 1: Target ==========
                                    String targetStr = "";
                                    // Reset before each lookup, so a schedule with no matching
                                    // target code gets empty text, type 0 and null coordinates
                                    // instead of the previous row's values. When several targets
                                    // share a code, the last one read wins.
                                    targetType = 0;
                                    targetLat = null;
                                    targetLong = null;
                                    Cursor cursor3 = db.rawQuery("SELECT targets.target,targets.type,targets.lat,targets.long FROM targets WHERE targets.code = ?", new String[]{cursor.getString(6)});
                                    if (cursor3.getCount() > 0) {
                                        while (cursor3.moveToNext()) {
                                            targetStr = cursor3.getString(0);
                                            targetType = cursor3.getLong(1);
                                            targetLat = cursor3.getString(2);
                                            targetLong = cursor3.getString(3);
                                        }
                                    }
                                    cursor3.close();

                                    // ========== Nested Query 2: Language ==========
                                    String languagestr = "";
                                    Cursor cursor4 = db.rawQuery("SELECT language FROM languages WHERE languages.code = ?", new String[]{cursor.getString(7)});
                                    if (cursor4.getCount() > 0) {
                                        while (cursor4.moveToNext()) {
                                            languagestr = cursor4.getString(0);
                                        }
                                    }
                                    cursor4.close();

                                    // ========== Nested Query 3: Frequencies ==========
                                    Cursor cursor2 = db.rawQuery("SELECT frequencyschedule.frequency, transmitters.transmitter, transmitters.latitude, transmitters.longitude,frequencyschedule.azi, frequencyschedule.power, frequencyschedule.fav, frequencyschedule.id FROM frequencyschedule LEFT JOIN transmitters ON frequencyschedule.transmitter= transmitters.id WHERE frequencyschedule.schedule = ?", new String[]{cursor.getString(4)});

                                    Bundle b = null;
                                    Boolean hasFav = false;
                                    String freqlist = "";
                                    ArrayList<String> freqlistlist = new ArrayList<String>();
                                    ArrayList<String> freqlist2 = new ArrayList<String>();

                                    if (cursor2.getCount() > 0) {
                                        while (cursor2.moveToNext()) {
                                            // A frequency with no transmitter gets an empty name,
                                            // lat and long and is never added to markers. Its
                                            // freqlist text is just the frequency, such as "6070
                                            // ", while one with a transmitter reads "6070 (Name)
                                            // ".
                                            if (cursor2.getString(1) == null) {
                                                freqlist += cursor2.getString(0) + " ";
                                                b = new Bundle();
                                                freqlistlist.add(cursor2.getString(0));
                                                b.putString("name", "");
                                                b.putString("lat", "");
                                                b.putString("long", "");
                                                b.putLong("type", targetType);
                                                b.putString("targetlat", targetLat);
                                                b.putString("targetlong", targetLong);
                                                b.putString("azi", cursor2.getString(4));
                                                b.putString("power", cursor2.getString(5));
                                                b.putString("targets", targetStr);
                                                b.putString("freq", cursor2.getString(0) + "Khz");
                                                b.putString("stationname", cursor.getString(1));
                                                b.putString("language", languagestr);
                                                b.putString("langcode", cursor.getString(7));
                                                b.putString("country", cursor.getString(5));
                                                b.putString("id", cursor2.getString(7));
                                                // fav is stored exactly as read. hasFav becomes true
                                                // when any frequency of the schedule has the text
                                                // true, and that marks the whole row as a favourite.
                                                if (cursor2.getString(6).equals("true")) {
                                                    b.putString("fav", cursor2.getString(6));
                                                    hasFav = true;
                                                } else {
                                                    b.putString("fav", cursor2.getString(6));
                                                }
                                                b.putString("freqalone", cursor2.getString(0));
                                                b2.add(b);
                                            } else {
                                                freqlistlist.add(cursor2.getString(0));
                                                freqlist += cursor2.getString(0) + " (" + cursor2.getString(1) + ") ";
                                                b = new Bundle();
                                                b.putString("name", cursor2.getString(1));
                                                b.putString("lat", cursor2.getString(2));
                                                b.putString("long", cursor2.getString(3));
                                                b.putLong("type", targetType);
                                                b.putString("targetlat", targetLat);
                                                b.putString("targetlong", targetLong);
                                                b.putString("azi", cursor2.getString(4));
                                                b.putString("power", cursor2.getString(5));
                                                b.putString("targets", targetStr);
                                                b.putString("freq", cursor2.getString(0) + "Khz");
                                                b.putString("stationname", cursor.getString(1));
                                                b.putString("language", languagestr);
                                                b.putString("country", cursor.getString(5));
                                                b.putString("langcode", cursor.getString(7));
                                                b.putString("id", cursor2.getString(7));
                                                if (cursor2.getString(6).equals("true")) {
                                                    b.putString("fav", cursor2.getString(6));
                                                    hasFav = true;
                                                } else {
                                                    b.putString("fav", cursor2.getString(6));
                                                }
                                                b.putString("freqalone", cursor2.getString(0));
                                                b2.add(b);
                                                // Only transmitters with a latitude and an azimuth
                                                // become map markers.
                                                if (cursor2.getString(2).length() > 0 && cursor2.getString(4).length() > 0) {
                                                    markers.add(b);
                                                }
                                            }
                                        }
                                    }
                                    // The group is added even when it is empty, which keeps groups
                                    // and results index-aligned.
                                    groups.add(b2);
                                    cursor2.close();

                                    String name = "";
                                    // The row title is "station (country)", with the localized
                                    // in-language text and the language name appended when the
                                    // language code matched a row.
                                    if (languagestr.compareTo("") == 0) {
                                        name = cursor.getString(1) + " (" + cursor.getString(5) + ")";
                                    } else {
                                        name = cursor.getString(1) + " (" + cursor.getString(5) + ") " + getString(StringIds.inLanguage) + " " + languagestr;
                                    }

                                    // Start and end times are zero-padded to four digits before
                                    // they reach the list row.
                                    results.add(new FeedConfig(name, padTime(cursor.getString(2)), padTime(cursor.getString(3)), targetStr, freqlist, freqlistlist, cursor.getString(1),cursor.getString(7) , hasFav));
                                }
                            }
                        }
                        cursor.close();
                    } catch (SQLiteException e) {
                        // A database error is logged, and the UI step still runs, showing whatever
                        // rows were added before it.
                        Log.e("SW", "Database query failed", e);
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }

                    // Switch to UI thread for list setup
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            // Each result is copied into a new FeedConfig in items, and a fresh
                            // adapter is created over items, so list positions follow results and
                            // groups.
                            for (int i = 0; i < results.size(); i++) {
                                FeedConfig inputrss = results.get(i);
                                FeedConfig feed = new FeedConfig(
                                        inputrss.getTitle(),
                                        inputrss.getTimeStart(),
                                        inputrss.getTimeEnd(),
                                        inputrss.getTarget(),
                                        inputrss.getFrequencies(),
                                        inputrss.getFrequencyList(),
                                        inputrss.getStationName(),
                                        inputrss.getLanguageCode(),
                                        inputrss.isFavourite());
                                items.add(feed);
                            }

                            adapter = new StationListAdapter(getActivity(), LayoutIds2.logListRow, items, LogFragment.this);
                            setListAdapter(adapter);

                            Log.i("SW", String.valueOf(items.size()));
                            // Dismiss progress dialog
                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            });
            executor.shutdown(); // the one task still runs; its thread then ends
        }
    }

    /**
     * The arguments bundle must be present. Loading starts here, before any view exists.
     */
    @Override
        public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        String time = getArguments().getString("time");
        String target = getArguments().getString("target");
        String station = getArguments().getString("station");
        String freq = getArguments().getString("freq");
        String language = getArguments().getString("language");
        this.freq = getArguments().getString("freq");
        items = new ArrayList<FeedConfig>();
        // results is cleared before loading starts, so the loader fills it from empty; the loader
        // may finish before the view is created.
        results.clear();
        StationLoader loader = new StationLoader();
        loader.load(time, target, station, freq,language);
    }
    /**
     * Ends any recording and any playback without touching the dialog's buttons. Done, Share and
     * the dialog's dismiss listener call it, and with both flags false it does nothing. The
     * recording is stopped in the order writeAudio requires and then encoded into mp3File.
     */
    public void stopRecording() {
        if(recording) {
            recording = false;
            try {
                writerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recorder.stop();
            recorder.release();
            Mp3tools mp3 = new Mp3tools();
            mp3.convertToMp3(rawFile, mp3File);
        }
        if (playing) {
            player.stop();
            player.reset();
            player.release();
            playing = false;
        }
    }

    /**
     * Builds the station line for child position of list, the text that Done and Share start from.
     * As a side effect it refreshes the location field and rxNote from the saved location. The
     * line is freq, GMT time and date, station, country, language and transmitter, upper-cased,
     * for example "6070Khz 1830 5 MAR - STATION (COUNTRY)  in ENGLISH from NAME.".
     */
    public String buildLogText(ArrayList list, int position,String localTime) {
        SharedPreferences pref = getActivity().getSharedPreferences("swprefs",Context.MODE_PRIVATE);
        if (!pref.getString("locationname", "").equals("")) {
            // setText fires the field's watcher, which sets the plain received-at note, and the
            // note computed below then replaces it.
            EditText editText = dialog.findViewById(ViewIds.locationNameText);
            editText.setText(pref.getString("locationname", ""));

            if (!pref.getString("latitude", "").equals("")) {
                Location location1 = new Location("Your loc");
                location1.setLatitude(Double.valueOf(pref.getString("latitude","")));
                location1.setLongitude(Double.valueOf(pref.getString("longitude","")));
                Location location2 = new Location("point B");

                Spinner sp = (Spinner) dialog.findViewById(ViewIds.frequencySpinner);
                int pos = sp.getSelectedItemPosition();
                String transLong =  (String) ((Bundle) list.get(position)).get("long");
                String transLat =   (String) ((Bundle) list.get(position)).get("lat");
                if (transLong.contains("W")) {
                    transLong = "-"+transLong.replace("W",".");
                } else {
                    transLong = transLong.replace("E",".");
                }
                if (transLat.contains("S")) {
                    transLat = "-"+transLat.replace("S",".");
                } else {
                    transLat = transLat.replace("N",".");
                }
                // An empty latitude means the child has no transmitter, so only the place name and
                // local time go into rxNote.
                if (!transLat.equals("")) {
                    location2.setLatitude(Double.valueOf(transLat));
                    location2.setLongitude(Double.valueOf(transLong));
                    float distance = location1.distanceTo(location2);


                    if (!((Bundle) list.get(position)).get("name").equals("")) {
                        rxNote = " Received at " + pref.getString("locationname","") + ", " + String.valueOf(Math.round(distance / 1000)) + "KM from transmitter at " + ((Bundle) list.get(position)).get("name") + ". " + localTime;
                    } else {
                        rxNote = " Distance from TX to RX is " + String.valueOf(distance / 1000) + "KM. " + localTime;
                    }
                } else {
                    rxNote = " Received at " + pref.getString("locationname","") + ". " + localTime;
                }
            }
        }

        String str = "";
        // The trailing space in the pattern together with the "- " that follows gives a single " -
        // " between date and station.
        DateFormat tableFormatter = new SimpleDateFormat("HHmm d MMM ");
        tableFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        str += (String) ((Bundle) list.get(position)).get("freq") + " " + tableFormatter.format(new Date()).toUpperCase() + "- " + ((String) ((Bundle) list.get(position)).get("stationname")).toUpperCase();
        // Country, language and transmitter name are each added only when non-empty. The country
        // part ends with its own space, so the language part that follows comes after two spaces.
        if (!((Bundle) list.get(position)).get("country").equals("")) {
            str += " (" + ((String) ((Bundle) list.get(position)).get("country")).toUpperCase() + ") ";
        }
        if (!((Bundle) list.get(position)).get("language").equals("")) {
            str += " in " + ((String) ((Bundle) list.get(position)).get("language")).toUpperCase();
        }
        if (!((Bundle) list.get(position)).get("name").equals("")) {
            str += " from " + ((String) ((Bundle) list.get(position)).get("name")).toUpperCase();
        }
        str += ".";
    return str;
    }
}
