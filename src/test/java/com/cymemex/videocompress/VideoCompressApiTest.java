/*
 * Tests VideoCompressApi.compress on a 2-second MP4 that the ffmpeg binary on the PATH generates
 * once for the class. The tests check the callback sequence, where the output lands, and two
 * failure paths. The compress helper pumps the main looper until an event other than
 * compressStarted that begins with "compress" arrives, meaning completion or failure.
 */
package com.cymemex.videocompress;

import static com.wawaxccoach.Android.ModuleExample.call;
import static com.wawaxccoach.Android.ModuleExample.eventTypes;
import static com.wawaxccoach.Android.ModuleExample.load;
import static com.wawaxccoach.Android.ModuleExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressApiTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static File clip;

    @BeforeClass
    public static void makeClip() throws Exception {
        clip = new File(tmp.getRoot(), "clip.mp4");
        // Encodes a 320x240, 25 fps lavfi test pattern and a sine tone, each 2 s long, with
        // libx264 at CRF 10. That high-quality setting leaves room for the compressor to shrink
        // the file. -shortest ends the file with the shorter stream.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=2",
                "-f", "lavfi", "-i", "sine=d=2", "-c:v", "libx264", "-crf", "10", "-shortest", clip.getPath()).inheritIO().start();
        // start() throws IOException if ffmpeg cannot be found, and a non-zero exit fails here.
        // Either way, every test in the class fails.
        assertEquals(0, ffmpeg.waitFor());
    }

    private static UZModuleContext compress(JSONObject params) throws Exception {
        UZModuleContext context = call(load(VideoCompressApi.class), "compress", params.toString());
        // progressing events do not start with "compress", so they do not end the wait. The 60 s
        // limit bounds the encode.
        assertTrue(runUntil(() -> eventTypes(context).stream().anyMatch(e -> e.startsWith("compress") && !e.equals("compressStarted")), 60000));
        return context;
    }

    private static JSONObject last(UZModuleContext context) {
        return (JSONObject) context.results.get(context.results.size() - 1);
    }

    @Test
    public void compressWritesASmallerVideo() throws Exception {
        File out = new File(tmp.getRoot(), "small.mp4");
        UZModuleContext context = compress(new JSONObject().put("inputFilePath", clip.getPath()).put("outputFilePath", out.getPath()));
        // distinct() collapses the repeated progressing events into one entry.
        assertEquals(Arrays.asList("compressStarted", "progressing", "compressCompleted"), eventTypes(context).stream().distinct().toList());
        assertEquals(out.getPath(), last(context).getString("file"));
        // The output must be non-empty and smaller than the high-quality clip.
        assertTrue(out.length() > 0 && out.length() < clip.length());
    }

    @Test
    public void defaultOutputGoesToDownloads() throws Exception {
        // With no outputFilePath, the file is expected in the public Downloads folder that load
        // creates.
        UZModuleContext context = compress(new JSONObject().put("inputFilePath", clip.getPath()));
        File out = new File(last(context).getString("file"));
        assertEquals("compressCompleted", last(context).getString("eventType"));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), out.getParentFile());
        assertTrue(out.getName().matches("VID_\\d{8}_\\d{9}\\.mp4") && out.length() > 0);
    }

    @Test
    public void emptyInputIsAnError() throws Exception {
        // {} carries no inputFilePath. The call must produce only an error within 200 ms of
        // pumping, without even compressStarted.
        UZModuleContext context = call(load(VideoCompressApi.class), "compress", "{}");
        runUntil(() -> false, 200);
        assertEquals(List.of("error"), eventTypes(context));
    }

    @Test
    public void brokenInputFails() throws Exception {
        File broken = tmp.newFile("broken.mp4");
        // A text file with an .mp4 name. The exact list compared below rules out any progressing
        // event.
        Files.write(broken.toPath(), "not a video".getBytes());
        UZModuleContext context = compress(new JSONObject().put("inputFilePath", broken.getPath()));
        assertEquals(Arrays.asList("compressStarted", "compressFailed"), eventTypes(context));
    }
}
