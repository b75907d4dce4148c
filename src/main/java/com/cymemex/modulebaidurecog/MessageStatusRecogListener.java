/*
 * Receives the engine's events once WawaRecognizer registers it and posts one status line per
 * known event to the Handler's thread, with what set to 0. Event names it does not list post
 * nothing. Partial or finish events whose params fail to parse as JSON also post nothing.
 */
package com.cymemex.modulebaidurecog;

import android.os.Handler;

import com.baidu.speech.EventListener;

import org.json.JSONObject;

/**
 * Turns each recognizer event into a Message on the handler, whose obj is the event's text; where
 * the event carries the engine's JSON, the text ends in "原始json：" + that JSON + "\n".
 */
public class MessageStatusRecogListener implements EventListener {
    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        String text;
        try {
            switch (name) {
                case "asr.ready":
                    text = "引擎就绪，可以开始说话。";
                    break;
                case "asr.begin":
                    text = "检测到用户说话";
                    break;
                case "asr.end":
                    text = "检测到用户说话结束";
                    break;
                case "asr.partial":
                    JSONObject result = new JSONObject(params);
                    // A result_type of final_result marks the finished sentence. Any other or
                    // missing value is reported as a partial result.
                    text = ("final_result".equals(result.optString("result_type")) ? "识别结束，结果是“" : "临时识别结果，结果是“")
                            + result.optString("best_result") + "”";
                    break;
                case "asr.finish":
                    JSONObject finish = new JSONObject(params);
                    // optInt gives 0 when the error key is absent, so a finish event without that
                    // key counts as success.
                    text = finish.optInt("error") == 0 ? "识别一段话结束"
                            : "识别错误，错误码：" + finish.optInt("error") + "，" + finish.optString("desc");
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            // Parse failures drop the event silently rather than posting half-built text.
            return;
        }
        // This runs after the switch, so every posted event carries its raw params whenever the
        // engine supplied them.
        if (params != null) text += "；原始json：" + params + "\n";
        // obtainMessage takes a pooled Message. sendMessage queues it on the Handler's looper, so
        // events arrive there in the order the engine sent them.
        handler.sendMessage(handler.obtainMessage(0, text));
    }
}
