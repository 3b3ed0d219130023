/*
 * Binds an order's tracking entries to track_list_item rows. Each field is read from one of two
 * alternative keys, and fields that are absent are blanked. Each holder gets a TrackClickRelay, so
 * a tap reaches the TrackingFragment passed in as listener, which can then read the tapped entry
 * back with getTrack.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackListAdapter extends RecyclerView.Adapter<TrackViewHolder> {
	Context context;
	TrackingFragment listener;
	JSONArray tracks;
		
	public TrackListAdapter(Context context, JSONArray tracks, TrackingFragment listener) {
		this.context = context;
		this.tracks = tracks;
		this.listener = listener;
	}
	
	@Override
	public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_list_item, parent, false);
	    // Each holder gets its own relay, which looks up listener through this adapter at click
	    // time.
	    return new TrackViewHolder(v, new TrackClickRelay(this));
	}

	@Override
	public void onBindViewHolder(TrackViewHolder holder, int position) {
		
		JSONObject track = tracks.optJSONObject(position);
		
		if (track != null) {
			
			Resources resources = context.getResources();
			
			try {
				
				String track_number = null;
				// track_number is used when both keys are present.
				if(track.has("track_number"))
					track_number = track.getString("track_number");
				else if(track.has("tracking_number"))
					track_number = track.getString("tracking_number");
				
				// With neither key present the row is left blank, as a new holder shows it, so a
				// recycled holder does not keep another track's text.
				if(track_number != null) {
					holder.trackNumberTitle.setText(resources.getString(R.string.str_tracking_number) + ":");
					holder.trackNumberValue.setText(track_number);
				} else {
					holder.trackNumberTitle.setText("");
					holder.trackNumberValue.setText("");
				}
				
				String weight = null;
																										
				// The weight row is always shown, with empty text when the entry has no weight.
				holder.weightView.setVisibility(View.VISIBLE);
				
				if(track.has("weight"))
					weight = track.getString("weight");
									
				if(weight != null) {						
					holder.weightValue.setText(weight);
				} else {
					holder.weightValue.setText("");
				}
				
				String title = null;
				
				// title is used over carrier_name, and the carrier text is rendered from HTML into
				// spans.
				if(track.has("title"))
					title = track.getString("title");
				else if(track.has("carrier_name"))
					title = track.getString("carrier_name");
				
				if(title != null) {
					holder.titleTitle.setText(resources.getString(R.string.str_carrier) + ":");
					holder.titleValue.setText(AppUtils.htmlToSpanned(title));
				} else {
					holder.titleTitle.setText("");
					holder.titleValue.setText("");
				}
				
				String created_date = null;
				
				// date_add is used over created_at.
				if(track.has("date_add"))
					created_date = track.getString("date_add");
				else if(track.has("created_at"))
					created_date = track.getString("created_at");
									
				if(created_date != null) {						
					holder.createdAtValue.setText(AppUtils.htmlToSpanned(created_date));
				} else {
					holder.createdAtValue.setText("");
				}
								
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null for an entry that is not an object or for a position out of range, such as -1
	 * from a holder whose position is not known.
	 */
	public JSONObject getTrack(int position) {
		return tracks.optJSONObject(position);
	}

	@Override
	public int getItemCount() {
		// The count follows the array length, so every element gets a row even if it binds
		// nothing.
		return tracks.length();
	}
	
	
	
}
