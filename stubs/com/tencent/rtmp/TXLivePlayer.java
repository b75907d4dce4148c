package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;

/**
 * Stand-in for Tencent's live SDK player (a streaming client, not rebuilt): startPlay reaches the
 * url's server off the UI thread, by HTTP for http urls and a TCP connection for rtmp, then reports
 * the play's begin (2004) or -2301 when it can't, on the main thread.
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_MP4 = 4;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
    private ITXLivePlayListener listener;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setRenderMode(int mode) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public int startPlay(String url, int type) {
        new Thread(() -> {
            int event = 2004;
            try {
                if (url.startsWith("http")) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() >= 400) event = -2301;
                    connection.disconnect();
                } else {
                    URI uri = URI.create(url);
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 5000);
                    }
                }
            } catch (Exception e) {
                event = -2301;
            }
            int reported = event;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onPlayEvent(reported, new Bundle());
            });
        }).start();
        return 0;
    }
}
