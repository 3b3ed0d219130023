/*
 * Rebuilds the product list of the in-app products screen once the billing inventory has loaded.
 * It clears the fragment's adapter and adds one SkuItem per SKU, first from the "inapp" category
 * and then from "subs", attaching the purchase token only when that SKU is in the PURCHASED state.
 * It then either shows the empty text or sorts by title, and finally notifies the list and reveals
 * it.
 */
package com.ixvizo.newdesignassistant.preferences;

import com.ixvizo.newdesignassistant.sku.SkuItem;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

class InventoryLoadedListener implements Inventory.Listener {
    final InAppProductsFragment fragment;

    InventoryLoadedListener(final InAppProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(final Inventory.Products inventory) {
        // Change notifications are held off during the clear and the adds, so the list redraws
        // once at notifyDataSetChanged.
        fragment.adapter.setNotifyOnChange(false);
        fragment.adapter.clear();
        Inventory.Product inapp = inventory.get("inapp");
        // Items are added only when the category exists and is supported.
        if (null != inapp && inapp.supported) {
            for (Sku sku : inapp.getSkus()) {
                final Purchase purchase = inapp.getPurchaseInState(sku, Purchase.State.PURCHASED);
                final SkuItem item = SkuItem.of(sku, (purchase != null ? purchase.token : null));
                fragment.adapter.add(item);
            }
        }
        Inventory.Product subs = inventory.get("subs");
        boolean isEmpty = false;
        if (null != subs && subs.supported) {
            for (Sku sku : subs.getSkus()) {
                final Purchase purchase = subs.getPurchaseInState(sku, Purchase.State.PURCHASED);
                final SkuItem item = SkuItem.of(sku, (purchase != null ? purchase.token : null));
                fragment.adapter.add(item);
            }
        } else {
            isEmpty = true;
        }
        // Only the subs category decides this branch: if subs is missing or unsupported, the empty
        // text is set even when inapp items were added, and those items are left in insertion
        // order.
        if (isEmpty) {
            fragment.emptyView.setText(fragment.context.getResources().getString(com.Arastta.MobileAssistant.R.string.skus_empty));
        } else {
            fragment.adapter.sort(new ProductComparator(fragment));
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.setListShown(true);
    }

}
