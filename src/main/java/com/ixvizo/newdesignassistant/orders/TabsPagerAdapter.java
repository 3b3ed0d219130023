/*
 * Supplies the order details pager with fragments added through addFragment. Each fragment's title
 * resource and optional count text are kept in three lists that stay parallel by index.
 * createTabView builds a custom tab view from those lists, and updateCount changes a stored count
 * and also writes it straight into the tab's existing custom view.
 */
package com.ixvizo.newdesignassistant.orders;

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

public class TabsPagerAdapter extends FragmentPagerAdapter {
    final OrderDetailsFragment tabsHost;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Integer> titleResIds = new ArrayList<>();
    private final List<String> counts = new ArrayList<>();

    public TabsPagerAdapter(OrderDetailsFragment host, FragmentManager manager) {
        super(manager);
        tabsHost = host;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, int resTitle, String count) {
        // Tabs appear in the order they are added, and a null count hides the count badge in
        // createTabView.
        fragments.add(fragment);
        titleResIds.add(resTitle);
        counts.add(count);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public View createTabView(int position) {
        View view = LayoutInflater.from(tabsHost.context).inflate(R.layout.custom_tab, null);
        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(tabsHost.context.getResources().getString(titleResIds.get(position)));
        TextView count = view.findViewById(R.id.count);
        String stringCount = counts.get(position);
        if (stringCount != null) {
            count.setVisibility(View.VISIBLE);
            count.setText(stringCount);
        } else {
            count.setVisibility(View.GONE);
        }

        return view;
    }

    public void updateCount(int position, int newValue) {
        // Positions at or past the number of added tabs are ignored.
        if (position < counts.size()) {
            Logger.log("updateCount: " + newValue);
            counts.set(position, String.valueOf(newValue));
            notifyDataSetChanged();
            // The stored count only feeds createTabView, so the tab view already set on the
            // TabLayout is updated directly here.
            View customView = tabsHost.tabLayout.getTabAt(position).getCustomView();
            if (customView != null) {
                TextView count = customView.findViewById(R.id.count);
                count.setVisibility(View.VISIBLE);
                count.setText(String.valueOf(newValue));
            }
        }
    }
}
