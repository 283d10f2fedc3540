package com.telvevel.shortwave;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import csv.CsvReader;
import app.map.RawResources;
import app.map.SdrFeed;
import app.map.SdrFeedManager;

@SuppressLint("NewApi")
public class main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to "a" only when the not-found page is seen, and nothing here sets it back.
     */
    static String bandPrefix = "b";

    /**
     * Pairs an opened schedule stream with the name it was found under. That name replaces the
     * computed schedule name.
     */
    private static class ScheduleSource {
        final InputStream stream;
        final String key;

        ScheduleSource(InputStream stream, String key) {
            this.stream = stream;
            this.key = key;
        }
    }

    /**
     * Rebuilds every schedule table from downloaded data, reporting progress from 0 to 100. It
     * throws IOException when no schedule CSV can be opened from eibispace or the mirror.
     */
    public static void refreshDatabase(UpdateFragment.UpdateTask.ProgressReporter progressReporter, Context context) throws IOException {
        int x;

        Integer rowCount = 0;
        System.gc();
        SQLiteDatabase myDatabase = null;

        SharedPreferences prefs = context.getSharedPreferences(
                "swprefs", Context.MODE_PRIVATE);

        // Entries are compared against keys built per row further down.
        Set<String> favSet = prefs.getStringSet("favset", new HashSet<String>());

        // The "ext" preference alone decides whether the map archive is copied.
        if (prefs.getBoolean("ext", false)) {

            Log.i("SW2", "downloading maps");

            // Open file

            String path = Environment.getExternalStorageDirectory().toString();

            if (path != null) {

                File dir = new File(path + "/osmdroid/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File outputFile = new File(path + "/osmdroid/sws.zip");

                // The archive is copied only when sws.zip is absent, so an existing file is never
                // overwritten.
                if (!outputFile.exists()) {

                    InputStream zipInput = context.getResources().openRawResource(RawResources.mapArchive);

                    FileOutputStream outputStream = null;
                    boolean error = false;
                    try {
                        outputStream = new FileOutputStream(outputFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        error = true;
                    }
                    //copy

                    byte[] buffer = new byte[1024];
                    int length;

                    if (!error) {

                        try {
                            // read returns -1 at end of stream, which ends the loop.
                            while ((length = zipInput.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, length);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                zipInput.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }

            }

        } else {

            Log.i("SW2", "NOT downloading maps");

        }

        // Open connection to database

        try {

            myDatabase = context.openOrCreateDatabase(
                   "shortwave",
                    Context.MODE_PRIVATE, null);
            // IF NOT EXISTS keeps existing tables and their rows on repeated runs.
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS stations (id LONG PRIMARY KEY, name VARCHAR, country VARCHAR)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS logs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, stationname VARCHAR, freq VARCHAR, transname VARCHAR, logdatetime DATETIME, language VARCHAR, country VARCHAR, rxloc VARCHAR, power VARCHAR,azi VARCHAR,lat VARCHAR,long VARCHAR,logtext VARCHAR,target VARCHAR, filename VARCHAR, sig VARCHAR, url VARCHAR)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS schedule (id LONG PRIMARY KEY, timestart VARCHAR, timeend VARCHAR, station INTEGER, target INTEGER, language INTEGER, fav BOOLEAN)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS frequencyschedule (id INTEGER PRIMARY KEY, frequency VARCHAR, schedule VARCHAR, transmitter INTEGER, azi VARCHAR, power VARCHAR, fav STRING)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS targets (id INTEGER PRIMARY KEY, code VARCHAR, target  VARCHAR, type LONG, lat VARCHAR, long VARCHAR)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS transmitters (id INTEGER PRIMARY KEY, transmitter VARCHAR, code VARCHAR, country VARCHAR, latitude VARCHAR, longitude VARCHAR)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS languages (id INTEGER PRIMARY KEY, language VARCHAR, code VARCHAR)");
            myDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS sdr (id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL, kiwiid VARCHAR, cont int, name VARCHAR, loc VARCHAR, url VARCHAR)");

            // This throws when the column already exists, and ignoring it lets the step run on
            // every refresh.
            try {

                // Older databases lack the url column
                myDatabase.execSQL("ALTER TABLE sdr ADD COLUMN url VARCHAR");

            } catch (Exception ex) {

            }

        } catch (Exception ex) {

            Log.e("Error", "Error", ex);
        } finally {
            if (myDatabase != null) {

                myDatabase.close();

            }

        }

        // Launch download, parse and insert into database

        Integer dbProgress;

        SQLiteStatement stmt;

        SQLiteDatabase db;

        myDatabase = context.openOrCreateDatabase(
                "shortwave",
                MODE_PRIVATE, null);

        // Every table except logs is emptied, so user logs survive a refresh.
        myDatabase.execSQL("DELETE FROM frequencyschedule;");
        myDatabase.execSQL("DELETE FROM schedule;");
        myDatabase.execSQL("DELETE FROM languages;");
        myDatabase.execSQL("DELETE FROM stations;");
        myDatabase.execSQL("DELETE FROM targets;");
        myDatabase.execSQL("DELETE FROM transmitters");
        myDatabase.execSQL("DELETE FROM sdr");

        // This runs after the deletes. The language and transmitter lookups below see whatever it
        // leaves in those tables.
        loadReferenceData(context);

        // Calculate Month, Year, Next month, Next year

        DateFormat dateFormat = new SimpleDateFormat("y");
        DateFormat dateFormatMonth = new SimpleDateFormat("M");

        Integer thisYear = Integer.valueOf(dateFormat.format(new Date()));
        Integer thisMonth = Integer.valueOf(dateFormatMonth.format(new Date()));
        Integer nextYear = thisYear;

        // Months 1-3 keep the initial "b" with the previous year. For example, Feb 2024 gives
        // "b23", May 2024 gives "a24" and Dec 2024 gives "b24".
        if ( thisMonth ==1 || thisMonth == 2 || thisMonth == 3 ) {

            nextYear = thisYear - 1;

        }

        String thisYearString = "b";

        if ( thisMonth ==4 || thisMonth == 5 || thisMonth == 6 || thisMonth ==7 || thisMonth ==8 || thisMonth ==9 || thisMonth ==10  ) {

             nextYear = thisYear;
             thisYearString = "a";

        }

        if ( thisMonth ==11 || thisMonth == 12 ) {

            nextYear = thisYear;
            thisYearString = "b";

        }

        // Determine schedule name

        String eibi = thisYearString + String.format(Locale.US, "%02d", Math.abs(nextYear) % 100);

        // Shortwave Info table

        InputStream inputStream = null;
        String urlString;
        URL downloadURL;
        HttpURLConnection connection;
        boolean csvFromMirror = false;

        // When a candidate opens, its key replaces eibi, and the key's first character,
        // lower-cased, becomes the season letter.
        List<String> candidates = buildCandidateNames(eibi);
        try {
            ScheduleSource source = openSchedule(candidates);
            if (source != null) {
                inputStream = source.stream;
                eibi = source.key;
                if (eibi != null && eibi.length() > 0) {
                    thisYearString = String.valueOf(Character.toLowerCase(eibi.charAt(0)));
                }
            }
        } catch (IOException e) {
            Log.e("SW7", "Unable to download schedule from eibispace", e);
        }

        // csvFromMirror makes the second read go straight back to the mirror.
        if (inputStream == null) {
            try {
                urlString = "https://mirror.example/eibilatest.csv";
                downloadURL = new URL(urlString);
                connection =
                        (HttpURLConnection) downloadURL.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                inputStream = connection.getInputStream();
                csvFromMirror = true;
            } catch (IOException e) {
                Log.e("SW7", "Unable to download schedule from mirror", e);
            }
        }

        if (inputStream == null) {
            throw new IOException("Unable to download schedule CSV");
        }

        // This pass only checks for the not-found text. Lines are joined without separators and
        // not parsed.
        StringBuilder lines = new StringBuilder();

        try {
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream, "ISO-8859-1"), 65728);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                lines.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On the not-found page the season flips from "b" to "a" or "a" to "b", and the year drops
        // by one. For example, 2024 with "b" gives "a23". substring(2) assumes a four-digit year.
        if (lines.toString()
                .contains("The requested document was not found on this server")) {

            // Fall back to the previous season
            bandPrefix = "a";
            String previousPrefix = "b";

            if (thisYearString.equals("b")) {

                previousPrefix = "a";

            } else if (thisYearString.equals("a")) {

            } else {

                previousPrefix = thisYearString;

            }

            eibi = previousPrefix + String.valueOf(thisYear - 1).substring(2);
            thisYearString = previousPrefix;

        }

        // Aoki Mirror

        try {
            // If both Aoki hosts fail, inputStream is set to null even when it still held the CSV
            // stream.
            urlString = "https://mirror.example/aokilatest.txt";
            downloadURL = new URL(urlString);
            connection =
                    (HttpURLConnection) downloadURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            inputStream = connection.getInputStream();


        } catch (IOException e) {
            Log.i("SW10", "HERE");
            // Fallback mirror
            try {
                urlString = "https://backup.example/aokilatest.txt";
                downloadURL = new URL(urlString);
                connection =
                        (HttpURLConnection) downloadURL.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                inputStream = connection.getInputStream();
            } catch (IOException e2) {
                e2.printStackTrace();
                inputStream = null;
                }

            e.printStackTrace();
        }

        // Convert Input

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    inputStream, "ISO-8859-1"), 8192);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String line;

        HashMap<String, String> logMap = new HashMap<>();

        while (true) {

            try {
                if (!((line = reader.readLine()) != null)) break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            // Only lines whose fifth character is a digit, that are longer than 120 characters and
            // have text in columns 88-92 go into logMap.
            if (isNumeric(line.substring(4, 5))) {

                if (line.length() > 120) {

                    String transName2 = "";

                    // Names are rewritten to the spellings the CSV pass compares against. Order
                    // matters: "CNR 2" must be replaced before "CNR", or it would become "CHINA
                    // NATIONAL RADIO 2".
                    if (line.substring(88, 92).trim().length() > 0) {

                        // Have log

                        transName2 = line.substring(6, 38).trim()
                                .toUpperCase()
                                .replace("CHINA RADIO INTER.", "CHINA RADIO INT.")
                                .replace("R.ROMANIA INT.", "RADIO ROMANIA INT.")
                                .replace("VO ISLAMIC REP.IRAN",
                                        "IRIB VOICE OF I.R.IRAN")
                                .replace("RFE/R.LIBERTY", "RADIO LIBERTY")
                                .replace("RADIO SLOVAKIA INTERNATIONAL",
                                        "RADIO SLOVAKIA INT.")
                                .replace("ALL INDIA RADIO", "ALL INDIA RADIO GOS")
                                .replace("VATICAN RADIO", "RADIO VATICANA")
                                .replace("CVC INTERNATIONAL", "CVC VOICE ASIA")
                                .replace("BIBLE VOICE BCN", "BIBLE VOICE")
                                .replace("WHRI CYPRESS", "WORLD HARVEST RADIO")
                                .replace("(DRM)", " DIGITAL")
                                .replace("PCJ RADIO INTERNATIONAL", "PCJ RADIO")
                                .replace("WRMI PCJ Radio", "PCJ RADIO")
                                .replace("CNR 2", "CHINA BUSINESS R.")
                                .replace("CNR", "CHINA NATIONAL RADIO")
                                .replace("THE OVERCOMER MINISTRY", "BROTHER STAIR")
                                .replace("VOICE OF GREECE", "ERT 3 THESSALONIKI")
                                .replace("R.BANGLADESH BETAR", "BANGLADESH BETAR")
                                .replace("TWR ASIA", "TRANS WORLD RADIO")
                                .replace("TWR EUROPE", "TRANS WORLD RADIO")
                                .replace("TWR AFRICA", "TRANS WORLD RADIO")
                                .replace("R.SLOVAKIA INT.", "RADIO SLOVAKIA INT.")
                                .replace("ADVENTIST WORLD R.", "ADVENTIST WORLD RADIO")
                                .replace("TWR GUAM", "TRANS WORLD RADIO")
                        ;

                        // Target code, 99 when missing

                        String target;

                        // A target shorter than two characters is stored as "99".
                        if (line.substring(85, 87).trim().length() < 2) {

                            target = "99";

                        } else {

                            target = line.substring(85, 87).trim();

                        }

                        int logInt = 0;

                        // The counter makes the key unique when several lines share a frequency
                        // and start time. For example, two lines for 9420 at 1800 get the keys
                        // "942018000" and "942018001".
                        while (logMap.get(
                                line.substring(0, 5).trim()
                                        + line.substring(38, 47).trim()
                                        .split("-")[0]
                                        + String.valueOf(logInt)) != null) {
                            logInt++;
                        }

                        if (line.length() < 115) {

                            continue;

                        }

                        // The value is columns 81-85, 77-81, the target, columns 107-111 and the
                        // name, joined with "_". The later lookup splits this string back on "_".
                        logMap.put(line.substring(0, 5).trim()
                                        + line.substring(38, 47).trim().split("-")[0]
                                        + String.valueOf(logInt),
                                line.substring(81, 85).trim()
                                        + "_"
                                        + line.substring(77, 81).trim()
                                        + "_"
                                        + target
                                        + "_"
                                        + line.substring(107, 111).trim()
                                        + "_" + transName2
                                        .trim());

                        Log.i("SW2019",
                                line.substring(0, 5).trim()
                                        + line.substring(38, 47).trim().split("-")[0]
                                        + String.valueOf(logInt)
                                        + line.substring(81, 85).trim()
                                        + "_"
                                        + line.substring(77, 81).trim()
                                        + "_"
                                        + target
                                        +
                                        "_"
                                        + line.substring(107, 111).trim()
                                        + "_" + transName2
                                        .trim());

                    }

                }

            }

        }

        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        reader = null;
        inputStream = null;

        System.gc();

        // The first stream was read to the end, so the CSV is opened again, possibly under the
        // fallback name. After a mirror download, eibispace is not tried again.
        if (!csvFromMirror) {
            try {
                ScheduleSource source = openSchedule(buildCandidateNames(eibi));
                if (source != null) {
                    inputStream = source.stream;
                    eibi = source.key;
                    if (eibi != null && eibi.length() > 0) {
                        thisYearString = String.valueOf(Character.toLowerCase(eibi.charAt(0)));
                    }
                }
            } catch (IOException e) {
                Log.e("SW7", "Unable to download schedule from eibispace", e);
            }
        }

        if (inputStream == null) {
            try {
                urlString = "https://mirror.example/eibilatest.csv";
                downloadURL = new URL(urlString);
                connection =
                        (HttpURLConnection) downloadURL.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                inputStream = connection.getInputStream();
            } catch (IOException e) {
                Log.e("SW7", "Unable to download schedule from mirror", e);
            }
        }

        if (inputStream == null) {
            throw new IOException("Unable to download schedule CSV");
        }

        try {
            reader = new BufferedReader(new InputStreamReader(
                    inputStream, "ISO-8859-1"), 8192);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Set dates and times

        Date date = new Date();
        Timestamp datetime = new Timestamp(date.getTime());

        // Write to CSV Reader

        String[] items;

        CsvReader csvReader = null;

        dbProgress = 0;

        ArrayList stationInfoRows = new ArrayList();

        String[] comps;

        x = 0;

        try {
            csvReader = new CsvReader(
                    reader);

            while (true) {

                items = csvReader.readRow();

                if (items == null) {

                    // The header row is skipped; the end of data closes the reader
                    if (x != 0) {
                        csvReader.close();
                        break;
                    }

                } else if (x != 0) {

                    // Progress for this pass is comps[0] / 30000 × 20, e.g. 15000 gives 10. Values
                    // that do not parse leave 0, and progress only moves forward.
                    Double s = 0.0;
                    try {
                        s = (Double.valueOf(items[0].replace(",", ".")) / 30000.0) * 20.0;
                    } catch (Exception ex) {

                    }

                    if (s.intValue() > dbProgress) {
                        progressReporter.reportProgress(s.intValue());
                        dbProgress = s.intValue();
                    }

                    // Move row to variable

                    comps = items;

                    Boolean add = true;



                    // comps[10] is reduced to its digits (day then month) and given a year. If the
                    // season is not "a", months 06 and later get thisYear + 1. For example,
                    // "31.10." in 2024 under "b" gives "31102025".
                    if (comps[10] != null) {

                        // Check if date has expired

                        String year = "";

                        if (comps[10].length() > 3) {

                            String g = comps[10];

                            g = g.replaceAll("[^\\d]", "");

                            if (!thisYearString.equals("a")) {

                                if (Integer.valueOf(g.substring(2, 4)) >= 6) {

                                    year = g + String.valueOf(thisYear + 1);

                                } else {

                                    year = g + String.valueOf(thisYear);

                                }

                            } else {

                                year = g + String.valueOf(thisYear);

                            }



                            // A row is dropped once the end of that day is before now. Dates with
                            // a month of 13 or more, a day of 32 or more, or a length other than 8
                            // are never dropped here.
                            if (year.length() == 8
                                    && Integer.valueOf(year.substring(2, 4)) < 13
                                    && Integer.valueOf(year.substring(0, 2)) < 32
                                    && Timestamp.valueOf(year.substring(4, 8) + "-" + year.substring(2, 4) + "-"
                                        + year.substring(0, 2) + " 23:59:59.000").before(datetime)) {

                                add = false;

                            }

                            // Any end date containing "[" keeps the row even if it has passed.
                            if (comps[10].contains("[")) add = true;

                        }

                    }

                    // A comps[1] whose part before "-" is shorter than 4 characters drops the row.
                    if (comps[1].split("-")[0].length() < 4) {

                        add = false;

                    }

                    if (add) {

                        String[] bandComps = {comps[1].split("-")[0],
                                comps[1].split("-")[1], comps[3],
                                comps[4].replace("'", ""), comps[6],
                                comps[0]

                        };

                        // bc indices: 0 is the comps[1] start, 1 is the comps[1] end, 2 is
                        // comps[3], 3 is comps[4] without quotes, 4 is comps[6], 5 is comps[0], 6
                        // is the comps[7] label, 7 is comps[5] and 8 is the language id.
                        ArrayList<String> bc = new ArrayList<>(Arrays.asList(bandComps));


                        // Add name of transmitter/target combo

                        if (comps[7].replace("/", "").trim().length() < 1) {

                            // If nothing in last column, use first target option

                            bc.add(comps[3].replace("/", ""));

                        } else {

                            // A comps[7] containing an upper-case letter is used as is, except
                            // "L". "L" and all-lower-case values are prefixed with comps[3], e.g.
                            // comps[3] "USA" with "L" gives "USA-L". A blank comps[7] falls back
                            // to comps[3].
                            if (!comps[7].replace("/", "").trim()
                                    .toLowerCase()
                                    .equals(comps[7].replace("/", "").trim())) {

                                if (!comps[7].replace("/", "").equals("L")) {

                                    bc.add(comps[7].replace("/", "")
                                            .trim());

                                } else {

                                    bc.add(comps[3]
                                            + "-"
                                            + comps[7].replace("/", "")
                                            .trim());

                                }

                            } else {

                                bc.add(comps[3]
                                        + "-"
                                        + comps[7].replace("/", "")
                                        .trim());

                            }

                        }

                        bc.add(comps[5]);

                        String histValue = null;

                        // histValue is set only when more than one language row matches, and then
                        // the last row wins. With zero or one match, null is stored.
                        Cursor c = myDatabase.rawQuery(
                                "SELECT id FROM languages WHERE language = ?",
                                new String[]{comps[5]});
                        int Column1 = c.getCount();
                        if (Column1 > 1) {
                            while (c.moveToNext()) {
                                histValue = c.getString(0);
                            }
                        }
                        c.close();

                        bc.add(histValue);

                        stationInfoRows.add(bc);

                    }

                }

                x++;

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        dbProgress = 20;

        ArrayList dataRows = new ArrayList(x * 2);
        ArrayList stationRows = new ArrayList();
        ArrayList transmitterRows = new ArrayList();

        for (x = 0; x < stationInfoRows.size(); x++) {

            // Names here follow list positions, not meaning. target is the text before "-" in
            // comps[1], language is the text after it, country is comps[3], freqString is
            // comps[4], timeStart is comps[6], transmitter is comps[0], transmitterCode is the
            // comps[7]-derived label and timeEnd is comps[5].
            ArrayList al = (ArrayList) stationInfoRows.get(x);

            String freqString = al.get(3).toString();
            String country = al.get(2).toString();
            String target = al.get(0).toString();
            String language = al.get(1).toString();
            String timeStart = al.get(4).toString();
            String timeEnd = al.get(7).toString();
            String transmitter = al.get(5).toString();

            // A station id is the index of the first row carrying that freqString. Later rows with
            // the same name reuse it, so ids are unique but not contiguous.
            String transmitterInt = String.valueOf(x);

            String transmitterCode = al.get(6).toString();

            // This stage maps comps[0] onto 20-90, e.g. 15000 gives 55.
            Double s = 0.0;
            try {
                s = ((Double.valueOf(transmitter.replace(",", ".")) / 30000.0) * 70.0)
                        + 20.0;
            } catch (Exception ex) {

            }
            if (s.intValue() > dbProgress) {
                progressReporter.reportProgress(s.intValue());
                dbProgress = s.intValue();
            }

            Boolean match = false;

            //Add new to transmitters table

            for (int i = 0; i < stationRows.size(); i++) {

                ArrayList history = (ArrayList) stationRows.get(i);

                if (freqString
                        .compareTo(String.valueOf(history.get(1))) == 0) {

                    // Station already present, reuse its id

                    match = true;

                    transmitterInt = String.valueOf(history.get(0));

                    break;

                } else {

                    match = false;

                }

            }

            if (!match) {

                String stationCountry = country;

                // The station country is looked up by comps[3] in transmitters, and the last match
                // wins. If there is no match, the raw code is kept.
                Cursor c = myDatabase.rawQuery(
                        "SELECT country FROM transmitters WHERE code = ?",
                        new String[]{country});
                int Column1 = c.getCount();
                if (Column1 > 0) {
                    while (c.moveToNext()) {
                        String cell = c.getString(0);
                        stationCountry = cell;
                    }
                }
                c.close();

                ArrayList dataPackage = new ArrayList();
                dataPackage.add(transmitterInt);
                dataPackage.add(freqString);
                dataPackage.add(stationCountry);
                stationRows.add(dataPackage);

            }

            match = false;
            int entryNum = 0;

            for (int i = 0; i < transmitterRows.size(); i++) {

                // Check row
                ArrayList history = (ArrayList) transmitterRows.get(i);

                // A schedule row is shared when station id, target, language, timeStart and
                // timeEnd all match. New rows get sequential ids from rowCount, starting at 0.
                if (transmitterInt.compareTo(String.valueOf(history
                        .get(1))) == 0
                        && target.compareTo(String.valueOf(history.get(2))) == 0
                        && language.compareTo(String
                        .valueOf(history.get(3))) == 0
                        && timeStart.compareTo(String.valueOf(history
                        .get(4))) == 0
                        && timeEnd.compareTo(String.valueOf(history.get(5))) == 0) {

                    // See if line present

                    match = true;

                    entryNum = Integer.valueOf(String.valueOf(history.get(0)));

                    break;

                } else {

                    match = false;

                }

            }

            if (!match) {

                ArrayList transPack = new ArrayList();
                transPack.add(String.valueOf(rowCount));
                transPack.add(transmitterInt);
                transPack.add(target);
                transPack.add(language);
                transPack.add(timeStart);
                transPack.add(timeEnd);

                entryNum = rowCount;

                rowCount++;

                transmitterRows.add(transPack);

            }

            // country2 receives the transmitters id, not a country. pref1 and pref2 are the first
            // two and first one characters of that row's transmitter name. They stay empty when
            // there is no match or the name is blank.
            Cursor cursor = myDatabase
                    .rawQuery(
                            "SELECT id,transmitter FROM transmitters WHERE code = ?",
                            new String[]{transmitterCode.trim()});
            int dbCount = cursor.getCount();
            String pref2 = "";

            String country2 = null;
            String pref1 = "";
            if (dbCount > 0) {
                while (cursor.moveToNext()) {

                    country2 = cursor.getString(0);
                    if (cursor.getString(1).length() > 0) {

                        pref1 = cursor.getString(1).substring(0, 2);
                        pref2 = cursor.getString(1).substring(0, 1);

                    }

                }
            }
            cursor.close();

            // The rename comes after the station row is stored, so the stations table keeps the
            // CSV spelling. Only log matching and the favourite key see the new name.
            if (freqString.trim().toUpperCase().contains("RADIO EXTERIOR ESP")) {

                freqString = "R.EXTERIOR DE ESPANA";

            }

            String transOptions = "";
            int i = 0;

            String compString = "";
            String comp3 = "";

            // These keys use the same shape as the logMap keys: comps[0] plus the part of comps[1]
            // before "-", plus a counter. The loop stops at the first missing counter. Every
            // qualifying entry overwrites compString and comp3, so the last matching entry wins
            // whichever branch it hit.
            while (logMap.get(transmitter.trim() + target
                    + String.valueOf(i)) != null) {

                transOptions = logMap.get(transmitter.trim() + target
                        + String.valueOf(i));

                Log.i("SW3", freqString.trim().toUpperCase() + transmitter.trim() + target );

                Log.i("SW4", "log" + transmitter.trim() + " " + target );

                if (transOptions != null & transOptions != "") {

                    Log.i("SW3", "NEW" + transOptions );

                    // Value fields split on "_": [0] and [1] are the two numeric columns, [2] is
                    // the target code ("99" when blank), [3] is columns 107-111, and [4] is the
                    // normalised name.
                    String compTransName = transOptions.split("_")[4];
                    String compCountry = transOptions.split("_")[2];
                    String compLang = transOptions.split("_")[3];

                    // Perform string compare

                    if (freqString.trim().toUpperCase()
                            .equals(compTransName)
                            && pref2.equals(compCountry.substring(0, 1))) {

                        // Great match

                        compString = transOptions.split("_")[0];
                        // The first field goes to the azi column and the second to the power
                        // column of frequencyschedule.
                        comp3 = transOptions.split("_")[1];

                    } else if (pref1.equals(compCountry.substring(0, 2)) && country.equals(compLang)) {

                        // Country match

                        compString = transOptions.split("_")[0];
                        comp3 = transOptions.split("_")[1];

                    } else if (freqString.trim().toUpperCase()
                            .equals(
                                    compTransName)) {

                        // Name match

                        compString = transOptions.split("_")[0];
                        comp3 = transOptions.split("_")[1];

                    } else if (freqString.trim().toUpperCase().replace("RADIO ", "R.")
                            .equals(
                                    compTransName)) {

                        // Abbreviated name match

                        compString = transOptions.split("_")[0];
                        comp3 = transOptions.split("_")[1];

                    } else if (pref1.equals(compCountry.substring(0, 2))) {

                        compString = transOptions.split("_")[0];
                        comp3 = transOptions.split("_")[1];

                    }

                }

                i++;

            }

            // The order here is the bind order for frequencyschedule: frequency, schedule,
            // transmitter, azi, power, fav.
            ArrayList dataPackage = new ArrayList();
            dataPackage.add(transmitter);
            dataPackage.add(String.valueOf(entryNum));
            dataPackage.add(country2);
            dataPackage.add(compString);
            dataPackage.add(comp3);

            // The key is the same shape as the entries in favset: lower-cased and stripped to
            // letters, digits and dots. For example, "BBC" + "E" + "0600" + "9410" gives
            // "bbce06009410".
            if (favSet
                    .contains((freqString + timeEnd + target + transmitter)
                            .toLowerCase().replaceAll("[^A-Za-z0-9.]", ""))) {

                dataPackage.add("true");

            } else {

                dataPackage.add("false");

            }

            dataRows.add(dataPackage);

        }

        myDatabase.close();

        db = context.openOrCreateDatabase("shortwave",
                MODE_PRIVATE, null);

        // Each table is filled in its own transaction. A failure rolls back only that batch, while
        // the earlier deletes stay in place.
        db.beginTransaction();

        try {
            stmt = db
                    .compileStatement("INSERT INTO stations (id, name, country) "
                            + " VALUES (?,?,?)");

            for (x = 0; x < stationRows.size(); x++) {

                ArrayList al = (ArrayList) stationRows.get(x);
                stmt.bindLong(1, Long.valueOf(String.valueOf(al.get(0))));
                stmt.bindString(2, String.valueOf(al.get(1)));
                stmt.bindString(3, String.valueOf(al.get(2)));
                stmt.executeInsert();

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.beginTransaction();
        try {
            stmt = db
                    .compileStatement("INSERT INTO schedule (id, timestart, timeend, station, target, language) "
                            + " VALUES (?,?,?,?,?,?);");

            for (x = 0; x < transmitterRows.size(); x++) {

                ArrayList packageInt = (ArrayList) transmitterRows.get(x);
                // List slot 1 (the station id) goes to the station column. Slots 2 to 5 go to
                // timestart, timeend, target and language in that order.
                stmt.bindLong(1, Long.valueOf(String.valueOf(packageInt.get(0))));
                stmt.bindString(2, String.valueOf(packageInt.get(2)));
                stmt.bindString(3, String.valueOf(packageInt.get(3)));
                stmt.bindString(4, String.valueOf(packageInt.get(1)));
                stmt.bindString(5, String.valueOf(packageInt.get(4)));
                stmt.bindString(6, String.valueOf(packageInt.get(5)));
                stmt.executeInsert();

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.beginTransaction();
        try {
            stmt = db
                    .compileStatement("INSERT INTO frequencyschedule (frequency, schedule, transmitter, azi, power,fav) "
                            + " VALUES (?,?,?,?,?,?)");

            for (x = 0; x < dataRows.size(); x++) {

                ArrayList packageInt = (ArrayList) dataRows.get(x);
                stmt.bindString(1, String.valueOf(packageInt.get(0)));
                stmt.bindString(2, String.valueOf(packageInt.get(1)));
                stmt.bindString(3, String.valueOf(packageInt.get(2)));
                stmt.bindString(4, String.valueOf(packageInt.get(3)));
                stmt.bindString(5, String.valueOf(packageInt.get(4)));
                stmt.bindString(6, String.valueOf(packageInt.get(5)));
                stmt.executeInsert();

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        inputStream = null;

        // Open CSV - SDR

        urlString = "https://receivers.example/";
        try {
            downloadURL = new URL(urlString);
            connection = (HttpURLConnection) downloadURL
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            Log.i("SW10", "HERE2");
            e.printStackTrace();
        }

        String result = null;

        try {
            BufferedReader reader2 = new BufferedReader(
                    new InputStreamReader(inputStream, "iso-8859-1"), 8);

            StringBuilder sb = new StringBuilder();
            String line2 = null;
            while ((line2 = reader2.readLine()) != null) {
                sb.append((line2 + "\n"));
            }

            inputStream.close();
            result = sb.toString();

        } catch (Exception e) {
            Log.e("Log_tag", "Error Converting result" + e.toString());
            result = "";
        }

        // sdr was already emptied above, so a failed or empty download leaves it empty. The reader
        // throws on a null stream, and that sets result to "".
        if (inputStream != null && !result.equals("")) {
            List<SdrFeed> feeds = SdrFeedManager.parseCsvFeeds(result);
            if (feeds != null && !feeds.isEmpty()) {
                SdrFeedManager.saveFeeds(context, feeds);
                dbProgress = 90;
                int size = feeds.size();
                stmt = null;
                db.beginTransaction();
                try {
                    stmt = db.compileStatement("INSERT INTO sdr (kiwiid, name, loc, url) "
                            + " VALUES (?,?,?,?)");
                    for (int index = 0; index < size; index++) {
                        SdrFeed feed = feeds.get(index);
                        // Null feeds are skipped, and a null location is stored as "".
                        if (feed == null) {
                            continue;
                        }
                        stmt.clearBindings();
                        stmt.bindString(1, feed.id());
                        stmt.bindString(2, feed.name());
                        stmt.bindString(3, feed.location() != null ? feed.location() : "");
                        stmt.bindString(4, feed.url());
                        stmt.executeInsert();

                        // The SDR inserts map onto 90-100, e.g. index 50 of 100 gives 95.
                        Double s = 0.0;
                        try {
                            s = ((((double) index) / Double.valueOf(size)) * 10.0)
                                    + 90.0;
                        } catch (Exception ex) {
                        }
                        if (s.intValue() > dbProgress) {
                            progressReporter.reportProgress(s.intValue());
                            dbProgress = s.intValue();
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();

                    if (stmt != null) {
                        stmt.close();
                    }
                }
            }
        }

        db.close();

        System.gc();

        // The stored version is the final schedule name upper-cased, e.g. "B24". It is removed
        // when the name is null or empty.
        SharedPreferences.Editor versionEditor = prefs.edit();
        if (eibi != null && eibi.length() > 0) {
            versionEditor.putString("schedule_version", eibi.toUpperCase(Locale.US));
        } else {
            versionEditor.remove("schedule_version");
        }
        versionEditor.apply();

    }

}
