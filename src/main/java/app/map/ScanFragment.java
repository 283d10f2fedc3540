/*
 * Lists every station of the local schedule database by name and, on a click, puts a LogFragment
 * for that station into the visible container. onViewCreated fills two lists in the same cursor
 * order, names for the adapter and ids in a field, so a list position maps straight to the station
 * id the click needs.
 */
package app.map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.telvevel.shortwave.LogFragment;

import java.util.ArrayList;

/**
 * The stations of the schedule database by name. Picking one opens its schedule listing with the
 * arguments ScheduleFragment2 gives a station search: any time, target, frequency and language.
 */
public class ScanFragment extends ListFragment {

	private final ArrayList<String> stationIds = new ArrayList<>();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ArrayList<String> stationNames = new ArrayList<>();
		// Cleared because the view can be created again while the fragment lives, e.g. on return
		// from the back stack, and the ids must stay aligned with the fresh names.
		stationIds.clear();
		SQLiteDatabase db = null;
		try {
			db = getActivity().openOrCreateDatabase("shortwave", Context.MODE_PRIVATE, null);
			Cursor cursor = db.rawQuery("SELECT id, name FROM stations ORDER BY name ASC", null);
			while (cursor.moveToNext()) {
				stationIds.add(cursor.getString(0));
				stationNames.add(cursor.getString(1));
			}
			cursor.close();
		} catch (SQLiteException e) {
			// Ids and names are added in pairs, so after a failure both lists hold the same rows
			// read so far, possibly none, and the adapter is still set.
			Log.e("SW", "Database not ready yet", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, stationNames));
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		Bundle args = new Bundle();
		args.putString("station", stationIds.get(position));
		args.putString("time", "");
		args.putString("target", "");
		args.putString("freq", "");
		args.putString("language", "999");
		Fragment fragment = new LogFragment();
		fragment.setArguments(args);
		FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
		// The main container is used when the activity's layout has it; otherwise the fallback
		// container takes the fragment.
		if (getActivity().findViewById(ViewIds.containerId) != null) {
			transaction.replace(ViewIds.containerId, fragment, null);
		} else {
			transaction.replace(ViewIds.fallbackContainerId, fragment, null);
		}
		// On the back stack, Back returns to this station list.
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
