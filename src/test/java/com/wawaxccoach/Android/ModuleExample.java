/*
 * Its static helpers serve the other module tests as well as run. load builds a module and call
 * invokes one of its jsmethod_ entry points, returning the UZModuleContext whose results collect
 * callbacks. eventTypes reads those results, and runUntil idles the main looper so callbacks
 * posted there get delivered. Tests therefore wait by polling through runUntil rather than
 * sleeping.
 */
package com.wawaxccoach.Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's part, under Robolectric: an Activity, a UZWebView on it and the module -Dmodule;
 * each call of -Dcalls ("method {json} method {json} ...") in turn on that one instance, the main
 * looper run until no callback came for -Dquiet ms (default 5000), every callback printed on its
 * own line. -DserverDomain points the module's serverDomain at another server.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {
    public static <T extends UZModule> T load(Class<T> type) throws Exception {
        // Each load creates its own Activity, so modules loaded separately never share a context.
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A phone has its public Downloads folder.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // A module needs a public constructor taking a UZWebView; otherwise getConstructor throws
        // NoSuchMethodException.
        return type.getConstructor(UZWebView.class).newInstance(new UZWebView(activity));
    }

    public static UZModuleContext call(UZModule module, String method, String json) throws Exception {
        // The JSON becomes the call's parameters, tied to the module's own context.
        UZModuleContext context = new UZModuleContext(new JSONObject(json), module.context());
        // A method name gets the jsmethod_ prefix, so "compress" invokes jsmethod_compress. An
        // exception thrown inside arrives wrapped in InvocationTargetException. Asynchronous
        // callbacks land in results later.
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        return context;
    }

    /** The eventType of each JSON callback, in order. */
    public static List<String> eventTypes(UZModuleContext context) {
        // Non-JSON results such as plain strings are skipped. JSON results without eventType give
        // an empty string, which RecognitionApiTest filters out.
        return context.results.stream().filter(r -> r instanceof JSONObject)
                .map(r -> ((JSONObject) r).optString("eventType")).collect(Collectors.toList());
    }

    /** Runs the main looper until done answers true, at most limitMs; answers done's last word. */
    public static boolean runUntil(BooleanSupplier done, long limitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + limitMs;
        while (true) {
            // idle() runs every task that is due on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // done is checked right after each idle, so a callback delivered in this pass is seen
            // at once.
            if (done.getAsBoolean()) return true;
            // The deadline is checked after done, so at least one pass always runs. With a
            // supplier that is always false, this acts as a timed pump of about limitMs.
            if (System.currentTimeMillis() > end) return false;
            // The 20 ms sleep lets background threads make progress between passes.
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        UZModule module = load(Class.forName(System.getProperty("module")).asSubclass(UZModule.class));
        if (System.getProperty("serverDomain") != null) {
            // getDeclaredField searches only the module's own class, so serverDomain must be
            // declared there. set(null, …) also requires the field to be static.
            Field domain = module.getClass().getDeclaredField("serverDomain");
            domain.setAccessible(true);
            domain.set(null, System.getProperty("serverDomain"));
        }
        long quiet = Long.getLong("quiet", 5000);
        // Newlines become spaces, so -Dcalls may span lines, e.g. compress
        // {"inputFilePath":"/x.mp4"} followed by another method and its object.
        JSONTokener calls = new JSONTokener(System.getProperty("calls").replace('\n', ' ').trim());
        while (calls.more()) {
            // nextTo reads the trimmed method name up to the brace. nextValue parses the object,
            // which is then serialized back to text for call.
            String method = calls.nextTo('{');
            UZModuleContext context = call(module, method, calls.nextValue().toString());
            // One-element arrays let the lambda update its counters.
            long[] last = {System.currentTimeMillis()};
            int[] printed = {0};
            runUntil(() -> {
                // Prints only the results added since the last pass, and each new result restarts
                // the quiet timer.
                while (printed[0] < context.results.size()) {
                    System.out.println(method + ": " + context.results.get(printed[0]++));
                    last[0] = System.currentTimeMillis();
                }
                // Ends once quiet ms pass with no new result. The 120000 ms limit caps a module
                // that keeps calling back, such as one reporting progress.
                return System.currentTimeMillis() - last[0] > quiet;
            }, 120000);
        }
    }
}
