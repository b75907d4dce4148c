/*
 * Exposes speech recognition and PCM-to-WAV conversion to the web layer. startRecognition stops
 * any previous recognizer and builds a parameter map from stored preferences, app feature values
 * and an optional output file. It then starts a WawaRecognizer whose listener posts status text to
 * a Handler, which sorts each text by marker phrases and sends a JSON event back through the same
 * callback. stopRecognition acts on the shared wawaRecognizer field, and pcmToWav wraps raw
 * recorded audio in a WAV header.
 */
package com.cymemex.modulebaidurecog;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class RecognitionApi extends UZModule{
    public RecognitionApi(UZWebView webView) {
        super(webView);
    }
    /**
     * Shared by start and stop. It is null until the first start and stays set after stop, because
     * stop never clears it.
     */
    public WawaRecognizer wawaRecognizer;

    /**
     * Does nothing before the first start. After that it stops and then releases whichever
     * recognizer the field holds.
     */
    public  void jsmethod_stopRecognition(UZModuleContext uzModuleContext){
        if(wawaRecognizer == null) return;
        wawaRecognizer.stop();
        wawaRecognizer.release();
    }
    /**
     * Both paths go through makeRealPath first. Any exception, such as a missing input file, is
     * reported as isSuccess false instead of being thrown.
     */
    public  void jsmethod_pcmToWav(UZModuleContext uzModuleContext){
        String inputFile=uzModuleContext.optString("inputFile");
        String targetFile=uzModuleContext.optString("targetFile");
        try {
            pcmToWav(makeRealPath(inputFile),makeRealPath(targetFile));
            JSONObject jo=new JSONObject();
            jo.put("isSuccess",true);
            uzModuleContext.success(jo,true);
        }catch (Exception ex){
            uzModuleContext.success("{\"isSuccess\":false}",true,true);
        }

    }
    /**
     *
     * 功能：PCM文件转WAV文件
     *
     * @param inFilename
     *            源文件路径
     *
     * @param outFilename
     *            目标文件路径
     *
     * @throws Exception
     */

    public static void pcmToWav(String inFilename, String outFilename)

            throws Exception {

        // The input is read twice: the first pass only counts bytes so the header's length fields
        // are known before anything is written, and the second pass copies the audio after the
        // header.
        FileInputStream in;

        FileOutputStream out;

        long totalAudioLen;

        in = new FileInputStream(inFilename);

        out = new FileOutputStream(outFilename);

        byte[] data = new byte[4096];

        int bytes = in.read(data);

        totalAudioLen = 0;

        while (bytes != -1) {

            totalAudioLen = totalAudioLen + bytes;

            bytes = in.read(data);

        }

        in.close();
        WaveHeader header = new WaveHeader();

// 由于不包括RIFF和WAV
        header.fileLength = (int) (totalAudioLen + 36);

        // The format is fixed to 16-bit mono PCM (format tag 1) at 16000 Hz, so the input must
        // already be in that layout; nothing is resampled.
        header.FmtHdrLeth = 16;

        header.BitsPerSample = 16;

        header.Channels = 1;

        header.FormatTag = 0x0001;

        header.SamplesPerSec = 16000;

        // For these settings BlockAlign is 1*16/8 = 2 bytes per frame, and AvgBytesPerSec is
        // 2*16000 = 32000.
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);

        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;

        // For example, 64000 bytes of PCM (two seconds) gives a DataHdrLeth of 64000 and a
        // fileLength of 64036.
        header.DataHdrLeth = (int) (totalAudioLen);


        byte[] h = header.getHeader();


        out.write(h, 0, h.length);


        in = new FileInputStream(inFilename);


        // A fresh stream is needed because the first one was read to the end and closed.
        bytes = in.read(data);

        while (bytes != -1) {

            out.write(data, 0, bytes);

            bytes = in.read(data);

        }


        in.close();

        out.close();

        System.out.println("Convert OK!");

    }
    /**
     * The success calls here pass false as the last flag, so the callback stays alive and receives
     * every later event, status string and error.
     */
    public void jsmethod_startRecognition(final UZModuleContext mContext){
        //创建参数对象

        try{
            // Captured once and attached to every event as pkgName.
            final String pkg = context().getApplicationInfo().packageName;
            //创建识别监听器对象
            MessageStatusRecogListener messageStatusRecogListener = new MessageStatusRecogListener(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    JSONObject jo=new JSONObject();
                    String eventType="";
                    // Order matters: "检测到用户说话结束" is tested before "检测到用户说话", so an end notice is
                    // not read as a start. Text that matches nothing leaves eventType empty.
                    if(msg.obj.toString().contains("引擎就绪")) eventType="enginReady";
                    else if(msg.obj.toString().contains("临时识别结果")) eventType="tempRecogReuslt";
                    else if(msg.obj.toString().contains("检测到用户说话结束")) eventType="userSpeakStop";
                    else if(msg.obj.toString().contains("识别结束")) eventType="recogReuslt";
                    else if(msg.obj.toString().contains("识别一段话结束")) eventType="userSpeakEnd";
                    else if(msg.obj.toString().contains("Network is not available")) eventType="networkError";
                    else if(msg.obj.toString().contains("检测到用户说话")) eventType="userSpeakStart";

                    try {
                        jo.put("eventType",eventType);

                            // The JSON follows the marker "原始json：", which is 7 characters long
                            // (hence the +7), and runs to the first newline. In the else branch,
                            // putting null removes the eventMsg key instead of storing a value.
                            if(msg.obj.toString().contains("原始json")) {
                                int jsonStart=msg.obj.toString().indexOf("原始json：") + 7;
                                int jsonEnd= msg.obj.toString().indexOf("\n");
                                String jsObj=msg.obj.toString().substring(jsonStart,jsonEnd);
                                jo.put("eventMsg", new JSONObject(jsObj));
                            }
                            else jo.put("eventMsg",null);

                        // Error text is forwarded raw, before the JSON event is sent.
                        if(msg.obj.toString().contains("识别错误")) mContext.success(msg.obj.toString(),false,false);

                        jo.put("pkgName",pkg);
                        mContext.success(jo,false );
                    }catch (Exception ex){
                        // A parse failure sends the exception message in place of the event.
                        Log.i("jsonerr",ex.toString());
                        mContext.success(ex.getMessage(),false,false);
                    }
                }
            });


                // A start without a stop before it ends the previous recognizer first.
                jsmethod_stopRecognition(mContext);
                this.wawaRecognizer = new WawaRecognizer(context(), messageStatusRecogListener);

                WawaRecogParams params = new WawaRecogParams(context());
                // 公共参数 （必须）

                params.stringParams.addAll(Arrays.asList("_language", "_model"));

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context());
                // sdk集成因为某些特定原因需要修改默认值的case 可以这样做
                params.intParams.addAll(Arrays.asList("prop"));
                params.boolParams.addAll(Arrays.asList("disable-punctuation"));

                // 识别参数调用
                final Map<String, Object> map = params.fetch(sp);
                // Set after fetch, so it overrides any stored value.
                map.put("vad.endpoint-timeout", 0);



            // These values come from the app's feature config under baiduSpeechParam, not from the
            // caller.
            String appKey=getFeatureValue("baiduSpeechParam","baiduRecogAppkey");
            String appId=getFeatureValue("baiduSpeechParam","baiduRecogAppId");
            String secret=getFeatureValue("baiduSpeechParam","baiduRecogSecret");

            String outputfile=mContext.optString("outputFile");
            // Audio is saved only when outputFile is given and not empty.
            if(outputfile!=null && !outputfile.isEmpty()){
                outputfile=makeRealPath(outputfile);
                // 录音参数 保存pcm参数
                map.put("accept-audio-data", true);
                // 录音数据保存的本地文件地址
                map.put("outfile", outputfile);
            }


                map.put("key",appKey);
                map.put("appid",appId);
                map.put("secret",secret);
                // These status messages reach the caller before recognition starts.
                mContext.success(new JSONObject(), false);
                mContext.success("初始花参数完成", false,false);

                mContext.success("APP_KEY:" + (appKey == null ? "" : appKey), false,false);
                mContext.success("APP_ID:" + (appId == null ? "" : appId), false,false);
                mContext.success("SECRET:" + (secret == null ? "" : secret), false,false);
            // 开始识别
                wawaRecognizer.start(map);

        }catch (Exception e){
            // A setup failure sends a text notice and then a JSON object with ex. When this
            // happens, start is never reached.
            mContext.success("什么东西出错了",false,false);
            JSONObject j=new JSONObject();
            try {
                j.put("ex",e.toString());
                mContext.success(j, false);
            }catch (Exception ex){
                mContext.success("这就tm很尴尬了", false, false);
            }
        }

    }

    public static void main(String[] args) {}
}
