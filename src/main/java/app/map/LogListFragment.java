/*
 * Shows saved radio log rows from the "logs" table of the "shortwave" SQLite database, filtered by
 * a date range picked in a spinner, and lets the user play a row's audio file or share log text. A
 * Search click clears the shared lists and starts a SearchTask. That task locks rotation, shows a
 * modal dialog and reads rows on a background thread into fetchedEntries, audioUrls and logTexts.
 * Back on the UI thread it copies fetchedEntries into entries, sets a new InfoListAdapter,
 * dismisses the dialog and unlocks rotation. togglePlayback and shareEntry take a list position
 * and index audioUrls and logTexts with it, which works because every row appends to all three
 * lists in the same order.
 */
package app.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaPlayer;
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

import androidx.fragment.app.ListFragment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

	public class LogListFragment extends ListFragment
	{
	View rootView; 
	Spinner rangeSpinner;
	View emptyView;
	MediaPlayer player;
	private InfoListAdapter logAdapter;
	/**
	 * Position whose audio the current player was started for; set to -1 when that playback is
	 * stopped to switch to another row.
	 */
	private int playingPosition;
	
	/**
	 * List shown by the adapter, rebuilt on the UI thread from fetchedEntries after each search;
	 * stays null until onCreateView runs.
	 */
	private ArrayList entries = null;
	/**
	 * Filled on the search thread with one LogEntry per returned row, newest first.
	 */
	final List fetchedEntries = new ArrayList();
	/**
	 * Column 13 (filename) of each row, in the same order as entries, so list position N plays the
	 * file of row N.
	 */
	ArrayList audioUrls = new ArrayList();
	/**
	 * Column 11 (logtext) of each row, same order; read by shareEntry and by the Share button.
	 */
	ArrayList logTexts = new ArrayList();
	
	/**
	 * True from a successful start() until completion or an explicit stop; togglePlayback uses it
	 * to choose between starting and stopping.
	 */
	private boolean playing = false; 
		// Lock the orientation

private void lockOrientation()
	{
	// Pins the activity to its current orientation for the length of a search; the search's
	// UI-thread callback sets UNSPECIFIED again. Orientations other than landscape or portrait
	// leave the request unchanged.
	int currentOrientation = getResources().getConfiguration().orientation;
    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	} 
    else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
    	{
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
	}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) 
	{
	// attachToRoot is false because the fragment manager adds the returned view to the container
	// itself.
	rootView = inflater.inflate(LayoutIds2.logList, container, false);
	
	entries = new ArrayList();
	
	rangeSpinner = rootView.findViewById(ViewIds.rangeSpinner);
	
	// Spinner positions 1, 2 and 3 pick the today, 7-day and 31-day filters in SearchTask; any
	// other position, such as 0, adds no WHERE clause and returns every row.
	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
	        LayoutIds.logRanges, android.R.layout.simple_spinner_item);

	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	rangeSpinner.setAdapter(adapter);
	
	emptyView = rootView.findViewById(ViewIds.emptyView);

	// The empty view stays visible until a search returns at least one row.
	emptyView.setVisibility(View.VISIBLE);
	
	// Listen for Search Now
	Button searchNow = rootView.findViewById(ViewIds.searchButton); 
	searchNow.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View view) 
		{
			// All four lists are emptied together so positions stay aligned across searches;
			// runSearch ignores its argument.
			entries.clear();
			audioUrls.clear();
			logTexts.clear();
			fetchedEntries.clear();
			new SearchTask().runSearch("");
		}
	});
	
	// Listen for Share
	
	Button shareLogs = rootView.findViewById(ViewIds.shareButton); 
	shareLogs.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View view) 
			{
			// List the logs first
			String logsStr = "";
			// Every log text is followed by a blank line, so the shared text holds all rows of the
			// last search in display order.
			for (int e = 0; e < logTexts.size(); e++)
				logsStr += logTexts.get(e).toString() + "\n\n";
			// Display a chooser for the intended recipient
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, logsStr);
			Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
			startActivity(shareIntent);
			}
		});
	
	return (rootView);
	}

/**
 * Same position while playing stops the sound; a different position stops the current one and then
 * starts the new one; not playing starts the given one. Example: playing row 2, tap row 5, then
 * the first block stops row 2 and the second starts row 5; tap row 5 again and the else branch
 * stops it.
 */
