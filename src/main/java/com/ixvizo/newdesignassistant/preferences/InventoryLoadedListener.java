package com.ixvizo.newdesignassistant.preferences;

import com.ixvizo.newdesignassistant.sku.SkuItem;

import org.a.a.a.bj;
import org.a.a.a.bk;
import org.a.a.a.bl;
import org.a.a.a.bv;
import org.a.a.a.bw;
import org.a.a.a.co;

class InventoryLoadedListener implements bj {
    final InAppProductsFragment fragment;

    InventoryLoadedListener(final InAppProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(final bl inventory) {
        // This stops a redraw after every clear and add. notifyDataSetChanged at the end turns
        // notifying back on.
        fragment.adapter.setNotifyOnChange(false);
        fragment.adapter.clear();
        bk inapp = inventory.a("inapp");
        // Items are added only when the category exists and its b flag is set.
        if (null != inapp && inapp.b) {
            for (co sku : inapp.a()) {
                final bv purchase = inapp.a(sku, bw.PURCHASED);
                // A null second argument marks a SKU with no purchased record.
                final SkuItem item = SkuItem.of(sku, (purchase != null ? purchase.g : null));
                fragment.adapter.add(item);
            }
        }
        bk subs = inventory.a("subs");
        boolean isEmpty = false;
        if (null != subs && subs.b) {
            for (co sku : subs.a()) {
                final bv purchase = subs.a(sku, bw.PURCHASED);
                final SkuItem item = SkuItem.of(sku, (purchase != null ? purchase.g : null));
                fragment.adapter.add(item);
            }
        } else {
            isEmpty = true;
        }
        // The empty text depends only on "subs", even if in-app items were added. Sorting runs
        // only when subs were listed.
        if (isEmpty) {
            fragment.emptyView.setText(fragment.context.getResources().getString(com.Arastta.MobileAssistant.R.string.skus_empty));
        } else {
            fragment.adapter.sort(new ProductComparator(fragment));
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.setListShown(true);
    }

}
