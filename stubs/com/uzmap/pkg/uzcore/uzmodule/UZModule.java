package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the APICloud engine's module base class (the host program loads each module and
 * calls its jsmethod_ methods). Only the members that the modules call.
 */
public class UZModule {
    protected Activity mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.activity;
    }

    public Context context() {
        return mContext;
    }

    public void runOnUiThread(Runnable action) {
        mContext.runOnUiThread(action);
    }

    /** Puts the view over the Activity's content, where mContext.findViewById finds its children. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        ((ViewGroup) mContext.findViewById(android.R.id.content)).addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The value of {@code <feature name=feature><param name=param value=.../>} in the app's widget/config.xml. */
    public String getFeatureValue(String feature, String param) {
        try (InputStream in = mContext.getAssets().open("widget/config.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("feature".equals(parser.getName())) {
                    current = parser.getAttributeValue(null, "name");
                } else if ("param".equals(parser.getName()) && feature.equals(current)
                        && param.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.getAttributeValue(null, "value");
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** fs:// paths are files under the app's storage; other paths stay as they are. */
    public String makeRealPath(String path) {
        if (path != null && path.startsWith("fs://")) {
            return new File(mContext.getFilesDir(), path.substring(5)).getAbsolutePath();
        }
        return path;
    }
}
