/*
 * Drives the product details screen through real activities under Robolectric. Tapping the first
 * product row yields an intent for ProductDetailsActivity, and the test checks the id, name and
 * three sections of its "ProductDetails" fragment. It also checks a one-image pager whose
 * thumbnail opens a full-size preview that the close button dismisses. A second test shows that
 * the name loaded from the store replaces the name sent in the intent. A third round-trips a
 * product line with options through a Parcel.
 */
package com.ixvizo.newdesignassistant.products;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.google.gson.Gson;
import com.ixvizo.newdesignassistant.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {
    /**
     * Reads the text of the TextView with this id under root; a missing view or one that is not a
     * TextView makes the test fail with an exception.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds and starts the activity from the intent, settles pending work so the product has
     * loaded, and only then returns the view of the fragment tagged "ProductDetails".
     */
    private static View open(Intent intent) throws Exception {
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        TestStore.settle();
        return details.getSupportFragmentManager().findFragmentByTag("ProductDetails").getView();
    }

    @Test
    public void showsAProductWithItsImagesAndDescriptions() throws Exception {
        TestStore.addStore();
        ProductsFragment products = TestStore.openSection(3, "productsFragment");
        RecyclerView rows = TestStore.laidOut((RecyclerView) products.getView().findViewById(R.id.main_view));
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_item_layout).performClick();

        // The row tap only records the started intent, so the test builds the details activity
        // from that intent itself.
        View page = open(shadowOf(products.getActivity()).getNextStartedActivity());
        assertEquals("6", text(page, R.id.title_id));
        assertEquals("Travel Backpack", text(page, R.id.product_name));
        // Main info, short description and description.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.main_layout)).getChildCount());

        ViewPager images = (ViewPager) page.findViewById(R.id.pager);
        assertEquals(1, images.getAdapter().getCount());
        // The pager is laid out first so the page holding the thumbnail view exists and can be
        // tapped.
        TestStore.laidOut(images).findViewById(R.id.image_thumb).performClick();
        // Runs the work the click posted, so the preview dialog exists before it is looked up.
        ShadowLooper.idleMainLooper();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertNotNull(preview.findViewById(R.id.image_fullsize));
        preview.findViewById(R.id.btn_close).performClick();
        // Runs the work posted by the close button before the dialog's state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(preview.isShowing());
    }

    @Test
    public void theNameFromTheStoreWinsOverTheListName() throws Exception {
        TestStore.addStore();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class);
        // The intent carries only id 1 and the list name "Cotton Tee", so the "Cotton T-Shirt"
        // seen below can only come from the store.
        intent.putExtra("product", new Gson().fromJson("{\"id_product\":1,\"name\":\"Cotton Tee\"}", ProductModel.class));

        assertEquals("Cotton T-Shirt", text(open(intent), R.id.product_name));
    }

    @Test
    public void anOrderedProductKeepsItsOptionsInAParcel() {
        ProductModel line = new Gson().fromJson("{\"id_product\":1,\"product_options\":[{\"Size\":\"L\"}]}", ProductModel.class);
        Parcel parcel = Parcel.obtain();
        line.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);

        assertEquals(line.getProduct_options(), ProductModel.CREATOR.createFromParcel(parcel).getProduct_options());
    }
}
