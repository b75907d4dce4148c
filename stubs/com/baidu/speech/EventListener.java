package com.baidu.speech;

/** Stand-in for Baidu's speech SDK: the engine's events, each a name and its JSON params. */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
