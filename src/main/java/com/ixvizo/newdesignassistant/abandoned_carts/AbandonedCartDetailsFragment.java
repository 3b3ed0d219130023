/*
 * Shows one abandoned cart: a collapsing header with its id, date, total and customer, a block of
 * info rows, and a single products tab. The cart arrives through handleAction, possibly before the
 * view exists. onActivityCreated then fills the header from the model and starts fetchDetails,
 * which runs a CartDetailsLoader. The loader calls setLoading around the request and hands a
 * non-null reply to applyResponse, which updates the tab count, passes products to the products
 * fragment and rebuilds the header and info rows. refreshDetails runs on a cart change and from
 * the toolbar menu: it clears the page and fetches again.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.abandoned_carts.cart_products.AbandonedCartProductsFragment;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.fragments.ActionFragment;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbandonedCartDetailsFragment extends ActionFragment {

    /**
     * Cart being shown. It is set only by handleAction, and every fetch reads the cart id from
     * here.
     */
    AbandonedCartModel cartModel;
    /**
     * productsCount is kept across responses, so a reply without "cart_products_count" writes the
     * previous value to the tab again.
     */
    int selectedTab = 0, productsCount;

    /**
     * Created with the fragment and kept for its whole life, so handleAction can pass a cart to it
     * before the tabs exist.
     */
    AbandonedCartProductsFragment productsFragment = new AbandonedCartProductsFragment();

    CartTabAdapter tabAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    Toolbar toolbar;
    /**
     * Latest request task, or null before the first fetch. It is kept so that a newer fetch, a
     * refresh or onDestroy can cancel it.
     */
    CartDetailsLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order details layout is reused here, and every method below looks up views in it by
        // id.
        rootView = inflater.inflate(R.layout.order_details_page, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // In single-pane mode the toolbar becomes the activity's action bar with an up arrow. In
        // two-pane mode the menu is inflated straight into this fragment's own toolbar instead.
        if(!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if(actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            setupToolbarMenu();
        }

        loadingOverlay = (RelativeLayout) rootView.findViewById(R.id.progress_bar_layout);
        emptyText = (TextView) rootView.findViewById(android.R.id.empty);
        // This text is shown by setEmptyVisible(true) when the loader gets a null reply.
        emptyText.setText(getResources().getString(R.string.cart_not_found));

        CollapsingToolbarLayout collapsingAppBar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        collapsingAppBar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingAppBar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // Tabs must exist before any fetch, because applyResponse writes the product count into
        // the custom view of tab 0.
        initTabs();

        // handleAction refetches only when it replaces a different cart, so a first cart is loaded
        // only if it was set before this runs.
        if(cartModel != null)
        {
            TextView titleName = (TextView) rootView.findViewById(R.id.title_name);
            titleName.setText(getResources().getString(R.string.str_cart_id) + ": ");

            TextView titleId = (TextView) rootView.findViewById(R.id.title_id);
            titleId.setText(cartModel.getFormattedCartId());

            // The header is filled from the list model at once, so it isn't blank while the full
            // reply loads.
            setSummaryValues(cartModel.getDate_add(), cartModel.getCart_total(), cartModel.getCustomer());
            fetchDetails();
        }
    }

    @Override
    public void handleAction(Object action) {
        if(action != null) {
            AbandonedCartModel previousCart = cartModel;
            cartModel = (AbandonedCartModel) action;
            // The products tab gets the new cart every time, even when no reload follows.
            productsFragment.setCart(cartModel);

            // Picking the same cart again only swaps the model; for example, going from cart "12"
            // to "15" refreshes, while "12" to "12" does not.
            if(previousCart != null && !previousCart.getId_cart().equals(cartModel.getId_cart())) {
                refreshDetails();
            }

            Logger.log("getId_cart: " + cartModel.getId_cart());
        }
    }

    private void initTabs()
    {
        tabAdapter = new CartTabAdapter(this, getChildFragmentManager());
        tabAdapter.addTab(productsFragment, R.string.title_products, null);

        viewPager.setAdapter(tabAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.detail_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // No auto refresh: a refresh would drop the custom tab views that updateCount writes to.
        tabLayout.setupWithViewPager(viewPager, false);

        int tabsCount = tabLayout.getTabCount();
        // A limit of tab count minus one keeps every tab's fragment alive off screen, so swiping
        // never rebuilds them.
        viewPager.setOffscreenPageLimit(tabsCount - 1);

        for (int i = 0; i < tabsCount; i++){
            // Each tab gets the adapter's title-and-count view. addTab was given a null count, so
            // the count stays hidden until updateCount runs.
            tabLayout.getTabAt(i).setCustomView(tabAdapter.createTabView(i));
        }
    }

    @Override
    public void setLoading(boolean value) {
        super.setLoading(value);
        // INVISIBLE, not GONE: the pager must still be laid out so that its products tab is
        // created before the first response is handed to it.
        viewPager.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
    }

    public void clearDetails()
    {
        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        // Old info rows are removed, and products paging restarts so the next reply is treated as
        // the first page.
        mainLayout.removeAllViews();

        // Placeholder date and total are shown, and the null customer hides the customer name.
        setSummaryValues("--.--.--", "-.--", null);

        productsFragment.resetPaging();
    }

    public void refreshDetails()
    {
        // The title shows the new id at once, before the data for it arrives.
        TextView titleId = (TextView) rootView.findViewById(R.id.title_id);
        titleId.setText(cartModel.getFormattedCartId());

        clearDetails();

        if(loader != null)
            loader.cancel(true);

        // Without a connection the page stays cleared and an error is shown instead of sending a
        // request.
        if (MainApp.getInstance().getCurrentConnection() == null) {
            new ErrorNotifier(context, activity).showError(1555561);
        } else {
            setSummaryValues(cartModel.getDate_add(), cartModel.getCart_total(), cartModel.getCustomer());
            fetchDetails();
        }
    }

    private void fetchDetails()
    {
        // Without a connection nothing is sent and the header keeps what was set.
        if (MainApp.getInstance().getCurrentConnection() != null) {
            // A load still running is cancelled, so its older result does not overwrite this one.
            if (loader != null && loader.getStatus() != AsyncTask.Status.FINISHED) {
                loader.cancel(true);
            }

            RequestParams requestParams = new RequestParams();
            requestParams.setParam("call_function", "get_abandoned_cart_details");
            requestParams.setParam("cart_id", cartModel.getId_cart());
            // Asks for page 1 with 25 products per page.
            requestParams.setParam("show", String.valueOf(25));
            requestParams.setParam("page", "1");

            loader = new CartDetailsLoader(this);
            loader.execute(requestParams);
        }
    }

    /**
     * Runs on the main thread from CartDetailsLoader.handleResult, only for a non-null reply while
     * the fragment is active.
     */
    void applyResponse(JSONObject result)
    {
        if(result.has("cart_products_count")) {
            try {
                // A blank count such as "  " leaves 0; any other string goes through
                // AppUtils.parseInt.
                productsCount = 0;
                if (!result.getString("cart_products_count").trim().equals(""))
                    productsCount = AppUtils.parseInt(result.getString("cart_products_count"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Tab 0 is the products tab added in initTabs.
        if(tabAdapter != null)
            tabAdapter.updateCount(0, productsCount);

        if(result.has("cart_products"))
        {
            try
            {
                JSONArray products = result.getJSONArray("cart_products");
                // An empty array leaves the products tab as it was. A non-empty one restarts
                // paging before the rows are handed over.
                if(products.length() > 0)
                {
                    productsFragment.resetPaging();
                    productsFragment.notifyAction(products);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showInfoItems(result);
    }

    private void showInfoItems(JSONObject result)
    {
        CartInfoBuilder infoBuilder = new CartInfoBuilder(context);
        ArrayList<InfoItem> infoList = infoBuilder.build(result);

        // If the builder returns no rows, the previous rows, header values and divider are left
        // untouched.
        if(infoList.size() > 0)
        {
            LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
            mainLayout.removeAllViews();

            // Header values are replaced from the "cart_info" object of this reply.
            showCartInfo(result);

            if(infoList.size() > 0)
                rootView.findViewById(R.id.date_total_divider).setVisibility(View.VISIBLE);

            for(int i = 0; i < infoList.size(); i++)
            {
                int layoutRes = R.layout.info_main_item;
                View item = createInfoItemView(infoList.get(i), layoutRes);

                // The first row keeps its divider hidden; every later row shows its divider.
                if(infoList.size() > 1 && i > 0)
                    item.findViewById(R.id.divider).setVisibility(View.VISIBLE);

                mainLayout.addView(item);
            }
        }
    }

    private void showCartInfo(JSONObject result)
    {
        JSONObject jInfo = null;
        try {
            jInfo = result.getJSONObject("cart_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These defaults are used when "cart_info" or one of its keys is missing. The customer
        // default is "" rather than null, so the name view stays visible with empty text.
        String date = "--.--.--", total = "-.--", customer = "";

        if(jInfo != null)
        {
            try {
                // "date_add" wins over "date_added" when both are present.
                if(jInfo.has("date_add"))
                    date = jInfo.getString("date_add");
                else if(jInfo.has("date_added"))
                    date = jInfo.getString("date_added");
                else
                    date = "--.--.--";

                if(jInfo.has("cart_total"))
                    total = jInfo.getString("cart_total");
                else
                    total = "-.--";

                if(jInfo.has("customer"))
                    customer = jInfo.getString("customer");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            date = "--.--.--";
            total = "-.--";
            customer = "";
        }

        // If a JSONException is thrown, the values read so far are kept and the defaults stand for
        // the rest.
        setSummaryValues(date, total, customer);
    }

    /**
     * A null date or total leaves that view as it was. A null customer hides the name, and any
     * other value shows it. Values may hold HTML and are turned into styled text by
     * AppUtils.htmlToSpanned.
     */
    private void setSummaryValues(String date, String total, String customer)
    {
        if(date != null) {
            TextView dateValue = (TextView) rootView.findViewById(R.id.date_value);
            dateValue.setText(AppUtils.htmlToSpanned(date));
        }

        if(total != null) {
            TextView totalValue = (TextView) rootView.findViewById(R.id.total_value);
            totalValue.setText(AppUtils.htmlToSpanned(total));
        }

        TextView customerValue = (TextView) rootView.findViewById(R.id.customer_name);
        if(customer != null) {
            customerValue.setText(AppUtils.htmlToSpanned(customer));
            customerValue.setVisibility(View.VISIBLE);
        } else {
            customerValue.setVisibility(View.GONE);
        }
    }

    private void setupToolbarMenu() {
        if (toolbar != null) {
            MenuInflater inflater = new MenuInflater(context);
            // onActivityCreated calls this only when isTwoPane() is true, so from there the tablet
            // menu is picked.
            int menuResid = MainApp.getInstance().isTwoPane() ? R.menu.details_menu_tablet : R.menu.details_menu;

            inflater.inflate(menuResid, toolbar.getMenu());
            // The toolbar's menu is kept as the fragment's options menu.
            optionsMenu = toolbar.getMenu();

            toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Cancelling a running request means AsyncTask calls onCancelled instead of
            // onPostExecute, so no reply reaches a destroyed fragment. Any exception from cancel
            // is ignored.
            if(loader != null)
                loader.cancel(true);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
