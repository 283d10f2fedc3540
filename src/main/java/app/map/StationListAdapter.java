/*
 * Binds FeedConfig rows for the schedule listing, using a ViewHolder to avoid repeated view
 * lookups, and sends each button's action to the LogFragment with the row position. Each row gets
 * a spinner over the schedule's frequency list, and the picked index is remembered per position so
 * scrolling does not reset it. Tune and Fav both read the spinner's current selection at click
 * time, so they act on the frequency on screen; Fav also builds the favourite key from the
 * schedule and that frequency.
 */
package app.map;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvevel.shortwave.LogFragment;

import java.util.ArrayList;

/**
 * Fills the schedule listing's rows from FeedConfig objects and sends row actions to the
 * LogFragment passed in. The row's frequency spinner picks the frequency that Tune and Fav act on.
 */
public class StationListAdapter extends ArrayAdapter<FeedConfig> {

	private Context context;
	/**
	 * The same list handed to super; getView reads rows from it directly by position.
	 */
	private ArrayList<FeedConfig> schedules;
	private LogFragment actions;
	// The frequency picked on each row, kept across redraws.
	private SparseIntArray pickedFrequencies = new SparseIntArray();

	public StationListAdapter(Context context, int resource, ArrayList<FeedConfig> schedules, LogFragment actions) {
		super(context, resource, schedules);
		this.context = context;
		this.schedules = schedules;
		this.actions = actions;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		View view = rowView;
		ViewHolder viewHolder;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the row layout's own layout parameters are
			// ignored.
			view = inflater.inflate(LayoutIds2.logListRow, null);

			viewHolder = new ViewHolder();
			viewHolder.stationText = view.findViewById(ViewIds.rowStationText);
			viewHolder.frequencySpinner = view.findViewById(ViewIds.rowFrequencySpinner);
			viewHolder.logButton = view.findViewById(ViewIds.rowLogButton);
			viewHolder.mapButton = view.findViewById(ViewIds.rowMapButton);
			viewHolder.favouriteBox = view.findViewById(ViewIds.rowFavouriteButton);
			viewHolder.tuneButton = view.findViewById(ViewIds.rowTuneButton);
			view.setTag(viewHolder);
		} else {
			// The holder rides in the tag, so each inflated row is searched for its views only
			// once.
			viewHolder = (ViewHolder) view.getTag();
		}

		final FeedConfig schedule = schedules.get(position);
		// Title, then start-end UTC and target, then the frequencies with their transmitters.
		viewHolder.stationText.setText(schedule.getTitle() + "\n" + schedule.getTimeStart() + "-"
				+ schedule.getTimeEnd() + " UTC " + schedule.getTarget() + "\n" + schedule.getFrequencies());

		ArrayAdapter<String> frequencies = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, schedule.getFrequencyList());
		frequencies.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner frequencySpinner = viewHolder.frequencySpinner;
		frequencySpinner.setAdapter(frequencies);
		// SparseIntArray.get returns 0 for a position never picked, so a new row starts on its
		// first frequency.
		frequencySpinner.setSelection(pickedFrequencies.get(position));
		frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinner, View item, int child, long id) {
				// The index is stored under the row position, not under the schedule, so the
				// memory follows positions if the list changes order.
				pickedFrequencies.put(position, child);
			}

			@Override
			public void onNothingSelected(AdapterView<?> spinner) {
			}
		});

		// A null favourite state counts as unchecked.
		viewHolder.favouriteBox.setChecked(Boolean.TRUE.equals(schedule.isFavourite()));

		// The listeners capture the row position, as the fragment's groups are indexed by it.
		viewHolder.logButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actions.showLogDialog(position);
			}
		});
		viewHolder.mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actions.showMarkers(position);
			}
		});
		viewHolder.tuneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int child = frequencySpinner.getSelectedItemPosition();
				// The list is read again at click time with the index selected then, so the
				// spinner and the list must keep the same order.
				actions.tuneTo(position, (String) schedule.getFrequencyList().get(child), child);
			}
		});
		viewHolder.favouriteBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int child = frequencySpinner.getSelectedItemPosition();
				// The "favset" key has the shape the database update matches: station, language
				// code, start time and frequency, lower-cased and stripped to letters, digits and
				// dots.
				String key = (schedule.getStationName() + schedule.getLanguageCode() + schedule.getTimeStart()
						+ schedule.getFrequencyList().get(child)).toLowerCase().replaceAll("[^A-Za-z0-9.]", "");
				// The favourite state goes as its String.valueOf text, along with the row, the key
				// and the spinner index.
				actions.toggleFavorite(position, key, String.valueOf(schedule.isFavourite()), child);
			}
		});

		return view;
	}

	static class ViewHolder {
		TextView stationText;
		Spinner frequencySpinner;
		Button logButton;
		Button mapButton;
		CheckBox favouriteBox;
		Button tuneButton;
	}
}
