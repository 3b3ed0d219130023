/*
 * Shows the products of one abandoned cart in a paged RecyclerView. loadNextPage advances
 * currentPage and starts a ProductsLoadTask for 25 items of the cart set by setCart. When the task
 * finishes it passes the reply to handleCartProducts, which hands a non-empty "cart_products"
 * array to notifyAction, where each entry is parsed with Gson and appended. ProductsScrollListener
 * and ProductsLoadTask read and write this fragment's package-visible paging fields and product
 * list directly, so all of them share one state. setCart must be called before the first load.
 */
package com.ixvizo.newdesignassistant.abandoned_carts.cart_products;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Arastta.MobileAssistant.R;
import com.google.gson.Gson;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.abandoned_carts.AbandonedCartModel;
import com.ixvizo.newdesignassistant.fragments.DefaultActionFragment;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.products.ProductListAdapter;
import com.ixvizo.newdesignassistant.products.ProductModel;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbandonedCartProductsFragment extends DefaultActionFragment {

    /**
     * The same list is given to the adapter and changed by ProductsLoadTask, which puts a null
     * placeholder at its end while a later page loads.
     */
    ArrayList<ProductModel> products;
    ProductListAdapter adapter;
    private AbandonedCartModel cart;

    /**
     * Paging state changed by ProductsScrollListener and loadNextPage; currentPage holds the last
     * page that was requested.
     */
    int currentPage = 1;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    int previousTotal = 0;
    boolean loading = true;
    int visibleThreshold = 5;
    LinearLayoutManager layoutManager;
    ProductsLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.items_tab_fragment, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        products = new ArrayList<>();
        adapter = new ProductListAdapter(context, activity, rootView, products, true);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new ProductsScrollListener(this));

        return rootView;
    }

    @Override
    public void notifyAction(Object result) {
        // The caller must pass a JSONArray, because any other type fails this cast.
        JSONArray array = (JSONArray) result;
        Gson gson = new Gson();

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                ProductModel product = gson.fromJson(jsonObject.toString(), ProductModel.class);
                if (product != null) {
                    products.add(product);
                    adapter.addProducts(products);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the paging fields to their starting values so the scroll listener treats the next
     * rise in item count as a new page. adapter is still null before onCreateView.
     */
    public void resetPaging() {
        currentPage = 1;
        loading = true;
        previousTotal = 0;
        if (adapter != null)
            adapter.clear();
    }

    public void loadNextPage() {
        // Without a current connection an error is shown and currentPage stays the same.
        if (MainApp.getInstance().getCurrentConnection() != null) {
            // A new request starts only if no earlier task is still running, unless paging is back
            // at the first page.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED || currentPage <= 1) {
                currentPage++;
                RequestParams requestParams = new RequestParams();

                requestParams.setParam("call_function", "get_abandoned_cart_details");
                // cart must already be set through setCart, or this line throws.
                requestParams.setParam("cart_id", cart.getId_cart());
                requestParams.setParam("show", String.valueOf(25));
                requestParams.setParam("page", String.valueOf(currentPage));

                loadTask = new ProductsLoadTask(this);
                loadTask.execute(requestParams);
            }
        } else
            new ErrorNotifier(context, activity).showError(1555561);
    }

    public void setCart(AbandonedCartModel cart) {
        this.cart = cart;
    }

    public void handleCartProducts(JSONObject jsonObject) {
        // A missing key or an empty array adds nothing; a malformed array is only logged.
        if (jsonObject.has("cart_products")) {
            try {
                JSONArray array = jsonObject.getJSONArray("cart_products");
                if (array.length() > 0)
                    notifyAction(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
