/*
 * Pager adapter for the cart details tabs. It keeps a fragment, a title string resource and an
 * optional count text for each tab in three parallel lists. addTab appends to all three at once,
 * so an index means the same tab in each list. createTabView builds a tab's title-and-count view.
 * updateCount later changes the count both in the list and in the view already set on the
 * fragment's TabLayout.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CartTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> titleResIds = new ArrayList<>();
    private final List<String> counts = new ArrayList<>();

    final AbandonedCartDetailsFragment fragment;

    public CartTabAdapter(AbandonedCartDetailsFragment orderDetailsFragment, FragmentManager childFragmentManager)
    {
        super(childFragmentManager);
        fragment = orderDetailsFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragments are created by the caller and returned as they are; the FragmentManager
        // decides when to ask for them.
        return fragments.get(position);
    }

    public void addTab(Fragment tab, int titleRes, String count) {
        fragments.add(tab);
        titleResIds.add(titleRes);
        counts.add(count);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public View createTabView(int position)
    {
        View v = LayoutInflater.from(fragment.context).inflate(R.layout.custom_tab, null);
        ((TextView)v.findViewById(R.id.title)).setText(fragment.context.getResources().getString(titleResIds.get(position)));

        TextView count = ((TextView)v.findViewById(R.id.count));
        String sCount = counts.get(position);
        // A null count, as initTabs passes, hides the count view.
        if(sCount != null) {
            count.setVisibility(View.VISIBLE);
            count.setText(sCount);
        } else
            count.setVisibility(View.GONE);

        return v;
    }

    public void updateCount(int position, int newCount)
    {
        // Indexes past the last tab are ignored. For example, updateCount(0, 3) stores "3" and
        // shows 3 on the products tab.
        if(position < counts.size())
        {
            Logger.log("updateCount: " + newCount);
            counts.set(position, String.valueOf(newCount));

            notifyDataSetChanged();

            // The count is written straight into the existing custom view, because the data change
            // alone does not redraw these tab views.
            TextView count = ((TextView) fragment.tabLayout.getTabAt(position).getCustomView().findViewById(R.id.count));
            count.setVisibility(View.VISIBLE);
            count.setText(String.valueOf(newCount));
        }
    }
}
