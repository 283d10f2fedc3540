/*
 * Shows which shortwave broadcasts are on air at the current UTC time, using two linked wheels: a
 * band picker, and a list of frequency-and-station entries for the chosen band. A language spinner
 * filters the results. On first view creation the fragment builds the wheels and the spinner,
 * reads the language list from the local shortwave database, and starts a load for the saved
 * language. The apply button repeats the load with the spinner's current choice and saves that
 * choice. Each load runs its queries on a worker thread and fills ten shared per-band lists. Then,
 * on the UI thread, it dedups and sorts them into frequencyLists, redraws the frequency wheel and
 * passes favourite slots to the alert scheduler.
 */
package app.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kankan.wheel.widget.WheelView;

import kankan.wheel.widget.WheelChangedListener;
import kankan.wheel.widget.WheelScrollListener;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;
import kankan.wheel.widget.adapters.StringWheelAdapter;

public class ScheduleFragment extends Fragment {

    /**
     * Band wheel labels. Index i here lines up with frequencyLists[i], which is built in the order
     * entries80m through entries13m, so adding or reordering a band means changing both this array
     * and that array.
     */
    private static final String[] bandLabels = {"75m", "60m", "49m", "41m", "31m", "25m", "22m", "19m", "16m", "13m"};

    private View rootView;
    private WheelView bandWheel;
    private WheelListAdapter bandAdapter;
    /**
     * True while the band wheel is being dragged. The changing listener skips rebuilding the
     * frequency wheel during a drag, so a fling across several bands repopulates the wheel once,
     * when scrolling finishes.
     */
    private boolean scrolling = false;
    /**
     * Shows the list for the band at bandIndex, with one visible row per entry and the middle entry
     * selected. Seven entries start on item 3; a single entry starts on item 0. bandIndex must be a
     * valid index into data.
     */
    private void populateWheel(WheelView view, String[][] data, int bandIndex) {
        StringWheelAdapter adapter = new StringWheelAdapter(getActivity(), data[bandIndex]);
        adapter.setTextSize(16);
        view.setViewAdapter(adapter);
        // An empty band list skips setVisibleItems, so the wheel is never set to zero rows;
        // setCurrentItem still runs with 0 / 2 = 0.
        if(adapter.getItemsCount()>0){
            view.setVisibleItems(adapter.getItemsCount());
        }
        view.setCurrentItem(data[bandIndex].length/2);
    }
    /**
     * Per-band lists shown by the frequency wheel, replaced as a whole on the UI thread after each
     * load. Until the first load finishes, it holds the ten one-blank-row placeholders set in
     * onCreateView.
     */
    String[][] frequencyLists = new String[][]{};

    /**
     * Working lists, one per frequency range, that the background task fills. Each loadSchedule
     * call clears them before queuing its task, and they are read only after the worker finishes,
     * inside the UI-thread runnable.
     */
    List entries80m = new ArrayList();
    List entries60m = new ArrayList();
    List entries49m = new ArrayList();
    List entries41m = new ArrayList();
    List entries31m = new ArrayList();
    List entries25m = new ArrayList();
    List entries22m = new ArrayList();
    List entries19m = new ArrayList();
    List entries16m = new ArrayList();
    List entries13m = new ArrayList();
    /**
     * Parallel to the spinner entries. Position 0 is "999", which the loader treats as no language
     * filter, and position 1 is the empty code paired with the local-language label. Later
     * positions follow the rows of the languages table.
     */
    public ArrayList languageCodes = new ArrayList();
    boolean selectionMade;

