/*
 * Picks one image URL from a sizes array: the src of the first entry typed "r", or else the src of
 * the last entry. An empty array gives null.
 */
package ru.ixralor.centro.parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKSizesParser {

    public String parse(JSONArray sizes) {
        String result = null;
        for (int i = 0; i < sizes.length(); i++) {
            JSONObject json = sizes.optJSONObject(i);
            if ("r".equals(json.optString("type"))) {
                result = json.optString("src");
                break;
            } else if(i == sizes.length() - 1) {
                result = json.optString("src");
            }
        }

        return result;
    }
}
