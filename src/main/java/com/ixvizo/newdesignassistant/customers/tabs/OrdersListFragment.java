/*
 * Lists a customer's orders in a RecyclerView and loads more pages as the user scrolls.
 * onCreateView builds the list, adapter and layout manager and attaches EndlessScrollListener,
 * which calls loadNextPage near the bottom. loadNextPage starts an OrdersLoadTask, whose result
 * flows through handleOrdersResponse into notifyAction, which appends OrderModel objects. The
 * paging fields are shared with the listener and the task, and reset restores them. setCustomer
 * must be called before any page is requested.
 */
package com.ixvizo.newdesignassistant.customers.tabs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.google.gson.Gson;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.customers.CustomerModel;
import com.ixvizo.newdesignassistant.fragments.DefaultActionFragment;
import com.ixvizo.newdesignassistant.orders.OrderModel;
import com.ixvizo.newdesignassistant.orders.OrdersAdapter;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersListFragment extends DefaultActionFragment {

    ArrayList<OrderModel> orders;
    OrdersAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * The last page requested. loadNextPage increments it before each request, so the first call
     * asks for page 2.
     */
    int page = 1;

    private CustomerModel customer;

    int totalItemCount;
    /**
     * The adapter item count seen when the last page arrived; EndlessScrollListener compares
     * against it to clear loading.
     */
    int previousTotal = 0;
    /**
     * Starts true, so paging waits until the first batch raises the item count above
     * previousTotal.
     */
    boolean loading = true;
    int visibleThreshold = 5;
    int firstVisiblePosition;
    int visibleItemCount;
    OrdersLoadTask loadTask;
    private static OrdersListFragment instance;

    /**
     * Because one shared object is reused, reset is needed to restart paging for another customer.
     */
    public static OrdersListFragment getInstance(){
        if(instance == null){
            instance = new OrdersListFragment();
        }
        return instance;
    }

    public OrdersListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.items_tab_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        emptyText = (TextView) rootView.findViewById(R.id.empty_view);

        // A fresh list and adapter are created each time the view is built, so orders are not kept
        // across view recreation.
        orders = new ArrayList<>();
        adapter = new OrdersAdapter(context, activity, rootView, orders, true);
        recyclerView.setAdapter(adapter);


        recyclerView.setOnScrollListener(new EndlessScrollListener(this));

        return rootView;

    }

    @Override
    public void notifyAction(Object extraData) {
        final JSONArray result = (JSONArray)extraData;

        // An empty array turns on the empty state but leaves any orders already listed in place.
        if (result.length() <= 0) {
            setEmptyVisible(true);
        }
        else {
            setEmptyVisible(false);
            Gson gson = new Gson();
            for(int i=0; i<result.length(); i++) {
                JSONObject objE = null;
                // An element that is not a JSON object is skipped, and the remaining elements are
                // still parsed.
                try {
                    objE = result.getJSONObject(i);
                    OrderModel order = gson.fromJson(objE.toString(), OrderModel.class);
                    orders.add(order);
                    adapter.addOrders(orders);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void addOrder(OrderModel order){

        // Only updates an existing list; with no adapter or no items, the order is dropped.
        if(adapter != null && adapter.getItemCount() > 0) {
            adapter.updateOrder(order);
        }
    }

    public void reset(){
        this.page = 1;
        this.loading = true;
        this.previousTotal = 0;

        if(this.adapter != null) {
            this.adapter.clearOrders();
        }
    }

    public void loadNextPage() {
        // Without a current connection, an error is shown and page is left unchanged.
        if (MainApp.getInstance().getCurrentConnection() == null) {
            ErrorNotifier eNotifier = new ErrorNotifier(this.context, this.activity);
            eNotifier.showError(1555561);
            return;
        }
        if (this.loadTask != null) {
            // While an earlier task is still running, the request is dropped unless page is 1 or
            // lower.
            if (this.loadTask.getStatus() == AsyncTask.Status.FINISHED || this.page <= 1) {
                this.page++;
            } else {
                return;
            }
        } else {
            this.page++;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.setParam("call_function", "get_customers_info");
        requestParams.setParam("user_id", this.customer.getId_customer());
        // Requests 25 orders per page, with only_items set to "1".
        requestParams.setParam("show", String.valueOf(25));
        requestParams.setParam("page", String.valueOf(this.page));
        requestParams.setParam("only_items", "1");
        this.loadTask = new OrdersLoadTask(this);
        this.loadTask.execute(new RequestParams[]{requestParams});
    }

    public void setCustomer(CustomerModel customer) {
        this.customer = customer;
    }

    public void handleOrdersResponse(JSONObject result) {
        // A missing key or an empty array is ignored, so the empty state is not changed here.
        if (result.has("customer_orders")) {
            try {
                JSONArray customerOrders = result.getJSONArray("customer_orders");
                if (customerOrders.length() > 0) {
                    notifyAction(customerOrders);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
