package com.ixvizo.newdesignassistant.connection;

import android.content.Context;

import com.ixvizo.newdesignassistant.util.ErrorNotifier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Connection errors.
 */
public class ConnectionError {
    /**
     * 0 means there is no coded error.
     */
    public int errorCode  = 0;
    public String errorText  = null;

    public String body;

    public ConnectionSettings connection;

    public JSONArray statuses;
    public JSONObject payload;

    /**
     * Has error connection.
     *
     * @return Error status
     */
    public boolean hasError() {
        // An error is a positive code or non-empty text. Negative codes count as no error.
        return (errorCode > 0 || (errorText != null && !errorText.isEmpty()));
    }

    /**
     * Get error message for localization.
     *
     * @param context Context
     * @return Error message
     */
    public String getErrorMessage(Context context) {
        String message = "";
        ErrorNotifier notifier = new ErrorNotifier(context);

        // The code wins over the text. With neither, an empty string is returned.
        if (errorCode > 0) {
            message = notifier.getErrorMessage(errorCode);
        } else if (errorText != null) {
            message = errorText;
        }
        return message;
    }

    /**
     * Clear error.
     */
    public void clearError() {
        // Leaves body, connection, statuses and payload unchanged.
        this.errorCode = 0;
        this.errorText = null;
    }
}
