package com.baidu.speech;

import android.content.Context;

/** Stand-in for Baidu's speech SDK: makes the recognizer. */
public class EventManagerFactory {
    /**
     * The name is ignored and a recognizer always comes back, while Baidu's factory also makes the
     * wake-up engine when given "wp".
     */
    public static EventManager create(Context context, String name) {
        return new EventManager();
    }
}
