/*
 * Sends form-encoded POST requests to a connection's URL through Ion and turns each reply into the
 * shared ConnectionError held in response, which callers read back. A caller sets a
 * ConnectionSettings with setConfig and parameters with setRequestParams, then calls execute() or
 * fetchVersion(). Both block the calling thread on Ion's future until a reply arrives or the
 * 60-second timeout passes. handleResponse, handleError and parseResponse map the HTTP status and
 * the reply's status word onto numeric error codes. The session key, module version and cart
 * version from replies are written back into config and saved through StoreDao. installSsl
 * reconfigures Ion's default client before every send.
 */
package com.ixvizo.newdesignassistant.connection;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.google.android.gms.security.ProviderInstaller;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.gcm.GcmHelper;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.util.Logger;

import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    Context context;
    ConnectionSettings config;
    /**
     * Carries results across calls. It is replaced only by the constructor and setRequestParams,
     * so an error code set in one step stays visible to the next step until clearError runs.
     */
    ConnectionError response;
    Activity activity;
    boolean showDialog;
    public int retryCount;
    boolean forceRefresh;
    RequestParams requestParams;

    /**
     * Uses the application context, so the client can be built without an Activity. activity stays
     * null until it is set, and that null is what ErrorNotifier receives.
     */
    public ApiClient() {
        context = MainApp.getInstance().getApplicationContext();
        retryCount = 0;
        showDialog = true;
        forceRefresh = false;
        requestParams = new RequestParams();
        response = new ConnectionError();
    }

    public ApiClient(Activity activity) {
        this();

        this.activity = activity;
    }

    public ApiClient setShowDialog(boolean show) {
        showDialog = show;
        return this;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ConnectionSettings config) {
        this.config = config;
    }

    /**
     * Unlike updateRequestParams, this also drops any error or payload left from an earlier call
     * by starting a fresh ConnectionError.
     */
    public void setRequestParams(RequestParams rp) {
        response = new ConnectionError();
        requestParams = rp;
    }

    public void updateRequestParams(RequestParams rp) {
        requestParams = rp;
    }

    public ApiClient setForceRefresh(boolean force) {
        forceRefresh = force;
        return this;
    }

    /**
     * Queries the active network three times. It is true only when one exists and reports both
     * available and connected-or-connecting; no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Runs get_version, which callFunction may turn into a test_config retry, then shows any error
     * when showDialog is set. With no config or an empty site URL nothing is sent, and the
     * response comes back as it was, with config attached.
     */
    public ConnectionError fetchVersion() {
        callFunction("get_version");
        if (response.hasError()) {
            if (showDialog) {
                new ErrorNotifier(context, activity).handleResponse(response);
            }
        }
        response.connection = config;

        return response;
    }

    /**
     * Builds its own parameter set instead of using requestParams. Connection type 1 always calls
     * test_config with an MD5 hash and no key. Other types call the given controller with the
     * stored session key and a hash of username followed by passwordMd5: SHA-256 for get_version
     * and MD5 otherwise.
     */
    private void callFunction(String controller) {
        if (config == null || config.siteUrl.isEmpty()) {
            return;
        }
        // Clearing here means the recursive test_config retry below starts from a blank error.
        response.clearError();

        RequestParams paramsTemp = new RequestParams();

        if (config.connectionType == 1) {
            controller = "test_config";
            paramsTemp.setParam("hash", AppUtils.md5(config.username + config.passwordMd5));
        } else {
            if (controller.equals("get_version")) {
                paramsTemp.setParam("hash", AppUtils.sha256(config.username + config.passwordMd5));
            } else {
                paramsTemp.setParam("hash", AppUtils.md5(config.username + config.passwordMd5));
            }
            paramsTemp.setParam("key", config.sessionKey);
        }
        paramsTemp.setParam("call_function", controller);
        // Device id, device name, Google account name and GCM registration id are added to every
        // call, whatever the controller.
        paramsTemp.setParam("device_unique_id", AppUtils.getDeviceId(context));
        paramsTemp.setParam("device_name", AppUtils.getDeviceName());
        paramsTemp.setParam("account_email", AppUtils.getGoogleAccountName(context));
        paramsTemp.setParam("registration_id", new GcmHelper(context).getRegistrationId());

        Response<String> res = null;
        try {
            installSsl();
            // get() waits for Ion to finish. The parameters map is sent as the form body.
            res = Ion.with(context)
                    .load(config.buildFullUrl())
                    .setTimeout(60000)
                    .setTimeout(60000)
                    .setBodyParameters(paramsTemp.getParams())
                    .asString()
                    .withResponse().get();
        } catch (Throwable t) {
            // A timeout is detected either as the thrown exception's cause or as its message text,
            // and both record 1555579. Other failures keep only their message and leave errorCode
            // as it was.
            if (t.getCause() instanceof TimeoutException || "java.util.concurrent.TimeoutException".equals(t.getMessage())) {
                response.errorCode = 1555579;
            } else {
                if (t.getMessage() != null) {
                    response.errorText = t.getMessage();
                    Logger.log("ION - getModuleVersion - res.errorStr: " + (response.errorText != null ? response.errorText : "null"));
                }
            }
            // Returning skips handleResponse and all the follow-up below, so the result holds only
            // the error just set.
            return;
        }
        handleResponse(res);

        // An auth error on get_version (1555555 or 1555575 from parseResponse) retries as
        // test_config. The user_disabled code 1555580 ends the call without touching config. Any
        // other reply with an object payload updates the session.
        if (controller.equals("get_version") && (response.errorCode == 1555555 || response.errorCode == 1555575)) {
            callFunction("test_config");
        } else if (controller.equals("get_version") && response.errorCode == 1555580) {
            // return from function
        } else if (response.payload != null) {
            // moduleVersion and sessionKey are overwritten even when the payload lacks them, so they become
            // 0 and "". A JSON error keeps whatever was read before it.
            int newVer = 0;
            String key = "";

            try {
                if (response.payload.has("module_version")) {
                    String respVer = response.payload.getString("module_version");
                    if (respVer != null && !respVer.equals("null") && respVer.length() > 0) {
                        // Strips a revision marker before parsing. Example: "$Revision: 42 $"
                        // loses its dollar signs, then the "Revision:" prefix, then the spaces,
                        // leaving "42". A "null" or empty value goes to AppUtils.parseInt
                        // unchanged.
                        newVer = AppUtils.parseInt(respVer.replace("$", "").replace("Revision:", "").trim());
                    } else {
                        newVer = AppUtils.parseInt(respVer);
                    }
                }
                if (response.payload.has("session_key")) {
                    key = response.payload.getString("session_key");    // session_key
                }
                if (response.payload.has("cart_version")) {
                    // Unlike the version and key, cart_version is applied only when present.
                    config.setCartVersion(response.payload.getInt("cart_version"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            config.moduleVersion = newVer;
            config.sessionKey = key;
            // Saves the updated key and version through StoreDao.
            new StoreDao(context).updateSession(config);
        }
    }

    /**
     * Sends requestParams with the common fields added. After a bad_session_key reply it resends
     * once without the key. After a successful object reply it stores any new session key, module
     * version and cart version, and sends the same request again if a session_key came back.
     * Errors are shown through ErrorNotifier when showDialog is set.
     */
    public ConnectionError execute() {
        // No network is reported as 1555550 before anything is sent or config is checked.
        if (!isNetworkAvailable(context)) {
            response.errorCode = 1555550;
            response.connection = config;
            return response;
        }

        // A null config returns the response unchanged, with no connection attached.
        if (config == null) {
            return response;
        }

        if (!response.hasError() &&
                (config.siteUrl == null || config.siteUrl.equals("") || config.siteUrl.equals("http://"))) {
            response.errorCode = 1555551;
            response.connection = config;
            return response;
        }

        // addCommonParams must run before every send, because it picks key or hash from
        // config.sessionKey, and that changes between attempts.
        requestParams = addCommonParams(requestParams);
        // sendRequest returns null on failure, and handleResponse ignores null, so the error
        // sendRequest recorded is what remains.
        Response<String> res = sendRequest();

        handleResponse(res);

        // bad_session_key: dropping sessionKey makes addCommonParams send the hash instead, and the
        // request is sent once more.
        if (response.hasError() && response.errorCode == 1555577) {
            response.clearError();
            config.sessionKey = null;
            requestParams = addCommonParams(requestParams);

            res = sendRequest();
            handleResponse(res);
        }

        // Only a JSON object reply fills payload, because parseResponse clears it for arrays, so
        // array replies skip this block.
        if ((response.payload != null && !response.hasError())) {
            int newVer = 0;
            try {
                if (response.payload.has("session_key")) {
                    config.sessionKey = response.payload.getString("session_key");    // session_key
                }
                if (response.payload.has("module_version")) {
                    // Here module_version is read as an int with no revision cleanup. A
                    // non-numeric value throws and skips cart_version, though sessionKey may
                    // already have been updated.
                    newVer = response.payload.getInt("module_version");
                    config.moduleVersion = newVer;
                }
                if (response.payload.has("cart_version")) {
                    config.setCartVersion(response.payload.getInt("cart_version"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new StoreDao(context).updateSession(config);
            response.clearError();
            // Rebuilds the parameters so that addCommonParams picks key or hash from the
            // just-stored sessionKey. The resent request's result then replaces the first one.
            requestParams = addCommonParams(requestParams);

            if (response.payload.has("session_key")) {
                res = sendRequest();
                handleResponse(res);
            }
        }

        response.connection = config;

        if (response.hasError()) {
            // On an auth error the stored session key is blanked and saved.
            if (response.errorCode == 1555555 || response.errorCode == 1555575) {
                config.sessionKey = "";
                new StoreDao(context).updateSession(config);
            }
            if (showDialog) {
                new ErrorNotifier(context, activity).handleResponse(response);
            }
        }
        return response;
    }

    /**
     * Posts requestParams to the config URL and returns Ion's response. After any failure it
     * returns null, recording a timeout as 1555579 and other failures as their message in
     * errorText.
     */
    private Response<String> sendRequest() {
        Response<String> res = null;
        try {
            installSsl();
            res = Ion.with(context)
                    .load(config.buildFullUrl())
                    .setTimeout(60000)
                    .setTimeout(60000)
                    .setBodyParameters(requestParams.getParams())
                    .asString()
                    .withResponse().get();
        } catch (Throwable t) {
            Logger.log("ION - t.getCause(): " + (t.getCause() != null ? t.getCause() : "null"));
            if (t.getCause() instanceof TimeoutException || "java.util.concurrent.TimeoutException".equals(t.getMessage())) {
                response.errorCode = 1555579;
            } else {
                if (t.getMessage() != null) {
                    response.errorText = t.getMessage();
                }
            }
            return null;
        }

        return res;
    }

    /**
     * Adds the auth and store fields to rp, creating rp if it is null, and returns it. Exactly one
     * of key and hash ends up present, because the other is removed, so a value from an earlier
     * pass is not carried along. config must be non-null. The store-id parameter name comes from
     * CommonSettings.
     */
    public RequestParams addCommonParams(RequestParams rp) {
        if (rp == null) {
            rp = new RequestParams();
        }

        if (config.hasSessionKey()) {
            rp.setParam("key", config.sessionKey);
            rp.remove("hash");
        } else {
            rp.setParam("hash", config.buildHash());
            rp.remove("key");
        }
        rp.setParam(CommonSettings.getStoreIdKey(config), AppUtils.intToString(config.storeGroupId));
        rp.setParam("currency_code", config.currency);
        rp.setParam("app_ver_code", "" + AppUtils.getAppVersionCode(context));

        return rp;
    }

    /**
     * A null res means the send already recorded its error, so nothing changes. If reading the
     * headers, result or exception throws, that becomes 1555576. The log lines run in every
     * non-null case.
     */
    private void handleResponse(Response<String> res) {
        if (res == null) {
            return;
        }

        try {
            int statusCode = res.getHeaders().code();
            String body = res.getResult();
            Exception ex = res.getException();

            handleError(statusCode, body, ex);
        } catch (Exception ex) {
            response.errorCode = 1555576;
        }

        Logger.log("ION - res.jObj: " + (response.payload != null ? response.payload.toString() : "null"));
        Logger.log("ION - res.jArr: " + (response.statuses != null ? response.statuses.toString() : "null"));
        Logger.log("ION - res.str: " + (response.body != null ? response.body : "null"));
        Logger.log("ION - res.errorStr: " + (response.errorText != null ? response.errorText : "null"));
        Logger.log("ION - res.errorCode: " + response.errorCode);
    }

    /**
     * A 404 maps to 1555573 for connection type 0 and to 1555574 otherwise, without reading the
     * body. For any other status the body is parsed first. Only if that set no code are the
     * fallbacks tried in order: the exception's message, then 1555553 for an empty body, then
     * 1555552 for a missing body.
     */
    private void handleError(int statusCode, String body, Exception ex) {
        if (statusCode == 404) {
            if (config.connectionType == 0) {
                response.errorCode = 1555573;
            } else {
                response.errorCode = 1555574;
            }
        } else {
            if (body != null) {
                parseResponse(body);
            }
            if (response.errorCode == 0) {
                if (ex != null) {
                    response.errorText = ex.getMessage();
                } else if (body != null && body.isEmpty()) {
                    response.errorCode = 1555553;
                } else if (body == null) {
                    response.errorCode = 1555552;
                }
            }
        }
    }

    /**
     * The BOM is stripped first so the first-character test sees '[' or '{'. The raw body is kept
     * in response.body. Any other text is compared directly against the status words below.
     */
    private void parseResponse(String body) {
        body = AppUtils.stripBom(body);
        if (body.isEmpty()) {
            response.errorCode = 1555553;
            return;
        }
        try {
            response.body = body;
            String bodyFirstChar = String.valueOf(body.charAt(0));
            if (bodyFirstChar.equals("[")) {
                JSONArray jsonArray = new JSONArray(body);
                // For an array reply the status word is the first element; for an object it is the
                // value under "0" if present, otherwise the whole text. Example: ["auth_error"]
                // yields "auth_error", which gives 1555555 when useSsl is 1.
                body = jsonArray.get(0).toString();
                response.statuses = jsonArray;
                response.payload = null;
            } else if (bodyFirstChar.equals("{")) {
                JSONObject jsonObject = new JSONObject(body);
                if (jsonObject.has("0")) {
                    body = jsonObject.get("0").toString();
                }
                response.payload = jsonObject;
                response.statuses = null;
            }
        } catch (JSONException e) {
            // Text starting with [ or { that fails to parse sets no code here, so handleError's
            // fallbacks decide the result.
            return;
        }
        if (body.equals("module_disabled")) {
            response.errorCode = 1555567;
        } else if (body.equals("old_module")) {
            response.errorCode = 1555572;
        } else if (body.equals("old_bridge")) {
            if (config.connectionType == 0) {
                response.errorCode = 1555572;
            } else {
                response.errorCode = 1555554;
            }
        } else if (body.equals("auth_error")) {
            if (config.useSsl == 1) {
                response.errorCode = 1555555;
            } else {
                response.errorCode = 1555575;
            }
        } else if (body.equals("service_auth_error")) {
            response.errorCode = 1555564;
        } else if (body.equals("connection_error")) {
            response.errorCode = 1555556;
        } else if (body.equals("unknown_cart_error")) {
            response.errorCode = 1555557;
        } else if (body.equals("bad_session_key") || (response.payload  != null && response.payload.has("bad_session_key"))) {
            response.errorCode = 1555577;
        } else if (body.equals("action_forbidden")) {
            response.errorCode = 1555578;
        } else if (body.equals("user_disabled")) {
            response.errorCode = 1555580;
        }
    }

    /**
     * Builds a TLS 1.2 context around PlatformTrustManager, using the "Default" context on API 15
     * and below, and installs the Play services security provider if needed. It then sets the
     * context, trust managers and PlatformHostnameVerifier on Ion's default client. Any exception
     * is swallowed, and the steps after it are left undone.
     */
    public void installSsl() {
        try {
            TrustManager[] trustManagers = new TrustManager[]{new PlatformTrustManager(this)};
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            if (Build.VERSION.SDK_INT <= 15) {
                sslContext = SSLContext.getInstance("Default");
            }
            sslContext.init(null, trustManagers, null);
            ProviderInstaller.installIfNeeded(context);
            Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setSSLContext(sslContext);
            Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setTrustManagers(trustManagers);
            Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setHostnameVerifier(new PlatformHostnameVerifier(this));
        } catch (Exception e) {
        }
    }

    /**
     * True when the text parses as a JSON object or, failing that, as a JSON array; null gives
     * false.
     */
    public static boolean isValidJson(String json) {
        if (json == null) {
            return false;
        }
        try {
            new JSONObject(json);
        } catch (JSONException jsonEx) {
            try {
                new JSONArray(json);
            } catch (JSONException jsonEx1) {
                return false;
            }
        }
        return true;
    }
}