    WheelView frequencyWheel = null;
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once and cached in rootView. Later calls return the same tree
        // without rerunning this setup or the initial load.
        if(rootView == null){

            rootView = inflater.inflate(LayoutIds2.scheduleLayoutId, container, false);
            bandWheel = rootView.findViewById(ViewIds.bandWheelId);
            frequencyWheel = rootView.findViewById(ViewIds.frequencyWheelId);

            // The swprefs file holds the chosen language code (nowlangname) and the spinner
            // position (nowlangid); the apply button writes them and this method reads them.
            SharedPreferences prefs = getActivity().getSharedPreferences("swprefs",Context.MODE_PRIVATE);

            bandWheel.setVisibleItems(3);
            bandAdapter = new WheelListAdapter(getActivity(), bandLabels);
            bandAdapter.setTextSize(40);
            bandWheel.setViewAdapter(bandAdapter);






            // The query time is the current UTC time as HHmm text; for example, 14:05 UTC gives
            // "1405". The saved language defaults to "999", so a first launch lists broadcasts in
            // every language.
            Calendar now = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HHmm");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String nowUtc = df.format(now.getTime());
            String[] queryArgs = new String[]{nowUtc, prefs.getString("nowlangname","999")};
            // This first load is started before the listeners and the spinner are set up. Its
            // results are posted back to the UI thread from the worker, so they run only after
            // onCreateView has returned and both wheels exist.
            ScheduleLoader sl = new ScheduleLoader();
            sl.loadSchedule(queryArgs);



            Button btn = rootView.findViewById(ViewIds.applyButtonId);
            // Builds a new query from the current UTC time and the spinner position, mapped
            // through languageCodes. It saves the code and the position so the next onCreateView
            // restores them, then starts a fresh loader.
            btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    Calendar now = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("HHmm");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String nowUtc = df.format(now.getTime());
                    // The spinner is looked up through the activity rather than rootView, so this
                    // fragment's view must be attached to the activity when the button is clicked.
                    int languagePos = ((Spinner) getActivity().findViewById(ViewIds.languageSpinnerId)).getSelectedItemPosition();
                    String nowLang = (String) languageCodes.get(languagePos);
                    String[] queryArgs = new String[]{nowUtc, nowLang};
                    Log.i("SW7",nowLang);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("nowlangname",nowLang);
                    editor.putInt("nowlangid",languagePos);
                    editor.apply();
                    ScheduleLoader sl = new ScheduleLoader();
                    sl.loadSchedule(queryArgs);
                    if(!selectionMade){
                        selectionMade = true;
                    }
                }
            });

            // Five rows are visible until populateWheel resizes the wheel to the length of the
            // chosen list.
            frequencyWheel.setVisibleItems(5);
            // Ten placeholder lists, one per band label, keep populateWheel's index in range
            // before the first load completes.
            frequencyLists = new String[][]{{""}, {""}, {""}, {""}, {""}, {""},{""}, {""}, {""}, {""}};
            // A band change that is not part of a drag, such as a tap or a programmatic
            // setCurrentItem, redraws the frequency wheel at once; drags are handled when
            // scrolling finishes.
            bandWheel.addChangingListener(new WheelChangedListener() {
                @Override public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if(!scrolling){
                        populateWheel(frequencyWheel, frequencyLists, newValue);
                    }
                }
            });
            bandWheel.addScrollingListener(new WheelScrollListener() {
                @Override            public void onScrollingStarted(WheelView wheel) {
                    scrolling = true;
                }
                @Override
                public void onScrollingFinished(WheelView wheel) {
                    scrolling = false;
                    // After a drag ends, the wheel's final position picks the list, not the last
                    // value seen in onChanged.
                    populateWheel(frequencyWheel, frequencyLists, bandWheel.getCurrentItem());
                }
            });

            bandWheel.setCurrentItem(0);

            // These two codes pair with the two fixed spinner entries added below ("All
            // languages", then the local label), and must stay in the same order.
            languageCodes.add("999");
            languageCodes.add("");

            Spinner spinner = rootView.findViewById(ViewIds.languageSpinnerId);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.add("All languages");
            String local = getString(StringIds.localLanguageLabel);
            adapter.add(local);


            // Each row of the languages table appends its name to the adapter and its code to
            // languageCodes in the same step, so the two stay aligned by index.
            SQLiteDatabase shortwaveDb = null;
            final String DB_NAME = "shortwave";
            try {

                // openOrCreateDatabase creates an empty database if none exists, so a missing
                // table surfaces as an SQLiteException from rawQuery. It is logged, and the
                // spinner keeps only the two fixed entries.
                shortwaveDb = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                final String COLUMN_LANGUAGE = "language";
                final String COLUMN_LANGCODE = "code";
                final String TABLE_NAME = "languages";

                Cursor cursor = shortwaveDb.rawQuery("SELECT " + COLUMN_LANGUAGE + ", " + COLUMN_LANGCODE + " FROM " + TABLE_NAME, null);
                // moveToFirst is false on an empty result, so an empty table adds nothing.
                if(cursor.moveToFirst()){
                    do{
                        adapter.add(cursor.getString(0));
                        languageCodes.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLiteException se) {
                Log.e("SW", "Database not ready yet", se);
            } finally {
                // The database is closed on both the success path and the failure path.
                if (shortwaveDb != null) {
                    shortwaveDb.close();
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            spinner.setAdapter(adapter);
            // Restores the saved position, which defaults to 0 (all languages). It runs after
            // setAdapter so the position refers to the filled list.
            spinner.setSelection(prefs.getInt("nowlangid",0));
        }
        return rootView;
    }

    /**
     * Runs one schedule load. Each instance owns a single-thread executor that is shut down after
     * its one task, so callers create a new loader per load, as onCreateView and the apply button
     * do. The loader writes the fragment's entries lists and frequencyLists, and collects
     * favourite slots in results.
     */
    class ScheduleLoader {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Favourite frequency slots found by this load; they are handed to PremiumAlertScheduler
         * only when at least one exists.
         */
        private final List results = new java.util.ArrayList();
        private android.app.AlertDialog progressDialog;

        /**
         * params[0] is the HHmm UTC time and params[1] is the language code, where "999" means no
         * filter. If the fragment is detached, the method returns before clearing anything or
         * showing the dialog.
         */
        public void loadSchedule(String... params) {
            if (getActivity() == null) return;

            // Clearing happens on the calling thread before the task is queued, so the worker
            // always starts from empty band lists and an empty results list.
            entries80m.clear();
            entries60m.clear();
            entries49m.clear();
            entries41m.clear();
            entries31m.clear();
            entries25m.clear();
            entries22m.clear();
            entries19m.clear();
            entries16m.clear();
            entries13m.clear();
            results.clear();

            // A non-cancelable dialog with a spinner and loading text covers the screen until the
            // UI-thread step dismisses it.
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
            LinearLayout dialogLayout = new LinearLayout(getActivity());
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.setPadding(48, 32, 48, 32);

            ProgressBar progressSpinner = new ProgressBar(getActivity());
            dialogLayout.addView(progressSpinner);

            TextView statusText = new TextView(getActivity());
            statusText.setText(getString(StringIds.loadingMessage));
            statusText.setPadding(0, 16, 0, 0);
            dialogLayout.addView(statusText);

            alertDialogBuilder.setTitle(getString(StringIds.loadingTitle));
            alertDialogBuilder.setView(dialogLayout);
            alertDialogBuilder.setCancelable(false);
            progressDialog = alertDialogBuilder.create();
            progressDialog.show();
            executor.execute(new Runnable() {
                public void run() {
                    // --- background thread: open DB, read, build lists ---
                    String time = params[0];
                    String langCode = params[1];

                    final java.util.ArrayList<String> args = new java.util.ArrayList<String>();
                    String whereLang = "";
                    String sql;

                    Log.i("SW", time);
                    Log.i("SW7", langCode);

                    // With "999" the WHERE clause has no language condition and args holds only
                    // the time. Otherwise the code is bound first, matching the order of the two ?
                    // placeholders in the SQL.
                    if (langCode.equals("999")) {
                        whereLang = "";
                    } else {
                        args.add(langCode);
                        whereLang = "schedule.language = ? AND ";
                    }

                    args.add(time);
                    // Matches slots whose start and end enclose the time, compared as text by
                    // BETWEEN, plus every slot that wraps past midnight (timeend < timestart). The
                    // wrapping slots are filtered in Java below. The loop reads columns by
                    // position: name at 1, start at 2, end at 3, schedule id at 4 and language at
                    // 7.
                    sql = "" +
                            "SELECT " +
                            "stations.id, " +
                            "stations.name, " +
                            "schedule.timestart, " +
                            "schedule.timeend, " +
                            "schedule.id, " +
                            "stations.country, " +
                            "schedule.target, " +
                            "schedule.language " +
                            "FROM schedule, stations " +
                            " WHERE " + whereLang + " (timeend < timestart OR ? BETWEEN timestart AND timeend) " +
                            "  AND stations.id = schedule.station";

                    Log.i("SW7", sql);

                    // Checked again on the worker, because the fragment may detach while the task
                    // waits; the database is opened through the activity.
                    if (getActivity() == null) return;

                    SQLiteDatabase shortwaveDb = null;
                    try {
                        shortwaveDb = getActivity().openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
                        Cursor scheduleCursor = shortwaveDb.rawQuery(sql, args.toArray(new String[0]));
                        Log.i("SW11", String.valueOf(scheduleCursor.getCount()));

                        if (scheduleCursor.getCount() > 0) {
                            while (scheduleCursor.moveToNext()) {
                                Log.i("SW4", scheduleCursor.getString(1) + " HERE"
                                        + scheduleCursor.getString(2) + " HERE"
                                        + scheduleCursor.getString(3) + " LANG - "
                                        + scheduleCursor.getString(7));

                                Boolean alive = false;
                                ArrayList sats = new ArrayList();

                                // Empty or "nullnull" time text marks every slot alive, with no
                                // time check.
                                if (time.equals("nullnull") || time.equals("")) {
                                    alive = true;
                                } else {
                                    // a slot that wraps past midnight is checked against both days
                                    if (Integer.valueOf(scheduleCursor.getString(2)) > Integer.valueOf(scheduleCursor.getString(3))) {
                                        // Example: for a slot from 2300 to 0100 at time 0030, this
                                        // test needs 30 > 2300 and fails. The next test checks 30
                                        // > 2300 - 2400 = -100 and 30 < 100, which passes. At 2330
                                        // this test holds (2300 < 2330 < 2500). At 1200 neither
                                        // test holds, so the slot is dropped. The comparisons are
                                        // strict, so exactly 2300 is not alive.
                                        if (Integer.valueOf(time) > Integer.valueOf(scheduleCursor.getString(2))
                                                && Integer.valueOf(time) < (Integer.valueOf(scheduleCursor.getString(3)) + 2400)) {
                                            alive = true;
                                            Log.i("SW12", scheduleCursor.getString(1));
                                        }
                                        if (Integer.valueOf(time) > Integer.valueOf(scheduleCursor.getString(2)) - 2400
                                                && Integer.valueOf(time) < Integer.valueOf(scheduleCursor.getString(3))) {
                                            alive = true;
                                            Log.i("SW12", scheduleCursor.getString(1));
                                        }
                                    } else {
                                        // Non-wrapping slots were already matched by BETWEEN in
                                        // SQL, so they count as alive without another check.
                                        alive = true;
                                        Log.i("SW12", scheduleCursor.getString(1));
                                    }
                                }

                                if (alive) {
                                    String[] scheduleParams = {scheduleCursor.getString(4)};
                                    // Fetches every frequency of this slot by schedule id. The
                                    // LEFT JOIN keeps frequency rows that have no matching
                                    // transmitter, with null transmitter columns.
                                    String sqlFrequency = "SELECT " +
                                            "frequencyschedule.frequency, " +
                                            "transmitters.transmitter, " +
                                            "transmitters.latitude, " +
                                            "transmitters.longitude," +
                                            "frequencyschedule.azi, " +
                                            "frequencyschedule.power, " +
                                            "frequencyschedule.fav, " +
                                            "frequencyschedule.id " +
                                            "FROM frequencyschedule " +
                                            "LEFT JOIN transmitters ON frequencyschedule.transmitter= transmitters.id " +
                                            "WHERE frequencyschedule.schedule = ?";

                                    Cursor frequencyCursor = shortwaveDb.rawQuery(sqlFrequency, scheduleParams);

                                    if (frequencyCursor.getCount() > 0) {
                                        // Non-digit characters are stripped before parsing. For
                                        // example, "9410" parses to 9410, which falls in the
                                        // 9200..9995 range, so "9410  - " plus the station name
                                        // goes into entries31m. The ten ranges do not overlap, so
                                        // a frequency joins at most one band list. A frequency
                                        // outside all ten is not listed, though it can still
                                        // become a favourite alert.
                                        while (frequencyCursor.moveToNext()) {
                                            // file the frequency (kHz) under its broadcast band
                                            if (Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) > 5849
                                                    && Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) < 6201) {
                                                entries49m.add(frequencyCursor.getString(0) + "  - " + scheduleCursor.getString(1));
                                            }
                                            if (Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) > 3799
                                                    && Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) < 4001) {
                                                entries80m.add(frequencyCursor.getString(0) + "  - " + scheduleCursor.getString(1));
                                            }
                                            if (Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) > 4749
                                                    && Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) < 5061) {
                                                entries60m.add(frequencyCursor.getString(0) + "  - " + scheduleCursor.getString(1));
                                            }
                                            if (Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) > 7199
                                                    && Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) < 7901) {
                                                entries41m.add(frequencyCursor.getString(0) + "  - " + scheduleCursor.getString(1));
                                            }
                                            if (Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) > 9199
                                                    && Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) < 9996) {
                                                entries31m.add(frequencyCursor.getString(0) + "  - " + scheduleCursor.getString(1));
                                            }
                                            if (Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) > 11599
                                                    && Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) < 12101) {
                                                entries25m.add(frequencyCursor.getString(0) + "  - " + scheduleCursor.getString(1));
                                            }
                                            if (Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) > 13569
                                                    && Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) < 13871) {
                                                entries22m.add(frequencyCursor.getString(0) + "  - " + scheduleCursor.getString(1));
                                            }
                                            if (Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) > 15099
                                                    && Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) < 15801) {
                                                entries19m.add(frequencyCursor.getString(0) + "  - " + scheduleCursor.getString(1));
                                            }
                                            if (Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) > 17379
                                                    && Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) < 17901) {
                                                entries16m.add(frequencyCursor.getString(0) + "  - " + scheduleCursor.getString(1));
                                            }
                                            if (Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) > 21449
                                                    && Integer.parseInt(frequencyCursor.getString(0).replaceAll("[^0-9]", "")) < 21851) {
                                                entries13m.add(frequencyCursor.getString(0) + "  - " + scheduleCursor.getString(1));
                                            }

                                            // A row whose fav column reads "true", in any letter
                                            // case, becomes an SdrSchedule. It is built from the
                                            // frequency row id, the station name, the trimmed
                                            // frequency text and its digits, the start and end
                                            // times cut or zero-padded to four characters, and the
                                            // slot's language.
                                            if ("true".equalsIgnoreCase(frequencyCursor.getString(6))) {
                                                results.add(new SdrSchedule(
                                                        frequencyCursor.getString(7),
                                                        scheduleCursor.getString(1),
                                                        trimmed(frequencyCursor.getString(0)),
                                                        digitsOnly(frequencyCursor.getString(0)),
                                                        toFourDigits(scheduleCursor.getString(2)),
                                                        toFourDigits(scheduleCursor.getString(3)),
                                                        scheduleCursor.getString(7)
                                                ));
                                            }
                                        }
                                    }
                                    frequencyCursor.close();
                                }
                            }
                        }
                        scheduleCursor.close();

                    } catch (SQLiteException se) {
                        Log.e("SW", "Database query failed", se);
                    } finally {
                        // After a failed query, the UI step below still runs. It shows whatever
                        // lists were filled before the failure and dismisses the dialog.
                        if (shortwaveDb != null) shortwaveDb.close();
                    }

                    // --- hand back to UI thread via Activity.runOnUiThread ---
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (getActivity() == null) return;

                            // Dedup + populate frequency lists
                            java.util.Set<Object> set80 = new java.util.LinkedHashSet<Object>(java.util.Arrays.asList(entries80m.toArray()));
                            // LinkedHashSet drops exact duplicate strings, such as the same
                            // frequency and station from two slots. The array is then sorted as
                            // text, which matches numeric order only when the entries in a band
                            // have the same digit count and formatting.
                            String[] sorted80m = java.util.Arrays.copyOf(set80.toArray(), set80.toArray().length, String[].class);
                            java.util.Arrays.sort(sorted80m);

                            java.util.Set<Object> set60 = new java.util.LinkedHashSet<Object>(java.util.Arrays.asList(entries60m.toArray()));
                            String[] sorted60m = java.util.Arrays.copyOf(set60.toArray(), set60.toArray().length, String[].class);
                            java.util.Arrays.sort(sorted60m);

                            java.util.Set<Object> set49 = new java.util.LinkedHashSet<Object>(java.util.Arrays.asList(entries49m.toArray()));
                            String[] sorted49m = java.util.Arrays.copyOf(set49.toArray(), set49.toArray().length, String[].class);
                            java.util.Arrays.sort(sorted49m);

                            java.util.Set<Object> set41 = new java.util.LinkedHashSet<Object>(java.util.Arrays.asList(entries41m.toArray()));
                            String[] sorted41m = java.util.Arrays.copyOf(set41.toArray(), set41.toArray().length, String[].class);
                            java.util.Arrays.sort(sorted41m);

                            java.util.Set<Object> set31 = new java.util.LinkedHashSet<Object>(java.util.Arrays.asList(entries31m.toArray()));
                            String[] sorted31m = java.util.Arrays.copyOf(set31.toArray(), set31.toArray().length, String[].class);
                            java.util.Arrays.sort(sorted31m);

                            java.util.Set<Object> set25 = new java.util.LinkedHashSet<Object>(java.util.Arrays.asList(entries25m.toArray()));
                            String[] sorted25m = java.util.Arrays.copyOf(set25.toArray(), set25.toArray().length, String[].class);
                            java.util.Arrays.sort(sorted25m);

                            java.util.Set<Object> set22 = new java.util.LinkedHashSet<Object>(java.util.Arrays.asList(entries22m.toArray()));
                            String[] sorted22m = java.util.Arrays.copyOf(set22.toArray(), set22.toArray().length, String[].class);
                            java.util.Arrays.sort(sorted22m);

                            java.util.Set<Object> set19 = new java.util.LinkedHashSet<Object>(java.util.Arrays.asList(entries19m.toArray()));
                            String[] sorted19m = java.util.Arrays.copyOf(set19.toArray(), set19.toArray().length, String[].class);
                            java.util.Arrays.sort(sorted19m);

                            java.util.Set<Object> set16 = new java.util.LinkedHashSet<Object>(java.util.Arrays.asList(entries16m.toArray()));
                            String[] sorted16m = java.util.Arrays.copyOf(set16.toArray(), set16.toArray().length, String[].class);
                            java.util.Arrays.sort(sorted16m);

                            java.util.Set<Object> set13 = new java.util.LinkedHashSet<Object>(java.util.Arrays.asList(entries13m.toArray()));
                            String[] sorted13m = java.util.Arrays.copyOf(set13.toArray(), set13.toArray().length, String[].class);
                            java.util.Arrays.sort(sorted13m);

                            // Rebuilt in the same band order as bandLabels. The wheel is then
                            // redrawn for the band selected now, so a band change made while
                            // loading still shows the right list.
                            frequencyLists = new String[][]{ sorted80m, sorted60m, sorted49m, sorted41m, sorted31m, sorted25m, sorted22m, sorted19m, sorted16m, sorted13m };
                            populateWheel(frequencyWheel, frequencyLists, bandWheel.getCurrentItem());

                            // Dismissed here, after the lists are in place, so the user never sees
                            // the placeholder rows behind a closed dialog.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // The last-updated stamp uses GMT as HHmm, the same clock as the query
                            // time.
                            TextView update = rootView.findViewById(ViewIds.lastUpdatedId);
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            String time = sdf.format(date);
                            update.setText("Last Updated : " + time + getString(StringIds.lastUpdatedSuffixId));

                            // When no favourites were found, the scheduler is not called.
                            if (getActivity() != null && results.size() > 0) {
                                PremiumAlertScheduler.getInstance(getActivity()).scheduleAlerts(results);
                            }
                        }
                    });
                }
            });
            // The one task still runs; the worker thread then ends.
            executor.shutdown();
        }


        /**
         * Keeps only ASCII digits; for example, "9 410 kHz" becomes "9410". Null gives "".
         */
        private String digitsOnly(String fullString) {
            if (fullString == null) return "";
            return fullString.replaceAll("[^0-9]", "");
        }
        /**
         * Trims the text, then keeps the first four characters or left-pads with zeros. For
         * example, "930" becomes "0930", "12345" becomes "1234", and null gives "".
         */
        static String toFourDigits(String s) {
            if (s == null) return "";
            s = s.trim();
            if (s.length() >= 4) {
                return s.substring(0, 4);
            }
            StringBuilder sb = new StringBuilder(s);
            while (sb.length() < 4) {
                sb.insert(0, '0');
            }
            return sb.toString();
        }
        /**
         * Null gives "", so a missing frequency text never reaches SdrSchedule as null.
         */
        private String trimmed(String s) {
            if (s == null) return "";
            return s.trim();
        }
    }

    /**
     * A wheel adapter over a private copy of the labels, so later changes to the passed array do
     * not alter the wheel; a null array falls back to bandLabels. Items are drawn with the wheel
     * item layout and its text view.
     */
    private class WheelListAdapter extends AbstractWheelAdapter {
        private String[] items;
        protected WheelListAdapter(Context context, String[] items) {
            super(context, LayoutIds2.wheelItemLayoutId, 0);
            setItemTextResource(ViewIds.wheelTextId);
            this.items = items != null ? Arrays.copyOf(items, items.length) : Arrays.copyOf(bandLabels, bandLabels.length);
        }
        @Override        public int getItemsCount() {
            return items != null ? items.length : 0;
        }
        @Override        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent); }
        /**
         * An index outside the array gives an empty label instead of throwing.
         */
        @Override        protected CharSequence getItemText(int index) {
            if(items != null && index >= 0 && index < items.length) {
                return items[index];
            }
            return "";
        }
    }
}
