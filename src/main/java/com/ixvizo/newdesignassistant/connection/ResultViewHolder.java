/*
 * Caches a result row's three text views so that ConnectionResultAdapter can fill a recycled row
 * without looking them up again.
 */
package com.ixvizo.newdesignassistant.connection;

import android.widget.TextView;

class ResultViewHolder
{
  TextView titleView;
  TextView valueView;
  TextView descriptionView;

  final ConnectionResultAdapter owner;

  ResultViewHolder(ConnectionResultAdapter connectionResultAdapter)
  {
    this.owner = connectionResultAdapter;
  }
}
