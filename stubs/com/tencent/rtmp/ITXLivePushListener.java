package com.tencent.rtmp;

import android.os.Bundle;

/** Stand-in for Tencent's live SDK: the pusher's events. */
public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
