package com.ixvizo.newdesignassistant.fragments;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.sorting.SortOption;

/**
 * Class MenuFragments used as base class for handling events
 * from options menu.
 */
public abstract class MenuFragment extends BaseFragment {
	public abstract void setTitleResource(int res);

	public abstract void setFilterValue(String key, String val);

	public abstract void applySortOption(SortOption sortOption);

	public abstract void setSearchText(String text);

	public abstract void onSortClick();

	public abstract void onFilterClick();

	public abstract void onRefreshClick();

	public abstract void reset();

	public abstract void reloadData();

	/**
	 * For setSearchText, once the new text is stored: clearing a search that was set (previous)
	 * brings back the whole list.
	 */
	protected void reloadIfSearchCleared(String previous, String text) {
		if ((text == null || text.isEmpty()) && previous != null && previous.length() > 0) {
			onRefreshClick();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// When two-pane, the listeners go on the left pane toolbar's menu and the passed menu is
		// ignored. Otherwise the passed menu is kept so updateFilterIcon can reach it.
		if (MainApp.getInstance().isTwoPane()) {
			// TaskBar to Left Pane
			Toolbar toolbar = (Toolbar) activity.findViewById(R.id.left_pane_toolbar);
			// Stored so that later filter icon updates change the toolbar, not the passed menu.
			optionsMenu = toolbar.getMenu();

			MenuItem filterItem = optionsMenu.findItem(R.id.action_filter);
			// Items that are absent from this menu get no listener.
			if (filterItem != null) {
				filterItem.setOnMenuItemClickListener(new FilterMenuListener(this));
			}

			MenuItem refreshItem = optionsMenu.findItem(R.id.action_refresh);
			if (refreshItem != null) {
				refreshItem.setOnMenuItemClickListener(new RefreshMenuListener(this));
			}

			MenuItem sortingItem = optionsMenu.findItem(R.id.action_sorting);
			if (sortingItem != null) {
				sortingItem.setOnMenuItemClickListener(new SortMenuListener(this));
			}
		} else {
			optionsMenu = menu;
		}
	}
}
