/*
 * Owns one Baidu "asr" EventManager. The constructor creates it and registers the listener, start
 * and stop send the engine's commands, and release unregisters the listener so later events post
 * nothing.
 */
package com.cymemex.modulebaidurecog;

import android.content.Context;

import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.Map;

import org.json.JSONObject;

/** Drives Baidu's speech recognizer and hands its events to the listener. */
public class WawaRecognizer {
    private final EventManager asr;
    private final MessageStatusRecogListener listener;

    public WawaRecognizer(Context context, MessageStatusRecogListener listener) {
        this.listener = listener;
        asr = EventManagerFactory.create(context, "asr");
        asr.registerListener(listener);
    }

    public void start(Map<String, Object> params) {
        // new JSONObject(map) turns each entry into a field, e.g. {prop=1536} becomes
        // {"prop":1536}.
        asr.send("asr.start", new JSONObject(params).toString(), null, 0, 0);
    }

    public void stop() {
        // Stop carries no params and no data.
        asr.send("asr.stop", null, null, 0, 0);
    }

    public void release() {
        asr.unregisterListener(listener);
    }
}
