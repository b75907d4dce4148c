/*
 * Exposes video compression to a web-view host: jsmethod_compress reads input and output paths
 * from the call context, fills in a default output path when none is given, and passes both to
 * VideoCompress.compressVideoLow. Each listener callback reports back through the same context as
 * a JSON object with eventType and msg fields. The missing-input error passes true as the second
 * argument to success, while every listener event passes false.
 */
package com.cymemex.videocompress;

import android.os.Environment;

import com.iceteck.silicompressor.VideoCompress;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class VideoCompressApi extends UZModule {
    public VideoCompressApi(UZWebView webView) {
        super(webView);
    }

    /**
     * Only the missing-input case answers before compression begins; every other result arrives
     * later through the listener callbacks below.
     */
    public void jsmethod_compress(final UZModuleContext context) {
        final String inputFilePath = context.optString("inputFilePath");
        String outputFilePath = context.optString("outputFilePath");
        JSONObject result = new JSONObject();
        try {
            // A null or empty input path produces a single error event, and no compression is
            // started.
            if (inputFilePath == null || inputFilePath.isEmpty()) {
                result.put("eventType", "error");
                result.put("msg", "输入文件不能为空");
                context.success(result, true);
                return;
            }
            // Default output: timestamped file in the public Downloads directory
            if (outputFilePath == null || outputFilePath.isEmpty()) {
                // The name has millisecond resolution, so two calls within the same second get their
                // own paths.
                outputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".mp4";
            }
            // Copied into a final local so the anonymous listener can capture it and report it in
            // the completion event.
            final String finalOutputFilePath = outputFilePath;
            VideoCompress.compressVideoLow(inputFilePath, finalOutputFilePath, new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    try {
                        JSONObject event = new JSONObject();
                        event.put("eventType", "compressStarted");
                        event.put("msg", "开始压缩");
                        context.success(event, false);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess() {
                    // The event is built outside the try, so the completion event is still sent
                    // even if a put fails; the other callbacks skip sending when a put throws.
                    JSONObject event = new JSONObject();
                    try {
                        event.put("eventType", "compressCompleted");
                        event.put("msg", "压缩完成");
                        event.put("file", finalOutputFilePath);
                    } catch (Exception e) {
                    }
                    context.success(event, false);
                }

                @Override
                public void onFail() {
                    try {
                        JSONObject event = new JSONObject();
                        event.put("eventType", "compressFailed");
                        event.put("msg", "压缩失败");
                        context.success(event, false);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onProgress(float f) {
                    try {
                        JSONObject event = new JSONObject();
                        event.put("eventType", "progressing");
                        // The raw float is appended to the message and also sent as a number under
                        // data; its scale is whatever the library passes in.
                        event.put("msg", "正在压缩" + f);
                        event.put("data", f);
                        context.success(event, false);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
