package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine's call context: the JavaScript call's parameters, and the
 * callbacks that go back to the page, kept in results (a JSONObject or a String each).
 */
public class UZModuleContext {
    public final List<Object> results = Collections.synchronizedList(new ArrayList<>());
    private final JSONObject params;
    private final Context context;

    public UZModuleContext(JSONObject params, Context context) {
        this.params = params;
        this.context = context;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public Context getContext() {
        return context;
    }

    public void success(JSONObject json, boolean deleteCallback) {
        // deleteCallback is ignored here, while in APICloud true removes the page's callback after
        // this call.
        results.add(json);
    }

    public void success(String text, boolean isJson, boolean deleteCallback) {
        results.add(text);
    }
}
