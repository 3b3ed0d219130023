/*
 * Pages a list of product images for a ViewPager inside ProductDetailsFragment. Each page inflates
 * pager_item. If the item has no URL, the page shows a placeholder. Otherwise Ion loads the
 * encoded URL while the page's spinner tracks progress, and a click opens the fragment's preview.
 * Because getItemPosition returns POSITION_NONE for every page, each notifyDataSetChanged from
 * setItems or clear makes the pager rebuild all pages.
 */
package com.ixvizo.newdesignassistant.products;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.util.AppUtils;

import java.util.ArrayList;

class ImagePagerAdapter extends PagerAdapter {
    final ProductDetailsFragment fragment;
    Context context;
    ArrayList<ImageItem> items;
    LayoutInflater inflater;

    /**
     * The ArrayList reference is stored as given, so clear() empties the caller's list as well.
     */
    public ImagePagerAdapter(ProductDetailsFragment fragment, Context context, ArrayList items) {
        super();
        this.fragment = fragment;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, since instantiateItem returns itemView itself, so an
        // identity check is enough.
        return view == object;
    }

    public ImageItem getItem(int position) {
        return items.get(position);
    }

    public void setItems(ArrayList<ImageItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = inflater.inflate(R.layout.pager_item, container, false);

        // Locate the ImageView in pager_item.xml
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_thumb);
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.loading_spinner);

        ImageItem item = items.get(position);

        String url = item.getUrl();
        if (url == null) {
            progressBar.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_image_holder);
        } else {
            // Only pages with a loadable URL get a click listener, so placeholder pages do not
            // open a preview.
            imageView.setOnClickListener(new ImageClickListener(this, position));

            String encodedUrl = AppUtils.encodeUrl(url);

            // The load uses the fragment's context rather than the one passed to this adapter,
            // times out after 60000 ms, and hands the result and spinner to PagerImageCallback.
            com.koushikdutta.ion.Ion.with(fragment.context).load(encodedUrl)
                    .setTimeout(60000)
                    .progressBar(progressBar)
                    .setLogging("DeepZoom", Log.VERBOSE)
                    .intoImageView(imageView)
                    .setCallback(new PagerImageCallback(this, progressBar));
        }
        // Add pager_item.xml to ViewPager
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove pager_item.xml from ViewPager
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the ViewPager treat every existing page as gone after a data change, so pages are
        // destroyed and re-created instead of reused.
        return POSITION_NONE;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
