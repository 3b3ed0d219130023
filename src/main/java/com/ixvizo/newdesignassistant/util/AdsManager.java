/*
 * Supplies fixed identifiers for the ad-removal purchases and a license key, derives a per-account
 * token, and shows ad banners on whichever screens are open. refreshAds is the public entry and
 * hands control to updateAdVisibility. updateAdVisibility looks up the adView container on each
 * screen and passes it to one BannerManager. Each refresh outside two-pane mode overwrites the
 * activity field, so the order of refreshes decides which screen the next one starts from.
 */
package com.ixvizo.newdesignassistant.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.banner.BannerManager;
import com.ixvizo.newdesignassistant.customers.CustomerDetailsActivity;
import com.ixvizo.newdesignassistant.orders.OrderDetailsActivity;
import com.ixvizo.newdesignassistant.products.ProductDetailsActivity;

public class AdsManager {

    /**
     * Used to read the Google account name and package name in computeToken, and to build each
     * BannerManager.
     */
    Context context;
    private Activity activity;

    public AdsManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Static and fixed, so purchase code can read this id without an AdsManager instance; the
     * forever variant below is a separate product id.
     */
    public static String getAdsDisableProductId() {
        return "com.arasttaassistant.adsdisable";
    }

    public static String getAdsDisableForeverProductId() {
        return "com.arasttaassistant.adsdisableforever";
    }

    /**
     * The compiler joins the adjacent literals into one constant, so callers receive a single
     * unbroken string.
     */
    public static String getLicensePublicKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyhBglHPVlvrA5H7xs" +
            "+DLWIxEglI0aZZChVPyOS9ArAO4O7pL+XvHD039m61oUMLmXeBMzeM27ysylUI7" +
            "CoW/wvob3NvtQ03911POxe0UZYbygGcxjYsDkDZWpwYixms6yWOPVJPj1sO53xV" +
            "CVBrHJo8EQIBX6aCk7vuLbqHlxtmkbVkBoBc0xY7ObsRxVB68HxzMX+5UjxkOyC" +
            "fS6K2ddq0+Bo8XkKlAQcdQKN//DmxrjSQUwLnsEE3mcH5DhpJeFuvqSVJBArtdp" +
            "1oM/s5Lzrx6x+MlyxGp+9XMFLYG5KNAWlavtjVvZ4u7owSvFO9ERfe3UKr1y+u+" +
            "rkq0TFYoSwIDAQAB";
    }

    /**
     * Returns null when no Google account name is available. Otherwise it hashes, with
     * AppUtils.md5, the account name, the package name, the caller's random value and a fixed
     * suffix, concatenated in that order. Changing any part or their order changes the hashed
     * text.
     */
    public String computeToken(String random) {

        String email = AppUtils.getGoogleAccountName(context);
        if (email == null)
            return null;
        else {
            email = email + context.getPackageName() + random + "TOKEN_SALT_PLACEHOLDER";
            return AppUtils.md5(email);
        }
    }

    public void refreshAds() {
        updateAdVisibility(false);
    }

    /**
     * refreshAds always passes false, so its calls only show banners. When the app is not two-pane,
     * the step also runs on the current order, customer and product details screens where they
     * exist. That reassigns the activity field, so afterwards it holds the last screen checked,
     * possibly null, and later calls start from it.
     */
    private void updateAdVisibility(boolean hide) {

        // Built once from the field before the field is reassigned below, so every banner in this
        // call is shown through a manager created with the starting activity.
        BannerManager bannerManager = new BannerManager(context, activity);

        // The two-pane check picks between updating up to four screens and updating only the held
        // activity.
        if (!MainApp.getInstance().isTwoPane()) {

            if (activity != null) {
                // findViewById returns null when the screen's layout has no adView, so such
                // screens are skipped instead of failing.
                RelativeLayout mainActivityLayout = activity.findViewById(R.id.adView);
                if (mainActivityLayout != null) {
                    if (hide)
                        mainActivityLayout.setVisibility(View.GONE);
                    else
                        bannerManager.showBanner(mainActivityLayout);
                }
            }

            // A null instance skips this screen; the same pattern repeats for the customer and
            // product details screens.
            activity = OrderDetailsActivity.getInstance();
            if (activity != null) {
                RelativeLayout orderDetailsLayout = activity.findViewById(R.id.adView);
                if (orderDetailsLayout != null) {
                    if (hide)
                        orderDetailsLayout.setVisibility(View.GONE);
                    else
                        bannerManager.showBanner(orderDetailsLayout);
                }
            }

            activity = CustomerDetailsActivity.getInstance();
            if (activity != null) {
                RelativeLayout customerDetailsLayout = activity.findViewById(R.id.adView);
                if (customerDetailsLayout != null) {
                    if (hide)
                        customerDetailsLayout.setVisibility(View.GONE);
                    else
                        bannerManager.showBanner(customerDetailsLayout);
                }
            }

            activity = ProductDetailsActivity.getInstance();
            if (activity != null) {
                RelativeLayout productDetailsLayout = activity.findViewById(R.id.adView);
                if (productDetailsLayout != null) {
                    if (hide)
                        productDetailsLayout.setVisibility(View.GONE);
                    else
                        bannerManager.showBanner(productDetailsLayout);
                }
            }

        } else {

            // When the app is two-pane, only the activity held in the field is updated.
            if (activity != null) {
                RelativeLayout mainActivityLayout = activity.findViewById(R.id.adView);
                if (mainActivityLayout != null) {
                    if (hide)
                        mainActivityLayout.setVisibility(View.GONE);
                    else
                        bannerManager.showBanner(mainActivityLayout);
                }
            }

        }
    }
}
