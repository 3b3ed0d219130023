/*
 * Supplies the rows of the PIN settings list. Each row shows the item string in its title view,
 * and the first two positions also get an icon chosen from the app lock's passcode state, matching
 * the choices PinOptionClickListener makes on a tap. Strings come from the list passed to the
 * constructor, and that same list is also handed to ArrayAdapter.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;

import java.util.List;

public class PinOptionsAdapter extends ArrayAdapter<String> {

  final PinConfigActivity activity;

  Context context;

  int layoutResId;

  List<String> items;

  public PinOptionsAdapter(final PinConfigActivity activity, final Context context, int layoutResId, List<String> items) {

    super(context, layoutResId, items);

    this.activity = activity;
    this.context = context;
    this.layoutResId = layoutResId;
    this.items = items;

  }

  @Override
  public String getItem(final int position) {

    return this.getItemText(position);

  }

  /**
   * Reads straight from the held list, so a position outside its size throws
   * IndexOutOfBoundsException.
   */
  public String getItemText(final int position) {

    return this.items.get(position);

  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {

    if (null == convertView) {

      final LayoutInflater inflater = LayoutInflater.from(getContext());
      // The row is inflated with a null parent, so the layout parameters of the row's root are not
      // resolved against the list.
      convertView = inflater.inflate(this.layoutResId, null);

    }

    final String text = this.items.get(position);

    // A null entry leaves a recycled view with its earlier title and icon; for positions past 1,
    // the icon is never set here either.
    if (null != text) {

      final TextView titleView = (TextView) convertView.findViewById(R.id.title);
      titleView.setText(text);

      if (0 == position && !activity.lockManager.getAppLock().isPasscodeSet()) {
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_action_lock_add);
      } else if (0 == position && activity.lockManager.getAppLock().isPasscodeSet()) {
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_action_lock_edit);
      } else if (1 == position) {
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_action_lock_cancel);
      }

    }

    return convertView;

  }

}
