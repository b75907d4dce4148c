package com.iceteck.silicompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the video compressor library, which no registry serves: Debian's ffmpeg writes a
 * smaller, lower-quality MP4 (half the size, lower bit rate). The listener hears onStart, the
 * percentage done and onSuccess or onFail, on the main thread.
 */
public class VideoCompress {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            boolean done = false;
            try {
                // This needs an ffmpeg executable on the PATH, and without one start throws and
                // the listener hears onFail, while the library compresses with no outside program.
                Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-nostdin", "-hide_banner", "-nostats", "-i", srcPath,
                        "-vf", "scale=trunc(iw/4)*2:trunc(ih/4)*2", "-c:v", "libx264", "-crf", "30", "-preset", "veryfast",
                        "-c:a", "aac", "-b:a", "64k", "-progress", "pipe:1", destPath).redirectErrorStream(true).start();
                double seconds = 0;
                BufferedReader lines = new BufferedReader(new InputStreamReader(ffmpeg.getInputStream()));
                for (String line; (line = lines.readLine()) != null; ) {
                    Matcher m = DURATION.matcher(line);
                    if (m.find()) {
                        seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
                    } else if (line.startsWith("out_time_us=") && seconds > 0 && !line.endsWith("N/A")) {
                        float percent = (float) Math.min(100, Long.parseLong(line.substring(12)) / 1e4 / seconds);
                        main.post(() -> listener.onProgress(percent));
                    }
                }
                done = ffmpeg.waitFor() == 0;
            } catch (Exception e) {
            }
            main.post(done ? listener::onSuccess : listener::onFail);
        }).start();
    }
}
