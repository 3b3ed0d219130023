/*
 * Shows the products of one order and loads more pages as the list scrolls. onCreateView connects
 * a RecyclerView to a ProductListAdapter and an ItemsScrollListener. The listener calls
 * loadNextPage, which starts an OrderItemsLoadTask. The task's result comes back through
 * showProducts to notifyAction, which parses each item with Gson and appends it to products.
 * setOrder must be called before the first load, because the request reads the order id.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.fragments.DefaultActionFragment;
import com.ixvizo.newdesignassistant.orders.OrderModel;
import com.ixvizo.newdesignassistant.products.ProductListAdapter;
import com.ixvizo.newdesignassistant.products.ProductModel;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemsFragment extends DefaultActionFragment {

	View rootView;
					
	LinearLayoutManager layoutManager;
	
	ProductListAdapter productsAdapter;
	
	ArrayList<ProductModel> products;

	OrderItemsLoadTask loadTask;

	/**
	 * Last page requested; loadNextPage increments it before sending, so the first load after
	 * creation or resetPaging asks for page 2.
	 */
	int page = 1;
	
	/**
	 * These paging fields are shared with ItemsScrollListener, which reads and updates them on
	 * every downward scroll; a load starts once the last visible row is within threshold rows of
	 * the end.
	 */
	int loadedCount = 0;
	boolean hasMore = true;
	int threshold = 5;
	int firstVisible;
	int visibleCount;
	int totalCount;

	private OrderModel order;
						
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.items_tab_fragment, container, false);

		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
	
		layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
		
		recyclerView.setLayoutManager(layoutManager);
		
		emptyText = (TextView) rootView.findViewById(R.id.empty_view);
				
		products = new ArrayList<>();
		productsAdapter = new ProductListAdapter(context, activity, rootView, products, true);
		productsAdapter.setHideStatus(true);
		recyclerView.setAdapter(productsAdapter);
		
		recyclerView.setOnScrollListener(new ItemsScrollListener(this));
		
		return rootView;
	}

	@Override
	public void notifyAction(Object json) {		
		// Unlike the other detail fragments, this one expects a JSONArray of item objects, and any
		// other type fails with a ClassCastException.
		JSONArray order_items = (JSONArray)json;
		
		if(order_items.length() <= 0) {
			this.setEmptyVisible(true);
		} else {
			
			this.setEmptyVisible(false);
			
			com.google.gson.Gson gson = new com.google.gson.Gson();					
			
			for(int i=0; i < order_items.length(); i++) {
				
				try {
					// Each element is turned back into JSON text and parsed into a ProductModel;
					// an element that is not an object throws and is skipped.
					ProductModel product = gson.fromJson(order_items.getJSONObject(i).toString(), ProductModel.class);
					
					if(product != null) {
						this.products.add(product);							
						productsAdapter.addProducts(products);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void resetPaging() {
		this.page = 1;
		this.hasMore = true;
		this.loadedCount = 0;
		if(productsAdapter != null)
			productsAdapter.clear();
	}
	
	public void loadNextPage() {
		// Without a current connection, only an error is shown and page does not advance.
		if(MainApp.getInstance().getCurrentConnection() == null) {
			new ErrorNotifier(context, activity).showError(1555561);
		} else {
			// A new task starts only when none has run yet or the last one has finished, but page
			// <= 1 always allows one, so after resetPaging a load is not blocked by a task that is
			// still running.
			if(loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED || this.page <= 1) {
				page++;
				
				RequestParams params = new RequestParams();
				
				params.setParam("call_function", "get_orders_info");
				params.setParam("order_id", order.getId_order());			
				params.setParam("show", String.valueOf(25));
				params.setParam("page", String.valueOf(page));
				
				// Thumbnails are left out unless the connection's showProductThumb is exactly 1.
				if(MainApp.getInstance().getCurrentConnection().showProductThumb != 1) {
					params.setParam("without_thumbnails", "1");
				}
				
				params.setParam("only_items", "1");
							
		    	loadTask = new OrderItemsLoadTask(OrderItemsFragment.this);
		    	loadTask.execute(params);
			}
		}	
	}
	
	/**
	 * Must be called before loadNextPage: the request reads the order id, and a null order fails
	 * there.
	 */
	public void setOrder(OrderModel order) {
		this.order = order;		
	}

	/**
	 * Only a present, non-empty order_products array reaches notifyAction, so an empty page
	 * neither clears the list nor shows the empty view.
	 */
	public void showProducts(JSONObject result) {
				
		if(result.has("order_products")) {

			JSONArray order_products;
			
			try {
				order_products = result.getJSONArray("order_products");

				if(order_products.length() > 0) {
					notifyAction(order_products);	
				}						
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}		
}
