/*
 * Holds the views of one track_list_item row and turns a tap anywhere on the row into an
 * ItemClickListener call with the row's current adapter position.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;

public class TrackViewHolder extends RecyclerView.ViewHolder  implements OnClickListener{
	
	public ItemClickListener listener;
	
	RelativeLayout weightView;
	
	TextView trackNumberTitle;
	TextView trackNumberValue;
	TextView weightValue;
	TextView titleTitle;
	TextView titleValue;
	TextView createdAtValue;

    /**
     * The listener is set once, here; the adapter passes in a TrackClickRelay.
     */
    public TrackViewHolder(View v, ItemClickListener listener) {
        super(v);
        
        this.listener = listener;
        
        v.setClickable(true);
        v.setOnClickListener(this);
        
        this.weightView = (RelativeLayout) v.findViewById(R.id.weight_view);        
        this.trackNumberTitle = (TextView) v.findViewById(R.id.track_number_title);
        this.trackNumberValue = (TextView) v.findViewById(R.id.track_number_value);
        this.weightValue = (TextView) v.findViewById(R.id.weight_value);
        this.titleTitle = (TextView) v.findViewById(R.id.title_title);
        this.titleValue = (TextView) v.findViewById(R.id.title_value);
        this.createdAtValue = (TextView) v.findViewById(R.id.created_at_value);
    }

	@Override
	public void onClick(View view) {
		// getAdapterPosition gives -1 (RecyclerView.NO_POSITION) while the row is being removed or
		// a data change is waiting for layout, and that value is passed on as it is.
		listener.onItemClick(view, getAdapterPosition());
	}

}
