package com.ixvizo.newdesignassistant.sku;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.Arastta.MobileAssistant.R;

public class SkuAdapter extends ArrayAdapter<SkuItem> {

    /**
     * Static and shared: the most recently constructed adapter sets the context SkuViewHolder uses
     * for colours. It is the application context, so no screen is kept after it closes.
     */
    static Context context;

    public SkuAdapter(Context context) {
        super(context, 0);

        SkuAdapter.context = context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkuViewHolder holder;

        // Rows are recycled: a view is inflated only when convertView is null, otherwise its
        // tagged holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.listview_sku_item, parent, false);
            holder = SkuViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SkuViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position));
        return convertView;
    }
}
