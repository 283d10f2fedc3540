/*
 * Lets the user pick a station, a language and optionally a UTC time, then opens
 * com.telvevel.shortwave.LogFragment with those choices as arguments. onCreateView fills the
 * station and language spinners from the stations and languages tables of the "shortwave"
 * database. It keeps parallel lists so a spinner position maps back to a row id or a language
 * code, and it wires the listeners. The Set handler reads the widgets back through the activity,
 * builds the argument Bundle and swaps the new fragment into the activity's container on the back
 * stack. onResume resets the picker and clears the search text each time the fragment returns.
 */
package app.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telvevel.shortwave.LogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class ScheduleFragment2 extends Fragment  {

	/**
	 * Holds the picked spinner position as text until Set replaces it with the matching
	 * stations-table id, which is what the "station" argument carries.
	 */
	private String station = "";
	/**
	 * Two-digit UTC hour and minute, joined into the "time" argument; both become empty when the
	 * time box is unticked.
	 */
	private String hour,minute;
	private Button setTimeButton;
	/**
	 * stationIds and stationNames grow together, one entry per stations row in name order, so
	 * index i in both lists and in the spinner adapter refers to the same station.
	 */
	public ArrayList stationIds=new ArrayList();
	public ArrayList stationNames=new ArrayList();
	/**
	 * Indexed by language spinner position: "999" for the any-language entry, "" for no
	 * preference, then one code per languages row.
	 */
	public ArrayList languageCodes=new ArrayList();
	private String savedStation="";
	String language;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
			
			// The lists are fields, so a second onCreateView on the same fragment would otherwise
			// append every row again, and the indexes would no longer match the new adapters.
			stationIds.clear();
			stationNames.clear();
			languageCodes.clear();
			
		    View view = inflater.inflate(LayoutIds2.scheduleFragment, container, false);
            
            Spinner stationSpinner = view.findViewById(ViewIds.stationSpinnerId);

            // One adapter feeds both the spinner and the search box, so a name picked from the
            // suggestions is found by getPosition in the spinner's own list.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            stationSpinner.setAdapter(dataAdapter);

            AutoCompleteTextView actv = view.findViewById(ViewIds.stationSearchId);
            actv.setAdapter(dataAdapter);
            // A name picked from the typed suggestions selects it in the station spinner, which
            // Set reads.
            actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    stationSpinner.setSelection(dataAdapter.getPosition((String) parent.getItemAtPosition(position)));
                }
            });

            stationSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                    // Set overwrites this position with the station id before it builds the
                    // arguments.
                    station=Integer.toString(position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

			SQLiteDatabase sqliteDB = null;
			
			try {
				// A failure to open or query, such as a missing stations table, raises
				// SQLiteException. It is only logged, the lists stay empty, and Set then stops
				// with a toast. The database is left open for the language query below.
				sqliteDB = getActivity().openOrCreateDatabase("shortwave", android.content.Context.MODE_PRIVATE, null);
                Cursor recordSet = sqliteDB.rawQuery("SELECT name, id FROM stations ORDER BY name ASC ;", null);

		        if (recordSet.moveToFirst()) // false if the cursor is empty
		        {
                    do {
                    	// The name goes to the adapter and to stationNames and the id goes to
                    	// stationIds in the same step, so all three stay aligned.
                    	dataAdapter.add(recordSet.getString(0));
                    	stationIds.add(recordSet.getString(1));
                    	stationNames.add(recordSet.getString(0));
		            } while (recordSet.moveToNext());
		        }
            recordSet.close();
			} catch (SQLiteException e) {
				Log.e("SW", "Database not ready yet", e);
			}	
                    
            // Both formats use UTC, so the picker starts at UTC time whatever the device zone; at
            // 14:32 UTC it shows hour 14 and minute 32.
            DateFormat hourFormat = new SimpleDateFormat("HH");
    	    hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            DateFormat minuteFormat = new SimpleDateFormat("mm");
            minuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            TimePicker timePicker = view.findViewById(ViewIds.timePickerId);
            timePicker.setIs24HourView(true);
            timePicker.setHour(Integer.valueOf(hourFormat.format(new java.util.Date())));
            timePicker.setMinute(Integer.valueOf(minuteFormat.format(new java.util.Date())));
            // Stays disabled until the time box is ticked; with the box unticked, Set sends an
            // empty time.
            timePicker.setEnabled(false);

            // Click Button  
            setTimeButton = view.findViewById(ViewIds.setTimeButtonId);  
            setTimeButton.setOnClickListener(new View.OnClickListener()  
            {  
 
				@Override  
                public void onClick(View v)  
                {  
            		
                    TimePicker timePicker = getActivity().findViewById(ViewIds.timePickerId);	
               
                	CheckBox timeNowCheckBox = getActivity().findViewById(ViewIds.timeCheckBoxId);
                     
                	// Only a ticked box reads the picker. Each part is zero-padded, so the time is
                	// four digits: 7:05 gives "07" and "05", and the time argument "0705".
                	if(timeNowCheckBox.isChecked()) {
                		String minuteAsText=Integer.toString(timePicker.getMinute());
                		String hourAsText=Integer.toString(timePicker.getHour());
                        if(minuteAsText.length()==1) {minuteAsText="0"+minuteAsText;}
                        if(hourAsText.length()==1) {hourAsText="0"+hourAsText;}
                		minute = minuteAsText;
                		hour = hourAsText;
                	}
                
            		// The transaction is begun before the empty-list check; the early return
            		// leaves it uncommitted, so nothing changes on screen.
            		FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    Log.i("SW2", String.valueOf(getParentFragmentManager().getBackStackEntryCount()));
                    Log.i("SW2", String.valueOf(getParentFragmentManager().getBackStackEntryCount()));
            		Fragment fragment = new LogFragment();
                                 	                    
            		Spinner stationSpinner = getActivity().findViewById(ViewIds.stationSpinnerId);
            		int stationCount = stationSpinner.getCount();
            		// An empty spinner means the stations query failed or found no rows, and
            		// getSelectedItem below would return null, so the handler stops here.
            		if(stationCount<1) {
                		Toast.makeText(getActivity(), "Please select a station", Toast.LENGTH_SHORT).show();
                		return;
                	}
            		String selectedStation = stationSpinner.getSelectedItem().toString();
            		// Maps the shown name back to its id through the parallel lists. indexOf
            		// returns the first match, so two stations with the same name both resolve to
            		// the first one's id.
            		station = (String) stationIds.get(stationNames.indexOf(selectedStation));

                	Spinner languageSpinner = getActivity().findViewById(ViewIds.languageSpinnerId);
            		int langPos = languageSpinner.getSelectedItemPosition();
            	    // The spinner position indexes languageCodes directly, because both were
            	    // filled in the same order with the two fixed entries first.
            	    language = (String) languageCodes.get(langPos);          
				
                	Bundle args = new Bundle();
                	// The arguments are the station id, the time as HHmm or empty, empty target
                	// and freq, and the language code.
                	args.putString("station",station);
                	args.putString("time",hour+minute);
                	args.putString("target","");
                	args.putString("freq","");
                	args.putString("language",language);

                	Log.i("SW2",args.toString());
                    fragment.setArguments(args);

                    // Uses containerId when the activity's view tree has it, and
                    // fallbackContainerId otherwise.
                    if(getActivity().findViewById(ViewIds.containerId)!=null) {
		                transaction.replace(ViewIds.containerId, fragment, null);
		            } 
		            else { 
                        transaction.replace(ViewIds.fallbackContainerId, fragment, null);
		            }
            		// The back stack entry lets Back return to this screen, which recreates its
            		// view and runs onResume again.
            		transaction.addToBackStack(null);
                	transaction.commit();
                }  
           });   

            // These two codes must be added before the database rows so they line up with the two
            // fixed adapter entries added next.
            languageCodes.add("999");
            languageCodes.add("");

            
            Spinner languageSpinner = view.findViewById(ViewIds.languageSpinnerId);

            ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);            
            languageAdapter.add(getString(StringIds.anyLanguage));
		    languageAdapter.add(getString(StringIds.noPreference));
            languageSpinner.setAdapter(languageAdapter);

			try {

				      // Reopens the database when the first open failed or the handle is closed;
				      // the finally block closes it once both queries are done.
				      if((sqliteDB == null)||!sqliteDB.isOpen()) {sqliteDB = getActivity().openOrCreateDatabase("shortwave", android.content.Context.MODE_PRIVATE, null);}
                      Cursor languageSet = sqliteDB.rawQuery("SELECT language, code FROM languages;", null);
                          if (languageSet.moveToFirst()) // false if the cursor is empty
                          {
                               do {
          	                      languageAdapter.add(languageSet.getString(0));
          	                      languageCodes.add(languageSet.getString(1));
                                     } while (languageSet.moveToNext());
                          }
                          languageSet.close();
            } catch (SQLiteException e) {
				Log.e("SW", "Database not ready yet", e);
            } finally {
				if (sqliteDB != null) sqliteDB.close();
            }	


            languageSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                	// As with the station listener, Set replaces this position with the code taken
                	// from languageCodes.
                	language = Integer.toString(position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
			
            
            CheckBox timeNowCheckBox = view.findViewById(ViewIds.timeCheckBoxId);
            timeNowCheckBox.setOnClickListener(new View.OnClickListener() {
    			  @Override
    			  public void onClick(View v) {
    				    TimePicker timePicker = getActivity().findViewById(ViewIds.timePickerId);	
                        // Ticking enables the picker and stores the current UTC time split from
                        // "HHmm", so "1432" gives hour "14" and minute "32"; Set then takes the
                        // picker's values instead. Unticking disables the picker and empties both,
                        // so the time is sent as "".
                        if (((CheckBox) v).isChecked()) {
                            timePicker.setEnabled(true);
                            DateFormat df = new SimpleDateFormat("HHmm");
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            hour = df.format(new java.util.Date()).substring(0, 2);
                            minute = df.format(new java.util.Date()).substring(2, 4);
                        } else {
                        	timePicker.setEnabled(false);
                        	minute = "";
                            hour = "";         	
                        }
    			  }
    			});        
            
            return view;
    }
	
	@Override
	public void onResume() {
		
        super.onResume();        

//      Reset timePicker to the current UTC time
                
        DateFormat hourFormat = new SimpleDateFormat("HH");
	    hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat minuteFormat = new SimpleDateFormat("mm");
        minuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        
        // Each run empties the station search text and, unless a time is picked with the box
        // ticked, resets the picker to the current UTC time.
        TimePicker timePicker = getView().findViewById(ViewIds.timePickerId);
        timePicker.setIs24HourView(true);
        if (!((CheckBox) getView().findViewById(ViewIds.timeCheckBoxId)).isChecked()) {
            timePicker.setHour(Integer.valueOf(hourFormat.format(new java.util.Date())));
            timePicker.setMinute(Integer.valueOf(minuteFormat.format(new java.util.Date())));
        }

//      Clear searchText
        AutoCompleteTextView actv = getActivity().findViewById(ViewIds.stationSearchId);
        actv.setText("");

	    if(!savedStation.isEmpty()&&!station.isEmpty()){
            Spinner stationSpinner = getActivity().findViewById(ViewIds.stationSpinnerId);
            station = savedStation;
        } 
	}
}


// EOF
