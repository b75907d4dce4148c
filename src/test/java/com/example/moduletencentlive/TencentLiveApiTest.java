/*
 * Tests TencentLiveApi's play and push calls against a local LiveServer, with a local ServerSocket
 * as the RTMP endpoint. The server's URL replaces the module's static serverDomain before any test
 * runs. Each test checks the eventType callbacks and whether the module's video_view and exitBut
 * views are present on its Activity.
 */
package com.example.moduletencentlive;

import static com.wawaxccoach.Android.ModuleExample.call;
import static com.wawaxccoach.Android.ModuleExample.eventTypes;
import static com.wawaxccoach.Android.ModuleExample.load;
import static com.wawaxccoach.Android.ModuleExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.wawaxccoach.server.LiveServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TencentLiveApiTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes a free port. serverDomain is static, so every module instance in this class
        // talks to this server.
        server = LiveServer.start(0);
        TencentLiveApi.serverDomain = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }

    private static UZModuleContext play(TencentLiveApi api, int port) throws Exception {
        // Only the port changes between tests. Port 1 is used below as an address that cannot be
        // reached.
        return call(api, "startPlayVdo", new JSONObject().put("url", "rtmp://127.0.0.1:" + port + "/live/u1_c1").put("type", "rtmp").toString());
    }

    @Test
    public void playOnAReachableUrlStaysUntilExit() throws Exception {
        TencentLiveApi api = load(TencentLiveApi.class);
        try (ServerSocket stream = new ServerSocket(0)) {
            // accept() throws after 5 s if the player never connects.
            stream.setSoTimeout(5000);
            UZModuleContext context = play(api, stream.getLocalPort());
            Socket player = stream.accept();
            // This bounds the read at the end of the test. That read must see end of stream (-1)
            // once the module closes its connection.
            player.setSoTimeout(5000);
            // A second of pumping with the connection open must produce no callback at all.
            runUntil(() -> false, 1000);
            assertTrue(context.results.isEmpty());
            ((Activity) api.context()).findViewById(R.id.exitBut).performClick();
            // Clicking exit must report Stoped and remove the video view.
            assertEquals(List.of("Stoped"), eventTypes(context));
            assertNull(((Activity) api.context()).findViewById(R.id.video_view));
            // The player hung up.
            assertEquals(-1, player.getInputStream().read());
        }
    }

    @Test
    public void unreachableUrlDisconnectsAndALaterStopIsStoped() throws Exception {
        TencentLiveApi api = load(TencentLiveApi.class);
        UZModuleContext context = play(api, 1);
        // A refused connection must report Disconnected within 5 s and remove the exit button.
        assertTrue(runUntil(() -> !context.results.isEmpty(), 5000));
        assertEquals(List.of("Disconnected"), eventTypes(context));
        assertNull(((Activity) api.context()).findViewById(R.id.exitBut));
        // StopPushingStream still answers Stoped afterwards, on its own new context.
        assertEquals(List.of("Stoped"), eventTypes(call(api, "StopPushingStream", "{}")));
    }

    @Test
    public void pushReportsTheChannelStatusThenStops() throws Exception {
        TencentLiveApi api = load(TencentLiveApi.class);
        UZModuleContext context = call(api, "startPushingStream", "{\"userId\":\"u1\",\"channelName\":\"c1\",\"conversationId\":\"v1\"}");
        // The video view appears at once, before any result arrives.
        assertNotNull(((Activity) api.context()).findViewById(R.id.video_view));
        assertTrue(runUntil(() -> !context.results.isEmpty(), 15000));
        // The channel status comes back as a JSON string, not a JSONObject, with the fields under
        // Data.
        JSONObject status = new JSONObject((String) context.results.get(0)).getJSONObject("Data");
        assertEquals("u1", status.getString("CreatorId"));
        assertEquals("c1", status.getString("ChannelName"));
        assertEquals("v1", status.getString("ConversationId"));
        // The preview id keys into the images that LiveServer keeps. The upload must begin with FF
        // D8, the JPEG start-of-image marker.
        byte[] snapshot = LiveServer.images.get(status.getString("PreviewPicId"));
        assertEquals((byte) 0xFF, snapshot[0]);
        assertEquals((byte) 0xD8, snapshot[1]);
        // Stopping answers synchronously and removes the video view.
        assertEquals(List.of("Stoped"), eventTypes(call(api, "StopPushingStream", "{}")));
        assertNull(((Activity) api.context()).findViewById(R.id.video_view));
    }

    @Test
    public void closeBeforeThePushAddressArrivesStartsNoPush() throws Exception {
        TencentLiveApi api = load(TencentLiveApi.class);
        // Exit is clicked at once, before the push address comes back. After a second of pumping,
        // only Stoped may have arrived.
        UZModuleContext context = call(api, "startPushingStream", "{\"userId\":\"u2\",\"channelName\":\"c2\"}");
        ((Activity) api.context()).findViewById(R.id.exitBut).performClick();
        runUntil(() -> false, 1000);
        assertEquals(List.of("Stoped"), eventTypes(context));
    }

    @Test
    public void offlineGivesNetWorkUnavailable() throws Exception {
        TencentLiveApi api = load(TencentLiveApi.class);
        for (NetworkInfo network : ((ConnectivityManager) api.context().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Every network the shadow reports is marked disconnected.
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // Both calls must answer NetWorkUnavailable without any pumping and must add no exit
        // button.
        assertEquals(List.of("NetWorkUnavailable"), eventTypes(play(api, server.getAddress().getPort())));
        assertEquals(List.of("NetWorkUnavailable"), eventTypes(call(api, "startPushingStream", "{}")));
        assertNull(((Activity) api.context()).findViewById(R.id.exitBut));
    }
}
