/*
 * Supplies the customer page's tab fragments to a ViewPager and builds each tab's title-and-count
 * view. Three parallel lists, filled together by addTab, hold the fragment, the title string id
 * and the count text at the same position. createTabView reads these lists, and updateCount
 * changes a count both in the list and in the tab view already attached.
 */
package com.ixvizo.newdesignassistant.customers;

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

public class DetailsPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Provides the context for inflating views and the tabLayout whose custom views updateCount
     * edits.
     */
    final CustomerDetailsFragment fragment;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> tabTitleIds = new ArrayList<>();
    private final List<String> tabCounts = new ArrayList<>();

    public DetailsPagerAdapter(CustomerDetailsFragment customerDetailsFragment, FragmentManager manager)
    {
        super(manager);
        fragment = customerDetailsFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * A null count hides the tab's badge until updateCount sets one.
     */
    public void addTab(Fragment fg, int titleId, String count)
    {
        fragments.add(fg);
        tabTitleIds.add(titleId);
        tabCounts.add(count);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public View createTabView(int position)
    {
        LayoutInflater inflater = LayoutInflater.from(fragment.context);
        View tabView = inflater.inflate(R.layout.custom_tab, null);
        TextView title = (TextView) tabView.findViewById(R.id.title);
        title.setText(fragment.context.getResources().getString(tabTitleIds.get(position)));
        TextView countView = (TextView) tabView.findViewById(R.id.count);
        String count = tabCounts.get(position);

        if (count != null) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(count);
        } else {
            countView.setVisibility(View.GONE);
        }

        return tabView;
    }

    public void updateCount(int index, int count)
    {
        // An index at or past the number of tabs is ignored.
        if (index < tabCounts.size()) {
            Logger.log("updateCount: " + count);
            tabCounts.set(index, String.valueOf(count));
            notifyDataSetChanged();

            // The tab view is edited directly because the tab layout was set up without auto
            // refresh, so the tab views are never rebuilt from tabCounts.
            View tabView = fragment.tabLayout.getTabAt(index).getCustomView();
            TextView countView = (TextView) tabView.findViewById(R.id.count);
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(count));
        }
    }
}
