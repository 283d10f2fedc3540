/*
 * Feeds recording metadata into a RecyclerView. Each row shows a title built from station and
 * frequency, and a subtitle with the creation time and station key. The adapter keeps its own item
 * list, replaced wholesale by setItems, and passes the row's metadata to a RecordingActionListener
 * on play and delete taps. The view holder is an inner class so bind can reach the adapter's
 * formatters and listener.
 */
package com.telvevel.shortwave;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.map.LayoutIds2;
import app.map.StringIds;
import app.map.ViewIds;
import app.recording.RecordingMetadata;

/**
 * Adapter displaying stored premium broadcast recordings.
 */
public class RecordingAdapter extends RecyclerView.Adapter {

    /**
     * Receiver for play and delete interactions.
     */
    public interface RecordingActionListener {
        void onPlay(RecordingMetadata metadata);

        void onDelete(RecordingMetadata metadata);
    }

    /**
     * Own copy of the shown items; setItems replaces its contents, and it is never swapped for the
     * caller's list.
     */
    private final List items;
    private final Context context;
    private final LayoutInflater inflater;
    private final DateFormat dateFormat;
    private final RecordingActionListener listener;

    public RecordingAdapter(Context context, RecordingActionListener listener) {
        this.items = new ArrayList();
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        // Medium date with short time in the default locale, fixed when the adapter is built.
        this.dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
    }

    /**
     * Clears the list and copies the given elements in, so later changes to the caller's list do
     * not show until setItems runs again.
     */
    public void setItems(List metadata) {
        items.clear();
        items.addAll(metadata);
        // Rebinds every row, since no finer change events are sent.
        notifyDataSetChanged();
    }

    @Override
    public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds2.recordingItemLayout, parent, false);
        return new RecordingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RecordingViewHolder.
        bindItem((RecordingViewHolder) holder, position);
    }

    public void bindItem(RecordingViewHolder holder, int position) {
        // A position outside the list leaves the holder with whatever it showed before.
        if (position >= 0 && position < items.size()) {
            holder.bind((RecordingMetadata) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Joins station and frequency with an en dash when both are non-empty, for example "Station –
     * 9500"; otherwise it uses whichever one is present, and the no-title string when neither is.
     */
    private String formatTitle(RecordingMetadata metadata) {
        String station = metadata.getStationName();
        String frequency = metadata.getFrequency();
        if (station != null && station.length() > 0 && frequency != null && frequency.length() > 0) {
            return station + " \u2013 " + frequency;
        }
        if (station != null && station.length() > 0) {
            return station;
        }
        if (frequency != null && frequency.length() > 0) {
            return frequency;
        }
        return context.getString(StringIds.noRecordingTitle);
    }

    /**
     * The creation time is read as epoch milliseconds through java.util.Date, and an empty or
     * missing station key falls back to the unnamed-station string before both fill the subtitle
     * format.
     */
    private String formatDetails(RecordingMetadata metadata) {
        String stationKey = metadata.getStationKey();
        if (stationKey == null || stationKey.length() == 0) {
            stationKey = context.getString(StringIds.unnamedStation);
        }
        Object[] args = new Object[]{
                dateFormat.format(new Date(metadata.getCreatedAt())),
                stationKey
        };
        return context.getString(StringIds.subtitleFormat, args);
    }

    /**
     * Caches the row's two text views and two buttons, found once per inflated row.
     */
    class RecordingViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView subtitleView;
        private final ImageButton playButton;
        private final ImageButton deleteButton;

        RecordingViewHolder(View view) {
            super(view);
            titleView = view.findViewById(ViewIds.titleId);
            subtitleView = view.findViewById(ViewIds.subtitleId);
            playButton = view.findViewById(ViewIds.playRecordingButtonId);
            deleteButton = view.findViewById(ViewIds.deleteRecordingButtonId);
        }

        /**
         * Click listeners are set again on every bind, so a recycled row always acts on the
         * metadata it currently shows.
         */
        void bind(RecordingMetadata metadata) {
            titleView.setText(formatTitle(metadata));
            subtitleView.setText(formatDetails(metadata));
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPlay(metadata);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDelete(metadata);
                }
            });
        }
    }
}
