package com.baidu.speech;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Baidu's speech SDK recognizer (a microphone and a cloud recognizer; neither is
 * rebuilt). Its microphone is the 16 kHz mono 16-bit PCM file named by -Dbaidu.speech.mic, heard in
 * real time; speech starts and ends by loudness. It has no speech model: the text it returns is the
 * transcript beside the recording (same name, .txt), partial results growing with what is heard.
 */
public class EventManager {
    private static final int FRAME = 640; // 20 ms
    private static final int END_SILENCE = 25; // frames of quiet that end the speech
    private volatile EventListener listener;
    private volatile boolean stopped;

    public void registerListener(EventListener listener) {
        this.listener = listener;
    }

    public void unregisterListener(EventListener listener) {
        this.listener = null;
    }

    /**
     * Only asr.start and asr.stop act here: asr.cancel and any other name are ignored, while
     * Baidu's SDK ends recognition on asr.cancel without a final result.
     */
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            stopped = false;
            new Thread(() -> listen(params)).start();
        } else if ("asr.stop".equals(name)) {
            stopped = true;
        }
    }

    private void listen(String params) {
        try {
            JSONObject options = new JSONObject(params);
            File mic = new File(System.getProperty("baidu.speech.mic", ""));
            byte[] pcm;
            try {
                pcm = Files.readAllBytes(mic.toPath());
            } catch (IOException e) {
                finish(3, "Recorder open failed: " + mic);
                return;
            }
            File transcript = new File(mic.getPath().replaceFirst("\\.[^./]*$", "") + ".txt");
            String text = transcript.exists() ? new String(Files.readAllBytes(transcript.toPath()), "UTF-8").trim() : "";
            int frames = pcm.length / FRAME, begin = -1, end = -1, heard = -1;
            for (int i = 0, quiet = 0; i < frames && end < 0; i++) {
                if (loud(pcm, i)) {
                    if (begin < 0) begin = i;
                    quiet = 0;
                } else if (begin >= 0 && ++quiet == END_SILENCE) {
                    end = i - END_SILENCE;
                }
            }
            if (begin >= 0 && end < 0) end = frames - 1;
            emit("asr.ready", null);
            try (OutputStream out = options.optBoolean("accept-audio-data") ? new FileOutputStream(options.getString("outfile")) : null) {
                for (int i = 0; i < frames && !stopped && (end < 0 || i <= end); i++) {
                    Thread.sleep(20);
                    if (out != null) out.write(pcm, i * FRAME, FRAME);
                    heard = i;
                    if (i == begin) emit("asr.begin", null);
                    if (begin >= 0 && i > begin && (i - begin) % 10 == 0) {
                        emit("asr.partial", result("partial_result", heardText(text, begin, i, end)));
                    }
                }
            }
            if (begin < 0 || heard < begin) {
                finish(7, "No speech heard");
                return;
            }
            emit("asr.end", null);
            emit("asr.partial", result("final_result", heardText(text, begin, heard, end)));
            // No asr.exit event follows asr.finish here, unlike Baidu's SDK, so a listener that
            // waits for asr.exit never hears it.
            finish(0, "Speech Recognize success.");
        } catch (Exception e) {
            finish(3, e.toString());
        }
    }

    private static boolean loud(byte[] pcm, int frame) {
        double sum = 0;
        for (int i = frame * FRAME; i < (frame + 1) * FRAME; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return Math.sqrt(sum / (FRAME / 2)) > 1000;
    }

    private static String heardText(String text, int begin, int heard, int end) {
        return text.substring(0, text.length() * (heard - begin + 1) / (end - begin + 1));
    }

    private static String result(String type, String text) throws Exception {
        return new JSONObject().put("results_recognition", new JSONArray().put(text))
                .put("result_type", type).put("best_result", text).toString();
    }

    private void finish(int error, String desc) {
        try {
            emit("asr.finish", new JSONObject().put("error", error).put("desc", desc).toString());
        } catch (Exception e) {
        }
    }

    private void emit(String name, String params) {
        EventListener current = listener;
        if (current != null) current.onEvent(name, params, null, 0, 0);
    }
}
