/*
 * Shows one product's details: a paged image strip with an indicator, the product name, and cards
 * of information and descriptions. The product arrives through handleAction. onActivityCreated
 * builds the views and, if a product is already set, starts a ProductInfoTask for it.
 * showProductInfo takes the info JSON and fills the image pager and the main info card, while
 * loadDescription starts a separate ProductDescriptionTask and showDescriptions adds description
 * cards. reloadProduct cancels both tasks, clears images and cards and loads again; onDestroy also
 * cancels the tasks.
 */
package com.ixvizo.newdesignassistant.products;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.fragments.ActionFragment;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsFragment extends ActionFragment {

    /**
     * Current product, set by handleAction; the name, reload and load steps read it without a null
     * check, so they need it set first.
     */
    ProductModel product;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    CoordinatorLayout coordinatorLayout;
    FrameLayout imagesLayout;
    LinearLayout mainLayout;
    LinearLayout itemNameLayout;
    ViewPager imagePager;
    TextView productNameView;

    /**
     * Adapter for the image pager; it starts empty and is refilled by showProductInfo.
     */
    ImagePagerAdapter imagesAdapter;
    /**
     * The last started tasks, kept so that reloadProduct and onDestroy can cancel them.
     */
    ProductInfoTask productInfoTask;
    ProductDescriptionTask descriptionTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.product_details_page, container, false);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // In one-pane mode the fragment's toolbar becomes the activity's action bar, with an up
        // arrow and no title. In two-pane mode the activity's bar is left alone and the toolbar
        // gets its own menu instead.
        if (!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        } else {
            setupToolbarMenu();
        }

        itemNameLayout = (LinearLayout) rootView.findViewById(R.id.item_name);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        loadingOverlay = (RelativeLayout) rootView.findViewById(R.id.progress_bar_layout);
        emptyText = (TextView) rootView.findViewById(android.R.id.empty);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));

        imagesLayout = (FrameLayout) rootView.findViewById(R.id.product_images_layout);
        // The pager starts with an empty list; the images arrive later in showProductInfo.
        ArrayList<ImageItem> items = new ArrayList<>();

        imagePager = (ViewPager) rootView.findViewById(R.id.pager);
        imagesAdapter = new ImagePagerAdapter(this, context, items);
        imagePager.setAdapter(imagesAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(imagePager);

        // A product handed over before the view existed, as the activity does, is shown and loaded
        // here.
        if (product != null) {
            ((TextView) rootView.findViewById(R.id.title_id)).setText(String.valueOf(product.getProduct_id()));
            updateProductName();
            loadProductInfo();
        }
    }

    @Override
    public void handleAction(Object item) {
        // A null item is ignored, and the current product is kept.
        if (item != null) {
            ProductModel oldProduct = this.product;
            this.product = (ProductModel) item;

            // The pager is null before onActivityCreated; after that it is moved back to the first
            // image.
            if (imagePager != null)
                imagePager.setCurrentItem(0);

            // Only a change to a different product id triggers a reload; the first product, or the
            // same id again, only replaces the stored model. Example: stored id 5 and new id 5
            // means no reload; new id 7 reloads.
            if (oldProduct != null && oldProduct.getProduct_id() != product.getProduct_id())
                reloadProduct();
        }
    }

    private void updateProductName() {
        productNameView = (TextView) rootView.findViewById(R.id.product_name);
        // getProduct_name prefers the name field, so the view is hidden only when both name fields
        // are null.
        if (product.getProduct_name() != null) {
            productNameView.setText(AppUtils.htmlToSpanned(product.getProduct_name()));
            productNameView.setVisibility(View.VISIBLE);
        } else
            productNameView.setVisibility(View.GONE);
    }

    @Override
    public void setEmptyVisible(boolean b) {
        super.setEmptyVisible(b);
        // When the empty view shows, the image block is hidden, and the other way round.
        imagesLayout.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoading(boolean b) {
        super.setLoading(b);
    }

    // Toggles the progress view and the images block separately
    void updateLoadingState(boolean isLoading, boolean imagesVisible) {
        super.setLoading(isLoading);
        imagesLayout.setVisibility(imagesVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the info cards from the main layout as well as emptying the image pager.
     */
    public void clearImages() {
        ((LinearLayout) rootView.findViewById(R.id.main_layout)).removeAllViews();
        imagesAdapter.clear();
    }

    /**
     * Needs a product and a created view. Cancelled AsyncTasks skip onPostExecute, so a late
     * result from the previous load does not reach the new product.
     */
    public void reloadProduct() {
        ((TextView) rootView.findViewById(R.id.title_id)).setText(String.valueOf(product.getProduct_id()));
        clearImages();
        if (productInfoTask != null)
            productInfoTask.cancel(true);

        if (descriptionTask != null)
            descriptionTask.cancel(true);

        // Without a current connection an error is shown and nothing is loaded; the name is not
        // refreshed either.
        if (MainApp.getInstance().getCurrentConnection() == null)
            new ErrorNotifier(context, activity).showError(1555561);
        else {
            updateProductName();
            loadProductInfo();
        }
    }

    private void loadProductInfo() {
        // With no connection no request is made, and nothing is reported to the user.
        if (MainApp.getInstance().getCurrentConnection() != null) {
            if (productInfoTask != null)
                if (productInfoTask.getStatus() != AsyncTask.Status.FINISHED) {}

            // The request names the server function and the product id as a string, taken from
            // getProduct_id, which prefers id_product.
            RequestParams params = new RequestParams();
            params.setParam("call_function", "get_products_info");
            params.setParam("product_id", String.valueOf(product.getProduct_id()));
            productInfoTask = new ProductInfoTask(this);
            productInfoTask.execute(new RequestParams[]{params});
        }
    }

    void showProductInfo(JSONObject result) {
        // productNameView is set by updateProductName, which both load paths call before they
        // start the task; a server name replaces the model's name.
        if (result.has("name")) {
            try {
                productNameView.setText(AppUtils.htmlToSpanned(result.getString("name")));
                productNameView.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<ImageItem> itemsList = new ArrayList<>();
        try {
            // A non-empty "images" value gives one pager item per entry, using the small URL for
            // display and the large one for zoom. Otherwise a single item is built from id_image
            // and id_image_large.
            if (result.has("images") && !result.getString("images").isEmpty()) {
                JSONArray images = result.getJSONArray("images");
                for (int i = 0; i < images.length(); i++) {
                    JSONObject image = images.getJSONObject(i);
                    ImageItem item = new ImageItem();

                    if (image.has("small") && !image.getString("small").isEmpty())
                        item.setUrl(image.getString("small"));

                    if (image.has("large") && !image.getString("large").isEmpty())
                        item.setZoomUrl(image.getString("large"));

                    // Items are added even when both URLs are missing.
                    itemsList.add(item);
                }
            } else {
                ImageItem item = new ImageItem();

                if (result.has("id_image") && !result.getString("id_image").isEmpty())
                    item.setUrl(result.getString("id_image"));

                if (result.has("id_image_large") && !result.getString("id_image_large").isEmpty())
                    item.setZoomUrl(result.getString("id_image_large"));

                itemsList.add(item);
            }
        } catch (JSONException e) {
            // A JSON error keeps the items parsed up to that point.
            e.printStackTrace();
        }

        // The pager always gets at least one item. For example, an "images" value of [] is
        // non-empty text, so the loop runs zero times and this adds one empty ImageItem.
        if (itemsList.size() <= 0)
            itemsList.add(new ImageItem());

        imagesAdapter.setItems(itemsList);

        showMainInfo(result);
    }

    private void showMainInfo(JSONObject result) {
        // Clears every card first, so description cards added earlier are removed too.
        mainLayout.removeAllViews();

        ProductInfoParser parser = new ProductInfoParser(context);
        ArrayList<InfoItem> list = parser.parseDetails(result);

        // The card is added only when the parser found at least one detail.
        if (!list.isEmpty()) {
            String title = getResources().getString(R.string.str_main_info);
            View mainInfoView = createInfoCard(list, title, R.drawable.ic_info);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 4 on the left, top and right, and 6 at the bottom.
            params.setMargins(4, 4, 4, 6);

            mainLayout.addView(mainInfoView, params);
        }
    }

    /**
     * Unlike loadProductInfo, a missing connection here is reported with an error.
     */
    final void loadDescription() {
        if (MainApp.getInstance().getCurrentConnection() == null)
            new ErrorNotifier(context, activity).showError(1555561);
        else {
            if (descriptionTask != null)
                if (descriptionTask.getStatus() != AsyncTask.Status.FINISHED) {}

            RequestParams params = new RequestParams();
            params.setParam("call_function", "get_products_descr");
            params.setParam("product_id", String.valueOf(product.getProduct_id()));
            descriptionTask = new ProductDescriptionTask(this);
            descriptionTask.execute(new RequestParams[]{params});
        }
    }

    final void showDescriptions(JSONObject result) {
        // Each description defaults to empty text, so a key that is present but empty still
        // produces a card with an empty web view.
        String descrString = "";
        if (result.has("short_descr")) {

            try {
                // The server text goes through AppUtils.htmlToSpanned and toString before the web
                // view loads it as HTML.
                if (result.getString("short_descr").length() > 0)
                    descrString = AppUtils.htmlToSpanned(result.getString("short_descr")).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WebView description = new WebView(context);
            description.loadDataWithBaseURL("", descrString, "text/html", "UTF-8", "");
            String title = getResources().getString(R.string.str_short_description);
            addInfoCard(description, title, R.drawable.ic_action_description);
        }

        // descrString is reset so the short description cannot carry over into this card when
        // descr is empty or fails to parse.
        if (result.has("descr")) {
            descrString = "";
            try {
                if (result.getString("descr").length() > 0)
                    descrString = AppUtils.htmlToSpanned(result.getString("descr")).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WebView description = new WebView(context);
            description.loadDataWithBaseURL("", descrString, "text/html", "UTF-8", "");
            String title = getResources().getString(R.string.str_description);
            addInfoCard(description, title, R.drawable.ic_action_description);
        }

    }

    /**
     * Inflates a card with no parent. Its title bar shows only when a title is given, and the icon
     * only for a positive resource id. The card body is replaced by the given view, and the card
     * is appended to mainLayout with the same margins as the main info card.
     */
    private void addInfoCard(View cardContent, String title, int imageResId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View card = inflater.inflate(R.layout.info_card, null);

        if (title != null) {
            TextView titleTextView = (TextView) card.findViewById(R.id.card_title);
            titleTextView.setText(title);

            card.findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
            card.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);

            if (imageResId > 0) {
                ImageView img = (ImageView) card.findViewById(R.id.card_icon);
                img.setImageResource(imageResId);
                img.setVisibility(View.VISIBLE);
            }
        }

        LinearLayout layout = (LinearLayout) card.findViewById(R.id.card_layout);
        layout.removeAllViews();
        layout.addView(cardContent);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 4, 4, 6);
        mainLayout.addView(card, params);
    }
    
    /**
     * Opens a full-size preview for the pager item at this position, and does nothing if that item
     * has no zoom URL. The URL is encoded first. The dialog is translucent and full screen and
     * closes on back, on an outside touch or through its close button; image loading starts in the
     * show listener.
     */
    void openImagePreview(int position) {
        final String url = imagesAdapter.getItem(position).getZoomUrl();
        if (url != null) {
            final String encodedURL = AppUtils.encodeUrl(url);
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.image_preview);

            dialog.setOnShowListener(new ImagePreviewShowListener(this, dialog, encodedURL));

            dialog.show();
        }
    }

    /**
     * Called only in two-pane mode, so the isTwoPane test here picks the tablet menu. The menu is
     * inflated into the toolbar itself, and clicks go to ToolbarMenuListener.
     */
    private void setupToolbarMenu() {
        if (toolbar != null) {
            MenuInflater menuInflater = new MenuInflater(context);
            menuInflater.inflate(MainApp.getInstance().isTwoPane() ? R.menu.details_menu_tablet : R.menu.details_menu, toolbar.getMenu());
            optionsMenu = toolbar.getMenu();
            toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
        }
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled so they deliver no results to a destroyed fragment. Any
        // exception is swallowed, so super.onDestroy still runs.
        try {
            if (productInfoTask != null)
                productInfoTask.cancel(true);

            if (descriptionTask != null)
                descriptionTask.cancel(true);
        } catch (Exception e) {

        }

        super.onDestroy();
    }
}
