/*
 * Drives RecognitionApi through ModuleExample's helpers. It feeds the engine a generated PCM file
 * named by the baidu.speech.mic system property, with a transcript file written beside it. The
 * recognition tests check the event order, the saved audio, stopping and the missing-microphone
 * error. The last two tests cover pcmToWav and WawaRecogParams.fetch.
 */
package com.cymemex.modulebaidurecog;

import static com.wawaxccoach.Android.ModuleExample.call;
import static com.wawaxccoach.Android.ModuleExample.eventTypes;
import static com.wawaxccoach.Android.ModuleExample.load;
import static com.wawaxccoach.Android.ModuleExample.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecognitionApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The stand-in microphone: 16 kHz mono PCM, a tone from fromMs to toMs and silence elsewhere, with its transcript. */
    private byte[] microphone(int fromMs, int toMs, int totalMs) throws Exception {
        // At 16 kHz mono 16-bit, one ms is 16 samples or 32 bytes, so 1600 ms allocates 51200
        // bytes.
        ByteBuffer pcm = ByteBuffer.allocate(totalMs * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < totalMs * 16; i++) {
            // Samples in [fromMs*16, toMs*16) carry a sine of amplitude 8000 at 1/5 radian per
            // sample, about 509 Hz at 16 kHz. All other samples are 0; for example, fromMs 300
            // starts the tone at sample 4800.
            pcm.putShort((short) (i >= fromMs * 16 && i < toMs * 16 ? 8000 * Math.sin(i / 5.0) : 0));
        }
        // newFile fails if the name already exists, so microphone may run only once per test. The
        // rule gives each test a fresh folder.
        File mic = tmp.newFile("mic.pcm");
        Files.write(mic.toPath(), pcm.array());
        Files.write(tmp.newFile("mic.txt").toPath(), "打开导航".getBytes(StandardCharsets.UTF_8));
        // The property is JVM-wide and outlives the test. The missing-microphone test sets its own
        // value.
        System.setProperty("baidu.speech.mic", mic.getPath());
        return pcm.array();
    }

    private UZModuleContext start(RecognitionApi api, File out) throws Exception {
        // The only option sent is outputFile, the path where the heard PCM is expected.
        return call(api, "startRecognition", new JSONObject().put("outputFile", out.getPath()).toString());
    }

    @Test
    public void startRecognitionStreamsEventsAndSavesWhatWasHeard() throws Exception {
        // The tone runs from 300 to 1000 ms within 1600 ms. The saved file must be the first 1000
        // × 32 = 32000 bytes, which keeps the leading silence and leaves out the last 600 ms.
        byte[] audio = microphone(300, 1000, 1600);
        File out = new File(tmp.getRoot(), "heard.pcm");
        UZModuleContext context = start(load(RecognitionApi.class), out);
        // userSpeakEnd is the last expected event, so the event list is complete once it appears.
        // The 10 s limit stops a hang.
        assertTrue(runUntil(() -> eventTypes(context).contains("userSpeakEnd"), 10000));
        // Results with no eventType come back as empty strings and are dropped here. Repeats, such
        // as many partial results, are also dropped before the order is compared.
        List<String> events = eventTypes(context).stream().filter(e -> !e.isEmpty()).distinct().collect(Collectors.toList());
        assertEquals(Arrays.asList("enginReady", "userSpeakStart", "tempRecogReuslt", "userSpeakStop", "recogReuslt", "userSpeakEnd"), events);
        // This picks the first JSON result whose eventType is recogReuslt.
        JSONObject result = (JSONObject) context.results.stream()
                .filter(r -> r instanceof JSONObject && "recogReuslt".equals(((JSONObject) r).optString("eventType"))).findFirst().get();
        assertEquals("打开导航", result.getJSONObject("eventMsg").getString("best_result"));
        assertEquals("com.wawaxccoach.Android", result.getString("pkgName"));
        // Heard up to the last loud 20 ms frame, the end of the speech.
        assertArrayEquals(Arrays.copyOf(audio, 1000 * 32), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void stopRecognitionEndsListening() throws Exception {
        // A 2.8 s tone inside 3.5 s leaves time to stop mid-speech. The full audio is 3500 × 32 =
        // 112000 bytes.
        byte[] audio = microphone(200, 3000, 3500);
        File out = new File(tmp.getRoot(), "heard.pcm");
        RecognitionApi api = load(RecognitionApi.class);
        // Nothing to stop before the first start.
        call(api, "stopRecognition", "{}");
        UZModuleContext context = start(api, out);
        assertTrue(runUntil(() -> eventTypes(context).contains("userSpeakStart"), 5000));
        // This second stop comes after speech has started, so it interrupts an active session.
        call(api, "stopRecognition", "{}");
        // A supplier that is never true just pumps the looper for the given time. The file length
        // taken after 300 ms must not grow over the next 500 ms.
        runUntil(() -> false, 300);
        long heard = out.length();
        runUntil(() -> false, 500);
        assertEquals(heard, out.length());
        assertTrue(heard < audio.length);
        // A stopped session must not deliver a final result.
        assertFalse(eventTypes(context).contains("recogReuslt"));
    }

    @Test
    public void missingMicrophoneIsARecognitionError() throws Exception {
        // The microphone path names a file that does not exist.
        System.setProperty("baidu.speech.mic", new File(tmp.getRoot(), "none.pcm").getPath());
        UZModuleContext context = start(load(RecognitionApi.class), new File(tmp.getRoot(), "heard.pcm"));
        // The error arrives as a plain text result. Its prefix matches the text that
        // MessageStatusRecogListener builds for asr.finish with a non-zero error.
        assertTrue(runUntil(() -> context.results.stream().anyMatch(r -> r.toString().startsWith("识别错误")), 5000));
        // No ready event may come when the microphone cannot be opened.
        assertFalse(eventTypes(context).contains("enginReady"));
    }

    @Test
    public void pcmToWavWritesHeaderAndData() throws Exception {
        // 1000 bytes of 7 must give a 1044-byte WAV: 44 header bytes followed by the data
        // unchanged.
        byte[] pcm = new byte[1000];
        Arrays.fill(pcm, (byte) 7);
        File in = tmp.newFile("in.pcm");
        File wav = new File(tmp.getRoot(), "out.wav");
        Files.write(in.toPath(), pcm);
        UZModuleContext context = call(load(RecognitionApi.class), "pcmToWav",
                new JSONObject().put("inputFile", in.getPath()).put("targetFile", wav.getPath()).toString());
        assertTrue(((JSONObject) context.results.get(0)).getBoolean("isSuccess"));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1044, header.capacity());
        assertEquals("RIFF", new String(header.array(), 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVEfmt ", new String(header.array(), 8, 8, StandardCharsets.US_ASCII));
        // The RIFF size is the file length minus 8, so 1044 − 8 = 1036.
        assertEquals(1036, header.getInt(4));
        // The offsets follow WaveHeader.getHeader. At 20 is format tag 1 (PCM), at 22 one channel
        // and at 24 a rate of 16000. At 28 is the byte rate, 16000 × 2 = 32000; at 32 the block
        // align 2, at 34 the 16 bits, and at 40 the data size 1000.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(32000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(header.array(), 36, 4, StandardCharsets.US_ASCII));
        assertEquals(1000, header.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(header.array(), 44, 1044));
        UZModuleContext missing = call(load(RecognitionApi.class), "pcmToWav",
                new JSONObject().put("inputFile", new File(tmp.getRoot(), "none.pcm").getPath()).put("targetFile", wav.getPath()).toString());
        // The result is parsed from its string form, so this check holds whether the module
        // returns a JSONObject or its text.
        assertFalse(new JSONObject(missing.results.get(0).toString()).getBoolean("isSuccess"));
    }

    @Test
    public void recogParamsFetchEachSavedKeyAsItsType() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so fetch sees the values. prop is saved as a string
        // because fetch reads int keys with getString.
        sp.edit().putString("_language", "1737").putString("prop", "1536").putBoolean("disable-punctuation", true).commit();
        WawaRecogParams params = new WawaRecogParams(RuntimeEnvironment.getApplication());
        // _model is listed but never saved, so it must be absent from the fetched map.
        params.stringParams.addAll(Arrays.asList("_language", "_model"));
        params.intParams.add("prop");
        params.boolParams.add("disable-punctuation");
        // Map equality ignores order. The string "1536" must come back as Integer 1536.
        assertEquals(Map.of("_language", "1737", "prop", 1536, "disable-punctuation", true), params.fetch(sp));
    }
}
