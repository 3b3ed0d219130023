/*
 * On swipe-to-refresh, restarts the fragment's list from page one and posts a StopRefreshRunnable
 * to hide the spinner one second later, whether or not loading has finished.
 */
package com.ixvizo.newdesignassistant.products;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class ProductsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
   final ProductsFragment fragment;

    ProductsRefreshListener(ProductsFragment fragment) {
           this.fragment = fragment;
       }

    @Override
       public void onRefresh() {
           fragment.onRefreshClick();
           new Handler().postDelayed(new StopRefreshRunnable(this), 1000);
       }
   }
