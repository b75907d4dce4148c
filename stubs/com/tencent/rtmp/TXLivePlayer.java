package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;

/**
 * Stand-in for Tencent's live SDK player (a streaming client, not rebuilt): startPlay reaches the
 * url's server off the UI thread, by HTTP for http urls and a TCP connection for rtmp, then reports
 * the play's begin (2004) or -2301 when it can't, on the main thread. An rtmp connection stays open,
 * as a playing stream's does, until stopPlay.
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_MP4 = 4;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
    private ITXLivePlayListener listener;
    private final Socket socket = new Socket();
    private volatile boolean stopped;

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
                    socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 5000);
                }
            } catch (Exception e) {
                event = -2301;
            }
            int reported = event;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Only this one event is ever sent, and onNetStatus is never called, while
                // Tencent's player keeps reporting both during play.
                if (listener != null && !stopped) listener.onPlayEvent(reported, new Bundle());
            });
        }).start();
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        // stopped is never cleared and the socket stays closed, so a later startPlay on this
        // player reports nothing, though Tencent's player can play again after stopPlay.
        stopped = true;
        try {
            socket.close();
        } catch (IOException e) {
        }
        return 0;
    }
}
