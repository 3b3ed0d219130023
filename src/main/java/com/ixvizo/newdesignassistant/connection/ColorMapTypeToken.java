/*
 * Gson type token for Map<String, String>, used to parse a connection's status-color JSON into
 * code-to-color pairs.
 */
package com.ixvizo.newdesignassistant.connection;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ColorMapTypeToken extends TypeToken<Map<String, String>> {

    final StatusColorDialogFragment fragment;

    ColorMapTypeToken(StatusColorDialogFragment statuscolordialogfragment) {
        super();
        this.fragment = statuscolordialogfragment;
    }
}
