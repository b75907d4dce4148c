/*
 * Gathers the recognizer options a user has saved. Callers first add key names to the three lists,
 * then fetch reads each present key with the getter for its list. The resulting map is what
 * WawaRecognizer.start turns into the engine's JSON.
 */
package com.cymemex.modulebaidurecog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The recognizer's parameters that the saved preferences hold, by key and type. */
public class WawaRecogParams {
    public final List<String> stringParams = new ArrayList<>();
    public final List<String> intParams = new ArrayList<>();
    public final List<String> boolParams = new ArrayList<>();

    public WawaRecogParams(Context context) {
    }

    /** Each key that the preferences hold, as its type; int keys are kept as text in preferences. */
    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, Object> map = new HashMap<>();
        for (String key : stringParams) {
            // The contains() guard keeps absent keys out of the map instead of filling them with
            // the fallback value.
            if (sp.contains(key)) map.put(key, sp.getString(key, ""));
        }
        for (String key : intParams) {
            // An int key must be saved as a numeric string, e.g. "1536" gives Integer 1536. A
            // non-numeric value makes fetch throw NumberFormatException.
            if (sp.contains(key)) map.put(key, Integer.parseInt(sp.getString(key, "")));
        }
        for (String key : boolParams) {
            // Bool keys must be saved with putBoolean, unlike int keys.
            if (sp.contains(key)) map.put(key, sp.getBoolean(key, false));
        }
        return map;
    }
}
