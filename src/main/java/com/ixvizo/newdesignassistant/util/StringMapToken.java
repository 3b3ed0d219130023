package com.ixvizo.newdesignassistant.util;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson type token for Map of String to String.
 */
final class StringMapToken extends TypeToken<Map<String, String>> {}
