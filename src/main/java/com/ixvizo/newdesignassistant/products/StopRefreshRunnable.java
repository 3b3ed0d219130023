/*
 * Delayed callback from ProductsRefreshListener that turns off the fragment's swipe refresh
 * indicator through the listener's fragment reference.
 */
package com.ixvizo.newdesignassistant.products;

class StopRefreshRunnable implements Runnable {
    final ProductsRefreshListener listener;

    StopRefreshRunnable(ProductsRefreshListener listener) {
           this.listener = listener;
       }

    @Override
       public void run() {
        listener.fragment.swipeRefreshLayout.setRefreshing(false);
       }
   }
