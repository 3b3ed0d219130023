/*
 * Sets the fragment's groupByProduct flag on menu click and calls onGroupByChanged to save and
 * reload; returning false leaves the click unconsumed.
 */
package com.ixvizo.newdesignassistant.products;

import android.view.MenuItem;

class GroupByProductListener implements MenuItem.OnMenuItemClickListener {
    final ProductsFragment fragment;

    GroupByProductListener(ProductsFragment fragment) {
           this.fragment = fragment;
       }

    @Override
       public boolean onMenuItemClick(MenuItem item) {
           fragment.groupByProduct = true;
           fragment.onGroupByChanged();
           return false;
       }
   }