public void togglePlayback(int position)
	{
	if (playing && playingPosition != position)
		{
		player.stop();
		player.reset();
		player.release();
		playing = false;
		playingPosition = -1;
		}
	if (!playing)
		{
		playingPosition = position;
		// A fresh player is built for every start, because the previous one has been released.
		player = new MediaPlayer();
		// When the player completes playing everything
		player.setOnCompletionListener( new MediaPlayer.OnCompletionListener() 
            {      
			@Override  
			public void onCompletion(MediaPlayer mp)  
            	{  
                // stop the player and reset it, and disable the flag that indicates that a sound is playing
				player.stop();
				// After release the next togglePlayback call at any position takes the start
				// branch, since playing is false.
				player.reset();
				playing = false;
				player.release();
            	}  
    		});
		try
			{
			// A failure here is only logged; prepare() below then throws and the player is
			// released.
			player.setDataSource(audioUrls.get(position).toString());
			}
		catch (IllegalArgumentException e1)
			{
			e1.printStackTrace();
			}
		catch (IllegalStateException e1)
			{
			e1.printStackTrace();
			}
		catch (IOException e1)
			{
			e1.printStackTrace();
			}
		try
			{
			// prepare() is synchronous, so the UI thread waits here until the source is ready.
			// A file that is missing or unreadable fails here (a failed setDataSource leaves the
			// player unprepared), and nothing starts.
			player.prepare();
			// playing is set only after prepare() succeeds, so a failed load leaves the flag false
			// and a later tap tries again.
			playing = true;
			player.start();
			}
		catch (IllegalStateException e)
			{
			e.printStackTrace();
			// The player is released on failure and playing stays false.
			player.release();
			}
		catch (IOException e)
			{
			e.printStackTrace();
			player.release();
			}
		}
	else
		{
		// Reached only when playing and the same position is tapped again.
		player.stop();
		player.reset();
		player.release();
		playing = false;
		}
	}

//Share the log entry

public void shareEntry(int position)
	{
	Intent sendIntent = new Intent();
	sendIntent.setAction(Intent.ACTION_SEND);
	sendIntent.setType("text/plain");
	// Shares the single log text at this list position.
	sendIntent.putExtra(Intent.EXTRA_TEXT, logTexts.get(position).toString());
	Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
	startActivity(shareIntent);
	}

// Background database search

