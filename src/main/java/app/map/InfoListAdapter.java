/*
 * Binds LogEntry rows for the saved-log list and forwards share and play clicks to the
 * LogListFragment by position. The adapter keeps only the inflation context, row layout and
 * fragment; getView reads everything else from the entry at that position on each bind.
 */
package app.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of saved logs: the station and frequency, the details, and buttons that hand the row
 * position to the LogListFragment to share the log or play its recording. The play button shows
 * only for a log with a recording.
 */
public class InfoListAdapter extends ArrayAdapter<LogEntry> {

    private final Context context;
    private final int layout;
    private final LogListFragment actions;

    /**
     * The raw list must hold only LogEntry objects, since getView assigns each item to a LogEntry.
     */
    public InfoListAdapter(Context context, int layout, ArrayList entries, LogListFragment actions) {
        super(context, layout, entries);
        this.context = context;
        this.layout = layout;
        this.actions = actions;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        View view = rowView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        LogEntry entry = getItem(position);
        ((TextView) view.findViewById(ViewIds.logTitleId)).setText(entry.getStationName() + " " + entry.getFrequency());
        ((TextView) view.findViewById(ViewIds.logDetailId)).setText(entry.getDate() + " " + entry.getTime() + " - "
                + entry.getLanguage() + " - " + entry.getTransmitter() + " - " + entry.getCountry() + " - "
                + entry.getReceiverLocation() + entry.getSignal());
        View play = view.findViewById(ViewIds.logPlayButtonId);
        // Visibility is set both ways on every bind, so a recycled row from a log with a recording
        // does not keep its play button; TextUtils.isEmpty treats null and "" alike.
        play.setVisibility(TextUtils.isEmpty(entry.getFileName()) ? View.GONE : View.VISIBLE);
        play.setOnClickListener(v -> actions.togglePlayback(position));
        view.findViewById(ViewIds.logShareButtonId).setOnClickListener(v -> actions.shareEntry(position));
        return view;
    }
}
