/*
 * Holds request parameters as a map from each name to a one-element list, the shape passed to
 * Ion's setBodyParameters, and can render them as a query string.
 */
package com.ixvizo.newdesignassistant.connection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    HashMap<String, List<String>> params;

    public RequestParams() {
        params = new HashMap<>();
    }

    /**
     * Replaces any earlier value, so each name has exactly one value. A null val is stored as a
     * list holding null.
     */
    public void setParam(String key, String val) {
        if (params.containsKey(key)) {
            params.remove(key);
        }
        params.put(key, Arrays.asList(val));
    }

    /**
     * Returns the live map, so changes made by a caller show up here.
     */
    public HashMap<String, List<String>> getParams() {
        return params;
    }

    @Override
    public String toString() {
        if (params.size() <= 0) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        // Escapes only | and spaces, and entry order follows the HashMap. Example: a="x|y z"
        // becomes a=x%7Cy%20z; a null value gives "a=".
        for (Map.Entry<String, List<String>> entry : params.entrySet())
        {
            String name = entry.getKey();
            String val = entry.getValue().get(0);
            if (val != null) {
                val = val.replace("|", "%7C");
                val = val.replace(" ", "%20");
            } else {
                val = "";
            }
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(name).append("=").append(val);
        }
        return result.toString();
    }

    public void clear() {
        params.clear();
    }

    public void remove(String key) {
        params.remove(key);
    }
}