public class SearchTask 
	{
	/**
	 * Tasks on one executor run one at a time. Each Search click makes a new SearchTask and so a
	 * new executor, shut down once its one task is queued.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Modal dialog shown for the length of one search and dismissed from the UI-thread callback.
	 */
	private AlertDialog progressDialog;

    public void runSearch(String... params) 
    	{
        // A fragment without an activity cannot show a dialog or open the database, so the search
        // is skipped.
        if (getActivity() == null) return;

        lockOrientation();

        audioUrls.clear();
        logTexts.clear();

        // 1) Création du dialogue de progression
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 32, 48, 32);
        ProgressBar progressBar = new ProgressBar(getActivity());
        layout.addView(progressBar);
        TextView message = new TextView(getActivity());
        message.setText("Searching...");
        message.setPadding(0, 16, 0, 0);
        layout.addView(message);
        builder.setTitle("Logs");
        builder.setView(layout);
        // Not cancelable, so the user cannot dismiss it before the results arrive.
        builder.setCancelable(false);
        progressDialog = builder.create();

        progressDialog.show();

        // 2) Exécution de la requête en arrière-plan
        executor.execute(new Runnable() 
        	{
            @Override
            public void run() 
            	{
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try 
                	{
                    // The cutoff has the form yyyy-MM-dd 00:00:00, the same layout the rows are
                    // parsed with below, and is bound as a string parameter.
                    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");

                    // Construire la clause WHERE et les paramètres
                    String query = "SELECT stationname, freq, transname, logdatetime, "
                                   + "language, country, rxloc, power, azi, lat, long, "
                                   + "logtext, target, filename,sig, url FROM logs";
                    // At most one branch below matches, so the query gets at most one WHERE clause
                    // and one parameter.
                    List paramList = new ArrayList();

                    // Position 1: rows after midnight at the start of today.
                    if (rangeSpinner.getSelectedItemPosition() == 1) 
                    	{
                        String todayDate = parseFormat.format(new Date()) + " 00:00:00";
                        query += " WHERE logdatetime > ?";
                        paramList.add(todayDate);
                    	}
                    if (rangeSpinner.getSelectedItemPosition() == 2) 
                    	{
                        Date currentDate = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentDate);
                        // Calendar.add moves back across month ends: from the 3rd, with a 30-day
                        // previous month, the cutoff is midnight on the 26th of that month, so the
                        // range covers eight calendar days including today.
                        calendar.add(Calendar.DAY_OF_MONTH, -7);
                        String date7DaysAgo = parseFormat.format(calendar.getTime()) + " 00:00:00";
                        query += " WHERE logdatetime > ?";
                        paramList.add(date7DaysAgo);
                    	}
                    if (rangeSpinner.getSelectedItemPosition() == 3) 
                    	{
                        Date currentDate = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentDate);
                        // Position 3: same method with 31 days back.
                        calendar.add(Calendar.DAY_OF_MONTH, -31);
                        String date31DaysAgo = parseFormat.format(calendar.getTime()) + " 00:00:00";
                        query += " WHERE logdatetime > ?";
                        paramList.add(date31DaysAgo);
                    	}

                    // The activity may have detached while the query was being built; the task
                    // then returns without opening the database.
                    if (getActivity() == null) return;
                    // openOrCreateDatabase creates an empty file if none exists; querying the
                    // missing table then throws SQLiteException, caught below, and the lists stay
                    // empty.
                    db = getActivity().openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
                    // Sorting is appended after the optional WHERE, newest rows first.
                    cursor = db.rawQuery(query + " ORDER BY logdatetime DESC",
                                         (String[]) paramList.toArray(new String[0]));

                    // Préparer la liste fetchedEntries dans le thread de fond
                    if (cursor.getCount() > 0) 
                    	{
                        while (cursor.moveToNext()) 
                        	{
                            // Both formatters parse the full logdatetime text in column 3; one is
                            // then switched to a dd MMM yyyy date and the other to HH:mm. A value
                            // whose time is 21:05:00 gives timeString 21:05; text that does not
                            // parse gives empty strings for both.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = null, time = null;
                            try 
                            	{
                                date = dateFormat.parse(cursor.getString(3));
                            	} 
                            catch (ParseException e) 
                            	{
                                e.printStackTrace();
                            	}
                            dateFormat.applyPattern("dd MMM yyyy");
                            String dateString = (date != null) ? dateFormat.format(date) : "";
                            try 
                            	{
                                time = timeFormat.parse(cursor.getString(3));
                            	} 
                            catch (ParseException e) 
                            	{
                                e.printStackTrace();
                            	}
                            timeFormat.applyPattern("HH:mm");
                            String timeString = (time != null) ? timeFormat.format(time) : "";

                            audioUrls.add(cursor.getString(13));
                            logTexts.add(cursor.getString(11));

                            // LogEntry argument order differs from column order: station 0,
                            // frequency 1, date, time, language 4, transmitter 2, country 5,
                            // receiver location 6, signal 14, filename 13.
                            fetchedEntries.add(new LogEntry(
                                    cursor.getString(0),
                                    cursor.getString(1),
                                    dateString,
                                    timeString,
                                    cursor.getString(4),
                                    cursor.getString(2),
                                    cursor.getString(5),
                                    cursor.getString(6),
                                    cursor.getString(14),
                                    cursor.getString(13)
                            ));
                        	}
                    	}
                	} 
                catch (SQLiteException e) 
                	{
                    // A failure is only logged; rows already read are kept and the UI update below
                    // still runs.
                    Log.e("SW", "Database query failed", e);
                	} 
                finally 
                	{
                    // Cursor and database are closed whether the query worked or not.
                    if (cursor != null) cursor.close();
                    if (db != null) db.close();
                	}

                // 3) Retour sur le thread UI pour mettre à jour l’adapter et cacher la ProgressBar
                if (getActivity() == null) return;
                // The adapter and views are changed only on the UI thread.
                getActivity().runOnUiThread(new Runnable() 
                	{
                    @Override
                    public void run() 
                    	{
                        if (getActivity() == null) return;

                        // Remplir “entries” à partir de “fetchedEntries”
                        for (int i = 0; i < fetchedEntries.size(); i++) 
                        	{
                            // Each fetched entry is copied field by field into entries.
                            LogEntry original = (LogEntry) fetchedEntries.get(i);
                            LogEntry copy = new LogEntry(
                                    original.getStationName(),
                                    original.getFrequency(),
                                    original.getDate(),
                                    original.getTime(),
                                    original.getLanguage(),
                                    original.getTransmitter(),
                                    original.getCountry(),
                                    original.getReceiverLocation(),
                                    original.getSignal(),
                                    original.getFileName()
                            );
                            entries.add(copy);
                        	}

                        // Créer/attacher l’adapter à la ListView
                        logAdapter = new InfoListAdapter(
                                getActivity(),
                                LayoutIds2.logListItem,
                                entries,
                                LogListFragment.this
                        );
                        setListAdapter(logAdapter);

                        // Afficher un message si la liste est vide
                        if (entries.isEmpty()) 
                        	{
                            emptyView.setVisibility(View.VISIBLE);
                        	} 
                        else 
                        	{
                            emptyView.setVisibility(View.GONE);
                        	}

                        // 4) Masquer la ProgressBar en fermant le dialogue
                        if (progressDialog != null && progressDialog.isShowing()) 
                        	{
                            progressDialog.dismiss();
                        	}

                        // 5) Quand tout est prêt, débloquer la rotation
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    	}
                	});
            	}
        	});
        // shutdown() still runs the task already queued, and the executor's thread ends once it
        // finishes.
        executor.shutdown();
    	}
	}
	
}
