/*
 * Exposes live video to script pages: playing a stream, pushing the camera to a server-provided
 * address, and stopping either. Starting a push inflates a full-screen layout, requests the push
 * address over HTTP, and then starts the pusher on the UI thread. Once the pusher signals ready, a
 * background thread snapshots one frame, uploads it and reports the channel status with the
 * returned picture ID. Stopping, from the close button, a disconnect event or script, tears down
 * the pusher and player, resets the flags, removes the layout and sends an event. The pusher,
 * player, layout, flags and channel name are static, so every module instance shares them.
 */
package com.example.moduletencentlive;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpGet;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpPost;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class TencentLiveApi extends UZModule {
    String userId = "";
    /**
     * Static, so the value read by the most recent start, in any instance, is the one sent in the
     * status report.
     */
    static String channelName = "";
    String ChannelName = "";
    String previewPicId = "";
    String rtmpUrl = "";
    /**
     * The context of the most recent start call. Player and pusher event handlers and the status
     * report answer through it, not through the context each start was given.
     */
    UZModuleContext uzmContext = null;
    String ConversationId = "";
    APICloudHttpClient httpClient = APICloudHttpClient.createInstance(mContext);
    static LinearLayout liveLayout;
    /**
     * Volatile because the report thread compares its own pusher to this field to notice a stop or
     * a new push; null means no push is active.
     */
    static volatile TXLivePusher mLivePusher;
    static TXLivePlayer mLivePlayer;
    static String serverDomain = "http://androidapi.example/";
    /**
     * Set once a status report has begun for the current push and cleared on stop, so each push
     * reports at most once.
     */
    static volatile boolean isUpReportState = false;
    /**
     * Set by push event code 1007 and cleared on stop; the report thread waits for it before
     * taking a snapshot.
     */
    static volatile boolean pusherReady = false;

    TextView ChatingTextView = null;

    EditText MsgBox = null;

    public TencentLiveApi(UZWebView webView) {
       super(webView);
    }

    /**
     * Holds Disconnected when an event handler stops the session, so the stop event can tell a
     * dropped connection from a requested stop.
     */
    String StopReason = null;
    /**播放直播/回放视频
     * @param uzModuleContext
     */
    public void jsmethod_startPlayVdo(final UZModuleContext uzModuleContext){
        // Builds the same layout as a push, then on the UI thread attaches a new player to its
        // video view and starts the given URL. With no connected network it sends
        // NetWorkUnavailable and returns before any view is added.
        uzmContext = uzModuleContext;
        if(!isNetworkAvalible(mContext)){
            try {
                JSONObject ret = new JSONObject();
                ret.put("eventType", "NetWorkUnavailable");
                uzModuleContext.success(ret, true);
                return;
            }catch (Exception e){

            }
        }


        // The layout ID is looked up by name at run time, and the inflated layout goes into the
        // shared field that the stop path removes.
        int tencentlivelayoutRes = UZResourcesIDFinder.getResLayoutID("tencentlivelayout");

        liveLayout = (LinearLayout) mContext.getLayoutInflater().inflate(tencentlivelayoutRes, null);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so the layout starts 20 px below the window's top whatever the
        // screen density.
        layoutParam.setMargins(0, 20, 0, 0);
        insertViewToCurWindow(liveLayout, layoutParam);

        // View lookups and player setup run on the UI thread, so this method returns before
        // playback starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button ExitButn = mContext.findViewById(R.id.exitBut);
                // The close button ends playback through the pushing stop path. With no pusher,
                // that stops the player, removes the layout and sends the event.
                ExitButn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击后删除布局
                        jsmethod_StopPushingStream(uzModuleContext);
                    }
                });

                TXCloudVideoView mPlayerView = mContext.findViewById(R.id.video_view);
                mLivePlayer = new TXLivePlayer(uzModuleContext.getContext());
                mLivePlayer.setPlayerView(mPlayerView);

                String url = uzModuleContext.optString("url");
                String type= uzModuleContext.optString("type");
                int playType;
                // Maps the script's type to a player mode, for example "flv" to
                // PLAY_TYPE_LIVE_FLV. Any other or missing type returns here, after the player is
                // attached but before the listener and startPlay, so nothing plays and no event is
                // sent.
                switch (type){
                    case "flv":
                        playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
                        break;
                    case "rtmp":
                        playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
                        break;
                    case "mp4":
                        playType = TXLivePlayer.PLAY_TYPE_VOD_MP4;
                        break;
                    case "rtmp_acc":
                        playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC;
                        break;
                    default:
                        return;
                }

                //播报播放状态
                mLivePlayer.setPlayListener(new ITXLivePlayListener() {
                    @Override
                    public void onPlayEvent(int i, Bundle bundle) {
                        Log.i("onPlayEvent", "onPlayEvent: " + i);
                        // Code -2301 is handled as a dropped connection. The reason is set first
                        // so the stop event reports Disconnected instead of Stoped.
                        if(i == -2301){
                            //异常中断
                            StopReason = "Disconnected";
                            jsmethod_StopPushingStream(uzmContext);
                        }
                    }

                    @Override
                    public void onNetStatus(Bundle bundle) {
                        Log.i("onNetStatus", "onPlayEvent: "+ bundle);
                    }
                });
                mLivePlayer.setRenderMode(TXLivePlayer.RENDER_MODE_FULL_FILL_SCREEN);
                //调用直播播放功能
                mLivePlayer.startPlay(url, playType);

            }
        });

    }

    //开始推流
    public void BeginPushingStream(){
        // No push address yet, or the push was stopped before it came, so nothing starts.
        if("".equals(rtmpUrl) || mLivePusher == null){
            return;
        }
        //推流配置
        TXLivePushConfig mLivePushConfig = new TXLivePushConfig();
        // Runs on the UI thread after the push address arrives. It pushes to rtmpUrl with a
        // default configuration, shows the camera in the layout's video view, registers the event
        // listener and starts the report thread.
        mLivePusher.setConfig(mLivePushConfig);

        // Playback and pushing use one layout, so the same view ID serves both.
        TXCloudVideoView mPusherView = mContext.findViewById(R.id.video_view);
        //开启推流
        mLivePusher.startPusher(rtmpUrl);
        //关联预览画面
        mLivePusher.startCameraPreview(mPusherView);
        //美颜
        mLivePusher.setBeautyFilter(0,9,9,9);
        //推流状态回调函数
        mLivePusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int i, Bundle bundle) {
                Log.i("onPushEvent", "onPushEvent: " + i);
                Log.i("onPushEvent", "onPushEvent:" + bundle.toString());
                // Code 1007 marks the pusher ready and lets the report thread take its snapshot.
                // Code -1307 is handled as a dropped connection and stops with reason
                // Disconnected.
                if(i==1007){
                    pusherReady = true;
                }
                if(i==-1307){
                    //中断服务
                    try {
                        StopReason = "Disconnected";
                        jsmethod_StopPushingStream(uzmContext);
                    }catch (Exception e){

                    }

                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                Log.i("onNetStatus","onNetStatus: " + bundle);
            }
        });

        //拿到了推流地址，向服务器发起请求，报告直播即将开始
        final TXLivePusher pusher = mLivePusher;
        new Thread(){
            public void run(){
                // Polls every 3 s. isUpReportState is set before the snapshot, so only one report
                // goes out per push, and the loop ends on the pass after that. It also ends once
                // this pusher is stopped or replaced, if the ready code never came.
                while ((!pusherReady || !isUpReportState) && pusher == mLivePusher) {
                    if(pusherReady && !isUpReportState){
                        isUpReportState =true;
                        pusher.snapshot(new TXLivePusher.ITXSnapshotListener() {
                            @Override
                            public void onSnapshot(Bitmap bitmap) {
                                String str = null;
                                ByteArrayOutputStream baos = null;
                                try {
                                    if (bitmap != null) {
                                        baos = new ByteArrayOutputStream();
                                        // JPEG quality 10 of 100 keeps the upload small. Base64
                                        // DEFAULT breaks lines every 76 characters.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                                        baos.flush();
                                        baos.close();
                                        byte[] bitmapBytes = baos.toByteArray();
                                        str = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
                                    }
                                }catch (IOException e) {
                                        e.printStackTrace();
                                }
                                finally {
                                    if (baos != null) {
                                        try {
                                            baos.flush();
                                            baos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // The image is posted even when str is null, which happens for a
                                // null bitmap or a failed compression.
                                HttpParams params = new HttpParams();
                                params.addValue("type", "jpg");
                                params.addValue("base64Str", str);
                                HttpPost post = new HttpPost(serverDomain+"api/File/UpLoadBase64Img",params);
                                post.setCallback(new RequestCallback() {
                                    @Override
                                    public void onFinish(HttpResult httpResult) {
                                        try{
                                            // The upload reply must hold Data.ID, which goes into
                                            // the status report with the user, channel and
                                            // conversation from the last push start. A reply
                                            // without it throws, the catch drops it, and no status
                                            // is reported. isUpReportState stays true, so this
                                            // push does not try again.
                                            JSONObject obj = new JSONObject(httpResult.data);
                                            previewPicId = obj.getJSONObject("Data").getString("ID");

                                            HttpParams params = new HttpParams();
                                            params.addValue("CreatorId", userId);
                                            params.addValue("ChannelName", channelName);
                                            params.addValue("PreviewPicId", previewPicId);
                                            params.addValue("ConversationId", ConversationId);
                                            HttpPost post = new HttpPost(serverDomain+"api/live/UpLoadLiveChannelStatus",params);
                                            post.setCallback(new RequestCallback(){
                                                @Override
                                                public void onFinish(HttpResult httpResult){
                                                    // The status reply's raw body is passed to the
                                                    // script through the latest start context.
                                                    uzmContext.success(httpResult.data,true,false);
                                                }
                                            });
                                            httpClient.request(post);
                                        }catch (Exception e){

                                        }

                                    }

                                });
                                httpClient.request(post);
                            }
                        });
                    }

                    try{
                        Thread.sleep(3000);
                    }catch (Exception e){
                    }
                }


            }

        }.start();
    }

    /**
     * Returns true if any network the system lists is CONNECTED. It returns false when there is no
     * connectivity service, no list or no connected entry.
     */
    public static boolean isNetworkAvalible(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] netWorkInfo = cm.getAllNetworkInfo();
            if (netWorkInfo != null) {
                for (int i = 0; i < netWorkInfo.length; i++) {
                    if (netWorkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**开始推流
     *
     * @param uzmContext
     */
    public void jsmethod_startPushingStream(final UZModuleContext uzmContext){
        // Stores the context for event handlers, then checks the network. With none connected it
        // sends NetWorkUnavailable and returns before any view or pusher exists.
        this.uzmContext = uzmContext;
        if(!isNetworkAvalible(mContext)){
            try {
                JSONObject ret = new JSONObject();
                ret.put("eventType", "NetWorkUnavailable");
                uzmContext.success(ret, true);
                return;
            }catch (Exception e){

            }
        }


        int tencentlivelayoutRes = UZResourcesIDFinder.getResLayoutID("tencentlivelayout");

        liveLayout = (LinearLayout) mContext.getLayoutInflater().inflate(tencentlivelayoutRes, null);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(0, 20, 0, 0);
        insertViewToCurWindow(liveLayout, layoutParam);

        // Created before the UI task, so BeginPushingStream, which runs only after the address
        // request, finds it set unless a stop came first.
        mLivePusher = new TXLivePusher(uzmContext.getContext());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The close button of the newly inserted layout stops the push with this call's
                // context.
                Button ExitButn = mContext.findViewById(R.id.exitBut);
                ExitButn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击后删除布局
                        jsmethod_StopPushingStream(uzmContext);

                    }
                });

                // These values are read before the request and reused later by the status report,
                // so a second start before the report replaces them.
                userId = uzmContext.optString("userId");
                channelName = uzmContext.optString("channelName");
                ConversationId = uzmContext.optString("conversationId");

                // Both values are percent-encoded, for example a userId of "a b" becomes a%20b in
                // the query.
                HttpGet get = new HttpGet(serverDomain+"api/live/GetLivePushRtmpUrl?userId=" +Uri.encode(userId)+ "&channelName=" +Uri.encode(channelName));
                get.setCallback(new RequestCallback() {
                    @Override
                    public void onFinish(HttpResult httpResult) {
                        try {
                            JSONObject obj = new JSONObject(httpResult.data);
                            // Data is turned into text with toString, so a string value is used as
                            // is. A reply that is not JSON or lacks Data throws and is only
                            // logged, and the push never starts, with no event sent to the script.
                            rtmpUrl = obj.get("Data").toString();
                            //获取到推流地址后在主线程开始推流
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BeginPushingStream();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                httpClient.request(get);
            }

        });

    }

    /**
     * Script entry point for stopping. The close buttons and the disconnect handlers also come
     * here, so play and push sessions share one stop path.
     */
    public void jsmethod_StopPushingStream(final UZModuleContext uzmContext){
        StopPushingStream(uzmContext);
    }
    //停止推流
    public void StopPushingStream(final UZModuleContext uzmContext){
        // Teardown is posted to the UI thread, so it runs after the caller returns and in order
        // with other posted UI work.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //停止推流
                if(mLivePusher != null){
                    mLivePusher.stopPusher();
                    mLivePusher.stopCameraPreview(true);
                    // Clearing the field ends the report thread's loop, which runs only while its
                    // pusher is still the current one.
                    mLivePusher = null;
                }
                if(mLivePlayer != null){
                    mLivePlayer.stopPlay(true);
                    mLivePlayer = null;
                }
                // Both flags are reset so the next push waits for its own ready event and reports
                // once more.
                isUpReportState = false;
                pusherReady = false;
                // Removes the most recently inflated layout, because every start overwrites
                // liveLayout.
                removeViewFromCurWindow(liveLayout);
                try {
                    JSONObject ret = new JSONObject();
                    // The reason is Disconnected when set before this stop, otherwise Stoped. It
                    // is cleared once reported, so a later stop reports its own.
                    if(StopReason ==null){
                        StopReason = "Stoped";
                    }
                    ret.put("eventType",StopReason);
                    StopReason = null;
                    // The event goes to the context passed in. For the close button that is the
                    // start context; for event handlers it is the latest start context.
                    uzmContext.success(ret,true);
                }catch (Exception e){

                }
            }
        });
    }

}
