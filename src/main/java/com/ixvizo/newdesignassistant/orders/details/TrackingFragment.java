/*
 * Lists an order's tracking numbers and drives the dialogs to view, add, edit and delete them. The
 * details page passes its payload through notifyAction, which fills trackingArray and the row
 * adapter. Row popups then read entries by position to open the web track dialog or the edit
 * dialog. The edit dialog can launch the barcode scanner, whose result reopens it, and its Apply
 * button ends in updateTrackingNumber, which runs SaveTrackingTask. The dialog views are fields
 * shared with the helper listeners and are replaced whenever a dialog is built.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.PermissionManager;
import com.ixvizo.newdesignassistant.barcodescan.ScannerActivity;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.fragments.DefaultActionFragment;
import com.ixvizo.newdesignassistant.orders.OrderDetailsFragment;
import com.ixvizo.newdesignassistant.orders.OrderModel;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.tracking.Carrier;
import com.ixvizo.newdesignassistant.tracking.CarrierRepository;
import com.ixvizo.newdesignassistant.tracking.CarrierSelectionListener;
import com.ixvizo.newdesignassistant.tracking.CarrierSpinner;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingFragment extends DefaultActionFragment implements CarrierSelectionListener {

	/**
	 * Set in onActivityCreated. Every dialog, listener and task here reads strings through it, so
	 * none of them may run before that.
	 */
	Resources resources;
    /**
     * The order_tracking array from the last payload, or null when absent or cleared; getTrackUrl,
     * getCarrierNameAt and getTrackingDate index into it by list position.
     */
    JSONArray trackingArray = null;

    public OrderModel order;

    /**
     * Rebuilt by each showTrackingInfo that finds entries; getTrackingNumber reads rows through
     * it.
     */
    private TrackListAdapter adapter;

    RecyclerView recyclerView;

    /**
     * Points at the spinner of whichever dialog was built last; SaveTrackingClickListener reads
     * its selection when Apply is pressed.
     */
    CarrierSpinner carrierSpinner;
    /**
     * Reloaded from CarrierRepository each time a dialog is built; onCarrierSelected and the track
     * dialog search it for an id's position.
     */
    ArrayList<Carrier> carriers;

    LinearLayout loadingLayout;
    /**
     * loadingLayout, trackingWebView and chooseCarrierText take turns being visible.
     * loadTrackingPage shows the loading layout, TrackingWebViewClient swaps in the page when it
     * finishes, and CarrierSelectedListener returns to the prompt.
     */
    WebView trackingWebView;

    TextView chooseCarrierText;

    /**
     * Taken from the activity on first use in showTrackingDialog and reused afterwards.
     */
    LayoutInflater inflater;

    /**
     * Carrier id to preselect, where 0 means none; persisted under "selected_carrier_id".
     */
    int selectedCarrierId = 0;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to add the add-tracking item.
		setHasOptionsMenu(true);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.items_tab_fragment, container,
				false);

        emptyText = (TextView) rootView.findViewById(R.id.empty_view);

		return rootView;

	}

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		resources = context.getResources();

		// The toolbar menu is fetched only when the app reports it is two-pane.
		if (MainApp.getInstance().isTwoPane()) {
			attachToolbarMenu();
		}

        PreferenceController prefs = new PreferenceController(context);
        // Restores the last picked carrier so the next dialog preselects it; defaults to 0.
        selectedCarrierId = prefs.getIntOrDefault("selected_carrier_id", 0);
	}

	@Override
	public void notifyAction(Object payloadData) {
        // The payload must be a JSONObject; any other type throws ClassCastException here.
        showTrackingInfo((JSONObject) payloadData);
	}

    /**
     * Detaching the adapter empties the visible list; recyclerView exists only after
     * showTrackingInfo has run once.
     */
    public void clearTracking() {
        trackingArray = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    private void showTrackingInfo(JSONObject payload) {
        JSONObject orderInfo = null;
        try {
            // A payload without order_info logs the exception and leaves orderInfo null, which
            // shows the empty view.
            orderInfo = payload.getJSONObject("order_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (orderInfo == null) {
            setEmptyVisible(true);
            return;
        } else {
            setEmptyVisible(false);
        }

        try {
            // A missing order_tracking key clears earlier data; a value that is not an array is
            // logged and leaves trackingArray as it was.
            if (payload.has("order_tracking")) {
                trackingArray = payload.getJSONArray("order_tracking");
            } else {
                trackingArray = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Looked up and configured on every payload, so the list is rebuilt from scratch each
        // time.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);


        // An empty array shows the empty view, just as a missing one does.
        if (trackingArray != null && (trackingArray == null || trackingArray.length() > 0)) {

            setEmptyVisible(false);

            adapter = new TrackListAdapter(context, trackingArray, this);

            recyclerView.setAdapter(adapter);

        } else {
            setEmptyVisible(true);
        }
    }

    /**
     * Started through the parent fragment with request code 32123, the same code onActivityResult
     * checks.
     */
    final void launchScanner() {
        Intent intent = new Intent();
        intent.setClass(this.context, ScannerActivity.class);
        this.getParentFragment().startActivityForResult(intent, 32123);
    }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent intent) {

         Logger.log("trackingTab - requestCode: " + requestCode + " resultCode: " + resultCode);

         try {
             // Any exception from reapplying the language is swallowed so scan handling still
             // continues.
             CommonSettings.getInstance().applyLanguage();
         } catch (Exception e) {

         }

         if (requestCode == 32123) {
             // On success the scanned text opens the edit dialog prefilled; a cancel only logs.
             if (resultCode==Activity.RESULT_OK) {
                 String scanResult = intent.getStringExtra("SCAN_RESULT");
                 Logger.log("scanResult: " + scanResult);
                 showEditTrackingDialog(scanResult);
             } else if (resultCode==Activity.RESULT_CANCELED) {
                 Log.i("App", "Scan unsuccessful");
             }
         }

     }

    /**
     * Builds the update_track_number request. tracking_title and carrier_code are added only when
     * non-null, and is_mail=1 only when showMessage is true. For example, a carrier named N with
     * number 123 and notify off sends call_function, action, tracking_title=N, order_id and
     * tracking_number=123.
     */
    void updateTrackingNumber(String courier, String trackingName, String trackingNumber, boolean showMessage) {

        RequestParams params = new RequestParams();

        params.setParam("call_function", "set_order_action"); //request name
        params.setParam("action", "update_track_number");
        if (trackingName != null) {
            params.setParam("tracking_title", trackingName);
        }
        if (courier != null) {
            params.setParam("carrier_code", courier);
        }
        // order must be set before any save, or this line throws.
        params.setParam("order_id", order.getId_order());
        params.setParam("tracking_number", trackingNumber);
        if (showMessage) {
         params.setParam("is_mail", "1");
        }

        new SaveTrackingTask(this).execute(new RequestParams[] {params});
    }

    @Override
    public void onCarrierSelected(int carrierId, String carrierName) {
        selectedCarrierId = carrierId;
        PreferenceController prefs = new PreferenceController(context);
        prefs.putInt("selected_carrier_id", selectedCarrierId);
        selectedCarrierName = carrierName;
        int si = 0;
        for (Carrier carrier : carriers) {
            if (carrier.getId() == carrierId) {
                carrierSpinner.setSelection(si);
                break;
            }
            si++;
        }
    }
    /**
     * Name from the last onCarrierSelected call; null until one happens and, unlike the id, not
     * persisted.
     */
    String selectedCarrierName;

    public String getSelectedCarrierName() {
        return selectedCarrierName;
    }

    /**
     * Opens the track dialog for one list entry. Without permission 5003 it only requests it and
     * returns, so the user has to pick the action again after granting.
     */
    void showTrackingDialog(int position) {
        final PermissionManager permissionMgr = PermissionManager.getInstance();
        if (!permissionMgr.hasPermission(5003)) {
            permissionMgr.requestPermission(activity, context, 5003);
            return;
        }

        if (this.inflater == null) {
            this.inflater = activity.getLayoutInflater();
        }
        LayoutInflater inflater = this.inflater;
        View v = inflater.inflate(R.layout.dialog_tracking, null);
        v.setFocusable(true);

        carrierSpinner = (CarrierSpinner) v.findViewById(R.id.dialog_tracking_spCarriers);
        loadingLayout = (LinearLayout) v.findViewById(R.id.dialog_tracking_llLoading);
        chooseCarrierText = (TextView)v.findViewById(R.id.dialog_tracking_tvChooseCarrier);
        trackingWebView = (WebView)v.findViewById(R.id.dialog_tracking_wvTracking);
        EditText hiddenEdit = (EditText)v.findViewById(R.id.hidden_edit);
        hiddenEdit.setFocusable(true);
        hiddenEdit.requestFocus();

        // trackingDate holds the entry's date_add value. It is passed on to the carrier URL
        // builder.
        String trackingUrl = getTrackUrl(position);
        String trackingCode = getTrackingNumber(position);
        String trackingDate = getTrackingDate(position);
        String carrierName = getCarrierNameAt(position);


        // A URL with a number loads that URL directly. A number without a URL shows the carrier
        // picker, which builds a URL from the chosen carrier. No number, even with a URL, shows a
        // toast and opens no dialog.
        if (trackingUrl == null || trackingCode == null || trackingUrl.length() <= 0 || trackingCode.length() <= 0) {
            if (trackingCode != null && trackingCode.length() > 0) {
                carriers = CarrierRepository.loadCarriers(resources);

                carrierSpinner.setFragment(this);
                carrierSpinner.setTrackingCode(trackingCode);
                carrierSpinner.setCarrier(carrierName);
                carrierSpinner.setFragmentManager(getFragmentManager());
                ArrayAdapter<Carrier> adapter = new CarrierAdapter(this, this.context, android.R.layout.simple_spinner_dropdown_item, carriers);
                carrierSpinner.setAdapter(adapter);
                carrierSpinner.setOnItemSelectedListener(new CarrierSelectedListener(this, trackingCode, trackingDate));
                // Preselects the last chosen carrier, so the listener can load that carrier's page
                // without another pick.
                int si = 0;
                for (Carrier carrier : carriers) {
                    if (carrier.getId() == selectedCarrierId) {
                        carrierSpinner.setSelection(si);
                        break;
                    }
                    si++;
                }
            } else {
                Toast.makeText(context, resources.getString(R.string.track_url_emtpy), Toast.LENGTH_LONG).show();
                return;
            }
        } else if (trackingUrl != null && trackingUrl.length() > 0) {
            // The store's URL is used as given, so the picker is hidden.
            carrierSpinner.setVisibility(View.GONE);
            loadTrackingPage(trackingUrl);
        }

        View titleView = inflater.inflate(R.layout.dialog_tracking_title, null);
        TextView text = (TextView)titleView.findViewById(R.id.tvTitle);
        text.setText(R.string.str_track_order);
        text = (TextView)titleView.findViewById(R.id.tvSubtitleName);

        TextView subtitleValue = (TextView)titleView.findViewById(R.id.tvSubtitleValue);
        // The subtitle shows the store URL when one was loaded, with a title tap toasting it in
        // full. Otherwise it shows the tracking number, which copies on tap.
        if (trackingUrl != null && trackingUrl.length() > 0 && trackingCode.length() > 0) {
            text.setText(resources.getString(R.string.track_url_from_store) + ":");
            subtitleValue.setText(trackingUrl);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.tvSubtitleName);

            // Right margin is 9dp rounded to pixels: at density 2.0, 9*2+0.5 = 18.5, which
            // truncates to 18 px; left and bottom stay 0.
            float dp = resources.getDisplayMetrics().density;
            int marginLeft = (int)(0 * dp) + 0;
            int marginRight = (int)(9 * dp + 0.5f);
            int marginBottom = (int)(0 * dp) + 0;

            layoutParams.setMargins(marginLeft, 0, marginRight, marginBottom);
            subtitleValue.setLayoutParams(layoutParams);

            RelativeLayout rl = (RelativeLayout)titleView.findViewById(R.id.rlTitleContainer);
            rl.setOnClickListener(new ShowToastClickListener(this, trackingUrl));
        } else {
            text.setText(resources.getString(R.string.str_tracking_number)
                    + ": ");
            subtitleValue.setText(trackingCode);
            subtitleValue.setOnClickListener(new CopyTrackingClickListener(this, trackingCode));
        }

        AlertDialog dlg = new AlertDialog.Builder(activity).setView(v).setCustomTitle(titleView).create();
        dlg.show();
        // Copies the shown dialog's window attributes and widens them to the full screen width,
        // keeping the height to its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dlg.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Switches the dialog to its loading state and starts the load;
     * TrackingWebViewClient.onPageFinished later hides the loading layout and shows the page. The
     * dialog views must already have been bound by showTrackingDialog.
     */
    void loadTrackingPage(String url) {
        chooseCarrierText.setVisibility(View.INVISIBLE);
        trackingWebView.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        WebSettings webSettings = trackingWebView.getSettings();
        // Wide viewport with overview mode fits desktop-width carrier pages to the screen; pinch
        // zoom stays on without the on-screen buttons.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        trackingWebView.loadUrl(url);
        trackingWebView.setWebViewClient(new TrackingWebViewClient(this));
    }


    /**
     * Each popup binds its own row position into a new TrackingMenuItemClickListener.
     */
    public void showPopupMenu(View v, final int position) {
        PopupMenu popup = new PopupMenu(this.context, v);
        popup.setOnDismissListener(new PopupDismissListener(this));
        popup.inflate(R.menu.track_item_popup_menu);
        popup.setOnMenuItemClickListener(new TrackingMenuItemClickListener(this, position));
        popup.show();
    }

    /**
     * Builds the add/edit dialog, prefilled with scanResult, where null becomes empty. Apply saves
     * through SaveTrackingClickListener; the neutral button relaunches the scanner, whose result
     * calls this method again.
     */
    void showEditTrackingDialog(String scanResult) {

		if (scanResult==null)
			scanResult = "";
        View scanResultLayout;
        EditText scanResultNumber;



        CheckBox chk;
        // An InflateException falls back to freshly created views, so the dialog can still be
        // built.
        try {
            scanResultLayout = getActivity().getLayoutInflater().inflate(
                    R.layout.edit_track_number_dialog,
                    (ViewGroup) getActivity().findViewById(
                            R.id.scanResultLayout));


            scanResultNumber = (EditText) scanResultLayout
                    .findViewById(R.id.scan_result_number);

            chk = (CheckBox)scanResultLayout.findViewById(R.id.barcode_change_notify);
            carrierSpinner = (CarrierSpinner) scanResultLayout.findViewById(R.id.dialog_tracking_spCarriers);
        } catch (InflateException e) {
            //somewhy inflate failed
            scanResultLayout = new LinearLayout(getActivity());
            scanResultNumber = new EditText(getActivity());
            chk = new CheckBox(getActivity());
            carrierSpinner = new CarrierSpinner(getActivity());
        }

        scanResultNumber.setText(scanResult);

        // The carrier is picked from the searchable list (see CarrierSpinner); SaveTrackingClickListener
        // sends its name with the number. The last chosen carrier is preselected.
        carriers = CarrierRepository.loadCarriers(resources);
        carrierSpinner.setFragment(this);
        carrierSpinner.setTrackingCode(scanResult);
        carrierSpinner.setFragmentManager(getFragmentManager());
        carrierSpinner.setAdapter(new CarrierAdapter(this, this.context, android.R.layout.simple_spinner_dropdown_item, carriers));
        // Puts the saved carrier on the new spinner; this needs carriers and carrierSpinner set
        // just above.
        onCarrierSelected(selectedCarrierId, selectedCarrierName);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(
                        resources
                                .getString(R.string.str_edit_tracking_number))
                .setView(scanResultLayout).setCancelable(true)
                .setPositiveButton(resources.getString(R.string.btn_apply),
                        new SaveTrackingClickListener(this, scanResultNumber, chk))
                .setNeutralButton(
                        resources.getString(R.string.btn_scan_barcode),
                        new ScanButtonClickListener(this)).create();
        dialog.show();
        // Back or a tap outside closes the dialog without saving.
        dialog.setCanceledOnTouchOutside(true);

        // Keeps the keyboard hidden when the dialog opens, even though the number field is
        // editable.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Reads through adapter, so it needs showTrackingInfo to have built one. When both keys are
     * present, "track_number" wins, as in the list rows. It returns null if neither key is
     * present.
     */
    String getTrackingNumber(int position) {
        JSONObject jsonObject = adapter.getTrack(position);
        String res = null;
        if (jsonObject.has("track_number")) {
            try {
                res = jsonObject.getString("track_number");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (jsonObject.has("tracking_number")) {
            try {
                res = jsonObject.getString("tracking_number");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Null when the entry has no track_url or the position is outside trackingArray; an empty
     * string is returned and showTrackingDialog treats it like null.
     */
    String getTrackUrl(int position) {
        try {
            JSONObject json = trackingArray.getJSONObject(position);
            if (json.has("track_url")) {
                return json.getString("track_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Prefers carrier_name over title; showTrackingDialog hands the result to the picker as the
     * carrier to show.
     */
    String getCarrierNameAt(int position) {

        try {
            JSONObject json = trackingArray.getJSONObject(position);
            if (json.has("carrier_name")) {
                return json.getString("carrier_name");
            } else if (json.has("title")) {
                return json.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null when the entry has no date_add or the position is out of range.
     */
    String getTrackingDate(int position) {

        try {
            JSONObject json = trackingArray.getJSONObject(position);
            if (json.has("date_add")) {
                return json.getString("date_add");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the menu from the details page's shared toolbar; when that toolbar is null,
     * optionsMenu keeps its previous value.
     */
    private void attachToolbarMenu() {
		Toolbar toolbar = OrderDetailsFragment.getToolbar();
		if (toolbar != null) {
			optionsMenu = toolbar.getMenu();
            Logger.log("testtset - menu: " + optionsMenu);
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The pager shows a tab's menu only while that tab is the current one.
        menuInflater.inflate(R.menu.tracking_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The add item opens the edit dialog with no number prefilled.
        switch(menuItem.getItemId()) {
            case R.id.add_track_code:
                showEditTrackingDialog("");
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

}
