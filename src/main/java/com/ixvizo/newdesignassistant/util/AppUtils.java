/*
 * Static helpers shared across the app: lenient number parsing and formatting, device and account
 * identity, hashing to hex strings, text cleanup, URL encoding, pipe-list lookup and HTML-to-text
 * conversion. The methods keep no state. Only getDeviceId and getDeviceName call other methods
 * here: getDeviceId hashes through sha256, and getDeviceName capitalizes through capitalize. Most
 * of them catch failures and return a fixed fallback such as 0, "" or null instead of throwing.
 */
package com.ixvizo.newdesignassistant.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;

import com.ixvizo.newdesignassistant.PermissionChecker;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {

    /**
     * Dots, commas and spaces are removed before parsing, so "1,234" and "1.234" both give 1234.
     * Null, empty, non-numeric or out-of-int-range input returns 0.
     */
    public static int parseInt(String s) {
        if (s == null) {
            s = "";
        }
        // Removing '.' also merges decimals, so "12.5" becomes 125, not 12. A minus sign survives,
        // so "-1" gives -1.
        s = s.replace(".", "").replace(",", "").replace(" ", "").trim();
        int result = 0;
        try {
            // Integer.valueOf throws for "" and for values past Integer.MAX_VALUE, such as
            // "3000000000"; the empty catch leaves 0.
            result = Integer.valueOf(s);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns the decimal form of i, with "0" for zero.
     */
    public static String intToString(int i) {
        String result = "0";
        if (i == 0) result = "0";
        else {
            result = "";
            try {
                result = String.valueOf(i);
            } catch (Exception e) {
            }
            result = result.trim();
        }
        return result;
    }

    /**
     * Returns the name of the first account of type "com.google", or null when the device has
     * none.
     */
    public static String getGoogleAccountName(Context context) {
        Account googleAccount = null;
        String accountName = null;
        AccountManager accountManager = AccountManager.get(context);
        // getAccountsByType returns an empty array, not null, when nothing matches, so the length
        // check covers the no-account case.
        Account accountArr[] = accountManager.getAccountsByType("com.google");
        if (accountArr.length > 0) googleAccount = accountArr[0];
        if (googleAccount != null) {
            accountName = googleAccount.name;
        }
        return accountName;
    }

    /**
     * When the model already starts with the manufacturer, the model is used alone so the name
     * isn't repeated. The match is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Example: manufacturer "abc" with model "abc X1" gives "Abc X1". Model "X1" also gives
        // "Abc X1". Manufacturer "Abc" with model "abc X1" doesn't match and gives "Abc abc X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is uppercased. Null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Digits and symbols report false here and toUpperCase returns them unchanged, so "1abc"
        // comes back as it is.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Hashes the telephony device id, or ANDROID_ID when that is null. Without the phone state
     * permission it returns a fixed marker string instead of a hash.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";

        PermissionChecker permissionChecker = new PermissionChecker(context);
        // Checked before TelephonyManager is touched, so getDeviceId is called only while the
        // permission is held.
        if (!permissionChecker.hasPhoneStatePermission()) {
            return "no_permission_read_phone_state";
        }

        final TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice = teleMgr.getDeviceId();
        deviceId = tmDevice;
        // Only a null telephony id falls back to ANDROID_ID; an empty one is hashed as it is.
        if (tmDevice == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The hash gives a fixed 64 hex characters whatever the source id's length. If both ids
        // are null, sha256 returns "".
        deviceId = sha256(deviceId);

        return deviceId;
    }

    /**
     * Returns 0 when the package info can't be read.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The catch also covers NameNotFoundException, which getPackageInfo declares.
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
        }

        return versionCode;
    }

    /**
     * Returns 64 lowercase hex characters, or "" for null input. getBytes uses the default
     * charset, so hashes of non-ASCII text depend on it.
     */
    public static String sha256(String base) {
        String result = "";
        if (base == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(base.getBytes());
            byte[] hash = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff keeps negative bytes from sign-extending, and single digits
                // are zero-padded, so 0x0a becomes "0a".
                String hex = Integer.toHexString(0xff & hash[i]);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            // A missing algorithm gives "", the same value as null input, so callers can't tell
            // the two cases apart.
            ex.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Same rules as sha256, but the result is 32 hex characters.
     */
    public static String md5(String s) {
        String result = "";
        if (s == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The mask and zero padding work as in sha256, so the 16 digest bytes become
                // exactly 32 characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                if (h.length() == 1)
                    hexString.append('0');
                hexString.append(h);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // result is still "" here, so a missing MD5 provider gives an empty string.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes every space character. Tabs and other whitespace survive unless they sit at the
     * ends.
     */
    public static String removeSpaces(String s) {
        // Example: " a  b " trims to "a  b", and the double-space step alone turns it into "ab".
        // Null input throws at trim.
        return s.trim().replace("  ", "").replace(" ", "");
    }

    /**
     * Every U+FEFF is removed, not only a leading one. Null gives "".
     */
    public static String stripBom(String result) {
        if (result == null) {
            result = "";
        }
        // Removing before trimming lets spaces next to a BOM be trimmed, so a BOM followed by " x
        // " becomes "x".
        result = result.replace("\uFEFF", "");
        return result.trim();
    }

    /**
     * The URL is rebuilt through the multi-part URI constructor, which quotes illegal characters
     * in each component. If parsing fails, the whole string goes through Uri.encode with the
     * listed characters left literal.
     */
    public static String encodeUrl(String url) {
        String res = "";
        URL theUrl = null;
        try {
            theUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (theUrl == null) {
            // Example: "a b" has no protocol, so URL parsing fails and the result is "a%20b".
            return Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        }
        URI theUri = null;
        try {
            // getPort is -1 when the URL has no port, which this constructor treats as no port.
            // Illegal characters are quoted per component, so a path "/a b" becomes "/a%20b".
            theUri = new URI(theUrl.getProtocol(), theUrl.getUserInfo(), theUrl.getHost(), theUrl.getPort(), theUrl.getPath(), theUrl.getQuery(), theUrl.getRef());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (theUri == null) {
            return Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        }

        // Falls back to the parsed URL if the encoded URI can't be turned back into a URL
        URL newUrl = theUrl;
        try {
            newUrl = theUri.toURL();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        res = newUrl.toString();
        return res;
    }

    /**
     * True only when needle equals a non-empty '|'-separated entry. An empty haystack gives false.
     * Both arguments must be non-null.
     */
    public static boolean containsInPipeList(String needle, String haystack) {
        boolean result = false;
        if (!haystack.equals("")) {
            // The '|' is escaped because split takes a regex. Example: needle "b" in "a||b"
            // matches the third of the entries "a", "" and "b". Needle "" never matches, because
            // empty entries are skipped.
            String[] arr = haystack.split("\\|");
            for (String s : arr) {
                if (needle.equals(s)) {
                    if (!s.equals("")) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Null is treated as empty text.
     */
    public static String htmlToString(String value) {
        if (value == null) {
            value = "";
        }
        // fromHtml returns a Spanned; String.valueOf keeps its plain text with entities decoded
        // and drops the styling.
        return String.valueOf(Html.fromHtml(value));
    }

    /**
     * Covers the one-argument Html.fromHtml, which newer API levels mark as deprecated. The
     * returned Spanned keeps the styling spans.
     */
    @SuppressWarnings("deprecation")
    public static Spanned htmlToSpanned(String value) {
        if (value == null) {
            value = "";
        }
        return Html.fromHtml(value);
    }

}
