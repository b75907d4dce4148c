package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for Tencent's live SDK pusher (a camera and a streaming client, not rebuilt): once
 * started on an rtmp:// address it reports 1007 (first frame pushed) on the main thread, -1307
 * where the address is unusable; snapshot hands over a plain frame of the stand-in camera.
 */
public class TXLivePusher {
    private final Handler main = new Handler(Looper.getMainLooper());
    private ITXLivePushListener listener;

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public int startPusher(String url) {
        int event = url != null && url.startsWith("rtmp://") ? 1007 : -1307;
        main.post(() -> {
            // Only this one event is ever sent, and onNetStatus is never called, while Tencent's
            // pusher keeps reporting both while pushing.
            if (listener != null) listener.onPushEvent(event, new Bundle());
        });
        return 0;
    }

    public void stopPusher() {
        listener = null;
    }

    public void startCameraPreview(TXCloudVideoView view) {
    }

    public void stopCameraPreview(boolean clearLastFrame) {
    }

    public boolean setBeautyFilter(int style, int beauty, int white, int ruddiness) {
        // This is always true, and no filter is applied to any picture.
        return true;
    }

    public void snapshot(ITXSnapshotListener snapshotListener) {
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        main.post(() -> snapshotListener.onSnapshot(frame));
    }
}
