/*
 * Renders each Station of a list as a trackRow row, reusing recycled rows through a ViewHolder
 * kept in the view tag. The station's isPlaying flag chooses what the row shows. A playing station
 * gets its schedule text as a link built from getStatus, plus a favorite checkbox. A station that
 * is not playing gets stop and play buttons instead. User actions go back to the LogFragment2
 * given to the constructor: isStationEnabled and setStationEnabled for the checkbox, openSearch
 * for the link, and showLogDialog and openMarkers with the row position for the buttons.
 */
package app.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;

public class TrackListAdapter extends ArrayAdapter<Station> {

	private Context context;
	/**
	 * getView reads rows from this list by position; it is the list handed to the superclass, so
	 * its size is the row count.
	 */
	private ArrayList tracks;
	private LogFragment2 actions;

	public TrackListAdapter(Context context, int resource, ArrayList tracks, LogFragment2 actions) {
		super(context, resource, tracks);
		this.context = context;
		this.tracks = tracks;
		this.actions = actions;
	}

	/**
	 * The CompoundButton is not used; only the station and its new state are passed on.
	 */
	private void onTrackChecked(Station track, CompoundButton button, boolean isChecked) {
		actions.setStationEnabled(track, isChecked);
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		View view = rowView;
		ViewHolder viewHolder;
		context.getSharedPreferences("swprefs", Context.MODE_PRIVATE);

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(LayoutIds2.trackRow, null);
			
			viewHolder = new ViewHolder();
			viewHolder.titleView = view.findViewById(ViewIds.titleViewId);
			viewHolder.subtitleView = view.findViewById(ViewIds.subtitleViewId);
			viewHolder.albumView = view.findViewById(ViewIds.albumViewId);
			viewHolder.labelView = view.findViewById(ViewIds.labelViewId);
			viewHolder.urlView = view.findViewById(ViewIds.urlViewId);
			viewHolder.playButton = view.findViewById(ViewIds.playButtonId);
			viewHolder.stopButton = view.findViewById(ViewIds.stopButtonId);
			viewHolder.playIcon = view.findViewById(ViewIds.playIconId);
			viewHolder.stopIcon = view.findViewById(ViewIds.stopIconId);
			viewHolder.rowView = view.findViewById(ViewIds.rowId);
            viewHolder.favoriteCheckBox = view.findViewById(ViewIds.favoriteId);

            view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
				
		// A null entry skips all per-station binding, but still gets the button listeners below.
		Station track = (Station) tracks.get(position);
		boolean enabled = ((track != null) && track.isPlaying());
		String url = (track != null) ? track.getStatus() : null;
		
		// Rows are recycled, so listeners, clickability and underline left by the previous station
		// are cleared before this one is applied; otherwise a reused row could open another
		// station's link or toggle its state.
		if (viewHolder.playIcon != null) {
			viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.playIcon.setOnClickListener(null);
		}

		viewHolder.urlView.setOnClickListener(null);
	    viewHolder.urlView.setClickable(false);
	    viewHolder.urlView.setPaintFlags(viewHolder.urlView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		if (viewHolder.favoriteCheckBox != null) {
			viewHolder.favoriteCheckBox.setOnCheckedChangeListener(null);
		}

        if (track != null) {
	        if (enabled) {
		        viewHolder.playButton.setVisibility(View.GONE);
		        viewHolder.stopButton.setVisibility(View.GONE);
		        if (viewHolder.stopIcon != null) {
		        	  viewHolder.stopIcon.setVisibility(View.GONE);
			          viewHolder.stopIcon.setOnClickListener(null);
			    }
				// An empty or null status hides the row view and leaves the schedule text plain
				// and not clickable.
				if (!TextUtils.isEmpty(url)) {
					viewHolder.urlView.setClickable(true);
		            viewHolder.urlView.setPaintFlags(viewHolder.urlView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);					
					viewHolder.urlView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// openSearch gets the link first. When actions is null or openSearch
							// returns false, the link is opened with ACTION_VIEW, and if no app
							// can open it, a toast is shown instead of a crash.
							if ((actions == null) || !actions.openSearch(url)) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								try {
									context.startActivity(intent);
								} catch (ActivityNotFoundException anfe) {
									Toast.makeText(context, context.getString(StringIds.noActivityFound), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					if (viewHolder.rowView != null) {
						viewHolder.rowView.setVisibility(View.VISIBLE);
					}
					if (viewHolder.favoriteCheckBox != null) {
						// Disabling listener to prevent listener from being called upon checkbox set is checked
						viewHolder.favoriteCheckBox.setOnCheckedChangeListener(null);
						
						// Sync the station's state and the checkbox with the stored enabled state
						boolean enableState = actions.isStationEnabled(track);
						track.setActive(enableState);
						viewHolder.favoriteCheckBox.setChecked(enableState);
						
						viewHolder.favoriteCheckBox.setOnCheckedChangeListener((button, isChecked) -> onTrackChecked(track, button, isChecked));
					}
				} else {
					if (viewHolder.rowView != null) {
						viewHolder.rowView.setVisibility(View.GONE);
					}
					if (viewHolder.favoriteCheckBox != null) {
						// Disabling listener to prevent listener from being called upon checkbox set is checked
						viewHolder.favoriteCheckBox.setOnCheckedChangeListener(null);
					}
				}
	        } else {
				if (viewHolder.rowView != null) {
					viewHolder.rowView.setVisibility(View.GONE);
				}
				if (viewHolder.favoriteCheckBox != null) {
					viewHolder.favoriteCheckBox.setOnCheckedChangeListener(null);
				}
	        	viewHolder.stopButton.setVisibility(View.VISIBLE);
				if (viewHolder.stopIcon != null) {
					viewHolder.stopIcon.setVisibility(View.VISIBLE);
				}

				// The play button needs a non-empty mode and a schedule containing "(" but not
				// "()". For example, "Mon (1200)" shows it, while "Mon ()" or "Mon" hide it.
				if ((track.getMode().length() >= 1) && (!track.getSchedule().contains("()")) && (track.getSchedule().contains("("))) {
	             	viewHolder.playButton.setVisibility(View.VISIBLE);			
				} else {
		           viewHolder.playButton.setVisibility(View.GONE);
				}				
	        }	
            viewHolder.titleView.setText(track.getTitle());              
            viewHolder.subtitleView.setText(track.getCountry());              
            viewHolder.albumView.setText(track.getLanguage());              
            viewHolder.labelView.setText(track.getMode());              
            viewHolder.urlView.setText(track.getSchedule());              
  	}
    
    // The buttons are hidden for playing stations, so their listeners are removed. Otherwise the
    // listeners capture this call's position, which is refreshed on every rebind.
    if (enabled) {    
    	viewHolder.stopButton.setOnClickListener(null);
    	viewHolder.playButton.setOnClickListener(null);
    } else {
		viewHolder.stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actions.showLogDialog(position);
			}
		});
		viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
                actions.openMarkers(position);
		    }
		});
    }
    
	return view;

      }

	/**
	 * Caches the row's views so recycled rows skip findViewById. playIcon, stopIcon, rowView and
	 * favoriteCheckBox are null-checked at each use, while the other fields must exist in the
	 * layout.
	 */
	static class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		TextView albumView;
		TextView labelView;
		TextView urlView;
        ImageView playButton;
        ImageView stopButton;
        ImageView playIcon;
        ImageView stopIcon;
        View rowView;
        AppCompatCheckBox favoriteCheckBox;
	}
}
