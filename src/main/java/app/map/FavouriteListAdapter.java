/*
 * Binds Station rows for the favourites list and routes their buttons back to the given
 * LogFragment, always by row position. getView rebuilds the detail text from the station's
 * schedule string, dropping the star from frequencies that now appear as plain entries in the
 * station's list. removeFirstFavourite finds the first frequency carrying a leading "F", rebuilds
 * the favourite key from it and hands key, frequency and list index to the fragment, which does
 * the removal.
 */
package app.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of favourite schedules for the favourites LogFragment: the title, the times, target and
 * frequencies, and buttons to log a reception, show the station on the map, or remove its first
 * favourite frequency.
 */
public class FavouriteListAdapter extends ArrayAdapter<Station> {

    private final Context context;
    private final int layout;
    private final LogFragment actions;

    public FavouriteListAdapter(Context context, int layout, ArrayList<Station> stations, LogFragment actions) {
        super(context, layout, stations);
        this.context = context;
        this.layout = layout;
        this.actions = actions;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        View view = rowView;
        // A recycled row is reused as it is; every text and listener is set again below, so
        // nothing from the previous row survives.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        // The LogFragment fills country and language with the start and end times, mode with the
        // target and schedule with the frequency list. A frequency without its "F" mark is no
        // longer a favourite and loses its star.
        Station station = getItem(position);
        String schedule = station.getSchedule();
        for (Object frequency : station.getFrequencies()) {
            // Only an exact "★<frequency> (" run is rewritten, e.g. list entry 9410 turns "★9410
            // (" into "9410 ("; an entry still marked "F9410" builds "★F9410 (" instead.
            schedule = schedule.replace("\u2605" + frequency + " (", frequency + " (");
        }
        ((TextView) view.findViewById(ViewIds.stationTitleId)).setText(station.getTitle());
        ((TextView) view.findViewById(ViewIds.stationDetailId)).setText(station.getCountry() + "-" + station.getLanguage()
                + " " + station.getMode() + ": " + schedule);
        // The lambdas capture the position at bind time; because every bind sets new listeners,
        // the captured position always belongs to the row shown.
        view.findViewById(ViewIds.addLogButtonId).setOnClickListener(v -> actions.showAddDialog(position));
        view.findViewById(ViewIds.showMapButtonId).setOnClickListener(v -> actions.showStationDetails(position));
        view.findViewById(ViewIds.removeFavouriteButtonId).setOnClickListener(v -> removeFirstFavourite(position));
        return view;
    }

    /**
     * Favourite frequencies are listed as "F" plus the frequency. The key has the shape of the
     * "favset" entries: station name, language code, start time and frequency, lower-cased and
     * stripped to letters, digits and dots.
     */
    private void removeFirstFavourite(int position) {
        Station station = getItem(position);
        ArrayList frequencies = station.getFrequencies();
        // Only the first marked entry is handled per click; its index i lets the fragment remove
        // that exact element.
        for (int i = 0; i < frequencies.size(); i++) {
            String entry = frequencies.get(i).toString();
            if (entry.startsWith("F")) {
                String freq = entry.substring(1);
                // Example: prefix "Radio X", call sign "EN", country "18:00" and freq "9410" join
                // to "Radio XEN18:009410", which lower-casing and stripping turn into
                // "radioxen18009410".
                String key = (station.getPrefix() + station.getCallSign() + station.getCountry() + freq)
                        .toLowerCase().replaceAll("[^A-Za-z0-9.]", "");
                actions.removeFavorite(position, key, freq, i);
                return;
            }
        }
    }
}
