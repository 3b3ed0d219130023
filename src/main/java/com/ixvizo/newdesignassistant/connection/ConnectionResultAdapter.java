/*
 * Shows connection test results as list rows, each backed by a ContentValues with "title",
 * "success" and "type" keys and an optional "description" key. getView reuses row views through
 * ResultViewHolder, writes the title, and hides the description when its key is absent. It turns
 * "success" into a coloured label whose wording depends on "type". Only type-11 rows get a click
 * handler, and isEnabled enables the same rows.
 */
package com.ixvizo.newdesignassistant.connection;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;

import java.util.List;

public class ConnectionResultAdapter extends ArrayAdapter
{
  final ConnectionTestDialog owner;
  private Context context;
  private int layoutResId;
  private List<ContentValues> items;

  @Override
  public Object getItem(int position)
  {
    // Reads the same typed list as getRow.
    return this.items.get(position);
  }

  /**
   * items must hold ContentValues objects. Any other element fails with a ClassCastException when
   * getRow reads it.
   */
  public ConnectionResultAdapter(ConnectionTestDialog connectionTestDialog, Context context, int layoutResId, List items)
  {
    super(context, layoutResId, items);
    this.owner = connectionTestDialog;
    this.context = context;
    this.layoutResId = layoutResId;
    this.items = items;
  }

  @Override
  public int getCount()
  {
    return this.items.size();
  }

  public ContentValues getRow(int position)
  {
    return this.items.get(position);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    ResultViewHolder holder;
    if (convertView == null)
    {
      // Inflated with a null parent, so the row's root layout parameters are not resolved against
      // the list.
      convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutResId, null);
      holder = new ResultViewHolder(this);
      holder.titleView = ((TextView)convertView.findViewById(R.id.result_title));
      holder.valueView = ((TextView)convertView.findViewById(R.id.result_value));
      holder.descriptionView = ((TextView)convertView.findViewById(R.id.result_description));
      // The holder is kept in the view's tag, so a recycled view skips the three findViewById
      // lookups.
      convertView.setTag(holder);
    }
    else
    {
      holder = (ResultViewHolder)convertView.getTag();
    }

    ContentValues values = getRow(position);
    holder.titleView.setText(values.getAsString("title"));

    if (values.containsKey("description"))
    {
      holder.descriptionView.setText(values.getAsString("description"));
      holder.descriptionView.setVisibility(View.VISIBLE);
    } else {
      holder.descriptionView.setVisibility(View.GONE);
    }

    // getAsBoolean and getAsInteger return null for a missing key, so "success" and "type" are
    // required: unboxing null throws.
    final boolean success = values.getAsBoolean("success").booleanValue();
    int type = values.getAsInteger("type").intValue();

    // Cleared first because a recycled view may still carry the listener from an earlier type-11
    // row.
    convertView.setOnClickListener(null);
    if (type == 11) {
      convertView.setOnClickListener(new ResultRowClickListener(this));
      // Type 11 shows allowed or not allowed, type 22 shows success or fail, and any other type
      // shows yes or no.
      holder.valueView.setText(success ? R.string.str_allowed : R.string.str_not_allowed);
    } else if (type == 22) {
      holder.valueView.setText(success ? R.string.str_succes : R.string.str_fail);
    } else {
      holder.valueView.setText(success ? R.string.str_yes : R.string.str_no);
    }

    // The colour follows success alone, whatever the type.
    holder.valueView.setTextColor(success ? ContextCompat.getColor(this.context, R.color.succes) : ContextCompat.getColor(this.context, R.color.fail));

    return convertView;
  }

  @Override
  public boolean isEnabled(int position)
  {
    ContentValues values = getRow(position);
    int type = values.getAsInteger("type").intValue();

    // Matches getView: only type-11 rows respond to taps.
    if (type == 11) {
      return true;
    }

    return false;
  }
}
