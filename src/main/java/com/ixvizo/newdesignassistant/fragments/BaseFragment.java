package com.ixvizo.newdesignassistant.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.sorting.SortAdapter;
import com.ixvizo.newdesignassistant.sorting.SortOption;

import java.util.ArrayList;

/**
 * Class BaseFragments provides basic implementations for methods in Fragment's classes.
 * Use this for all common methods in fragments.
 * 
 */
public class BaseFragment extends Fragment {
	public Context context;
	public Activity activity;
	public View rootView;
	protected Menu optionsMenu;
	protected ProgressBar progressBar;
	protected RelativeLayout loadingOverlay;
	protected TextView emptyText;
	protected String statusKey;
	protected AlertDialog filterDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields hold the hosting activity, so they are null before attach.
		context = getActivity();
		activity = getActivity();

		// Looked up in the activity layout, so it is null when that layout has no progress bar;
		// setLoading allows for this.
		progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
	}

	/**
	 * Check if fragment is active (added to activity, not removed and detached)
	 *
	 * @return if fragment is active
	 */
	public boolean isFragmentActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}

	/**
	 * Check if fragment is visible (added to activity, not removed, detached, visible now and not hidden)
	 *
	 * @return if fragment is visible
	 */
	public boolean isFragmentVisible() {
		return isAdded() && !isDetached() && !isRemoving() && isVisible() && !isHidden();
	}

	/**
	 * Show and hide progress bar while loading data
	 *
	 * @param isLoading if progress bar should be show or hide
	 */
	public void setLoading(boolean isLoading) {
		int progressVisible = isLoading ? View.VISIBLE : View.GONE;

		// The overlay takes precedence; the progress bar is used only when there is no overlay.
		if (loadingOverlay != null) {
			loadingOverlay.setVisibility(progressVisible);
		} else if (this.progressBar != null) {
			this.progressBar.setVisibility(progressVisible);
		}
	}

	/**
	 * Set visible L&F items by flag
	 * 
	 * @param isVisible - flag for changing visible state
	 */
	public void setEmptyVisible(boolean isVisible) {
		if (emptyText != null)
			emptyText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Set icon for "Filter" button (change icon color) if filters applied (active)
	 *
	 * @param filtersApplied - flag for changing icon, if filters applied (enabled)
	 */
	protected void updateFilterIcon(final boolean filtersApplied) {
		// Does nothing before a menu is set or while it is empty.
		if (optionsMenu == null || optionsMenu.size() == 0)
			return;
		
		MenuItem filterItem = optionsMenu.findItem(R.id.action_filter);
		
		if (filterItem != null) {
			if (filtersApplied) {
				// Light icons go with the two-pane toolbar menu, dark icons with the passed
				// menu.
				if (MainApp.getInstance().isTwoPane())
					filterItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_filtered_light));
				else
					filterItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_filtered_dark));
			} else {
				if (MainApp.getInstance().isTwoPane())
					filterItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_filter_light));
				else
					filterItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_action_filter_dark));
			}
		}
	}

	/**
	 * Create info card for view
	 *
	 * @param mItems   - items values to create card
	 * @param cardName - name to draw on card
	 * @return card as View
	 */
	protected View createInfoCard(final ArrayList<InfoItem> mItems, final String cardName) {
		return createInfoCard(mItems, cardName, 0);
	}

	/**
	 * Create info card for view
	 *
	 * @param mItems   - items values to create card
	 * @param cardName - name to draw on card
	 * @param iconRes  - resId of icon for this card (on the top)
	 * @return card as View
	 */
	protected View createInfoCard(final ArrayList<InfoItem> mItems, final String cardName, final int iconRes) {
		return createInfoCard(mItems, cardName, iconRes, R.layout.info_card_item, null);
	}

	/**
	 * Create info card for view
	 *
	 * @param mItems         - items values to create card
	 * @param cardName       - name to draw on card
	 * @param iconRes        - resId of icon for this card (on the top)
	 * @param clickOnTitle   - listener for click on title (name of card), null - disable clickable
	 * @return card as View
	 */
	protected View createInfoCard(final ArrayList<InfoItem> mItems,
								  final String cardName, final int iconRes,
								  final View.OnClickListener clickOnTitle) {
		return createInfoCard(mItems, cardName, iconRes, R.layout.info_card_item, clickOnTitle);
	}

	/**
	 * Create info card for view
	 *
	 * @param mItems         - items values to create card
	 * @param cardName       - name to draw on card
	 * @param iconRes        - resId of icon for this card (on the top)
	 * @param resource       - layout XML file to draw items in info card
	 * @param clickOnTitle   - listener for click on title (name of card), null - disable clickable
	 * @return card as View
	 */
	protected View createInfoCard(final ArrayList<InfoItem> mItems,
								  final String cardName, final int iconRes,
								  final int resource, final View.OnClickListener clickOnTitle) {
		// Inflated without a parent; the caller decides where the card goes.
		View infoCardView = LayoutInflater.from(context).inflate(R.layout.info_card, null);

		// The title row and divider are shown only when cardName is not null. The icon is shown
		// only when iconRes is greater than 0.
		if (cardName != null) {
			LinearLayout titleLayout = (LinearLayout) infoCardView.findViewById(R.id.title_layout);
			titleLayout.setVisibility(View.VISIBLE);
			if (clickOnTitle != null)
				titleLayout.setOnClickListener(clickOnTitle);
			TextView titleView = (TextView) infoCardView.findViewById(R.id.card_title);
			titleView.setText(cardName);

			View divider = infoCardView.findViewById(R.id.title_divider);
			divider.setVisibility(View.VISIBLE);

			if (iconRes > 0) {
				ImageView titleIcon = (ImageView) infoCardView.findViewById(R.id.card_icon);
				titleIcon.setImageResource(iconRes);
				titleIcon.setVisibility(View.VISIBLE);
			}
		}

		LinearLayout cardLayout = (LinearLayout) infoCardView.findViewById(R.id.card_layout);
		// Clears any children from the layout file so that only the given items appear. mItems
		// must not be null; an empty list gives a card with at most its title.
		cardLayout.removeAllViews();
		View infoCardItem;

		for (int i = 0; i < mItems.size(); i++) {
			infoCardItem = createInfoItemView(mItems.get(i), resource);
			cardLayout.addView(infoCardItem);
		}

		return infoCardView;
	}

	/**
	 * Create item view for info card item
	 *
	 * @param mItem    - item values to create view-item for info card
	 * @param resource - layout XML file to draw item in info card
	 * @return view-item in info card
	 */
	protected View createInfoItemView(final InfoItem mItem, final int resource) {
		View item = LayoutInflater.from(context).inflate(resource, null);
		boolean isMainLabel = resource == R.layout.info_main_item;
		String itemValue = mItem.getValue();

		TextView titleForItem = (TextView) item.findViewById(R.id.title);
		String titleName = mItem.getTitle();
		// Appends a colon unless this is the main item layout, the title is empty, or it already
		// ends with one; "Email" becomes "Email:". getTitle must not return null.
		if (!isMainLabel && titleName.length() > 0 && !titleName.substring(titleName.length() - 1).equals(":"))
			titleName += ":";
		titleForItem.setText(titleName);

		TextView valueForItem = (TextView) item.findViewById(R.id.value);
		int iconResId = 0;

		// Item type: "email", "phone" or "status"
		if (mItem.getType() != null) {
			switch (mItem.getType()) {
				case "email_item":
					item.setOnClickListener(new EmailClickListener(this, itemValue));

					if (MainApp.getInstance().isTwoPane())
						iconResId = R.drawable.ic_action_email_light;
					else
						iconResId = R.drawable.ic_action_email_dark;

					valueForItem.setTextIsSelectable(false);
					valueForItem.setPaintFlags(valueForItem.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					break;
				case "phone_item":
					// Call to specified phone-number
					item.setOnClickListener(new PhoneClickListener(this, itemValue));

					if (MainApp.getInstance().isTwoPane())
						iconResId = R.drawable.ic_action_phone_light;
					else
						iconResId = R.drawable.ic_action_phone_dark;

					valueForItem.setTextIsSelectable(false);
					valueForItem.setPaintFlags(valueForItem.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					break;
				case "status_item":

					// The color is looked up by statusKey, with black as the fallback. When the
					// color equals black, the background is left unchanged.
					int textColor = CommonSettings.getCustomColor(statusKey, Color.BLACK);

					if (MainApp.getInstance().isTwoPane()) {
						valueForItem.setTextColor(textColor);
					} else {
						valueForItem.setTextColor(Color.WHITE);
						if (textColor != Color.BLACK) {
							valueForItem.setBackgroundColor(textColor);
						}
					}

					if (MainApp.getInstance().isTwoPane())
						iconResId = R.drawable.ic_action_edit_light;
					else
						iconResId = R.drawable.ic_action_edit_dark;

					valueForItem.setTextIsSelectable(false);
					break;
			}

			// Selectable item
			if (mItem.isSelected()) {
				valueForItem.setTextColor(ContextCompat.getColor(context, R.color.email_color));

				View itemLayout = item.findViewById(R.id.item_layout);
				itemLayout.setBackgroundResource(R.drawable.clickable_item_card);

				if (!mItem.isSecure()) {
					final int itemPadding = 3;
					final int itemPaddingV = 10;
					itemLayout.setPadding(itemPadding, itemPaddingV, itemPadding, itemPaddingV);
				}
			}

			ImageView valueIcon = (ImageView) item.findViewById(R.id.icon);
			if (valueIcon != null) {
				// An iconResId of 0 leaves the icon without an image.
				valueIcon.setImageResource(iconResId);
			}

			// Icon for secure-items and visible
			if (mItem.isSecure() && valueIcon != null) {
				valueIcon.setVisibility(View.VISIBLE);
			}
		}

		valueForItem.setText(itemValue);

		return item;
	}

	/**
	 * Create dialog for sorting options (using split layout)
	 *
	 * @param sortOptions - sort options list
	 * @param fragment    - fragment to apply sorting
	 * @return alert dialog with alter linear-layout in it
	 */
	public AlertDialog createSortDialog(final ArrayList<SortOption> sortOptions, final MenuFragment fragment) {
		return createSortDialog(sortOptions, fragment, null);
	}

	/**
	 * Create dialog for sorting options (using split layout)
	 *
	 * @param sortOptions  - sort options list
	 * @param fragment     - fragment to apply sorting
	 * @param dialogTitle  - title of dialog
	 * @return alert dialog with alter linear-layout in it
	 */
	public AlertDialog createSortDialog(final ArrayList<SortOption> sortOptions, final MenuFragment fragment, final String dialogTitle) {
		// The fragment goes to SortAdapter, which is where applying a sort option is wired.
		final SortAdapter adapter = new SortAdapter(context, R.layout.sorting_dialog_item, sortOptions, fragment, dialogTitle);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.listview_dialog, null);
		ListView listView = (ListView) view.findViewById(android.R.id.list);

		listView.setAdapter(adapter);
		// Disabling the ListView turns off its own item selection.
		listView.setEnabled(false);

		builder.setView(view);
		builder.setTitle(context.getResources().getString(R.string.action_sort_by));
		// Back or an outside tap dismisses the dialog without any change.
		builder.setCancelable(true);

		return builder.create();
	}
}
